/*
 * Stand-in for one camera or NVR behind the device SDK (see FakeDeviceSdk): a plain device that holds its
 * user and password, its settings (answered by gets, changed by sets) and a fixed set of recordings on its
 * disk. It is not a real device and streams no real video.
 */
package device;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

final class FakeDevice {
    /** Record types on the disk: 1 timed recording, 2 motion alarm. A search for 4 or 255 means all. */
    static final int RECORD_TIMED = 1;
    static final int RECORD_MOTION = 2;
    static final int DAYS_WITH_RECORDS = 7;

    /** Keys of a command that address it and are not settings. */
    private static final String[] PROTOCOL_KEYS = {"cmd", "cmd_type", "device_id", "channel", "channel_id",
            "dev_username", "dev_passwd", "dev_local_ip", "dev_local_port", "pwd_encrypt", "httpSDKParam"};

    final String serial;
    final String model;
    final int deviceType;
    final int channels;
    final String ip;
    final int port;
    String user = "admin";
    String password = "admin123";
    private final Map<String, JSONObject> settings = new HashMap<>();
    /** The pan/tilt head and siren of a model that names PTZ, else null. */
    final FakePtz ptz;

    FakeDevice(String serial, String model, int deviceType, int channels, String ip, int port) {
        this.serial = serial;
        this.model = model;
        this.deviceType = deviceType;
        this.channels = channels;
        this.ip = ip;
        this.port = port;
        this.ptz = model.contains("PTZ") ? new FakePtz() : null;
    }

    /**
     * The capability set the vendor's server lists for this device (as KnownDevices.capability takes it),
     * null for a device without one: a PTZ camera reports its head and its siren (alert).
     */
    String capability() {
        return ptz == null ? null : "{\"device_intercom_enable\":1,\"channel_capability_set\":[{\"channel\":0,"
                + "\"channel_intercom_enable\":1,\"channel_alert_enable\":1,\"channel_image_config_enable\":1,\"ptz_enable\":1}]}";
    }

    boolean checkUser(String name, String pwd) {
        return user.equals(name) && password.equals(pwd);
    }

    /** The plain (cmd_type) settings of one channel: what the device reports before anything is set. */
    private JSONObject settings(String scope, int channel) throws JSONException {
        String key = scope + "#" + channel;
        JSONObject stored = settings.get(key);
        if (stored == null) {
            stored = new JSONObject();
            stored.put("device_name", model + "-" + serial);
            stored.put("device_type", deviceType);
            stored.put("channel_num", channels);
            stored.put("serialnumber", serial);
            stored.put("ip", ip);
            stored.put("port", port);
            stored.put("version", "V1.0.0");
            if ("channel_info".equals(scope)) {
                stored.put("channel_name", "CH" + (channel + 1));
            }
            settings.put(key, stored);
        }
        return stored;
    }

    /** cmd_get_param / cmd_set_param without httpSDKParam: fields at the top level of the command. */
    void plainParam(boolean set, JSONObject cmd, JSONObject reply, int channel) throws JSONException {
        JSONObject stored = settings(cmd.optString("cmd_type", "device"), channel);
        if (set) {
            for (Iterator<String> it = cmd.keys(); it.hasNext(); ) {
                String key = it.next();
                if (!isProtocolKey(key)) {
                    stored.put(key, cmd.get(key));
                }
            }
            if (cmd.has("new_passwd")) {
                password = cmd.optString("new_passwd");
            }
        }
        // A set is answered with the settings as they now are, as a get is.
        for (Iterator<String> it = stored.keys(); it.hasNext(); ) {
            String key = it.next();
            reply.put(key, stored.get(key));
        }
    }

    /** Commands of the newer form: {"httpSDKParam": {"url": ..., "action": "get" | "set", "data": {...}}}. */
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
                    Long.parseLong(data.optString("endTime", "0")) * 1000L, timeZone));
            out.put("data", days);
        } else if (ptz != null && FakePtz.handles(url)) {
            JSONObject answer = ptz.answer(url, "set".equals(http.optString("action")), data);
            out.put("code", answer == null ? -1 : 0);
            out.put("data", answer == null ? new JSONObject().put("code", -1) : answer);
        } else if ("set".equals(http.optString("action"))) {
            JSONObject stored = stored(url, ch);
            for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                String key = it.next();
                stored.put(key, data.get(key));
            }
            out.put("data", new JSONObject().put("code", 0));
            if (url.endsWith("/reboot") || url.endsWith("/factory-default")) {
                reply.put("restart", true);
            }
        } else {
            out.put("data", new JSONObject(stored(url, ch).toString()).put("channel", ch));
        }
        reply.put("httpSDKParam", out);
    }

    private JSONObject stored(String url, int channel) {
        String key = url + "#" + channel;
        JSONObject stored = settings.get(key);
        if (stored == null) {
            stored = new JSONObject();
            settings.put(key, stored);
        }
        return stored;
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
     * Records whose type does not match fileType are left out.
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
        int[][] slots = {{0, 30, RECORD_TIMED}, {9 * 60, 9 * 60 + 5, RECORD_MOTION}, {12 * 60, 13 * 60, RECORD_TIMED}};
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

    /** The days of the month (1-31) between start and end that hold any recording. */
    private JSONArray recordDays(long start, long end, int timeZone) throws JSONException {
        JSONArray days = new JSONArray();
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
