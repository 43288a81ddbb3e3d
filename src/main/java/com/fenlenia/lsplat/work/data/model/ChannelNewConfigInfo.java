package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.model.nvr.NVRDeviceLocalCapability;
import com.talroria.appbaselib.log.KLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The configuration of a camera or recorder channel that has a capability set (the "new
 * presentation"). It speaks the device's JSON API through the device SDK: a read is
 * {"cmd":"cmd_get_param", "httpSDKParam":{"url", "action":"get", "data"}} sent as 100005, a write
 * the same with cmd_set_param and "set" as 100004, and each reply ({"httpSDKParam":{"code", "url", "data"}}) is kept per API path.
 * The numbered items read and write keys of those replies (ITEMS); items of a group that is saved
 * as a whole (the OSD) change only the kept reply until the group's own item is set.
 */
public class ChannelNewConfigInfo implements IDeviceConfig {

    private static final String TAG = "ChannelNewConfigInfo";

    protected static final String CAPABILITY_URL = "/api/system/capability";
    protected static final String CHANNEL_CAPABILITY_URL = "/api/channel/channel-capability";
    protected static final String STORAGE_URL = "/api/storage/regular-record-property";
    protected static final String IMAGE_URL = "/api/image/image-param";
    protected static final String CHANNEL_IMAGE_URL = "/api/channel/image-param";
    protected static final String PTZ_PRESET_URL = "/api/image/ptz-ctrl";
    protected static final String PTZ_CRUISE_URL = "/api/image/ptz-cruise";

    /**
     * Shown and settable; 1 means not offered.
     */
    private static final int ENABLE = 6;
    private static final int DISABLE = 1;

    private static final int BOOL = 0;
    private static final int NUMBER = 1;
    private static final int TEXT = 2;
    /**
     * Sends the group's kept reply back to the device.
     */
    private static final int SAVE = 3;
    /**
     * Asks the device to do something (restart, reset, format).
     */
    private static final int ACTION = 4;
    /**
     * The whole kept reply as JSON text (read only).
     */
    private static final int DATA = 5;
    /**
     * A key whose value the screens read as it is: an object ({"min","max","current"} for a value
     * with limits, {"current","array"} for one picked from a list), a number, a text or a switch.
     * A write merges an object, sets "current" ("[v]" sets it to v) or the switch "enable", or
     * replaces a plain value.
     */
    private static final int FIELD = 6;
    /**
     * A part that is switched on and off ("enable", read and written as "1"/"0"); its whole reply
     * is read with "data" and a JSON object merged into it.
     */
    private static final int PART = 7;
    /**
     * A part read whole and written by merging a JSON object into it; with a key, its week's
     * periods (as SCHEDULE) are read with an empty parameter and written as {"week", "data"}.
     */
    private static final int MERGE = 8;
    /**
     * The week's periods of a part (key: one array per weekday of ["HH:MM","HH:MM"] pairs), set one
     * day at a time ({"week", "data"}) and sent with the day marked "isEnd" (or the only one).
     */
    private static final int SCHEDULE = 9;
    /**
     * What an alarm part sets off (its "linkage" object): read with the part's path as the
     * parameter, written as {"url", "linkage"} merged into it, or as its keys beside the part's
     * "linkType".
     */
    private static final int LINKAGE = 10;
    /**
     * An alarm's sound and light (siren, warm and red-blue light) in the same "linkage" object:
     * read with {"type"} or {"url"}, written as its keys beside them.
     */
    private static final int SOUND_LIGHT = 11;
    /**
     * The alarm parts by "linkType", and by the "type" of the sound and light pages.
     */
    private static final String[] LINK_TYPES = {"/api/event/motion", "/api/event/video-loss",
            "/api/event/video-cover", "/api/event/exception", "/api/event/alarm-in", "/api/event/alarm-out",
            "/api/event/intrusion", "/api/event/line-crossing", "/api/event/loitering",
            "/api/event/people-gathering", "/api/event/vehicle", "/api/event/region-entrance",
            "/api/event/region-exiting", "/api/event/face-snap", "/api/event/human-detect",
            "/api/event/device-revoke-detect", "/api/event/illegal-parking", "/api/event/audio-detection",
            "/api/event/line-crossing-count"};
    private static final String[] ALARM_TYPES = {"/api/event/alarm-schedule", "/api/event/intrusion",
            "/api/event/line-crossing", "/api/event/loitering", "/api/event/people-gathering",
            "/api/event/vehicle", "/api/event/region-entrance", "/api/event/region-exiting",
            "/api/event/face-snap", "/api/event/video-loss", "/api/event/video-cover", "/api/event/human-detect",
            null, null, null, "/api/event/device-revoke-detect", "/api/event/illegal-parking",
            "/api/event/audio-detection", "/api/event/line-crossing-count"};
    /**
     * A part whose key the parameter names is read as that value (a switch as "1"/"0"), any other
     * parameter reads the whole reply; a write sets the item's own key (as FIELD).
     */
    private static final int KEYED = 12;
    /**
     * A value picked from a list or within limits ({"current", "array"} or {"current", "max"}):
     * read as its "current", with "1" as its list ("array", else "max"); written as FIELD.
     */
    private static final int OPTION = 13;
    /**
     * A FIELD whose write names the index of the chosen entry of its "array", kept as that entry.
     */
    private static final int PICK = 14;
    /**
     * The record plan's switch ("enable") or its week ("dayScope": one array of {start, end,
     * record type} minutes per weekday, read as an array per day, written as SCHEDULE or copied
     * from {"copyFrom"}), kept in the part's model.
     */
    private static final int PLAN = 15;
    /**
     * The recorder channel whose record plan is read and written ("" until one is chosen).
     */
    private static final int CHANNEL = 16;
    /**
     * An audio detection part merged as MERGE, but its threshold ({"thresold"}) is that of the
     * detection type that is on, and a type named alone ({"sudden": 1}) is switched on, the
     * others off.
     */
    private static final int AUDIO = 17;
    /**
     * An item of the alarm part a recorder channel's alarm page chose ({"current": n} as
     * "linkType"): with a key, that key's week (SCHEDULE); else its switch (read with "", written
     * "1"/"0"), the key a read names, or the key a write names beside "save" ({key: value}): an
     * index into that key's "array" kept as the entry where the array holds values (PICK), as
     * the index where it holds names.
     */
    private static final int EVENT = 18;
    /**
     * A recorder channel's name (TEXT); a parameter naming another key reads that key of the
     * channel's online state.
     */
    private static final int NAME = 19;
    /**
     * The motion detection area: 18 rows of 22 cells, kept as one 22-bit mask per row; read with
     * "0" as its size ({"row", "column"}), else as the rows' bit strings, and written as a JSON
     * array of the rows' masks.
     */
    private static final int GRID = 20;

    private static final class Item {
        final String url;
        final String key;
        final int kind;
        /**
         * Changes wait for the group's SAVE item.
         */
        final boolean grouped;

        Item(String url, String key, int kind, boolean grouped) {
            this.url = url;
            this.key = key;
            this.kind = kind;
            this.grouped = grouped;
        }
    }

    private static final Map<Integer, Item> ITEMS = new HashMap<>();

    static {
        String osd = "/api/image/osd";
        ITEMS.put(1073741827, new Item(osd, null, SAVE, false));
        ITEMS.put(-2147483645, new Item(osd, "timeEnable", BOOL, true));
        ITEMS.put(-2147483644, new Item(osd, "textEnable", BOOL, true));
        ITEMS.put(-2147483643, new Item(osd, "weekEnable", BOOL, true));
        ITEMS.put(-2147483642, new Item(osd, "dateFormat", NUMBER, true));
        ITEMS.put(-2147483641, new Item(osd, "position", NUMBER, true));
        ITEMS.put(-2147483640, new Item(osd, "text", TEXT, true));
        ITEMS.put(-2147483639, new Item(osd, "weekLanguage", NUMBER, true));
        ITEMS.put(1073741840, new Item("/api/system/reboot", null, ACTION, false));
        ITEMS.put(1073741839, new Item("/api/system/default", null, ACTION, false));
        ITEMS.put(1073741841, new Item("/api/system/device-info", "firmwareVersion", TEXT, false));
        ITEMS.put(-2147483537, new Item("/api/system/device-info", null, TEXT, false));
        ITEMS.put(-2147483584, new Item("/api/event/motion", "enable", BOOL, false));
        ITEMS.put(-2147483581, new Item("/api/event/motion", "sensitivity", NUMBER, false));
        ITEMS.put(-2147483582, new Item("/api/channel/detection-channel-param", "area", GRID, false));
        ITEMS.put(-2147483580, new Item("/api/event/motion", "schedule", SCHEDULE, false));
        // Video settings: the encoding part saved whole (1073741828); the stream type's "array" is a
        // mask of the streams offered, the bit rate is also read with its limits (-2147483632).
        String video = "/api/video/video-encode";
        ITEMS.put(1073741828, new Item(video, null, SAVE, false));
        String[] videoKeys = {"streamType", "codec", "plus", "resolution", "frameRate", "bitRate", "bitRate",
                "bitRateMode", "iFrameInterval", "watermark"};
        int[] videoKinds = {OPTION, OPTION, FIELD, OPTION, OPTION, OPTION, FIELD, FIELD, FIELD, FIELD};
        for (int i = 0; i < videoKeys.length; i++) {
            ITEMS.put(-2147483638 + i, new Item(video, videoKeys[i], videoKinds[i], true));
        }
        ITEMS.put(-2147483518, new Item(video, "quality", FIELD, true));
        // Storage: the disks or card (their space, loop recording, what is deleted when full), the
        // record plan (its menu and a recorder's channel, recording, stream, record type and week)
        // and the advanced settings (pre-record time and delay).
        String disks = "/api/storage/disk-manager";
        ITEMS.put(1073741837, new Item(disks, "deleteRule", KEYED, false));
        ITEMS.put(-2147483554, new Item(disks, "loop", BOOL, false));
        ITEMS.put(-2147483555, new Item(STORAGE_URL, null, CHANNEL, false));
        ITEMS.put(-2147483549, new Item(STORAGE_URL, "enable", PLAN, false));
        ITEMS.put(-2147483548, new Item(STORAGE_URL, "streamType", FIELD, false));
        ITEMS.put(-2147483547, new Item(STORAGE_URL, "recordType", FIELD, false));
        ITEMS.put(-2147483546, new Item(STORAGE_URL, "dayScope", PLAN, false));
        String property = "/api/storage/storage-property";
        ITEMS.put(-2147483553, new Item(property, null, DATA, false));
        ITEMS.put(-2147483545, new Item(property, "preRecordTime", PICK, false));
        ITEMS.put(-2147483544, new Item(property, "delay", PICK, false));
        ITEMS.put(-2147483552, new Item("/api/storage/storage-option", null, ACTION, false));
        // The live page's siren: sound and light on the channel at once.
        ITEMS.put(-2147483538, new Item("/api/channel/priview-channel-alarm", null, ACTION, false));
        // The light alarm linkage: the flash's own switch, and the warm and red-blue light.
        ITEMS.put(-2147483540, new Item(null, "lightAlarm", SOUND_LIGHT, false));
        ITEMS.put(-2147483539, new Item(null, "linkage", SOUND_LIGHT, false));
        // Menus of the device's hub; each opens the screen of its part.
        ITEMS.put(1073741826, new Item("/api/system/system-time", null, MERGE, false));
        // The general alarms' menu follows motion detection, their first page.
        ITEMS.put(1073741831, new Item("/api/event/motion", null, DATA, false));
        ITEMS.put(1073741830, new Item(IMAGE_URL, null, SAVE, false));
        ITEMS.put(1073741832, new Item("/api/event/intrusion", null, DATA, false));
        ITEMS.put(1073741833, new Item("/api/event/privacy-masking", null, MERGE, false));
        ITEMS.put(-2147483534, new Item("/api/event/video-cover", null, MERGE, false));
        // Sound: the audio part saved whole (1073741829); the alarm sound and the linkages.
        String audio = "/api/video/audio";
        ITEMS.put(1073741829, new Item(audio, null, SAVE, false));
        String[] audioKeys = {"enable", "encode", "inputMode", "inputVolume", "outputMode", "outputVolume"};
        for (int i = 0; i < audioKeys.length; i++) {
            ITEMS.put(-2147483628 + i, new Item(audio, audioKeys[i], FIELD, true));
        }
        ITEMS.put(1073741834, new Item("/api/event/alarm-out", null, DATA, false));
        ITEMS.put(-2147483543, new Item("/api/event/alarm-out", "schedule", MERGE, false));
        ITEMS.put(-2147483542, new Item("/api/video/audio-alarm", null, MERGE, false));
        ITEMS.put(-2147483541, new Item("/api/video/audio-alarm", null, MERGE, false));
        // Picture: each page saves the whole part with its own code.
        int[] imageSave = {-2147483622, -2147483621, -2147483620, -2147483619, -2147483618, -2147483617, -2147483616};
        for (int code : imageSave) {
            ITEMS.put(code, new Item(IMAGE_URL, null, SAVE, false));
        }
        String[] imageKeys = {"brightness", "contrast", "saturation", "sharpness", "exposureMode",
                "exposureTime", "dayNightMode", "dayNightStart", "dayNightEnd", "dayNightSensitivity",
                "dayNightFilterTime", "antiOverexposure", "fillLightMode", "fillLightDelay", "brightnessMode",
                "brightnessLevel", "whiteBalance", "redGain", "blueGain", "mirror", "corridorMode", "videoFormat",
                "wideDynamic", "noiseReduction", "enhancement", "defog", "backlight", "highlight", "backlightLevel",
                "highlightLevel"};
        for (int i = 0; i < imageKeys.length; i++) {
            ITEMS.put(-2147483614 + i, new Item(IMAGE_URL, imageKeys[i], FIELD, true));
        }
        // Smart alarms: the menu entry (code - 1), the switch and settings (code), the area (code + 1) and
        // the week (code + 2).
        String[] smart = {"/api/event/intrusion", "/api/event/line-crossing", "/api/event/loitering",
                "/api/event/people-gathering", "/api/event/vehicle"};
        for (int i = 0; i < smart.length; i++) {
            putSmartAlarm(-2147483575 + 4 * i, smart[i]);
        }
        putSmartAlarm(-2147483516, "/api/event/region-entrance");
        putSmartAlarm(-2147483512, "/api/event/region-exiting");
        putSmartAlarm(-2147483508, "/api/event/face-snap");
    }

    private static void putSmartAlarm(int code, String url) {
        putSmartAlarm(ITEMS, code, url);
    }

    private static void putSmartAlarm(Map<Integer, Item> items, int code, String url) {
        items.put(code - 1, new Item(url, null, DATA, false));
        items.put(code, new Item(url, "enable", PART, false));
        items.put(code + 1, new Item(url, null, MERGE, false));
        items.put(code + 2, new Item(url, "schedule", SCHEDULE, false));
    }

    /**
     * The codes of the com.taltator.ibpct screens (the new-presentation hubs): the picture, OSD,
     * sound and menu codes are those above; from the general alarms on, that tree numbers its
     * items its own way (smart alarms eight and the region alarms twelve codes further on, and
     * items of its own).
     */
    private static final Map<Integer, Item> TALTATOR_ITEMS = new HashMap<>();

    static {
        for (Map.Entry<Integer, Item> entry : ITEMS.entrySet()) {
            int code = entry.getKey();
            if (code > 0 || code <= -2147483584) {
                TALTATOR_ITEMS.put(code, entry.getValue());
            }
        }
        Map<Integer, Item> t = TALTATOR_ITEMS;
        // The backlight page numbers its picture values one above the app's own page.
        for (int code = -2147483587; code <= -2147483584; code++) {
            t.put(code, ITEMS.get(code - 1));
        }
        // Alarm input: its switch, type (0 normally open, 1 normally closed) and week.
        String alarmIn = "/api/event/alarm-in";
        t.put(-2147483577, new Item(alarmIn, "enable", PART, false));
        t.put(-2147483576, new Item(alarmIn, "type", FIELD, false));
        t.put(-2147483575, new Item(alarmIn, "schedule", SCHEDULE, false));
        t.put(-2147483583, new Item("/api/event/motion", null, DATA, false));
        t.put(-2147483581, ITEMS.get(-2147483581));
        t.put(-2147483580, ITEMS.get(-2147483582));
        String[] smart = {"/api/event/intrusion", "/api/event/line-crossing", "/api/event/loitering",
                "/api/event/people-gathering", "/api/event/vehicle"};
        for (int i = 0; i < smart.length; i++) {
            putSmartAlarm(t, -2147483567 + 4 * i, smart[i]);
        }
        putSmartAlarm(t, -2147483504, "/api/event/region-entrance");
        putSmartAlarm(t, -2147483500, "/api/event/region-exiting");
        // The area exit's area page is the app's own (com.fenlenia), under that page's codes.
        putSmartAlarm(t, -2147483512, "/api/event/region-exiting");
        putSmartAlarm(t, -2147483496, "/api/event/illegal-parking");
        putSmartAlarm(t, -2147483489, "/api/event/line-crossing-count");
        putSmartAlarm(t, -2147483481, "/api/event/face-snap");
        putSmartAlarm(t, -2147483475, "/api/event/human-detect");
        t.put(-2147483571, new Item("/api/event/video-cover", "enable", PART, false));
        // A recorder channel's alarm page (alarm input, output, video loss...) and its week.
        t.put(-2147483523, new Item(null, null, EVENT, false));
        t.put(-2147483521, new Item(null, "schedule", EVENT, false));
        // A recorder channel's name, and its online state (the hub's "online").
        t.put(-2147483537, new Item("/api/channel/channel-name", "name", NAME, false));
        // A recorder's display resolution.
        t.put(-2147483530, new Item("/api/system/display", "resolution", PICK, false));
        t.put(-2147483535, new Item("/api/event/alarm-out", "schedule", MERGE, false));
        t.put(-2147483534, new Item("/api/video/audio-alarm", null, MERGE, false));
        t.put(-2147483533, new Item("/api/video/audio-alarm", null, MERGE, false));
        t.put(-2147483532, new Item("/api/system/smart-object-detection", null, MERGE, false));
        t.put(-2147483531, new Item("/api/event/device-revoke-detect", "enable", PART, false));
        t.put(-2147483524, new Item(null, "linkage", LINKAGE, false));
        // The flash of an alarm is its own switch in the linkage ("lightAlarm").
        t.put(-2147483528, new Item(null, "lightAlarm", SOUND_LIGHT, false));
        // The sound and light of an alarm: its pages' own code, or one of a few alarms.
        for (int code : new int[]{-2147483527, -2147483573, -2147483491, -2147483484, -2147483476, -2147483469}) {
            t.put(code, new Item(null, "linkage", SOUND_LIGHT, false));
        }
        t.put(-2147483471, new Item("/api/event/audio-detection", null, AUDIO, false));
        t.put(-2147483470, new Item("/api/event/audio-detection", "schedule", SCHEDULE, false));
        t.put(-2147483467, new Item("/api/network/alarm-server", "enable", PART, false));
        // A recorder's loop recording and its record plan's menu.
        t.put(-2147483546, new Item("/api/storage/disk-manager", "loop", BOOL, false));
        // Its record plan page: the recorder's channel (the menu), recording, stream, record type and week.
        t.put(-2147483547, ITEMS.get(-2147483555));
        for (int code = -2147483541; code <= -2147483538; code++) {
            t.put(code, ITEMS.get(code - 8));
        }
    }

    private Map<Integer, Item> items = ITEMS;

    /**
     * Reads the codes as the com.taltator.ibpct screens number them.
     */
    public void useTaltatorCodes() {
        taltator = true;
        items = TALTATOR_ITEMS;
    }

    private boolean taltator;

    @Override
    public void useAppCodes(boolean app) {
        items = app || !taltator ? ITEMS : TALTATOR_ITEMS;
    }

    private final boolean online;
    private final String deviceId;
    private int channel;
    private final String ip;
    private final String user;
    private final String pwd;
    private final int port;
    private final boolean isAdmin;
    private final DeviceCapability capability;

    protected DeviceLocalCapability deviceLocalCapability;
    protected DeviceLocalStorageInfo deviceLocalStorageInfo;
    protected DeviceLocalImageConfigInfo deviceLocalImageInfo;
    /**
     * Set to write the picture settings back once fresh ones arrive.
     */
    protected boolean isShouldResetImageValue = false;
    /**
     * The record type (third value of a plan segment) that the plan items edit.
     */
    protected int storagePlanVideoType = 1;
    /**
     * The recorder channel of the record plan (CHANNEL), -1 for the configuration's own.
     */
    private int recordChannel = -1;
    /**
     * The alarm part that EVENT items stand for.
     */
    private String eventUrl;

    private final Map<String, JSONObject> replies = new HashMap<>();
    private final List<PtzPreset> ptzPresets = new ArrayList<>();
    private final List<PtzCruise> ptzCruises = new ArrayList<>();

    public ChannelNewConfigInfo(boolean online, String deviceId, int channel, String ip, String user, String pwd,
                                int port, boolean isAdmin, DeviceCapability capability) {
        this.online = online;
        this.deviceId = deviceId;
        this.channel = channel;
        this.ip = ip;
        this.user = user;
        this.pwd = pwd;
        this.port = port;
        this.isAdmin = isAdmin;
        this.capability = capability;
    }

    private boolean xvr;

    /**
     * Whether the device is an XVR (device type bit 4), whose smart alarms, plans and disks differ.
     */
    public boolean isXVR() {
        return xvr;
    }

    public void setXVR(boolean xvr) {
        this.xvr = xvr;
    }

    private boolean isSupportCloudService;

    /**
     * The device list's cloud-service flag, which the cloud storage item (1073741838) answers.
     */
    public void setSupportCloudService(boolean isSupportCloudService) {
        this.isSupportCloudService = isSupportCloudService;
    }

    /**
     * The channel from 0.
     */
    public int getChannel() {
        return channel;
    }

    public void setCurrentChannelPosition(int position) {
        channel = position;
    }

    /**
     * Whether requests carry {"channel": n}: recorder channels do, a camera doesn't.
     */
    public boolean settingParamsNeedChannel() {
        return false;
    }

    /**
     * Maps a path the screens use to the one this device answers.
     */
    public String urlConvert(String deviceSdkUrl) {
        return deviceSdkUrl;
    }

    /**
     * Asks for the capability set and every part the items read.
     */
    @Override
    public void refresh() {
        Set<String> urls = new LinkedHashSet<>();
        urls.add(CAPABILITY_URL);
        // A hub's configuration also serves the app's own pages it opens.
        List<Item> all = new ArrayList<>(ITEMS.values());
        all.addAll(items.values());
        for (Item item : all) {
            if (item.kind != ACTION && item.url != null) {
                urls.add(item.url);
            }
        }
        for (String url : urls) {
            refreshIml(url);
        }
    }

    @Override
    public boolean refresh(String url) {
        return refreshIml(url);
    }

    /**
     * Asks for one part; false when nothing was sent.
     */
    public boolean refreshIml(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        JSONObject body = new JSONObject();
        if (settingParamsNeedChannel()) {
            try {
                body.put("channel", channel);
            } catch (JSONException ignored) {
            }
        }
        return refresh(urlConvert(url), body.toString());
    }

    @Override
    public boolean refresh(String url, String json) {
        JSONObject data;
        try {
            data = TextUtils.isEmpty(json) ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            return false;
        }
        send(HsCmd.GET_DEVICE_INFO_CMD, url, "get", data);
        return true;
    }

    /**
     * Writes back the kept form of one part (its model, else the last reply).
     */
    protected void setAttr(String url) {
        IJsonParam model = getChildInfoJson(url);
        Object data = model != null ? model.toJson() : replies.get(url);
        if (data instanceof JSONObject) {
            setAttr(url, "set", (JSONObject) data);
        }
    }

    protected void setAttr(String url, String action, JSONObject data) {
        send(HsCmd.DEVICE_SETTING_CMD, url, action, data);
    }

    @Override
    public void settingAttrDef(String url, JSONObject param) {
        try {
            param.put("cmd", "cmd_set_param");
        } catch (JSONException ignored) {
        }
        AppWorkCore.getInstance().exec(HsCmd.DEVICE_SETTING_CMD, addDeviceInfo(param, true).toString());
    }

    private void send(int cmd, String url, String action, JSONObject data) {
        try {
            if (settingParamsNeedChannel() && !data.has("channel")) {
                data.put("channel", channel);
            }
            if (recordChannel >= 0 && TextUtils.equals(STORAGE_URL, url)) {
                data.put("channel", recordChannel);
            }
            JSONObject httpSDKParam = new JSONObject();
            httpSDKParam.put("url", url);
            httpSDKParam.put("action", action);
            httpSDKParam.put("data", data);
            JSONObject request = new JSONObject();
            request.put("httpSDKParam", httpSDKParam);
            request.put("cmd", "get".equals(action) ? "cmd_get_param" : "cmd_set_param");
            AppWorkCore.getInstance().exec(cmd, addDeviceInfo(request, true).toString());
        } catch (JSONException e) {
            KLog.e(TAG + " send " + url + " , e = " + e);
        }
    }

    /**
     * Adds who the request is for: the device, the channel and, with includeParam, the
     * credentials; a device reached by address also gets its address.
     */
    protected JSONObject addDeviceInfo(JSONObject jsonObject, boolean includeParam) {
        try {
            jsonObject.put("device_id", deviceId);
            jsonObject.put("channel", channel);
            if (includeParam) {
                jsonObject.put("dev_username", user);
                jsonObject.put("dev_passwd", pwd);
            }
            if (!TextUtils.isEmpty(ip)) {
                jsonObject.put("ip", ip);
                jsonObject.put("port", port);
            }
        } catch (JSONException ignored) {
        }
        return jsonObject;
    }

    @Override
    public void parse(String json) {
        parseIml(json);
    }

    /**
     * Keeps a successful read's reply under its path and reads the parts that have a model.
     */
    public void parseIml(String result) {
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject item = new JSONObject(result).optJSONObject("httpSDKParam");
            if (item == null || item.optInt("code") != 0) {
                return;
            }
            String url = item.optString("url");
            JSONObject data = item.optJSONObject("data");
            // A write's reply only confirms it; the part keeps what was written.
            if (data == null || "set".equals(item.optString("action"))) {
                return;
            }
            replies.put(url, data);
            if (TextUtils.equals(CAPABILITY_URL, url)) {
                deviceLocalCapability = DeviceLocalCapability.parse(data);
            } else if (TextUtils.equals(CHANNEL_CAPABILITY_URL, url)) {
                deviceLocalCapability = NVRDeviceLocalCapability.parse(data);
            } else if (TextUtils.equals(STORAGE_URL, url)) {
                deviceLocalStorageInfo = DeviceLocalStorageInfo.parse(data);
            } else if (TextUtils.equals(IMAGE_URL, url)) {
                deviceLocalImageInfo = DeviceLocalImageConfigInfo.nvrChannelParse(data);
                if (isShouldResetImageValue) {
                    isShouldResetImageValue = false;
                    setAttr(url);
                }
            } else if (TextUtils.equals(PTZ_PRESET_URL, url)) {
                PtzPreset preset = PtzPreset.parse(data);
                if (preset != null) {
                    ptzPresets.add(preset);
                }
            } else if (TextUtils.equals(PTZ_CRUISE_URL, url)) {
                PtzCruise cruise = PtzCruise.parse(data);
                if (cruise != null) {
                    ptzCruises.add(cruise);
                }
            }
        } catch (JSONException e) {
            KLog.e(TAG + " parse e = " + e);
        }
    }

    /**
     * The model that stands for a part, or null when the part is kept as its reply.
     */
    protected IJsonParam getChildInfoJson(String deviceSdkUrl) {
        if (TextUtils.equals(STORAGE_URL, deviceSdkUrl)) {
            return deviceLocalStorageInfo;
        } else if (TextUtils.equals(IMAGE_URL, deviceSdkUrl) || TextUtils.equals(CHANNEL_IMAGE_URL, deviceSdkUrl)) {
            return deviceLocalImageInfo;
        }
        return null;
    }

    /**
     * 1073741825 (the menus can be shown), 1073741842 (PTZ presets) and 1073741843 (PTZ cruises)
     * follow the capability set (/api/system/capability), 1073741838 (cloud storage) the
     * cloud-service flag; the other items the reply of their part.
     */
    @Override
    public int isEnable(int configOption) {
        if (configOption == 1073741825) {
            return deviceLocalCapability != null ? ENABLE : DISABLE;
        } else if (configOption == 1073741842) {
            return deviceLocalCapability != null && deviceLocalCapability.getSupportPreset() == 1 ? ENABLE : DISABLE;
        } else if (configOption == 1073741843) {
            return deviceLocalCapability != null && deviceLocalCapability.getSupportCruise() == 1 ? ENABLE : DISABLE;
        } else if (configOption == 1073741838) {
            return isSupportCloudService ? ENABLE : DISABLE;
        }
        Item item = event(items.get(configOption), "");
        if (item == null) {
            return DISABLE;
        }
        if (item.kind == ACTION || item.kind == LINKAGE || item.kind == SOUND_LIGHT) {
            return online && isAdmin ? ENABLE : DISABLE;
        }
        JSONObject reply = replies.get(item.url);
        if (reply == null) {
            return DISABLE;
        }
        return item.key == null || item.kind == SCHEDULE || item.kind == MERGE || reply.has(item.key) ? ENABLE : DISABLE;
    }

    @Override
    public int isSubMenuEnable(int configOption) {
        return isEnable(configOption);
    }

    @Override
    public String queryAttr(int configOption, String params) {
        Item item = event(items.get(configOption), params);
        if (item == null) {
            return "";
        }
        if (item.kind == NAME && !TextUtils.isEmpty(params)) {
            JSONObject status = replies.get("/api/channel/online-status");
            return status == null ? "" : status.optString(params);
        }
        if (item.kind == LINKAGE || item.kind == SOUND_LIGHT) {
            JSONObject part = params == null ? null : replies.get(item.kind == LINKAGE ? params : alarmUrl(params, item.kind));
            JSONObject linkage = part == null ? null : part.optJSONObject("linkage");
            if (!"linkage".equals(item.key)) {
                JSONObject own = linkage == null ? null : linkage.optJSONObject(item.key);
                return own != null && own.optBoolean("enable") ? "1" : "0";
            }
            return part == null ? "" : linkage == null ? "{}" : linkage.toString();
        }
        if (item.kind == CHANNEL) {
            return recordChannel < 0 ? "" : String.valueOf(recordChannel);
        }
        if ("url".equals(params) && item.url != null) {
            return item.url;
        }
        JSONObject reply = replies.get(item.url);
        if (reply == null) {
            return "";
        }
        if (item.kind == MERGE && item.key != null && TextUtils.isEmpty(params)) {
            JSONArray week = reply.optJSONArray(item.key);
            return week == null ? "" : week.toString();
        }
        if (item.kind == GRID) {
            if ("0".equals(params)) {
                return "{\"row\":18,\"column\":22}";
            }
            JSONArray area = reply.optJSONArray(item.key);
            JSONArray rows = new JSONArray();
            for (int i = 0; area != null && i < 18; i++) {
                String row = "000000000000000000000" + Long.toBinaryString(area.optLong(i));
                rows.put(row.substring(row.length() - 22));
            }
            return rows.toString();
        }
        if (item.kind == PLAN && deviceLocalStorageInfo != null) {
            if ("enable".equals(item.key)) {
                return deviceLocalStorageInfo.isEnable() ? "1" : "0";
            }
            JSONArray week = new JSONArray();
            try {
                for (DeviceLocalStorageInfo.ScopeItem day : deviceLocalStorageInfo.getDayScope()) {
                    week.put(new JSONArray(day.getHourScope()));
                }
            } catch (JSONException ignored) {
            }
            return week.toString();
        }
        if (item.kind == OPTION) {
            JSONObject value = reply.optJSONObject(item.key);
            Object picked = value == null ? null : value.opt(!"1".equals(params) ? "current" : value.has("array") ? "array" : "max");
            return picked == null ? "" : picked.toString();
        }
        if (item.kind == DATA || item.kind == SAVE || item.kind == MERGE || item.kind == AUDIO
                || (item.kind == PART && TextUtils.equals("data", params))) {
            return reply.toString();
        }
        if (item.kind == KEYED) {
            Object value = params == null ? null : reply.opt(params);
            return value == null ? reply.toString() : value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString();
        }
        if (item.kind == FIELD || item.kind == PICK) {
            Object value = reply.opt(item.key);
            if (value instanceof JSONObject && !TextUtils.isEmpty(params) && ((JSONObject) value).has(params)) {
                value = ((JSONObject) value).opt(params);
            }
            return value == null ? "" : value instanceof Boolean ? ((Boolean) value ? "1" : "0") : value.toString();
        }
        if (item.kind == PART) {
            // "info" reads the part's info object (the line count's {"osd"}).
            return "info".equals(params) ? reply.optString(params) : reply.optBoolean(item.key) ? "1" : "0";
        }
        if (item.kind == SCHEDULE) {
            JSONArray week = reply.optJSONArray(item.key);
            return week == null ? "" : week.toString();
        }
        // An item without a key of its own reads the key the caller names.
        String key = item.key != null ? item.key : params;
        if (TextUtils.isEmpty(key) || !reply.has(key)) {
            return "";
        }
        if (item.kind == BOOL) {
            return reply.optBoolean(key) ? "1" : "0";
        }
        return reply.optString(key);
    }

    @Override
    public String querySubAttr(int configOption, String params) {
        return queryAttr(configOption, params);
    }

    @Override
    public void setting(int configOption, String params) {
        Item item = items.get(configOption);
        if (item == null) {
            return;
        }
        if (item.kind == EVENT && item.key == null && params != null && params.startsWith("{")) {
            try {
                JSONObject param = new JSONObject(params);
                param.remove("save");
                int current = param.optInt("current", -1);
                if (!param.keys().hasNext() || param.has("current")) {
                    eventUrl = current >= 0 && current < LINK_TYPES.length ? LINK_TYPES[current] : null;
                    return;
                }
                String key = param.keys().next();
                JSONObject part = replies.get(eventUrl);
                JSONObject kept = part == null ? null : part.optJSONObject(key);
                // A list of values (delays) is picked by value, a list of names by its index.
                boolean values = kept != null && kept.optJSONArray("array") != null && kept.getJSONArray("array").opt(0) instanceof Number;
                item = new Item(eventUrl, key, values ? PICK : FIELD, false);
                params = param.get(key).toString();
            } catch (JSONException e) {
                return;
            }
        }
        item = event(item, params);
        if (item.kind == ACTION) {
            JSONObject data = new JSONObject();
            try {
                if (!TextUtils.isEmpty(params)) {
                    data = new JSONObject(params);
                }
            } catch (JSONException ignored) {
            }
            setAttr(item.url, "set", data);
            return;
        }
        if (item.kind == SAVE) {
            setAttr(item.url);
            return;
        }
        if (item.kind == LINKAGE || item.kind == SOUND_LIGHT) {
            try {
                JSONObject param = new JSONObject(params);
                String url = alarmUrl(params, item.kind);
                JSONObject part = url == null ? null : replies.get(url);
                JSONObject linkage = param.optJSONObject(item.key);
                if (linkage == null) {
                    linkage = param;
                    linkage.remove("url");
                    linkage.remove("linkType");
                    linkage.remove("type");
                }
                if (!"linkage".equals(item.key)) {
                    linkage = new JSONObject().put(item.key, linkage);
                }
                if (part != null) {
                    if (part.optJSONObject("linkage") == null) {
                        part.put("linkage", new JSONObject());
                    }
                    merge(part.getJSONObject("linkage"), linkage);
                    setAttr(url);
                }
            } catch (JSONException ignored) {
            }
            return;
        }
        JSONObject reply = replies.get(item.url);
        if (reply == null || item.kind == DATA) {
            return;
        }
        try {
            if (item.kind == CHANNEL) {
                recordChannel = Integer.parseInt(params);
                return;
            }
            if (item.kind == AUDIO) {
                JSONObject param = new JSONObject(params);
                Iterator<String> keys = reply.keys();
                while (keys.hasNext() && !param.has("enable")) {
                    String key = keys.next();
                    JSONObject type = reply.optJSONObject(key);
                    if (type != null && type.has("thresold") && !param.has("thresold")) {
                        type.put("enable", param.has(key));
                    } else if (type != null && type.optBoolean("enable") && param.has("thresold")) {
                        type.put("thresold", param.get("thresold"));
                    }
                }
                if (param.has("enable")) {
                    reply.put("enable", param.get("enable"));
                }
                setAttr(item.url);
                return;
            }
            if (item.kind == GRID) {
                JSONArray rows = new JSONArray(params);
                JSONArray area = new JSONArray();
                for (int i = 0; i < rows.length(); i++) {
                    area.put(String.valueOf(rows.getLong(i)));
                }
                reply.put(item.key, area);
                setAttr(item.url);
                return;
            }
            if (item.kind == PLAN && deviceLocalStorageInfo != null) {
                List<DeviceLocalStorageInfo.ScopeItem> days = deviceLocalStorageInfo.getDayScope();
                JSONObject day = "enable".equals(item.key) ? null : new JSONObject(params);
                if (day == null) {
                    deviceLocalStorageInfo.setEnable(TextUtils.equals("1", params));
                } else if (day.has("data")) {
                    JSONArray data = day.getJSONArray("data");
                    int[][] periods = new int[data.length()][];
                    for (int i = 0; i < periods.length; i++) {
                        JSONArray period = data.getJSONArray(i);
                        periods[i] = new int[]{period.optInt(0), period.optInt(1), period.optInt(2)};
                    }
                    days.get(day.optInt("week")).setHourScope(periods);
                } else {
                    days.get(day.optInt("week")).setHourScope(days.get(day.optInt("copyFrom")).getHourScope());
                }
                if (day == null || day.optBoolean("isEnd", true)) {
                    setAttr(item.url);
                }
                return;
            }
            if (item.kind == PICK) {
                params = reply.getJSONObject(item.key).getJSONArray("array").get(Integer.parseInt(params)).toString();
            }
            // The alarm output's time names the index of the chosen entry of its list, kept as that entry.
            if ("/api/event/alarm-out".equals(item.url) && params != null && params.contains("\"time\"")) {
                params = new JSONObject().put("time", reply.getJSONObject("time").getJSONArray("array")
                        .get(new JSONObject(params).getInt("time"))).toString();
            }
            boolean weekDay = item.key != null && params != null && params.startsWith("{")
                    && new JSONObject(params).has("week") && new JSONObject(params).has("data");
            if (!weekDay && (item.kind == MERGE || (item.kind == PART && params != null && params.startsWith("{")))) {
                merge(reply, new JSONObject(params));
                setAttr(item.url);
                return;
            }
            if (item.kind == SCHEDULE || (item.kind == MERGE && weekDay)) {
                JSONObject day = new JSONObject(params);
                JSONArray week = reply.optJSONArray(item.key);
                if (week == null) {
                    week = new JSONArray();
                    reply.put(item.key, week);
                }
                week.put(day.optInt("week"), day.optJSONArray("data"));
                if (day.optBoolean("isEnd", true)) {
                    setAttr(item.url);
                }
                return;
            }
            if (item.key == null) {
                return;
            }
            if (item.kind == FIELD || item.kind == KEYED || item.kind == OPTION || item.kind == PICK) {
                setField(reply, item.key, params);
                IJsonParam model = getChildInfoJson(item.url);
                if (model instanceof DeviceLocalImageConfigInfo) {
                    ((DeviceLocalImageConfigInfo) model).setValue(item.key, reply.opt(item.key));
                }
            } else if (item.kind == PART) {
                // Anything but "1" and "0" ("in" or "input" from the general alarms) switches nothing.
                if (!TextUtils.equals("1", params) && !TextUtils.equals("0", params)) {
                    return;
                }
                reply.put(item.key, TextUtils.equals("1", params));
            } else if (item.kind == BOOL) {
                reply.put(item.key, TextUtils.equals("1", params) || Boolean.parseBoolean(params));
            } else if (item.kind == NUMBER) {
                reply.put(item.key, Integer.parseInt(params));
            } else {
                reply.put(item.key, params);
            }
        } catch (JSONException | NumberFormatException | IndexOutOfBoundsException e) {
            return;
        }
        if (!item.grouped) {
            setAttr(item.url);
        }
    }

    /**
     * An EVENT item as the item of the chosen alarm part it stands for (see EVENT); others as they are.
     */
    private Item event(Item item, String params) {
        if (item == null || item.kind != EVENT) {
            return item;
        }
        boolean toggle = TextUtils.isEmpty(params) || "1".equals(params) || "0".equals(params);
        return item.key != null ? new Item(eventUrl, item.key, SCHEDULE, false)
                : new Item(eventUrl, toggle ? "enable" : params, toggle ? PART : FIELD, false);
    }

    /**
     * The alarm part a linkage request names: its "url", else its "linkType" (LINKAGE) or "type".
     */
    private static String alarmUrl(String params, int kind) {
        try {
            JSONObject param = new JSONObject(params);
            String[] table = kind == LINKAGE ? LINK_TYPES : ALARM_TYPES;
            int index = param.optInt(kind == LINKAGE ? "linkType" : "type", -1);
            return param.has("url") ? param.optString("url") : index >= 0 && index < table.length ? table[index] : null;
        } catch (JSONException e) {
            return null;
        }
    }

    private static void merge(JSONObject into, JSONObject from) throws JSONException {
        Iterator<String> keys = from.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = from.get(key);
            JSONObject kept = into.optJSONObject(key);
            // A plain value for one picked from a list (or with limits) is its new "current".
            JSONObject info = into.optJSONObject("info");
            if (kept != null && kept.has("current") && !(value instanceof JSONObject)) {
                kept.put("current", value);
            } else if (!into.has(key) && info != null && info.has(key)) {
                // A value the part keeps in its info (the line count's osd) is written there.
                info.put(key, value);
            } else {
                into.put(key, value);
            }
        }
    }

    /**
     * Writes a FIELD item's value in the form its reply holds it.
     */
    private static void setField(JSONObject reply, String key, String params) throws JSONException {
        Object value = reply.opt(key);
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            if (params.startsWith("{")) {
                merge(object, new JSONObject(params));
            } else if (params.startsWith("[")) {
                object.put("current", new JSONArray(params).opt(0));
            } else if (object.opt("enable") instanceof Boolean && (TextUtils.equals("1", params) || TextUtils.equals("0", params))) {
                object.put("enable", TextUtils.equals("1", params));
            } else {
                object.put("current", number(params));
            }
        } else if (value instanceof Boolean) {
            reply.put(key, TextUtils.equals("1", params) || Boolean.parseBoolean(params));
        } else if (value instanceof String) {
            reply.put(key, params);
        } else {
            reply.put(key, number(params));
        }
    }

    /**
     * A whole number as an int, another number as a double, anything else as the text.
     */
    private static Object number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            try {
                return Double.parseDouble(text);
            } catch (NumberFormatException e2) {
                return text;
            }
        }
    }

    /**
     * Drops the PTZ presets and cruises read; the device's parts stay, as a hub shares this
     * configuration with the pages it opens.
     */
    @Override
    public void clearCache() {
        ptzPresets.clear();
        ptzCruises.clear();
    }

    @Override
    public List<PtzPreset> getPtzPreset() {
        return ptzPresets;
    }

    @Override
    public List<PtzCruise> getPtzCruise() {
        return ptzCruises;
    }

    /**
     * {"min", "max", "current"} as text, for a value with limits (what the screens' getValue reads).
     */
    protected String valueLimit(int min, int max, int value) {
        JSONObject json = new JSONObject();
        try {
            json.put("min", min);
            json.put("max", max);
            json.put("current", value);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /**
     * {"array", "current"} as text, for a value picked from a list (as the screens read it).
     */
    protected String valueArray(int[] list, int value) {
        JSONObject json = new JSONObject();
        try {
            JSONArray array = new JSONArray();
            if (list != null) {
                for (int item : list) {
                    array.put(item);
                }
            }
            json.put("array", array);
            json.put("current", value);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /**
     * "HH:MM" as minutes of the day; 0 when the text is not a time.
     */
    protected int parseTime(String time) {
        if (time == null) {
            return 0;
        }
        String[] parts = time.trim().split(":");
        try {
            if (parts.length == 2) {
                return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
            }
            return Integer.parseInt(time.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
