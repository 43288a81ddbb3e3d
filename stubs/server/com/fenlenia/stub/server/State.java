/*
 * Stand-in for the vendor's account/cloud server: its in-memory state (accounts, sessions, codes,
 * device bindings, shares, cloud services, orders and recordings, alarm events, feedback, uploads). Guarded
 * by locking on the State object itself.
 */
package com.fenlenia.stub.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class State {

    /** Group ids 0 (default group) and 1 (shared devices) are built in; own groups count from 2. */
    static final long DEFAULT_GROUP = 0;
    static final long SHARED_GROUP = 1;

    static final class Account {
        String id;
        String userName;
        /** The MD5 text that the app sends for the password. */
        String password;
        String nickname = "";
        String email;
        String img = "";
        String country = "";
        final Map<String, String> pushTokens = new HashMap<>();
        final List<Group> groups = new ArrayList<>();
    }

    static final class Group {
        long id;
        String name;
        int order;
    }

    /** A device bound to its owner's account. */
    static final class Binding {
        String serial;
        Account owner;
        String name;
        long cateId;
        String localUser = "";
        String localPwd = "";
        int order;
        long time;
        /** Set for a device bound through the IoT (second host) commands. */
        String iotId;
        final Map<Integer, String> channelNames = new HashMap<>();
    }

    /** A device given to another account, by e-mail invitation (pending until accepted) or QR. */
    static final class Share {
        String token;
        Binding device;
        Account to;
        String name;
        long cateId = SHARED_GROUP;
        long time;
        boolean accepted;
    }

    /** A share QR code: any other account that scans it receives the device. */
    static final class ShareCode {
        String token;
        Binding device;
    }

    /** A cloud package of the catalogue. */
    static final class Package {
        String id;
        /** "1" continuous recording, "2" event recording. */
        String kind;
        String title;
        int keepDays;
        int months;
        double usd;
        double cny;
        boolean firstFree;
    }

    /** The cloud service of one device channel. */
    static final class Service {
        long endTime;
        boolean everActive;
        String current = "";
    }

    /** A recording a device uploaded to the cloud: a play list and its segments, kept as uploads. */
    static final class CloudVideo {
        long id;
        String serial;
        String channel;
        long time;
        String url;
    }

    static final class Order {
        long id;
        Account user;
        String serial;
        String channel;
        Package pack;
        String currency;
        double price;
        boolean paid;
        String way;
        long time;
    }

    static final class Event {
        long id;
        String serial;
        int channel;
        int type;
        long time;
        /** The snapshot the device sent with the alarm, or null. */
        Upload picture;
        final List<String> deletedBy = new ArrayList<>();
    }

    static final class Feedback {
        long id;
        String userId;
        int type;
        String message;
        String contact;
        List<String> pictures = new ArrayList<>();
        long time;
    }

    static final class Upload {
        String field;
        String name;
        String type = "application/octet-stream";
        byte[] bytes;
        String path;
    }

    static final class Mail {
        String to;
        String subject;
        String code;
    }

    /** A code mailed for a reset or a registration, valid for one use. */
    static final class Code {
        String address;
        String code;
    }

    long nextId = 100;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    final Map<String, Account> accountsById = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    /** Registration codes by address; reset codes by the reset session they were mailed for. */
    final Map<String, String> registerCodes = new HashMap<>();
    final Map<String, Code> resetCodes = new HashMap<>();
    final Map<String, Binding> bindings = new LinkedHashMap<>();
    final List<Share> shares = new ArrayList<>();
    final List<ShareCode> shareCodes = new ArrayList<>();
    final List<Package> catalogue = new ArrayList<>();
    final Map<String, Service> services = new HashMap<>();
    final List<Order> orders = new ArrayList<>();
    final List<CloudVideo> cloudVideos = new ArrayList<>();
    final List<Event> events = new ArrayList<>();
    final List<Feedback> feedback = new ArrayList<>();
    final List<Upload> uploads = new ArrayList<>();
    final List<Mail> mails = new ArrayList<>();
    final Map<String, String> adSlots = new LinkedHashMap<>();
    int versionCode = 1;
    String versionName = "1.0";
    String updateLog = "";

    State() {
        addPackage("1", "1", "7-day continuous recording, 1 month", 7, 1, 2.99, 19.9, true);
        addPackage("2", "1", "7-day continuous recording, 12 months", 7, 12, 29.99, 199, false);
        addPackage("3", "1", "30-day continuous recording, 12 months", 30, 12, 59.99, 399, false);
        addPackage("4", "2", "7-day event recording, 1 month", 7, 1, 1.99, 12.9, true);
        addPackage("5", "2", "30-day event recording, 12 months", 30, 12, 39.99, 259, false);
    }

    private void addPackage(String id, String kind, String title, int keepDays, int months, double usd, double cny, boolean firstFree) {
        Package p = new Package();
        p.id = id;
        p.kind = kind;
        p.title = title;
        p.keepDays = keepDays;
        p.months = months;
        p.usd = usd;
        p.cny = cny;
        p.firstFree = firstFree;
        catalogue.add(p);
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    String newId() {
        return String.valueOf(nextId++);
    }

    static String token() {
        return java.util.UUID.randomUUID().toString().replace("-", "");
    }

    Account account(String userName) {
        return userName == null ? null : accounts.get(userName.trim().toLowerCase());
    }

    /** An uploaded file served back at its path, or null. */
    Upload served(String path) {
        for (Upload u : uploads) {
            if (path.equals(u.path)) {
                return u;
            }
        }
        return null;
    }

    Upload keep(Upload upload) {
        upload.path = "statics/upload/" + newId() + "/" + upload.name.replaceAll("[^A-Za-z0-9._-]", "_");
        String lower = upload.name.toLowerCase();
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            upload.type = "image/jpeg";
        } else if (lower.endsWith(".png")) {
            upload.type = "image/png";
        }
        uploads.add(upload);
        return upload;
    }

    Binding binding(String serial) {
        return bindings.get(serial);
    }

    Service service(String serial, String channel) {
        String key = serial + "#" + channel;
        Service s = services.get(key);
        if (s == null) {
            s = new Service();
            services.put(key, s);
        }
        return s;
    }

    Package pack(String id) {
        for (Package p : catalogue) {
            if (p.id.equals(id)) {
                return p;
            }
        }
        return null;
    }

    /** The accepted or pending share of a device to an account, or null. */
    Share shareTo(Binding b, Account a) {
        for (Share s : shares) {
            if (s.device == b && s.to == a) {
                return s;
            }
        }
        return null;
    }

    /** Every device the account sees: its own, then the ones shared to it and accepted. */
    List<Object> visible(Account a) {
        List<Object> result = new ArrayList<>();
        for (Binding b : bindings.values()) {
            if (b.owner == a) {
                result.add(b);
            }
        }
        for (Share s : shares) {
            if (s.to == a && s.accepted) {
                result.add(s);
            }
        }
        return result;
    }

    boolean sees(Account a, String serial) {
        Binding b = bindings.get(serial);
        if (b == null) {
            return false;
        }
        Share s = shareTo(b, a);
        return b.owner == a || (s != null && s.accepted);
    }

    void removeBinding(Binding b) {
        bindings.remove(b.serial);
        shares.removeIf(s -> s.device == b);
        shareCodes.removeIf(c -> c.device == b);
    }
}
