/*
 * Stand-in for the device SDK (the native libraries LsClientSdk and hsCloudSdk behind
 * com.mellaza.player.protocol.LSPrivateProtocolIml). The tiny JNI library built from native/ls_client_sdk.c
 * hands every native call to the static method of the same name here. It acts as the plain cameras and
 * recorders of DEVICES, on the LAN or reached by serial number (no network is used): a command is accepted
 * with the user and password the device holds, gets and sets answer from and change the device's settings
 * (FakeDevice, from its factory settings on), a search lists the devices on the LAN, playback lists record
 * days and files, and live view and playback deliver solid-colour JPEG frames. Replies go back the way the
 * real SDK sends them: through LSPrivateProtocolIml.hsPlayerReceiveMessage and hsPlayerReceiveFrame.
 */
package device;

import com.mellaza.player.protocol.LSPrivateProtocolIml;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

public final class FakeDeviceSdk {
    /** The devices on the LAN. Their serial numbers are what the server replacement may bind. */
    static final List<FakeDevice> DEVICES = Arrays.asList(
            new FakeDevice("1000000000001", "IPC-2M", 1, 1, "127.0.0.1", 34567, false),
            new FakeDevice("2000000000001", "NVR-4CH", 3, 4, "127.0.0.1", 34568, false),
            // a fisheye PTZ camera at another place: reached by its serial number, not found on this LAN
            new FakeDevice("3000000000001", "IPC-PTZ-FISH", 1, 1, "", 0, true),
            // a recorder of the new presentation (with a capability set) at another place, by its serial number
            new FakeDevice("4000000000001", "NVR-8CH-AI", 3, 4, "", 0, true));

    private static final int CODE_OFFLINE = -1;
    private static final int CODE_BAD_USER = 402;
    private static final long FRAME_MS = 200;
    private static final long REPLY_MS = 50;
    /** Frame type of a video key frame, and the encode type of a JPEG picture, as the frame callback gets them. */
    private static final int FRAME_VIDEO_KEY = 1;
    private static final int ENCODE_JPEG = 26;
    private static final int[] COLOURS = {0x3366CC, 0x33AA55, 0xCC8833, 0xAA3377};

    private static final Map<String, FakeDevice> sessions = new HashMap<>();
    private static final Map<String, Stream> streams = new HashMap<>();
    private static final Map<Integer, byte[]> pictures = new HashMap<>();
    private static final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "fake-device-frames");
        t.setDaemon(true);
        return t;
    });
    /** Counts the resets: a reply of a session that a reset dropped is not sent. */
    private static int generation;
    private static String talkTarget;
    private static int talkChannel = -1;
    private static long talkBytes;
    private static boolean logEnabled;
    private static String logFile;

    private FakeDeviceSdk() {
    }

    /** Whether a stand-in device has this serial number: what the server replacement may bind. */
    public static boolean isKnown(String serial) {
        return channels(serial) > 0;
    }

    /** The number of channels of the device with this serial number, 0 for none. */
    public static int channels(String serial) {
        for (FakeDevice device : DEVICES) {
            if (device.serial.equals(serial)) {
                return device.channels;
            }
        }
        return 0;
    }

    /** The devices as the vendor's server knows them (serial, model, channels, capability), as a JSON list. */
    public static String devicesJson() {
        JSONArray list = new JSONArray();
        try {
            for (FakeDevice device : DEVICES) {
                JSONObject entry = new JSONObject().put("serial", device.serial).put("model", device.model)
                        .put("channels", device.channels);
                if (device.capability() != null) {
                    entry.put("capability", new JSONObject(device.capability()));
                }
                list.put(entry);
            }
        } catch (JSONException ignored) {
        }
        return list.toString();
    }

    /**
     * Presses the reset key of the device with this serial number: the device takes a new password and
     * shows the QR code (its text, returned) that the vendor's server turns into that password.
     */
    public static synchronized String startPasswordReset(String serial) {
        return find(serial, null, 0).startPasswordReset();
    }

    /** A part of the JSON API of the device with this serial number as it holds it now (channel from 0). */
    public static synchronized String part(String serial, String url, int channel) {
        try {
            JSONObject reply = new JSONObject();
            find(serial, null, 0).httpParam(new JSONObject().put("url", url).put("action", "get"), reply, channel, 0);
            return reply.getJSONObject("httpSDKParam").getJSONObject("data").toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the device with this serial number takes this user name and password at log-in. */
    public static synchronized boolean takesUser(String serial, String user, String pwd) {
        return find(serial, null, 0).checkUser(user, pwd);
    }

    /** Whether the siren of the device with this serial number sounds now. */
    public static boolean sirenOn(String serial) {
        FakeDevice device = find(serial, null, 0);
        return device != null && device.ptz != null && device.ptz.sirenOn();
    }

    /** Where the PTZ head of the device looks ("pan,tilt,zoom"), and the cruise it runs ("cruise N"), or null. */
    public static String ptzState(String serial) {
        FakeDevice device = find(serial, null, 0);
        return device == null || device.ptz == null ? null : device.ptz.state();
    }

    // ----- the native methods of LSPrivateProtocolIml -----

    public static synchronized int hsPlayerLogin(String deviceId, int channel, String user, String pwd, String ip, int port) {
        FakeDevice device = find(deviceId, ip, port);
        int code;
        if (device == null) {
            // Not a device: the login to the cloud platform, which takes the user the account server
            // signed in
            code = user == null || user.isEmpty() ? CODE_BAD_USER : 0;
        } else {
            code = device.checkUser(user, pwd) ? 0 : CODE_BAD_USER;
            if (code == 0) {
                sessions.put(deviceId, device);
            }
        }
        try {
            JSONObject reply = reply("login", deviceId, channel, code);
            reply.put("percent", code == 0 ? 100 : 0);
            send(reply);
        } catch (JSONException ignored) {
        }
        return 0;
    }

    public static synchronized int hsPlayerSendCmdIml(String deviceId, String json, int local) {
        try {
            JSONObject cmd = new JSONObject(json);
            String name = cmd.optString("cmd");
            log(name + " " + deviceId);
            int channel = cmd.has("channel_id") ? cmd.optInt("channel_id") : cmd.optInt("channel");
            FakeDevice device = find(deviceId, cmd.optString("dev_local_ip"), cmd.optInt("dev_local_port"));
            int code = 0;
            if (device == null) {
                code = CODE_OFFLINE;
            } else if (cmd.has("dev_username") || cmd.has("dev_passwd")) {
                if (device.checkUser(cmd.optString("dev_username"), cmd.optString("dev_passwd"))) {
                    sessions.put(deviceId, device);
                } else {
                    code = CODE_BAD_USER;
                }
            } else if (sessions.get(deviceId) != device) {
                code = CODE_BAD_USER;
            }
            JSONObject reply = reply(replyType(name), deviceId, channel, code);
            if (code == 0) {
                code = run(device, name, cmd, reply, deviceId, channel);
                reply.put("code", code).put("responseCode", code);
            }
            // A device answers over the network, a moment after the command has gone out
            int sentIn = generation;
            clock.schedule(() -> {
                synchronized (FakeDeviceSdk.class) {
                    if (sentIn == generation) {
                        send(reply);
                    }
                }
            }, REPLY_MS, TimeUnit.MILLISECONDS);
            return 0;
        } catch (JSONException e) {
            return -1;
        }
    }

    public static synchronized int hsPlayerDeleteSession(String deviceId) {
        sessions.remove(deviceId);
        for (String key : streams.keySet().toArray(new String[0])) {
            if (key.startsWith(deviceId + ":")) {
                streams.remove(key).future.cancel(false);
            }
        }
        return 0;
    }

    public static synchronized int hsPlayerStartAudioRecorder(int channel) {
        talkChannel = channel;
        talkBytes = 0;
        return 0;
    }

    public static synchronized int hsPlayerSendAudioData(String deviceId, int channel) {
        if (talkChannel < 0 || !sessions.containsKey(deviceId)) {
            return -1;
        }
        talkTarget = deviceId + ":" + channel;
        return 0;
    }

    public static synchronized int hsPlayerTalkAudio(String deviceId, int channel, byte[] data, int len) {
        if (!(deviceId + ":" + channel).equals(talkTarget)) {
            return -1;
        }
        talkBytes += len;
        return len;
    }

    public static synchronized int hsPlayerStopAudioRecorder() {
        talkTarget = null;
        talkChannel = -1;
        return 0;
    }

    public static int hsPlayerSendWifiInfo(String deviceId, String ssid, String pwd, String encryptType, String region, char type) {
        return find(deviceId, null, 0) == null ? -1 : 0;
    }

    public static String hsPlayerSearch() {
        JSONArray list = new JSONArray();
        try {
            for (FakeDevice device : DEVICES) {
                if (device.ip.isEmpty()) {
                    continue;
                }
                list.put(new JSONObject().put("deviceId", device.serial).put("deviceIp", device.ip)
                        .put("devicePort", device.port).put("devChannelNum", device.channels)
                        .put("DEVICE_TYPE", device.channels > 1 ? "NVR" : "IPC"));
            }
        } catch (JSONException ignored) {
        }
        return list.toString();
    }

    public static int hsPlayerDeleteSearch() {
        return 0;
    }

    public static synchronized int hsPlayerSDKReset() {
        generation++;
        for (Stream stream : streams.values()) {
            stream.future.cancel(false);
        }
        streams.clear();
        sessions.clear();
        return 0;
    }

    public static void hsPlayerLogEnable(int level) {
        logEnabled = level != 0;
    }

    public static int hsPlayerSetSDKLogFile(String path) {
        logFile = path;
        return 0;
    }

    public static int hsPlayerCloseSDKLogFile() {
        logFile = null;
        return 0;
    }

    public static int hsPlayerCheck64() {
        return System.getProperty("os.arch", "").contains("64") ? 1 : 0;
    }

    // ----- the device side -----

    /** A device by serial number, by "ip:port" (optionally "_channel"), or by the local ip and port. */
    private static FakeDevice find(String deviceId, String ip, int port) {
        for (FakeDevice device : DEVICES) {
            String address = device.ip + ":" + device.port;
            boolean onLan = !device.ip.isEmpty();
            if (device.serial.equals(deviceId) || (onLan && (address.equals(deviceId)
                    || (deviceId != null && deviceId.startsWith(address + "_"))
                    || (device.ip.equals(ip) && device.port == port)))) {
                return device;
            }
        }
        return null;
    }

    private static String replyType(String cmd) {
        switch (cmd) {
            case "cmd_get_param": return "get_param";
            case "cmd_set_param": return "set_param";
            case "cmd_start_record_search": return "record_search";
            case "cmd_play_record_stream":
            case "cmd_skip_record_stream": return "record_playing_percent";
            case "cmd_pause_record_stream": return "pause_record";
            case "cmd_regain_record_stream": return "resume_record";
            case "cmd_change_frame_rate_times": return "variable_record";
            case "cmd_stop_record_stream": return "stop_record";
            case "cmd_play_real_stream": return "real_playing";
            case "cmd_stop_real_stream": return "stop_real";
            default: return cmd.startsWith("cmd_") ? cmd.substring(4) : cmd;
        }
    }

    private static int run(FakeDevice device, String name, JSONObject cmd, JSONObject reply, String deviceId, int channel)
            throws JSONException {
        // a camera has one channel, which it plays for whichever channel the app asks of it
        if (device.at(channel) < 0 || device.at(channel) >= device.channels) {
            return CODE_OFFLINE;
        }
        String key = deviceId + ":" + channel;
        Stream stream = streams.get(key);
        int timeZone = cmd.optInt("time_zone", TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000);
        switch (name) {
            case "cmd_get_param":
            case "cmd_set_param":
                boolean set = "cmd_set_param".equals(name);
                JSONObject http = cmd.optJSONObject("httpSDKParam");
                if (http != null) {
                    device.httpParam(http, reply, channel, timeZone);
                } else {
                    device.plainParam(set, cmd, reply, channel);
                }
                return 0;
            case "cmd_start_record_search":
                reply.put("record_times", device.records(cmd.optLong("start_time"), cmd.optLong("end_time"),
                        cmd.optInt("file_type", 4), timeZone));
                return 0;
            case "cmd_play_real_stream":
            case "cmd_play_record_stream":
            case "cmd_skip_record_stream":
                boolean playback = !"cmd_play_real_stream".equals(name);
                if (stream != null) {
                    stream.future.cancel(false);
                }
                stream = new Stream(deviceId, channel, device.at(channel), playback, cmd.optLong("start_time"), cmd.optLong("end_time"));
                streams.put(key, stream);
                stream.future = clock.scheduleAtFixedRate(stream, 0, FRAME_MS, TimeUnit.MILLISECONDS);
                int streamId = cmd.optInt("stream_id", 1);
                reply.put("stream_id", streamId);
                if (!playback) {
                    reply.put("hd", 1).put("bd", 1).put("fluency", 0).put("high_ppd_ch", 0);
                }
                return 0;
            case "cmd_stop_real_stream":
            case "cmd_stop_record_stream":
                if (stream != null) {
                    streams.remove(key).future.cancel(false);
                }
                return 0;
            case "cmd_pause_record_stream":
            case "cmd_regain_record_stream":
                if (stream == null || !stream.playback) {
                    return CODE_OFFLINE;
                }
                stream.paused = "cmd_pause_record_stream".equals(name);
                return 0;
            case "cmd_change_frame_rate_times":
                if (stream == null || !stream.playback) {
                    return CODE_OFFLINE;
                }
                stream.rate = Math.max(1, cmd.optInt("frame_rate_times", 1));
                return 0;
            case "cmd_ptz_ctrl":
                return 0;
            default:
                return CODE_OFFLINE;
        }
    }

    private static JSONObject reply(String type, String deviceId, int channel, int code) throws JSONException {
        return new JSONObject().put("type", type).put("device_id", deviceId).put("channel_id", channel)
                .put("channel", channel).put("code", code).put("responseCode", code);
    }

    private static void send(JSONObject reply) {
        // a device writes paths plainly ("/api/..."), where org.json would escape their slashes
        LSPrivateProtocolIml.hsPlayerReceiveMessage(reply.toString().replace("\\/", "/").getBytes(StandardCharsets.UTF_8));
    }

    /** A solid picture in the channel's colour, as the JPEG bytes of one frame. */
    private static synchronized byte[] picture(int channel) {
        byte[] bytes = pictures.get(channel);
        if (bytes == null) {
            BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 90; y++) {
                for (int x = 0; x < 160; x++) {
                    image.setRGB(x, y, COLOURS[channel % COLOURS.length]);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "jpg", out);
            } catch (IOException ignored) {
            }
            bytes = out.toByteArray();
            pictures.put(channel, bytes);
        }
        return bytes;
    }

    private static void log(String line) {
        if (logEnabled && logFile != null) {
            try (FileWriter writer = new FileWriter(logFile, true)) {
                writer.write(System.currentTimeMillis() + " " + line + "\n");
            } catch (IOException ignored) {
            }
        }
    }

    /** One live or playback stream of a channel: a frame every FRAME_MS; playback ends at its end time. */
    private static final class Stream implements Runnable {
        final String deviceId;
        final int channel;
        /** The device's channel whose picture it carries. */
        final int shown;
        final boolean playback;
        final long end;
        long position;
        int rate = 1;
        volatile boolean paused;
        ScheduledFuture<?> future;

        Stream(String deviceId, int channel, int shown, boolean playback, long start, long end) {
            this.deviceId = deviceId;
            this.channel = channel;
            this.shown = shown;
            this.playback = playback;
            this.position = start;
            this.end = end;
        }

        @Override
        public void run() {
            if (paused) {
                return;
            }
            long ts = playback ? position : System.currentTimeMillis();
            LSPrivateProtocolIml.hsPlayerReceiveFrame(deviceId, channel, FRAME_VIDEO_KEY, ENCODE_JPEG, ts, (int) (1000 / FRAME_MS), picture(shown), new byte[0]);
            if (playback) {
                position += FRAME_MS * rate;
                if (position >= end) {
                    future.cancel(false);
                    synchronized (FakeDeviceSdk.class) {
                        streams.remove(deviceId + ":" + channel, this);
                    }
                    try {
                        send(reply("file_end", deviceId, channel, 0));
                    } catch (JSONException ignored) {
                    }
                }
            }
        }
    }
}
