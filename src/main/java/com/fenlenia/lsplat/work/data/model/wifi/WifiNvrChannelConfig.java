/*
 * Holds the settings of one channel of a Wi-Fi NVR and moves them between the device's JSON
 * endpoints and UI strings. refreshIml and urlConvert choose the endpoint and add the channel
 * number to the request. parseIml unwraps each response and stores it in the model field for that
 * URL. queryAttr and querySubAttr format those models for the UI, while setting edits them from UI
 * strings and sends them back through setAttr. Every model stays null until its response has been
 * parsed, so each branch checks its model first and otherwise falls back to the superclass.
 */
package com.fenlenia.lsplat.work.data.model.wifi;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenlenia.lsplat.work.data.model.ChannelNewConfigInfo;
import com.fenlenia.lsplat.work.data.model.DeviceCapability;
import com.fenlenia.lsplat.work.data.model.DeviceLocalImageConfigInfo;
import com.fenlenia.lsplat.work.data.model.DeviceLocalStorageInfo;
import com.fenlenia.lsplat.work.data.model.IJsonParam;
import com.fenlenia.lsplat.work.data.model.nvr.NVRDeviceLocalCapability;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are filled only by parseIml, each from one endpoint's response. Between
 * refreshes they are changed in place by setting, and getChildInfoJson hands them to the
 * superclass by URL.
 */
public class WifiNvrChannelConfig extends ChannelNewConfigInfo {

    /**
     * Filled from "/api/channel/camera-info". querySubAttr reads model, wireless MAC and firmware
     * version from it for the device-info tag.
     */
    private WifiChannelInfo wifiChannelInfo;

    private WifiSound wifiSound;
    private WifiLight wifiLight;
    private WifiOsd wifiOsd;
    private WifiDetectionInfo wifiDetectionInfo;
    /**
     * The four defense models are placed by index into parallel arrays in setting and
     * querySubAttr. Index 0 is notification, 1 is email, 2 is buzzer and 3 is ipcamera, so the
     * "type" value in the UI JSON picks both the model and its URL.
     */
    private WifiDefenseInfo wifiDefenseInfoMsgPush;
    private WifiDefenseInfo wifiDefenseInfoEmail;
    private WifiDefenseInfo wifiDefenseInfoBuzzer;
    private WifiDefenseInfo wifiDefenseInfoIpcCamera;
    /**
     * Set from the request's "type" only when the settings JSON carries a "setType" key.
     */
    private int wifiDefenseType = 0;

    /**
     * Bit masks for the detection-type value exchanged with the UI. Bit 0 is always set when
     * querying, and bits 1 to 4 map to vehicle, human, motion and pet.
     */
    private final static int VALUE_1 = 1 << 0;
    private final static int CAR_BIT = 1 << 1;
    private final static int PEOPLE_BIT = 1 << 2;
    private final static int MOVE_BIT = 1 << 3;
    private final static int PET_BIT = 1 << 4;
    private final static int VALUE_6 = 1 << 5;

    /**
     * Forwards everything to the superclass and records the channel number as the current channel
     * position.
     */
    public WifiNvrChannelConfig(boolean online, String deviceId, int channel, String ip, String user, String pwd, int port, boolean ssl, DeviceCapability deviceLocalCapability) {
        super(online, deviceId, channel, ip, user, pwd, port, ssl, deviceLocalCapability);
        setCurrentChannelPosition(channel);
    }

    /**
     * Returns true without a request when the capability URL is asked for and the capability is
     * already loaded. Returns false for channel-edit. For the listed per-channel URLs it sends a
     * refresh whose body is {"channel": n}. Every other URL goes to the superclass unchanged.
     */
    @Override
    public boolean refreshIml(String url) {
        if (TextUtils.equals(url, "/api/channel/channel-capability") && deviceLocalCapability != null) {
            return true;
        }

        if (TextUtils.equals(url, "/api/channel/channel-edit")) return false;

        // The alias is resolved first so that, for example, "/api/event/motion" is matched as
        // "/api/channel/detection-channel-param" and gets the channel body.
        String convertUrl = urlConvert(url);
        if (TextUtils.equals(convertUrl, "/api/channel/privacy-mask")
                || TextUtils.equals(convertUrl, "/api/channel/osd")
                || TextUtils.equals(convertUrl, "/api/channel/camera-info")
                || TextUtils.equals(convertUrl, "/api/channel/channel-audio-info")
                || TextUtils.equals(convertUrl, "/api/channel/channel-light-info")
                || TextUtils.equals(convertUrl, "/api/channel/detection-channel-param")
                || TextUtils.equals(convertUrl, "/api/surveillance/notification")
                || TextUtils.equals(convertUrl, "/api/surveillance/email")
                || TextUtils.equals(convertUrl, "/api/surveillance/buzzer")
                || TextUtils.equals(convertUrl, "/api/surveillance/ipcamera")
                || TextUtils.equals(convertUrl, "/api/channel/priview-encode")
        ) {//需加上channel元素
            // A JSONException while building the body skips the return, so the request falls
            // through to super.refreshIml with the original URL.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("channel", getChannel());
                return refresh(convertUrl, jsonObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The superclass receives the unconverted URL, not convertUrl.
        return super.refreshIml(url);
    }

    /**
     * Maps the SDK's generic endpoint names onto this device's channel endpoints. For instance,
     * both "/api/event/motion" and "/api/event/alarm-schedule" become the detection-channel-param
     * URL, so motion and schedule share one model. Anything unmatched is mapped by the superclass.
     */
    @Override
    public String urlConvert(String deviceSdkUrl) {
        String url;
        if (TextUtils.equals(deviceSdkUrl, "/api/event/privacy-masking")) {
            url = "/api/channel/privacy-mask";
        } else if (TextUtils.equals(deviceSdkUrl, "/api/channel/image-param-v2") || TextUtils.equals(deviceSdkUrl, "/api/image/image-param")) {
            url = "/api/channel/image-param";
        } else if (TextUtils.equals(deviceSdkUrl, "/api/event/motion") || TextUtils.equals(deviceSdkUrl, "/api/event/alarm-schedule")) {
            url = "/api/channel/detection-channel-param";
        } else if (TextUtils.equals(deviceSdkUrl, "/api/channel/channel-name")) {
            url = "/api/channel/priview-channel-name";
        } else {
            url = super.urlConvert(deviceSdkUrl);
        }
        return url;
    }

    /**
     * For the osd tag it always returns 6. For sound and light it returns 6 only when a loaded
     * model reports alarm support, and 1 otherwise, including before the model is parsed.
     */
    @Override
    public int isEnable(int itemTag) {
        if (itemTag == 1073741827) {//osd
            return 6;
        } else if (itemTag == -2147483523) {//sound
            if (wifiSound != null) {
                KLog.d("debug SOUND_SETTING isSpeakerAlarmIsSupport = " + wifiSound.isSpeakerAlarmIsSupport());
                if (wifiSound.isSpeakerAlarmIsSupport()) {
                    return 6;
                }
            }
            return 1;
        } else if (itemTag == -2147483522) {//light
            if (wifiLight != null && wifiLight.isLightAlarmIsSupport()) {
                return 6;
            }
            return 1;
        } else if (itemTag == -2147483547) {//detection type
            // When the detection model is absent, or its pet flag is non-null, the superclass
            // decides. Only a loaded model with a null pet flag yields 1.
            if (this.wifiDetectionInfo == null || this.wifiDetectionInfo.isPetEnable() !=null) {
                return super.isEnable(itemTag);
            }
            return 1;
        } else {
            return super.isEnable(itemTag);
        }
    }

    /**
     * The play-light tag always returns 6. The audio-status tag returns 6 when the capability is
     * not an NVRDeviceLocalCapability, or when its horn-volume support equals 1, and returns 1
     * otherwise.
     */
    @Override
    public int isSubMenuEnable(int itemTag) {
        if (itemTag == -2147483538) {//play light
            return 6;
        } else if (itemTag == -2147483628) {//audio status
            if (deviceLocalCapability instanceof NVRDeviceLocalCapability) {

                KLog.d("debug wifi post string isSubMenuEnable AUDIO_STATUS ch = %d , v = %d",
                        getChannel(), ((NVRDeviceLocalCapability) deviceLocalCapability).getSupportHornVolume());

                return ((NVRDeviceLocalCapability) deviceLocalCapability).getSupportHornVolume() == 1 ? 6 : 1;
            }
            return 6;
        } else {
            return super.isSubMenuEnable(itemTag);
        }
    }

    /**
     * Applies one UI edit, addressed by item tag, to the cached model and pushes it with setAttr.
     * Play light, osd, regular record, detection area, sensitivity, schedule and a successful
     * restart or detection-type edit return early. The remaining branches, and any failed restart
     * or detection-type edit, fall through to super.setting afterwards.
     */
    @Override
    public void setting(int itemTag, String settingParams) {
        if (itemTag == -2147483538) {//play light
            /**
             * post: http://ip:port/api/channel/priview-channel-alarm
             * param:
             * {
             *     "channel": 0,
             *     "lightAlarmEnable":true
             *     "soundAlarmEnable":true
             * }
             * */
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("channel", getChannel());
                // Both flags are sent as true whatever settingParams holds.
                jsonObject.put("lightAlarmEnable", true);
                jsonObject.put("soundAlarmEnable", true);
                setAttr("/api/channel/priview-channel-alarm", "set", jsonObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The return sits outside the try, so this branch never reaches super.setting, even if
            // building the request threw.
            return;
        } else if (itemTag == 1073741840) {//restart
            /**
             * post: http://ip:port/api/system/channel-reboot
             * param:
             * {
             *   "channelList": [
             *     0
             *   ]
             * }
             * */
            try {
                // The reboot body lists only this channel, for example {"channelList":[2]} for
                // channel 2.
                JSONObject jsonObject = new JSONObject();
                JSONArray jsonArray = new JSONArray();
                jsonArray.put(getChannel());
                jsonObject.put("channelList", jsonArray);
                setAttr("/api/system/channel-reboot", "set", jsonObject);
                // The return is inside the try, so a failure while building or sending the request
                // falls through to super.setting.
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (itemTag == -2147483523) {//sound
            if (wifiSound != null) {
                try {
                    // Partial update: only the keys that are present change the model, so
                    // {"value":30} changes the volume and leaves the mic flag as it is. The whole
                    // model is then sent.
                    JSONObject jsonObject = new JSONObject(settingParams);
                    if (jsonObject.has("enable")) {
                        boolean enable = jsonObject.optBoolean("enable");
                        wifiSound.setMicEnable(enable);
                    }
                    if (jsonObject.has("value")) {
                        int value = jsonObject.optInt("value");
                        wifiSound.setSpeakerVolume(value);
                    }
                    setAttr("/api/channel/channel-audio-info");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (itemTag == -2147483522) {//light
            // The light-mode value is read from the key "model", not "mode".
            if (wifiLight != null) {
                try {
                    JSONObject jsonObject = new JSONObject(settingParams);
                    if (jsonObject.has("model")) {
                        int mode = jsonObject.optInt("model");
                        wifiLight.setLightMode(mode);
                    }
                    setAttr("/api/channel/channel-light-info");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (itemTag == 1073741827) {//osd
            if (wifiOsd != null) {
                /**
                 * post: http://ip:post/api/channel/osd
                 * param:
                 * {
                 * "action": "name",
                 * "value": 4
                 * }
                 * */
                try {
                    JSONObject jsonObject = new JSONObject(settingParams);
                    String action = jsonObject.optString("action");
                    // "enable" carries a boolean, and every other action carries an integer
                    // position or mode. An unknown action still sends the unchanged OSD model.
                    if (TextUtils.equals(action, "enable")) {
                        boolean value = jsonObject.optBoolean("value");
                        wifiOsd.setLogoEnable(value);
                    } else {
                        int value = jsonObject.optInt("value");
                        if (TextUtils.equals(action, "name")) {
                            wifiOsd.setCameraNamePostion(value);
                        } else if (TextUtils.equals(action, "time")) {
                            wifiOsd.setTimePostion(value);
                        } else if (TextUtils.equals(action, "rotate")) {
                            wifiOsd.setRotateAngle(value);
                        } else if (TextUtils.equals(action, "mirror")) {
                            wifiOsd.setMirrorMode(value);
                        }
                    }
                    setAttr("/api/channel/osd");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return;
        } else if (itemTag == -2147483546) {//regular record
            // settingParams is either "1"/"0", which switches recording on or off for the whole
            // week, or a JSON edit of one weekday. A JSON edit either copies another day or
            // supplies new segments for that day.
            if (deviceLocalStorageInfo == null) return;
            try {
                if (TextUtils.equals(settingParams, "1")
                        || TextUtils.equals(settingParams, "0")) {
                    boolean enable = TextUtils.equals(settingParams, "1");
                    // Only 3-element segments whose third element equals storagePlanVideoType are
                    // touched. Segments of other record types keep their times.
                    for (DeviceLocalStorageInfo.ScopeItem scopeItem : deviceLocalStorageInfo.getDayScope()) {
                        if (scopeItem != null && scopeItem.getHourScope() != null) {
                            boolean hasEnable = false;
                            for (int[] itemScope : scopeItem.getHourScope()) {
                                if (itemScope.length == 3 && itemScope[2] == storagePlanVideoType) {
                                    itemScope[0] = 0;//startTime
                                    // Enabling gives the first matching segment of each day the
                                    // full span from 0 to 86399 and collapses every further
                                    // matching segment to 0..0. Disabling collapses all of them.
                                    if (enable && !hasEnable) {//endTime
                                        itemScope[1] = 86399;
                                        hasEnable = true;
                                    } else {
                                        itemScope[1] = 0;
                                    }
                                }
                            }
                        }
                    }
                    setAttr("/api/storage/regular-record-property");
                } else {
                    JSONObject jsonObject = new JSONObject(settingParams);
                    int week = jsonObject.optInt("week");
                    // isEnd defaults to true. A caller sending several days in a row can pass
                    // false for all but the last, so the device receives a single write once every
                    // day has been updated.
                    boolean isEnd = jsonObject.optBoolean("isEnd", true);
                    // Copy mode replaces the target day's hour scope with the one from copyFrom.
                    // Nothing is sent unless the target week index is inside the day list.
                    if (jsonObject.optBoolean("isCopy", false)) {
                        int copyFrom = jsonObject.optInt("copyFrom");
                        List<DeviceLocalStorageInfo.ScopeItem> dayScope = deviceLocalStorageInfo.getDayScope();
                        if (dayScope != null && week >= 0 && week < dayScope.size()) {
                            dayScope.get(week).setHourScope(dayScope.get(copyFrom).getHourScope());
                            if (isEnd) {
                                setAttr("/api/storage/regular-record-property");
                            }
                        }
                        return;
                    }
                    // Each inner array is one segment of time strings. Every one is converted with
                    // parseTime and given the current record type as an extra last element, so
                    // ["a","b"] becomes {t(a), t(b), storagePlanVideoType}.
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    if (jsonArray != null) {
                        int[][] datas = new int[jsonArray.length()][];
                        List<String> dayItems = new ArrayList<>();
                        List<Integer> times = new ArrayList<>();
                        StringBuilder builder = new StringBuilder();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONArray item = jsonArray.optJSONArray(i);
                            if (item != null) {
                                // The extra slot holds the record type, matching the 3-element
                                // form that the query and toggle code filter on.
                                int size = item.length() + 1;
                                datas[i] = new int[size];
                                builder.setLength(0);
                                for (int j = 0; j < size; j++) {
                                    if (j < item.length()) {
                                        int time = parseTime(item.optString(j));
                                        builder.append(time);
                                        builder.append('#');
                                        times.add(time);
                                        datas[i][j] = time;
                                    } else {
                                        datas[i][j] = storagePlanVideoType;//record type as last element
                                    }
                                }
                                dayItems.add(builder.toString());
                            }
                        }
                        // each segment must be a pair of neighbouring sorted times, otherwise segments overlap
                        Collections.sort(times);
                        // Pairs the sorted times two by two into keys such as "0#60#". A segment
                        // is legal only if its own key is one of these pairs. With segments [0,60]
                        // and [120,180] the pairs are "0#60#" and "120#180#", both found. With the
                        // overlapping segments [0,120] and [60,180] the pairs become "0#60#" and
                        // "120#180#", so "0#120#" is missing and the edit is rejected.
                        builder.setLength(0);
                        List<String> sortedItems = new ArrayList<>();
                        for (int i = 0; i < times.size(); i++) {
                            builder.append(times.get(i));
                            builder.append('#');
                            // An odd index closes a pair. An odd count of times leaves the last
                            // one unpaired, and a segment holding more than two times can never
                            // match a pair.
                            if (i % 2 != 0) {
                                sortedItems.add(builder.toString());
                                builder.setLength(0);
                            }
                        }
                        // Empty segments build an empty key and are skipped rather than rejected.
                        boolean illegal = false;
                        for (String dayItem : dayItems) {
                            if (!TextUtils.isEmpty(dayItem)) {
                                illegal = !sortedItems.contains(dayItem);
                                if (illegal) {
                                    break;
                                }
                            }
                        }
                        // On rejection nothing is stored or sent. A short toast is shown, and
                        // storage info is refreshed so the UI falls back to the device's current
                        // schedule.
                        if (illegal) {
                            Context context = AppCoreIml.getInstance().getCtx();
                            // The message is looked up by resource name at run time. A failing
                            // toast is ignored so that the refresh still runs.
                            int resId = context.getResources().getIdentifier("timed_illegal", "string", context.getPackageName());
                            try {
                                Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
                            } catch (Exception e) {
                            }
                            refresh("/api/storage/storage-info");
                            return;
                        }
                        List<DeviceLocalStorageInfo.ScopeItem> dayScope = deviceLocalStorageInfo.getDayScope();
                        if (dayScope != null && week >= 0 && week < dayScope.size()) {
                            DeviceLocalStorageInfo.ScopeItem scopeItem = dayScope.get(week);
                            int[][] hourScope = scopeItem.getHourScope();
                            // The day's new hour scope is the new segments followed by the old
                            // segments of other record types. Only the segments of the current
                            // record type are replaced.
                            List<int[]> newScope = new ArrayList<>();
                            newScope.addAll(Arrays.asList(datas));
                            for (int[] itemScope : hourScope) {
                                if (itemScope[2] != storagePlanVideoType) {
                                    newScope.add(itemScope);
                                }
                            }
                            scopeItem.setHourScope(newScope.toArray(new int[newScope.size()][]));
                            if (isEnd) {
                                setAttr("/api/storage/regular-record-property");
                            }
                        }
                    }
                }
            } catch (JSONException e) {
            }
            return;
        } else if (itemTag == -2147483582) {//detection area
            /**
             * post: http://ip:post/api/channel/detection-channel-param
             * parma:
             *[
             *  "0",
             *  "0",
             *  "0",
             *  "3801",
             *  "3801",
             *  "3801",
             *  "3801",
             *  "3801",
             *  "3801",
             *  "3801",
             *  "3801",
             *  "3801",
             *  "3801",
             *  "0",
             *  "0",
             *  "0",
             *  "0",
             *  "0"
             *]
             * */
            try {
                // An empty or null payload is ignored. Otherwise each JSON entry becomes one long
                // row mask in area, and the area array has exactly as many rows as were sent.
                if (wifiDetectionInfo == null || TextUtils.isEmpty(settingParams)) {
                    return;
                }
                JSONArray jsonArray = new JSONArray(settingParams);
                long[] area = new long[jsonArray.length()];
                for (int i = 0; i < jsonArray.length(); i++) {
                    area[i] = jsonArray.optLong(i);
                }
                // The padding goes into the parsed JSON array after area has been filled, so area
                // keeps the length of the input.
                for (int i = 0; i < 32 - jsonArray.length(); i++) {
                    jsonArray.put(0L);
                }
                wifiDetectionInfo.setArea(area);
                setAttr("/api/channel/detection-channel-param");
            } catch (Exception e) {
            }
            return;
        } else if (itemTag == -2147483581) {//sensitivity
            try {
                if (wifiDetectionInfo != null) {
                    // A non-numeric value throws, and the silent catch leaves the model unchanged
                    // and sends nothing.
                    int value = Integer.parseInt(settingParams);
                    wifiDetectionInfo.setSensitivity(value);
                    setAttr("/api/channel/detection-channel-param");
                }
            } catch (Exception e) {
            }
            return;
        } else if (itemTag == -2147483580) {//detection schedule
            /**
             * post: http://ip:post/api/channel/detection-channel-param
             * parma:
             * {
             *   "week": 1,
             *   "isEnd" : true,
             *   "data":[
             *            ["00:00", "12:00", "12:01", "23:59"]
             *            ...
             *          ]
             * }
             * */
            if (wifiDetectionInfo == null) return;
            try {
                // Replaces one weekday in the detection schedule with the parsed segment times.
                // Unlike the regular-record branch there is no overlap check, and no record-type
                // element is added.
                JSONObject jsonObject = new JSONObject(settingParams);
                int week = jsonObject.optInt("week");
                boolean isEnd = jsonObject.optBoolean("isEnd", true);
                JSONArray jsonArray = jsonObject.optJSONArray("data");
                if (jsonArray != null) {
                    int[][] datas = new int[jsonArray.length()][];
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONArray item = jsonArray.optJSONArray(i);
                        if (item != null) {
                            datas[i] = new int[item.length()];
                            for (int j = 0; j < item.length(); j++) {
                                int time = parseTime(item.optString(j));
                                datas[i][j] = time;
                            }
                        }
                    }
                    // The weekday is written into the array returned by getSchedule and then set
                    // back. A null schedule or a week outside its length discards the edit
                    // silently.
                    int[][][] schedules = wifiDetectionInfo.getSchedule();
                    if (schedules != null && week >= 0 && week < schedules.length) {
                        schedules[week] = datas;
                        wifiDetectionInfo.setSchedule(schedules);
                        if (isEnd) {
                            setAttr("/api/channel/detection-channel-param");
                        }
                    }
                }
            } catch (JSONException e) {
            }
            return;
        } else if (itemTag == -2147483547) {//detection type
            try {
                // Decodes the UI bit mask. For example, value 6 (0b0110) sets vehicle and human on
                // and motion and pet off. Bit 0 is not read when setting.
                JSONObject jsonObject = new JSONObject(settingParams);
                int value = jsonObject.optInt("value");
                if (wifiDetectionInfo != null) {
                    wifiDetectionInfo.setVehicleEnable((value & CAR_BIT) > 0);
                    wifiDetectionInfo.setHumanEnable((value & PEOPLE_BIT) > 0);
                    wifiDetectionInfo.setMotionEnable((value & MOVE_BIT) > 0);
                    wifiDetectionInfo.setPetEnable((value & PET_BIT) > 0);
                    setAttr("/api/channel/detection-channel-param");
                }
                return;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (itemTag == -2147483521) {//alarm sound and light
            /**
             * parma:
             * {
             *   "soundEnable": true,
             *   "lightEnable": true,
             *   "soundVolume": 20,
             *   "soundType": 0
             * }
             * */
            try {
                // As with sound, only keys present in the JSON change the model. Absent keys keep
                // their current values before the model is sent.
                if (wifiDetectionInfo != null) {
                    JSONObject jsonObject = new JSONObject(settingParams);
                    if (jsonObject.has("soundEnable")) {
                        boolean enable = jsonObject.optBoolean("soundEnable");
                        wifiDetectionInfo.setAlarmSoundEnable(enable);
                    }
                    if (jsonObject.has("lightEnable")) {
                        boolean enable = jsonObject.optBoolean("lightEnable");
                        wifiDetectionInfo.setAlarmLightEnable(enable);
                    }
                    if (jsonObject.has("soundVolume")) {
                        int volume = jsonObject.optInt("soundVolume", 0);
                        wifiDetectionInfo.setAlarmSoundVolume(volume);
                    }
                    if (jsonObject.has("soundType")) {
                        int type = jsonObject.optInt("soundType", 0);
                        wifiDetectionInfo.setAlarmSoundType(type);
                    }
                    setAttr("/api/channel/detection-channel-param");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (itemTag == -2147483520) {//defense
            // type indexes both parallel arrays below, so it must be 0 to 3. A value outside that
            // range, or a model not yet parsed, throws and is caught, and the branch then
            // continues to super.setting.
            try {
                JSONObject jsonObject = new JSONObject(settingParams);
                int type = jsonObject.optInt("type");
                if (jsonObject.has("setType")) {
                    wifiDefenseType = type;
                }
                WifiDefenseInfo[] wifiDefenseInfos = new WifiDefenseInfo[]{
                        wifiDefenseInfoMsgPush,
                        wifiDefenseInfoEmail,
                        wifiDefenseInfoBuzzer,
                        wifiDefenseInfoIpcCamera
                };
                String[] urls = new String[]{
                        "/api/surveillance/notification",
                        "/api/surveillance/email",
                        "/api/surveillance/buzzer",
                        "/api/surveillance/ipcamera"
                };
                if (jsonObject.has("enable")) {
                    boolean enable = jsonObject.optBoolean("enable");
                    // Only the defense model chosen by type is changed and sent to its matching
                    // URL, for example type 1 sends the email model.
                    wifiDefenseInfos[type].setEnable(enable);
                    setAttr(urls[type]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.setting(itemTag, settingParams);
    }

    /**
     * Only the osd tag is handled here. Position fields are returned through valueArray together
     * with their option list, and the logo flag as "1" or "0". Any other case goes to
     * super.queryAttr.
     */
    @Override
    public String queryAttr(int itemTag, String param) {

        if (itemTag == 1073741827) {//osd
            if (wifiOsd != null) {
                if (TextUtils.equals(param, "name")) {
                    return valueArray(wifiOsd.getCameraNamePostionList(), wifiOsd.getCameraNamePostion());
                } else if (TextUtils.equals(param, "time")) {
                    return valueArray(wifiOsd.getTimePostionList(), wifiOsd.getTimePostion());
                } else if (TextUtils.equals(param, "rotate")) {
                    return valueArray(wifiOsd.getRotateAngleList(), wifiOsd.getRotateAngle());
                } else if (TextUtils.equals(param, "mirror")) {
                    return valueArray(wifiOsd.getMirrorModeList(), wifiOsd.getMirrorMode());
                } else if (TextUtils.equals(param, "enable")) {
                    return wifiOsd.isLogoEnable() ? "1" : "0";
                }
            }
        }
        return super.queryAttr(itemTag, param);
    }

    /**
     * Formats a cached model as the string the UI expects for a sub-item tag. Each branch that
     * finds no model or no matching param falls through to super.querySubAttr.
     */
    @Override
    public String querySubAttr(int itemTag, String param) {

        if (itemTag == -2147483537) {//device info
            if (TextUtils.equals("model", param) && wifiChannelInfo != null) {
                return wifiChannelInfo.getModel();
            } else if (TextUtils.equals("wirelessMac", param) && wifiChannelInfo != null) {
                return wifiChannelInfo.getWirelessMac();
            } else if (TextUtils.equals("firmwareVersion", param) && wifiChannelInfo != null) {
                return wifiChannelInfo.getFirmwareVersion();
            }
        } else if (itemTag == -2147483523) {//sound
            if (wifiSound != null) {
                if (TextUtils.equals(param, "enable")) {
                    return wifiSound.isMicEnable() ? "1" : "0";
                } else if (TextUtils.equals(param, "value")) {
                    // Returns the speaker volume through valueLimit together with its minimum and
                    // maximum.
                    return valueLimit(wifiSound.getSpeakerVolumeMin(), wifiSound.getSpeakerVolumeMax(), wifiSound.getSpeakerVolume());
                }
            }
        } else if (itemTag == -2147483522) {//light
            if (wifiLight != null) {
                if (TextUtils.equals(param, "model")) {
                    return wifiLight.getLightMode() + "";
                }
            }
        } else if (itemTag == -2147483546) {//regular record
            // Derives the combined record type from every weekday's segments. A segment of type 0
            // or 4 counts only if its end value is above 0. For example, one type-0 segment ending
            // at 600 and one type-4 segment ending at 300 give 1 | 2 | 4 = 7.
            if (TextUtils.equals(param, "recordType")) {
                // bit flags: regular = 1, alarm = 2, intelligent = 4
                int recordType = 1;
                if (deviceLocalStorageInfo != null) {
                    for (DeviceLocalStorageInfo.ScopeItem scopeItem : deviceLocalStorageInfo.getDayScope()) {
                        if (scopeItem != null && scopeItem.getHourScope() != null) {
                            for (int[] itemScope : scopeItem.getHourScope()) {
                                if (itemScope.length == 3) {
                                    int value = itemScope[2];
                                    if (value == 0 && itemScope[1] > 0) {
                                        recordType |= 2;
                                    } else if (value == 4 && itemScope[1] > 0) {
                                        recordType |= 4;
                                    }
                                }
                            }
                        }
                    }
                }
                return recordType + "";

            }
            // Without a recordType param it returns the week as nested JSON: one array per day,
            // each holding [start, end] strings for the current record type. A null or empty day
            // list returns "".
            if (deviceLocalStorageInfo != null) {
                List<DeviceLocalStorageInfo.ScopeItem> scopeItemList = deviceLocalStorageInfo.getDayScope();
                if (scopeItemList != null && !scopeItemList.isEmpty()) {
                    JSONArray dayDatas = new JSONArray();
                    for (DeviceLocalStorageInfo.ScopeItem scopeItem : scopeItemList) {
                        if (scopeItem != null && scopeItem.getHourScope() != null) {
                            JSONArray weekDatas = new JSONArray();
                            for (int[] itemScope : scopeItem.getHourScope()) {
                                // Segments of other record types are skipped, but segments that
                                // are not 3 elements long are always included.
                                if (itemScope.length == 3 && itemScope[2] != storagePlanVideoType) {
                                    continue;
                                }
                                JSONArray dayItemDatas = new JSONArray();
                                for (int time : itemScope) {

                                    // Formats the value as hours and minutes. 1439 gives "23:59".
                                    // 1440 wraps to hour 0, but because the value is at least 60
                                    // the unwrapped hour 24 is kept, which gives "24:00".
                                    int m = time % 60;
                                    int h = (time / 60) % 24;
                                    if (h == 0 && time >= 60) {
                                        h = time / 60;//keep the end of day as 24:00
                                    }
                                    String timeStr = String.format(Locale.US, "%02d:%02d", h, m);
                                    dayItemDatas.put(timeStr);
                                    // Stops after the start and end, so the record-type element is
                                    // never turned into a time.
                                    if (dayItemDatas.length() >= 2) {
                                        break;//兼容第三个参数
                                    }
                                }
                                weekDatas.put(dayItemDatas);
                            }
                            dayDatas.put(weekDatas);
                        }
                    }
                    return dayDatas.toString();
                }
                return "";
            }
        } else if (itemTag == -2147483581) {//sensitivity
            if (wifiDetectionInfo != null) {
                return valueArray(wifiDetectionInfo.getSensitivityList(), wifiDetectionInfo.getSensitivity());
            }
        } else if (itemTag == -2147483582) {//detection area
            // param "0" asks for the grid size, otherwise every row is returned as a 22 bit mask string
            if (wifiDetectionInfo != null) {
                // With param "0" it returns the grid size, {"row":18,"column":22}. Any other param
                // returns the masks for rows 0 to 17 of the stored area.
                if (TextUtils.equals("0", param)) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("row", 18);
                        jsonObject.put("column", 22);
                    } catch (JSONException e) {
                    }
                    return jsonObject.toString();
                }
                if (wifiDetectionInfo.getArea() != null) {
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < 18; i++) {
                        // Negative longs print as 64 binary digits and are cut to their last 22.
                        // Short values are left-padded, so 5 becomes twenty zeros followed by
                        // "101".
                        StringBuilder item = new StringBuilder(Long.toBinaryString(wifiDetectionInfo.getArea()[i]));
                        if (item.length() > 22) {
                            item = new StringBuilder(item.substring(item.length() - 22));
                        }
                        if (item.length() < 22) {
                            while (item.length() < 22) {
                                item.insert(0, "0");
                            }
                        }
                        jsonArray.put(item.toString());
                    }
                    return jsonArray.toString();
                }
            }
        } else if (itemTag == -2147483580) {//detection schedule
            if (wifiDetectionInfo != null) {
                JSONArray jsonArray = new JSONArray();
                if (wifiDetectionInfo.getSchedule() != null) {
                    // Returns one array per weekday, each holding its segments as arrays of
                    // "HH:MM" strings. The same rule as the record schedule keeps a full-day end
                    // at "24:00".
                    for (int[][] items : wifiDetectionInfo.getSchedule()) {
                        JSONArray jsonArray1 = new JSONArray();
                        for (int[] item : items) {
                            JSONArray jsonArray2 = new JSONArray();
                            for (int time : item) {
                                int m = time % 60;
                                int h = (time / 60) % 24;
                                if (h == 0 && time >= 60) {
                                    h = time / 60;
                                }
                                String timeStr = String.format(Locale.US, "%02d:%02d", h, m);
                                jsonArray2.put(timeStr);
                            }
                            jsonArray1.put(jsonArray2);
                        }
                        jsonArray.put(jsonArray1);
                    }
                }
                return jsonArray.toString();
            }
        } else if (itemTag == -2147483547) {//detection type
            if (wifiDetectionInfo != null) {
                // Builds the mask that setting decodes. For example, vehicle on and human on gives
                // 1 | 2 | 4 = 7. The pet flag may be null, which counts as off.
                int value = 0x01;//任何物体之必须有
                value = wifiDetectionInfo.isVehicleEnable() ? (value |= CAR_BIT) : value;
                value = wifiDetectionInfo.isHumanEnable() ? (value |= PEOPLE_BIT) : value;
                value = wifiDetectionInfo.isMotionEnable() ? (value |= MOVE_BIT) : value;
                value = Boolean.TRUE.equals(wifiDetectionInfo.isPetEnable()) ? (value |= PET_BIT) : value;
                return value + "";
            }
        } else if (itemTag == -2147483521) {//alarm sound and light
            if (wifiDetectionInfo != null) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("soundEnable", wifiDetectionInfo.isAlarmSoundEnable());
                    jsonObject.put("lightEnable", wifiDetectionInfo.isAlarmLightEnable());
                    // valueLimit and valueArray results are parsed back into JSON objects and
                    // nested. If either string is not a JSON object, the exception is caught and
                    // the query falls through to the superclass.
                    jsonObject.put("soundVolume", new JSONObject(valueLimit(wifiDetectionInfo.getAlarmSoundVolumeMin(), wifiDetectionInfo.getAlarmSoundVolumeMax(), wifiDetectionInfo.getAlarmSoundVolume())));
                    jsonObject.put("soundType", new JSONObject(valueArray(wifiDetectionInfo.getAlarmSoundTypeList(), wifiDetectionInfo.getAlarmSoundType())));
                    // Custom alarm sounds are added under "customSound" only when their list is
                    // non-null.
                    if (wifiDetectionInfo.getCustomAlarmSoundTypeList() != null) {
                        JSONArray array = new JSONArray();
                        for (CustomAlarmSoundType customAlarmSoundType : wifiDetectionInfo.getCustomAlarmSoundTypeList()) {
                            array.put(customAlarmSoundType.toJson());
                        }
                        jsonObject.put("customSound", array);
                    }
                    return jsonObject.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (itemTag == -2147483520) {//defense
            /**
             * {
             *   "type": 0
             * }
             * */
            try {
                // param is JSON such as {"type":0,"enable":true}. The enabled flag of the chosen
                // defense model is returned only when an "enable" key is present. Otherwise, and
                // for an invalid index or a missing model, the query goes to the superclass.
                JSONObject jsonObject = new JSONObject(param);
                int type = jsonObject.optInt("type");
                WifiDefenseInfo[] wifiDefenseInfos = new WifiDefenseInfo[]{
                        wifiDefenseInfoMsgPush,
                        wifiDefenseInfoEmail,
                        wifiDefenseInfoBuzzer,
                        wifiDefenseInfoIpcCamera
                };
                String[] urls = new String[]{
                        "/api/surveillance/notification",
                        "/api/surveillance/email",
                        "/api/surveillance/buzzer",
                        "/api/surveillance/ipcamera"
                };
                if (jsonObject.has("enable")) {
                    return wifiDefenseInfos[type].isEnable() ? "1" : "0";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return super.querySubAttr(itemTag, param);
    }

    /**
     * Stores a response only when it carries an "httpSDKParam" object with code 0. An inner data
     * object with a nonzero code and a msg returns at once, so super.parseIml is skipped too. The
     * OSD branch also returns before the superclass sees the result.
     */
    @Override
    public void parseIml(String result) {
        try {
            JSONObject json = new JSONObject(result);
            if (json.has("httpSDKParam")) {
                JSONObject item = json.optJSONObject("httpSDKParam");
                if (item == null) return;
                int errorCode = item.optInt("code");
                if (errorCode == 0) {
                    String url = item.optString("url");
                    if (item.has("data")) {//保证data内，也有内层的data
                        try {
                            JSONObject jsonObject = item.optJSONObject("data");
                            if (jsonObject != null
                                    && jsonObject.has("code")
                                    && jsonObject.optInt("code") != 0
                                    && jsonObject.has("msg")) {
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // A data object wrapped in another "data" is lifted one level, and result
                        // is rebuilt from the changed JSON, so the URL branches below and
                        // super.parseIml both read the flattened form.
                        if (item.opt("data") instanceof JSONObject && ((JSONObject) item.opt("data")).has("data")) {
                            Object dataObj = ((JSONObject) item.opt("data")).opt("data");
                            item.remove("data");
                            item.put("data", dataObj);
                            result = json.toString();
                        }
                    }
                    if (TextUtils.equals("/api/channel/camera-info", url)) {
                        wifiChannelInfo = WifiChannelInfo.parse(item.optJSONObject("data"));
                    } else if (TextUtils.equals("/api/channel/channel-audio-info", url)) {
                        wifiSound = WifiSound.parse(item.optJSONObject("data"));
                    } else if (TextUtils.equals("/api/channel/channel-light-info", url)) {
                        wifiLight = WifiLight.parse(item.optJSONObject("data"));
                    } else if (TextUtils.equals("/api/channel/osd", url)) {
                        wifiOsd = WifiOsd.parse(item.optJSONObject("data"));
                        return;
                    } else if (TextUtils.equals("/api/channel/image-param", url)) {
                        deviceLocalImageInfo = DeviceLocalImageConfigInfo.nvrChannelParse(item.optJSONObject("data"));
                        // One-shot flag: after the first image-param response arrives with the
                        // flag set, the parsed values are written back once and the flag is
                        // cleared.
                        if (isShouldResetImageValue) {
                            isShouldResetImageValue = false;
                            setAttr("/api/channel/image-param");
                        }
                    } else if (TextUtils.equals("/api/channel/detection-channel-param", url)) {
                        // If parse returns null, setChannel throws. The exception is caught and
                        // super.parseIml still runs with the result.
                        wifiDetectionInfo = WifiDetectionInfo.parse(item.optJSONObject("data"));
                        wifiDetectionInfo.setChannel(getChannel());
                    } else if (TextUtils.equals("/api/surveillance/notification", url)) {
                        wifiDefenseInfoMsgPush = WifiDefenseInfo.parse(item.optJSONObject("data"), getChannel());
                    } else if (TextUtils.equals("/api/surveillance/email", url)) {
                        wifiDefenseInfoEmail = WifiDefenseInfo.parse(item.optJSONObject("data"), getChannel());
                    } else if (TextUtils.equals("/api/surveillance/buzzer", url)) {
                        wifiDefenseInfoBuzzer = WifiDefenseInfo.parse(item.optJSONObject("data"), getChannel());
                    } else if (TextUtils.equals("/api/surveillance/ipcamera", url)) {
                        wifiDefenseInfoIpcCamera = WifiDefenseInfo.parse(item.optJSONObject("data"), getChannel());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.parseIml(result);
    }

    /**
     * Returns the cached model for a URL, or null if that response has not been parsed yet. URLs
     * not listed here are resolved by the superclass.
     */
    @Override
    protected IJsonParam getChildInfoJson(String deviceSdkUrl) {
        if (TextUtils.equals(deviceSdkUrl, "/api/channel/channel-audio-info")) {
            return wifiSound;
        } else if (TextUtils.equals(deviceSdkUrl, "/api/channel/channel-light-info")) {
            return wifiLight;
        } else if (TextUtils.equals(deviceSdkUrl, "/api/channel/camera-info")) {
            return wifiChannelInfo;
        } else if (TextUtils.equals(deviceSdkUrl, "/api/channel/osd")) {
            return wifiOsd;
        } else if (TextUtils.equals(deviceSdkUrl, "/api/channel/detection-channel-param")) {
            return wifiDetectionInfo;
        } else if (TextUtils.equals(deviceSdkUrl, "/api/surveillance/notification")) {
            return wifiDefenseInfoMsgPush;
        } else if (TextUtils.equals(deviceSdkUrl, "/api/surveillance/email")) {
            return wifiDefenseInfoEmail;
        } else if (TextUtils.equals(deviceSdkUrl, "/api/surveillance/buzzer")) {
            return wifiDefenseInfoBuzzer;
        } else if (TextUtils.equals(deviceSdkUrl, "/api/surveillance/ipcamera")) {
            return wifiDefenseInfoIpcCamera;
        } else {
            return super.getChildInfoJson(deviceSdkUrl);
        }
    }

    /**
     * Always true for this channel type.
     */
    @Override
    public boolean settingParamsNeedChannel() {
        return true;
    }
}
