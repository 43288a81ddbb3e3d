/*
 * Stand-in for the vendor's account/cloud server: a small HTTP server on 127.0.0.1 (JDK
 * com.sun.net.httpserver, state in memory) that answers every endpoint the app calls, in the
 * shapes the app's own code sends and parses. Requests are the app's JSON envelope
 * ({"requestNo", "type", ..., "param": object or single value}) posted as text or inside a
 * multipart upload; the session is the PHPSESSID cookie that the login reply hands out; replies
 * are {"code", "msg", "data"}, code 0 for success and 15 for "not logged in".
 * Its "mail" (codes, share invitations) is written to its log and kept for tests: see
 * lastCode(address).
 */
package com.fenlenia.stub.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AccountServer {

    /** Reply code the app reads as "session missing or expired". */
    static final int NOT_LOGGED_IN = 15;

    final Gson gson = new Gson();
    /** Every handler runs under this lock, so the state needs no other locking. */
    final State state = new State();
    private final Map<String, Route> routes = new HashMap<>();
    private final int wantedPort;
    private HttpServer http;
    private ExecutorService executor;
    volatile KnownDevices devices = KnownDevices.NONE;

    public AccountServer(int port) {
        this.wantedPort = port;
        Accounts.register(this);
        Devices.register(this);
        Shares.register(this);
        Cloud.register(this);
        Misc.register(this);
    }

    /** Starts listening on 127.0.0.1; port 0 takes any free port (see {@link #port()}). */
    public synchronized AccountServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), wantedPort), 0);
        http.createContext("/", this::serve);
        executor = Executors.newCachedThreadPool();
        http.setExecutor(executor);
        http.start();
        log("listening on " + url());
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
            log("stopped");
        }
    }

    public synchronized int port() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    /** The root address, without a trailing slash, e.g. http://127.0.0.1:41234. */
    public String url() {
        return "http://127.0.0.1:" + port();
    }

    /** Wires the check that tells which serial numbers belong to real devices. */
    public void setKnownDevices(KnownDevices devices) {
        this.devices = devices == null ? KnownDevices.NONE : devices;
    }

    /** The code in the last mail sent to this address, or null when none was sent. */
    public String lastCode(String address) {
        synchronized (state) {
            for (int i = state.mails.size() - 1; i >= 0; i--) {
                State.Mail mail = state.mails.get(i);
                if (mail.to.equalsIgnoreCase(address) && mail.code != null) {
                    return mail.code;
                }
            }
            return null;
        }
    }

    /** The subjects of every mail sent to this address, oldest first. */
    public List<String> mailSubjects(String address) {
        synchronized (state) {
            List<String> result = new ArrayList<>();
            for (State.Mail mail : state.mails) {
                if (mail.to.equalsIgnoreCase(address)) {
                    result.add(mail.subject);
                }
            }
            return result;
        }
    }

    /**
     * What a device does when it sees an alarm: reports an event of the given type on a channel.
     * The accounts that own the device or received it as a share then list it. Returns its id.
     */
    public String addEvent(String serial, int channel, int type) {
        return addEvent(serial, channel, type, State.now(), null);
    }

    /**
     * The same at a given time (unix seconds), with the JPEG snapshot the device sends along
     * (null for none); the snapshot is served back at the event's "pic" address.
     */
    public String addEvent(String serial, int channel, int type, long time, byte[] jpeg) {
        synchronized (state) {
            State.Event event = new State.Event();
            event.id = state.nextId++;
            event.serial = serial;
            event.channel = channel;
            event.type = type;
            event.time = time;
            if (jpeg != null) {
                State.Upload picture = new State.Upload();
                picture.field = "alarm_pic";
                picture.name = "alarm_" + event.id + ".jpg";
                picture.type = "image/jpeg";
                picture.bytes = jpeg;
                event.picture = state.keep(picture);
            }
            state.events.add(event);
            log("event " + event.id + " type " + type + " from " + serial + " channel " + channel);
            return String.valueOf(event.id);
        }
    }

    /**
     * What a device with an active cloud service does after recording: uploads a clip of the given
     * length (seconds) taken at the given unix time on a channel (a camera's only channel is 0).
     * The clip is kept as an HLS play list with its segments; returns its id (vl_id).
     */
    public String addCloudVideo(String serial, int channel, long time, int seconds) {
        synchronized (state) {
            return Cloud.upload(this, serial, channel, time, seconds);
        }
    }

    /** The push tokens an account registered, by installation id. */
    public Map<String, String> pushTokens(String userName) {
        synchronized (state) {
            State.Account a = state.account(userName);
            return a == null ? new HashMap<String, String>() : new HashMap<>(a.pushTokens);
        }
    }

    /** Sets the newest app version that the version check reports. */
    public void setLatestVersion(int versionCode, String versionName, String updateLog) {
        synchronized (state) {
            state.versionCode = versionCode;
            state.versionName = versionName;
            state.updateLog = updateLog;
        }
    }

    /** Adds an ad slot to the slot list: the app's slot id and the ad network's placement id. */
    public void putAdSlot(String slotId, String placementId) {
        synchronized (state) {
            state.adSlots.put(slotId, placementId);
        }
    }

    /** The files uploaded under one form field name (e.g. "imageFile", "log_files"), oldest first. */
    public List<byte[]> uploads(String fieldName) {
        synchronized (state) {
            List<byte[]> result = new ArrayList<>();
            for (State.Upload upload : state.uploads) {
                if (upload.field.equals(fieldName)) {
                    result.add(upload.bytes);
                }
            }
            return result;
        }
    }

    // ---- plumbing shared by the route classes ----

    interface Route {
        /** Returns the reply's data (a JsonElement, a String, a number, a Boolean) or a Page. */
        Object handle(Call call);
    }

    /** A reply that is not the JSON envelope: a web page or plain JSON. */
    static final class Page {
        final String type;
        final String body;

        Page(String type, String body) {
            this.type = type;
            this.body = body;
        }
    }

    /** An error reply: its code and the message that the app shows. */
    static final class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;

        Fail(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    void mail(String to, String subject, String body, String code) {
        State.Mail mail = new State.Mail();
        mail.to = to;
        mail.subject = subject;
        mail.code = code;
        state.mails.add(mail);
        log("mail to " + to + ": " + subject + " - " + body);
    }

    static void log(String line) {
        System.out.println("[account-server] " + line);
    }

    static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            String k = (String) keysAndValues[i];
            if (v instanceof JsonElement) {
                o.add(k, (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty(k, (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty(k, (Boolean) v);
            } else {
                o.addProperty(k, v == null ? "" : String.valueOf(v));
            }
        }
        return o;
    }

    private void serve(HttpExchange ex) throws IOException {
        // the IoT host sits under "aliluya/" until a login names it
        String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceAll("^/(aliluya/)?", "");
        byte[] reply;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            Call call = new Call(this, ex, path, readAll(ex.getRequestBody()));
            Route route = routes.get(path);
            Object data;
            synchronized (state) {
                data = route != null ? route.handle(call) : state.served(path);
            }
            if (data instanceof State.Upload) {
                reply = ((State.Upload) data).bytes;
                type = ((State.Upload) data).type;
            } else if (route == null) {
                status = 404;
                reply = ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8);
                type = "text/plain";
            } else {
                if (data instanceof Page) {
                    type = ((Page) data).type;
                    reply = ((Page) data).body.getBytes(StandardCharsets.UTF_8);
                } else {
                    JsonObject body = obj("code", 0, "msg", "success");
                    body.add("data", data instanceof JsonElement ? (JsonElement) data : gson.toJsonTree(data == null ? "" : data));
                    reply = body.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Fail f) {
            reply = obj("code", f.code, "msg", f.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            log("error on " + path + ": " + e);
            reply = obj("code", 1, "msg", "bad request: " + e.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        }
        log(ex.getRequestMethod() + " /" + path + " -> " + status + " " + (type.startsWith("application/json")
                ? new String(reply, StandardCharsets.UTF_8) : reply.length + " bytes " + type));
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, reply.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** One request: its parameters, uploaded files and session, read the way the app sends them. */
    static final class Call {
        final AccountServer server;
        final State st;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final Map<String, State.Upload> files = new LinkedHashMap<>();
        /** The envelope's "param": an object, or the bare value of a one-entry map. */
        JsonElement param = new JsonObject();
        String session = "";
        /** The app's language, from its "language" cookie (e.g. "en", "cn"). */
        String language = "en";

        Call(AccountServer server, HttpExchange ex, String path, byte[] body) {
            this.server = server;
            this.st = server.state;
            this.path = path;
            String rawQuery = ex.getRequestURI().getRawQuery();
            if (rawQuery != null) {
                readForm(rawQuery, query);
            }
            String cookies = ex.getRequestHeaders().getFirst("Cookie");
            if (cookies != null) {
                for (String c : cookies.split(";")) {
                    String[] kv = c.trim().split("=", 2);
                    if (kv.length == 2 && (kv[0].equals("PHPSESSID") || kv[0].equals("AliluyaID")) && !kv[1].isEmpty()) {
                        session = kv[1];
                    } else if (kv.length == 2 && kv[0].equals("language")) {
                        language = kv[1];
                    }
                }
            }
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/")) {
                readMultipart(body);
            } else if (body.length > 0) {
                readText(new String(body, StandardCharsets.UTF_8));
            }
        }

        private void readText(String text) {
            text = text.trim();
            if (text.startsWith("{")) {
                JsonObject o = JsonParser.parseString(text).getAsJsonObject();
                if (o.has("param")) {
                    JsonElement p = o.get("param");
                    // "param" may also arrive as JSON text
                    if (p.isJsonPrimitive() && p.getAsString().trim().startsWith("{")) {
                        p = JsonParser.parseString(p.getAsString());
                    }
                    param = p;
                } else {
                    param = o;
                }
            } else if (!text.isEmpty()) {
                Map<String, String> form = new HashMap<>();
                readForm(text, form);
                JsonObject o = new JsonObject();
                for (Map.Entry<String, String> e : form.entrySet()) {
                    o.addProperty(e.getKey(), e.getValue());
                }
                param = o;
            }
        }

        /** The envelope rides in a text part; every file part is kept under its field name. */
        private void readMultipart(byte[] body) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            int first = all.indexOf("--");
            if (first < 0) {
                return;
            }
            String boundary = all.substring(first, all.indexOf("\r\n", first));
            JsonObject fields = new JsonObject();
            for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String head = part.substring(0, split);
                String content = part.substring(split + 4);
                if (content.endsWith("\r\n")) {
                    content = content.substring(0, content.length() - 2);
                }
                String name = headerValue(head, "name");
                String fileName = headerValue(head, "filename");
                if (fileName != null) {
                    State.Upload upload = new State.Upload();
                    upload.field = name == null ? "file" : name;
                    upload.name = fileName;
                    upload.bytes = content.getBytes(StandardCharsets.ISO_8859_1);
                    files.put(upload.field, upload);
                } else {
                    String text = new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
                    if (text.trim().startsWith("{") && text.contains("\"param\"")) {
                        readText(text);
                    } else if (name != null) {
                        fields.addProperty(name, text);
                    }
                }
            }
            if (param.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : fields.entrySet()) {
                    param.getAsJsonObject().add(e.getKey(), e.getValue());
                }
            }
        }

        private static String headerValue(String head, String key) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
            return m.find() ? m.group(1) : null;
        }

        private static void readForm(String text, Map<String, String> into) {
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                try {
                    into.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }

        /** A parameter; a bare single value answers for whichever one key the endpoint reads. */
        String str(String key) {
            JsonElement e = param.isJsonObject() ? param.getAsJsonObject().get(key) : param;
            if (e == null || e.isJsonNull()) {
                return "";
            }
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        /** A parameter that must be present. */
        String need(String key) {
            String v = str(key).trim();
            if (v.isEmpty()) {
                throw new Fail(1, "missing " + key);
            }
            return v;
        }

        int num(String key, int otherwise) {
            try {
                return Integer.parseInt(str(key).trim());
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }

        JsonElement element(String key) {
            return param.isJsonObject() ? param.getAsJsonObject().get(key) : null;
        }

        State.Account userOrNull() {
            String id = st.sessions.get(session);
            return id == null ? null : st.accountsById.get(id);
        }

        State.Account user() {
            State.Account a = userOrNull();
            if (a == null) {
                throw new Fail(NOT_LOGGED_IN, "Please log in again");
            }
            return a;
        }

        /** This server's root address as the app reached it. */
        String root() {
            return server.url();
        }
    }

    /** Runs the server by hand: java ... AccountServer [port] ['[{"serial":"...","channels":1}]'] */
    public static void main(String[] args) throws IOException {
        AccountServer server = new AccountServer(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        if (args.length > 1) {
            server.setKnownDevices(KnownDevices.fromJson(args[1]));
        }
    }
}
