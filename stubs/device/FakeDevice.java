/*
 * Stand-in for one camera or NVR behind the device SDK (see FakeDeviceSdk): a plain device that holds its
 * user and password, its settings from the factory ones on (FakeFactory; answered by gets, changed by sets),
 * its clock and a fixed set of recordings on its disk. It is not a real device and streams no real video.
 */
package device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

final class FakeDevice {
    /**
     * Record types as the file search numbers them (1 alarm, 2 timed; 4 or 255 asks for all): the motion
     * recording is an alarm recording. The record-days request numbers them its own way (recordDays).
     */
    static final int SEARCH_ALARM = 1;
    static final int SEARCH_TIMED = 2;
    static final int DAYS_WITH_RECORDS = 7;

    /** Keys of a command that address it and are not settings. */
    private static final String[] PROTOCOL_KEYS = {"cmd", "cmd_type", "device_id", "channel", "channel_id",
            "dev_username", "dev_passwd", "dev_local_ip", "dev_local_port", "pwd_encrypt", "httpSDKParam"};
    private static final String TIME_URL = "/api/system/system-time";
    private static final String USERS_URL = "/api/system/user-manager-app";

    final String serial;
    final String model;
    final int deviceType;
    final int channels;
    final String ip;
    final int port;
    String user = "admin";
    String password = "admin123";
    /** The passwords of the users added to the device's user list, by name (the administrator's is password). */
    private final Map<String, String> passwords = new HashMap<>();
    /** The older form's settings: of the device (-1) and of each channel; a camera's are one. */
    private final Map<Integer, JSONObject> older = new HashMap<>();
    /** The JSON API's parts, by path and channel. */
    private final Map<String, JSONObject> api = new HashMap<>();
    /** How far the device's clock is from the host's (ms), as its time was set. */
    private long clockOffset;
    /** The pan/tilt head and siren of a model that names PTZ, else null. */
    final FakePtz ptz;
    /** Whether the vendor's server lists a capability set for the device (the "new presentation"). */
    private final boolean capabilitySet;

    FakeDevice(String serial, String model, int deviceType, int channels, String ip, int port, boolean capabilitySet) {
        this.serial = serial;
        this.model = model;
        this.deviceType = deviceType;
        this.channels = channels;
        this.ip = ip;
        this.port = port;
        this.ptz = model.contains("PTZ") ? new FakePtz() : null;
        this.capabilitySet = capabilitySet;
    }

    /**
     * The capability set the vendor's server lists for this device (as KnownDevices.capability takes it),
     * null for a device without one: each channel's picture settings, and for a PTZ camera its head, its
     * siren (alert) and talk.
     */
    String capability() {
        if (!capabilitySet) {
            return null;
        }
        int ptzOn = ptz == null ? 0 : 1;
        StringBuilder set = new StringBuilder("{\"device_intercom_enable\":" + ptzOn + ",\"channel_capability_set\":[");
        for (int ch = 0; ch < channels; ch++) {
            set.append(ch == 0 ? "" : ",").append("{\"channel\":").append(ch).append(",\"channel_intercom_enable\":")
                    .append(ptzOn).append(",\"channel_alert_enable\":").append(ptzOn)
                    .append(",\"channel_image_config_enable\":1,\"ptz_enable\":").append(ptzOn).append("}");
        }
        return set.append("]}").toString();
    }

    boolean checkUser(String name, String pwd) {
        return user.equals(name) ? password.equals(pwd) : passwords.containsKey(name) && passwords.get(name).equals(pwd);
    }

    /**
     * Starts a password reset as the device's reset key does: the device takes a new password made by
     * the vendor's rule from a one-time code, and shows the code with its serial number as a QR code
     * (returned here) for the vendor's server, which makes the same password from it.
     */
    String startPasswordReset() {
        String code = String.format(Locale.US, "%06d", new SecureRandom().nextInt(1000000));
        password = resetPassword(serial, code);
        return "device_id=" + serial + "&code=" + code;
    }

    /** The vendor's rule for the password a reset gives (shared with the server's reset-device-password). */
    static String resetPassword(String serial, String code) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256")
                    .digest((serial + ":" + code).getBytes(StandardCharsets.UTF_8));
            return String.format(Locale.US, "%02x%02x%02x%02x", hash[0], hash[1], hash[2], hash[3]);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The channel that holds a channel's settings: a camera has one, whichever the app names. */
    int at(int channel) {
        return channels == 1 ? 0 : channel;
    }

    /** The older form's settings of the device (-1) or of a channel, from the factory ones on. */
    private JSONObject older(int channel) {
        int key = channels == 1 ? 0 : channel;
        JSONObject stored = older.get(key);
        if (stored == null) {
            stored = FakeFactory.older(this, key);
            older.put(key, stored);
        }
        return stored;
    }

    /**
     * cmd_get_param / cmd_set_param without httpSDKParam: fields at the top level of the command. A read
     * answers with all the device holds (with cmd_type "channel_info": all the channel holds); a write
     * changes what its fields name: "stream" with "now_resolution", "now_rate" or "quality" the stream of
     * that number, "now_code_type" and "isopen" the encoding, "alarm_area" the
     * detection grid (a number per row), "time" with "week_day" that day's detection periods,
     * "push_time_subscript" the alarm picture interval, "new_passwd" the password; other fields are kept.
     * "tfCardFormat" empties the card, "DiskPort" the recorder's disk of that number; "restart" restarts
     * the device and "factory_reset" gives it back its factory settings and password, restarting it.
     * The reply to a write holds what the device holds after it, as a read's does (after a format: the
     * device's, which hold its card or disks).
     */
    void plainParam(boolean set, JSONObject cmd, JSONObject reply, int channel) throws JSONException {
        boolean format = cmd.has("tfCardFormat") || cmd.has("DiskPort");
        JSONObject stored = older("channel_info".equals(cmd.optString("cmd_type")) && !format ? channel : -1);
        if (set && (cmd.optBoolean("restart") || cmd.optBoolean("factory_reset"))) {
            if (cmd.optBoolean("factory_reset")) {
                older.clear();
                api.clear();
                passwords.clear();
                clockOffset = 0;
                password = "admin123";
            }
            reply.put("restart", true);
            return;
        }
        if (set) {
            apply(stored, cmd);
        }
        for (Iterator<String> it = stored.keys(); it.hasNext(); ) {
            String key = it.next();
            reply.put(key, stored.get(key));
        }
    }

    private void apply(JSONObject stored, JSONObject cmd) throws JSONException {
        JSONObject device = older(-1);
        JSONArray streams = stored.optJSONArray("stream");
        JSONObject stream = streams != null && cmd.opt("stream") instanceof Number ? streams.optJSONObject(cmd.optInt("stream")) : null;
        for (Iterator<String> it = cmd.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = cmd.get(key);
            if (isProtocolKey(key) || "week_day".equals(key) || (("stream".equals(key) || "enable".equals(key)) && !(value instanceof JSONArray || value instanceof JSONObject))) {
                continue;
            }
            if (stream != null && ("now_resolution".equals(key) || "quality".equals(key))) {
                stream.put(key, value);
            } else if (stream != null && "now_rate".equals(key)) {
                stream.getJSONObject("frame_rate").put(key, value);
            } else if (("now_code_type".equals(key) || "isopen".equals(key)) && stored.optJSONObject("enable") != null) {
                stored.getJSONObject("enable").put(key, value);
            } else if ("alarm_area".equals(key) && value instanceof JSONArray) {
                JSONArray rows = new JSONArray();
                for (int i = 0; i < ((JSONArray) value).length(); i++) {
                    String bits = Long.toBinaryString(((JSONArray) value).optLong(i));
                    rows.put(String.format(Locale.US, "%22s", bits).replace(' ', '0'));
                }
                stored.put("areaAlarm", rows);
            } else if ("time".equals(key) && cmd.has("week_day") && stored.optJSONArray("motdata") != null) {
                stored.getJSONArray("motdata").put(cmd.optInt("week_day"), new JSONObject().put("time", value));
            } else if ("push_time_subscript".equals(key) && stored.optJSONArray("pushTimes") != null) {
                stored.put("currentPushTime", stored.getJSONArray("pushTimes").optInt(cmd.optInt(key)));
            } else if ("new_passwd".equals(key)) {
                password = cmd.optString(key);
            } else if ("tfCardFormat".equals(key) && cmd.optBoolean(key)) {
                device.put("tfCardAvlCap", device.opt("tfCardTotalCap"));
            } else if ("DiskPort".equals(key) && device.optJSONArray("diskinfo") != null) {
                JSONArray disks = device.getJSONArray("diskinfo");
                for (int i = 0; i < disks.length(); i++) {
                    JSONObject disk = disks.getJSONObject(i);
                    if (disk.optInt("diskPort") == cmd.optInt(key)) {
                        disk.put("diskAvlCap", disk.opt("diskTotalCap"));
                    }
                }
            } else {
                stored.put(key, value);
            }
        }
    }

    /**
     * Commands of the newer form: {"httpSDKParam": {"url": ..., "action": "get" | "set", "data": {...}}}.
     * A part starts as the factory's; a write changes the keys it names (a plain value of a value with
     * limits or a choice is its new "current"); the time part runs on the device's clock; a reset to the
     * factory ("/api/system/default") gives every part back the factory values.
     */
    void httpParam(JSONObject http, JSONObject reply, int channel, int timeZone) throws JSONException {
        String url = http.optString("url");
        JSONObject data = http.optJSONObject("data");
        if (data == null) {
            data = new JSONObject();
        }
        int ch = data.optInt("channel", channel);
        JSONObject out = new JSONObject();
        out.put("url", url);
        out.put("action", http.optString("action"));
        out.put("code", 0);
        if ("/api/record/query-days".equals(url)) {
            JSONObject days = new JSONObject();
            days.put("days", recordDays(Long.parseLong(data.optString("startTime", "0")) * 1000L,
                    Long.parseLong(data.optString("endTime", "0")) * 1000L, timeZone, data.optLong("fileType", -1)));
            out.put("data", days);
        } else if (ptz != null && FakePtz.handles(url)) {
            JSONObject answer = ptz.answer(url, "set".equals(http.optString("action")), data);
            out.put("code", answer == null ? -1 : 0);
            out.put("data", answer == null ? new JSONObject().put("code", -1) : answer);
        } else if ("set".equals(http.optString("action"))) {
            JSONObject stored = stored(url, ch);
            if (TIME_URL.equals(url)) {
                setClock(stored, data);
            }
            boolean done = true;
            if (USERS_URL.equals(url) && data.has("action")) {
                done = changeUsers(stored, data);
            } else {
                for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                    String key = it.next();
                    write(stored, key, data.get(key));
                }
            }
            out.put("code", done ? 0 : -1);
            out.put("data", new JSONObject().put("code", done ? 0 : -1));
            if (url.endsWith("/factory-default") || url.equals("/api/system/default")) {
                api.clear();
                passwords.clear();
                clockOffset = 0;
            }
            if (url.endsWith("/reboot") || url.endsWith("/factory-default")) {
                reply.put("restart", true);
            }
        } else {
            JSONObject part = new JSONObject(stored(url, ch).toString()).put("channel", ch);
            if (TIME_URL.equals(url)) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                format.setTimeZone(zone(part.optInt("timeZone")));
                part.put("time", format.format(new Date(System.currentTimeMillis() + clockOffset)));
            }
            out.put("data", part);
        }
        reply.put("httpSDKParam", out);
    }

    /**
     * Changes the device's accounts as the user list's "action" says: 1 adds the user (a new userId, the
     * level and password sent), 2 deletes the user of that userId (not the administrator), 3 gives the
     * user a new password (the administrator's is the device's log-in password; "oldPassword", when sent,
     * must be the current one). False when the user is not found, already exists or may not be deleted.
     */
    private boolean changeUsers(JSONObject stored, JSONObject data) throws JSONException {
        JSONArray users = stored.optJSONArray("users");
        if (users == null) {
            users = new JSONArray();
            stored.put("users", users);
        }
        String name = data.optString("username");
        int found = -1;
        int nextId = 1;
        for (int i = 0; i < users.length(); i++) {
            JSONObject held = users.getJSONObject(i);
            nextId = Math.max(nextId, held.optInt("userId") + 1);
            if (data.has("userId") ? held.optInt("userId") == data.optInt("userId") : held.optString("username").equals(name)) {
                found = i;
            }
        }
        int action = data.optInt("action");
        if (action == 1) {
            if (found >= 0 || name.isEmpty()) {
                return false;
            }
            users.put(new JSONObject().put("userId", nextId).put("username", name).put("userLevel", data.optInt("userLevel")));
            passwords.put(name, data.optString("password"));
            return true;
        }
        JSONObject held = found < 0 ? null : users.getJSONObject(found);
        if (held == null || (action == 2 && held.optInt("userLevel") == 0)) {
            return false;
        }
        if (action == 2) {
            users.remove(found);
            passwords.remove(held.optString("username"));
        } else if (action == 3 && user.equals(held.optString("username"))) {
            if (data.has("oldPassword") && !password.equals(data.optString("oldPassword"))) {
                return false;
            }
            password = data.optString("password");
        } else if (action == 3) {
            passwords.put(held.optString("username"), data.optString("password"));
        }
        return action == 2 || action == 3;
    }

    private JSONObject stored(String url, int channel) {
        String key = url + "#" + at(channel);
        JSONObject stored = api.get(key);
        if (stored == null) {
            stored = FakeFactory.api(this, url, at(channel));
            api.put(key, stored);
        }
        return stored;
    }

    /** Writes one key of a part: a plain value for a value with limits or a choice is its "current". */
    private static void write(JSONObject part, String key, Object value) throws JSONException {
        JSONObject kept = part.optJSONObject(key);
        if (kept != null && kept.has("current") && !(value instanceof JSONObject)) {
            value = new JSONObject(kept.toString()).put("current", value);
        }
        part.put(key, value);
    }

    /** Sets the device's clock from a written "time" (device-local, in the written or kept zone). */
    private void setClock(JSONObject stored, JSONObject data) {
        if (data.optBoolean("ntpEnable")) {
            clockOffset = 0;
        }
        if (data.has("time")) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            format.setTimeZone(zone(data.optInt("timeZone", stored.optInt("timeZone"))));
            try {
                clockOffset = format.parse(data.optString("time")).getTime() - System.currentTimeMillis();
            } catch (ParseException ignored) {
            }
        }
    }

    private static TimeZone zone(int minutes) {
        TimeZone zone = TimeZone.getTimeZone("GMT");
        zone.setRawOffset(minutes * 60000);
        return zone;
    }

    private static boolean isProtocolKey(String key) {
        for (String k : PROTOCOL_KEYS) {
            if (k.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The recordings of one channel between start and end (ms; no window when end is not after start): on
     * each of the last DAYS_WITH_RECORDS days, a timed recording 00:00-00:30, a motion recording 09:00-09:05
     * and a timed recording 12:00-13:00, device-local time, as far as they have been recorded by now.
     * Records whose type does not match fileType (the file search's numbering) are left out.
     */
    JSONArray records(long start, long end, int fileType, int timeZone) throws JSONException {
        long now = System.currentTimeMillis();
        if (end <= start) {
            start = 0;
            end = now;
        }
        end = Math.min(end, now);
        JSONArray list = new JSONArray();
        Calendar day = dayStart(now, timeZone);
        day.add(Calendar.DAY_OF_MONTH, 1 - DAYS_WITH_RECORDS);
        int[][] slots = {{0, 30, SEARCH_TIMED}, {9 * 60, 9 * 60 + 5, SEARCH_ALARM}, {12 * 60, 13 * 60, SEARCH_TIMED}};
        for (int d = 0; d < DAYS_WITH_RECORDS; d++) {
            for (int[] slot : slots) {
                long from = day.getTimeInMillis() + slot[0] * 60000L;
                long to = day.getTimeInMillis() + slot[1] * 60000L;
                boolean typeMatches = fileType == 4 || fileType == 255 || (fileType & slot[2]) != 0;
                if (typeMatches && to > start && from < end) {
                    list.put(new JSONObject().put("start_time", Math.max(from, start))
                            .put("end_time", Math.min(to, end)).put("file_type", slot[2]));
                }
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }

    /**
     * The days of the month (1-31) between start and end that hold a recording of the asked type (-1 for
     * any), in the record-days request's numbering: a camera's are bits (1 timed, 2 alarm), a recorder's
     * codes (19 all, 2 alarm, 5 timed). Every day with recordings holds both types.
     */
    private JSONArray recordDays(long start, long end, int timeZone, long fileType) throws JSONException {
        JSONArray days = new JSONArray();
        boolean held = fileType == -1 || (channels == 1 ? (fileType & 3) != 0 : fileType == 19 || fileType == 2 || fileType == 5);
        if (!held) {
            return days;
        }
        Calendar day = dayStart(System.currentTimeMillis(), timeZone);
        day.add(Calendar.DAY_OF_MONTH, 1 - DAYS_WITH_RECORDS);
        for (int d = 0; d < DAYS_WITH_RECORDS; d++) {
            long wallClock = day.getTimeInMillis() + timeZone * 1000L;
            if (wallClock >= start && wallClock <= end) {
                days.put(day.get(Calendar.DAY_OF_MONTH));
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    private static Calendar dayStart(long time, int timeZoneSeconds) {
        TimeZone zone = TimeZone.getTimeZone("GMT");
        zone.setRawOffset(timeZoneSeconds * 1000);
        Calendar calendar = Calendar.getInstance(zone);
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }
}
