/*
 * Wraps one channel of a networked video device behind the IDeviceConfig interface. parse() keeps
 * the latest channel JSON in a BVChannelInfo. isEnable and isSubMenuEnable turn numeric option
 * codes into availability codes, and queryAttr and querySubAttr read values as strings. setting()
 * either stages edits in the current* fields, where -1 means "not edited", or sends a JSON command
 * at once. Every command carries the device id and credentials and goes out through
 * AppWorkCore.exec with an HsCmd constant. Replies come back in later parse() calls. refresh()
 * asks for new data at most once every 15 seconds.
 */
package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import com.fenlenia.lsplat.btv.player.bean.DeviceStream;
import com.fenlenia.lsplat.btv.player.bean.Motdata;
import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.talroria.appbaselib.log.KLog;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BVChannelConfigInfo implements IDeviceConfig {


    /**
     * Parsed channel state. It is null until the first non-empty parse(), and most methods return
     * their fallback (1, "" or "0") while it is null.
     */
    private BVChannelInfo nativeInfo;
    /**
     * These three values go into every outgoing command as device_id, dev_username and dev_passwd.
     */
    private String serialNumber;
    private String userName;
    private String password;

    /**
     * Sent as both channel_id and channel in channel-level commands. The NVR info request and the
     * push-image command leave it out.
     */
    private int channel;
    private String ip;
    private int port;
    /**
     * Only decides the answer for option 1073741838 in isEnable.
     */
    private boolean isSupportCloudService = false;
    /**
     * 解析配置，比较上一次解析的字符，是否一致
     */
    private int lastParseString = 0;
    /**
     * Millisecond timestamp of the last refresh() that actually sent requests. parse() resets it
     * to 0 so the next refresh() is not throttled.
     */
    private long lastRefreshTime = 0;

    /**
     * Calls to refresh() within 15000 ms of the previous sending call are dropped.
     */
    private static final long REFRESH_TIME = 15000;

    /**
     * Index into nativeInfo.getStream() for the stream type being edited. The resolution, frame
     * rate, quality and enablement answers all read from the stream at this index.
     */
    private int currentStreamTypePosition = 0;
    /**
     * For this field and the next three, -1 means no pending edit, so queries report the device's
     * now_* value instead.
     */
    private int currentResolutionPosition = -1;
    private int currentRate = -1;
    private int currentCodeType = -1;
    /**
     * Pending state of the encoding-enhance switch: -1 none staged, 1 on, 0 off.
     */
    private int currentCodeTypePlusOpenStatus = -1;

    /**
     * Sticky flag: once any parsed string contains "quality" it stays true for the life of the
     * object.
     */
    private boolean isSupportQuality = false;
    /**
     * Staged quality value, parsed straight from params rather than used as an index. -1 means
     * none.
     */
    private int currentQuality = -1;

    public BVChannelConfigInfo(String serial, int channel, String userName,
                               String password, String ip, int port,
                               boolean isSupportCloudService) {
        this.serialNumber = serial;
        // A negative channel is clamped, so -1 becomes 0.
        this.channel = channel < 0 ? 0 : channel;
        this.userName = userName;
        this.password = password;
        this.ip = ip;
        this.port = port;
        this.isSupportCloudService = isSupportCloudService;
    }

    /**
     * Drops every pending edit and puts the stream index back to 0. The parsed data and the parse
     * hash are left untouched.
     */
    @Override
    public void clearCache() {
        currentStreamTypePosition = 0;
        currentResolutionPosition = -1;
        currentRate = -1;
        currentCodeType = -1;
        currentCodeTypePlusOpenStatus = -1;
        currentQuality = -1;
    }

    @Override
    public boolean refresh(String channelIds) {
        // Ignores the channel ids, sends nothing and reports false.
        return false;
    }

    @Override
    public void parse(String data) {
        // Every call clears the throttle, even one with empty or repeated data, so a refresh()
        // right after it sends requests at once.
        lastRefreshTime = 0;
        if (!TextUtils.isEmpty(data)) {
            // Only the hash of the last parsed string is kept. A new string with the same hash as
            // the previous one is treated as unchanged and skipped.
            int code = data.hashCode();
            // 字符串相同不解析
            if (code == lastParseString) {
                return;
            }

            lastParseString = code;

            if (!isSupportQuality) {
                // Only a plain substring test. Any occurrence of "quality" anywhere in the JSON
                // turns quality support on.
                isSupportQuality = data.contains("quality");
            }

            if (nativeInfo == null) {
                // The first data builds a new info object. Later data updates the same object in
                // place through refreshData.
                nativeInfo = BVChannelInfo.parseBVChannelInfo(data);
            } else {
                // If motion detection was supported before the update, it is set back afterwards,
                // so later data lacking that flag cannot turn support off.
                boolean isMotDetOn = nativeInfo.isSupportMotDetOn();
                BVChannelInfo.refreshData(nativeInfo, data);
                if (isMotDetOn) {
                    nativeInfo.setSupportMotDetOn(isMotDetOn);
                }
            }
        }
    }


    /**
     * 是否可用
     */
    @Override
    public int isEnable(int configOption) {
        if (nativeInfo == null) {
            // With no data yet, every option answers 1, the same code used for unsupported options
            // below.
            return 1;
        }
        // The forced-storage option is offered only when the parsed data reports push-image switch
        // support.
        if (configOption == 1073741835) {
            // 设备支持的才显示强制存储
            return pushImageEnable() ? 6 : 1;
        }
        // Options 1073741825, 1073741828 and 1073741831 answer 6 whenever data exists. 1073741838
        // follows the cloud-service flag given to the constructor.
        if (configOption == 1073741825) {
            return 6;
        } else if (configOption == 1073741838) {
            if (isSupportCloudService) {
                return 6;
            }
            return 1;

        } else if (configOption == 1073741828
                || configOption == 1073741831) {
            return 6;
        }


        return 1;
    }

    /**
     * 子菜单是否可用
     */
    @Override
    public int isSubMenuEnable(int configOption) {
        // Adds bit 0x10 to whatever the helper returns: 6 becomes 22, 1 becomes 17, 2 becomes 18
        // and 14 becomes 30. If the helper throws, a plain 1 is returned without the bit.
        int retV;
        try {
            retV = isSubMenuEnableIml(configOption);
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }

        retV = retV | 0x10;
        return retV;
    }

    private int isSubMenuEnableIml(int configOption) {
        if (nativeInfo == null) {
            return 1;
        }
        // Quality answers 1 when unsupported, 2 when channel_type is 1, and 6 otherwise.
        if (configOption == -2147483518) {
            // 画质
            return isSupportQuality ? (nativeInfo.getChannel_type() == 1 ? 2 : 6) : 1;
        } else if (configOption == -2147483638) {
            // 码流类型
            return nativeInfo.getStream() == null
                    || nativeInfo.getStream().size() <= 0 ? 1 : 6;
        } else if (configOption == -2147483635) {
            // 分辨率
            if (nativeInfo.getStream() != null
                    && nativeInfo.getStream().size() > 0) {
                // Resolution and frame rate depend on the currently selected stream, so changing
                // the stream type can change these answers.
                if (currentStreamTypePosition >= 0 && currentStreamTypePosition < nativeInfo.getStream().size()) {
                    DeviceStream stream = nativeInfo.getStream().get(currentStreamTypePosition);
                    if (stream != null && stream.getResolution() != null
                            && stream.getResolution().size() > 0) {
                        return 6;
                    }
                }
            }
        } else if (configOption == -2147483634) {
            // 帧率
            if (nativeInfo.getStream() != null
                    && nativeInfo.getStream().size() > 0) {
                if (currentStreamTypePosition >= 0 && currentStreamTypePosition < nativeInfo.getStream().size()) {
                    DeviceStream stream = nativeInfo.getStream().get(currentStreamTypePosition);
                    if (stream != null && stream.getFrame_rate() != null) {
                        return 6;
                    }
                }
            }
        } else if (configOption == -2147483637) {
            // 编码类型
            if (nativeInfo.getEnable() != null) {
                // The codec-type menu answers 14 whenever an enable block exists, even when its
                // code list is null.
                return 14;
            }

        } else if (configOption == -2147483636) {
            // 编码增强开关，MJPEG 编码时不可用
            if (nativeInfo.getEnable() != null
                    && nativeInfo.getEnable().getExist_code_type() != null) {
                // The device's own support flag is checked first. If it is off, the enhance switch
                // answers 1 whatever the codec.
                if (!nativeInfo.getEnable().isIssupport()) {
                    return 1;
                }
                String codeName = null;
                try {
                    // Uses the staged codec index if there is one, else the device's
                    // now_code_type, as an index into exist_code_type. An out-of-range index
                    // throws and yields 1.
                    codeName = currentCodeType == -1 ?
                            nativeInfo.getEnable().getExist_code_type().get(nativeInfo.getEnable().getNow_code_type()) :
                            nativeInfo.getEnable().getExist_code_type().get(currentCodeType);
                } catch (Exception e) {
                    e.printStackTrace();
                    return 1;
                }
                // Both sides are lowercased with Locale.US, so "MJPEG", "mjpeg" or "Mjpeg" all
                // disable the enhance switch.
                if (TextUtils.equals(codeName.toLowerCase(Locale.US)
                        , "MJPEG".toLowerCase(Locale.US))) {
                    return 1;
                }
                return 6;
            }
        } else if (configOption == -2147483584) {
            // 移动侦测开关
            return nativeInfo.isSupportMotDetOn() ? 6 : 1;
        } else if (configOption == -2147483582) {
            // 移动侦测区域
            return (nativeInfo.isSupportMotDetOn()
                    && nativeInfo.getAreaAlarm() != null) ? 6 : 1;
        } else if (configOption == -2147483580) {
            // 移动侦测时间段
            return nativeInfo.isSupportMotDetOn()
                    && nativeInfo.getMotdata() != null
                    && nativeInfo.getMotdata().size() > 0 ? 6 : 1;
        }

        return 1;
    }


    /**
     * 设备配置
     */
    @Override
    public void setting(int configOption, String params) {
        // Any exception escaping settingIml, such as a non-numeric resolution index, triggers
        // refresh(), which still obeys the 15 s throttle.
        try {
            settingIml(configOption, params);
        } catch (Exception e) {
            refresh();
        }
    }

    private void settingIml(int configOption, String params) {
        KLog.d("debug BVChannelConfigInfo setting configOption = %d , params = %s", configOption, params);
        if (nativeInfo == null) {
            return;
        }

        if (configOption == -2147483518) {
            try {
                // Quality is only staged here and is sent later by saveVideoSetting. Non-numeric
                // params leave the previous value in place.
                currentQuality = Integer.parseInt(params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }

        if (configOption == 1073741828) {
            // Option 1073741828 sends all staged video edits in one command.
            saveVideoSetting();
            return;
        } else if (configOption == 1073741839) {
            resetDevice();
            return;
        } else if (configOption == 1073741840) {
            rebootDevice();
            return;
        } else if (configOption == 1073741835) {
            // Only the exact string "1" counts as true. Any other params, including null, sends
            // false.
            setPushImageStatus(TextUtils.equals(
                    "1", params));

            return;
        } else if (configOption == -2147483584) {
            setMotionStatus(TextUtils.equals(
                    "1", params));

            return;
        }

        try {
            // A NumberFormatException in this block or the codec block is swallowed by the catch
            // below, so nothing changes and nothing is sent.
            if (configOption == -2147483638) {
                int streamIndex = Integer.parseInt(params);
                if (nativeInfo.getStream() != null) {
                    if (streamIndex >= 0 && streamIndex < nativeInfo.getStream().size()) {
                        currentStreamTypePosition = streamIndex;
                    } else {
                        // An out-of-range stream index is ignored, and it keeps the staged
                        // resolution and rate.
                        return;
                    }
                } else {
                    currentStreamTypePosition = 0;
                }
                // Resolution and rate are indexes into a particular stream, so they are dropped
                // whenever the stream type is set.
                currentResolutionPosition = -1;
                currentRate = -1;
                return;
            } else if (configOption == -2147483637) {
                int codeIndex = Integer.parseInt(params);
                if (nativeInfo.getEnable() != null
                        && nativeInfo.getEnable().getExist_code_type() != null) {
                    if (codeIndex >= 0
                            && codeIndex < nativeInfo.getEnable().getExist_code_type().size()) {
                        // When exist_code_type is null the index is not stored, but the save below
                        // still runs and sends any other staged edits.
                        currentCodeType = codeIndex;
                    } else {
                        return;
                    }
                }
                // A staged enhance choice is discarded before saving, so it is not sent along with
                // the new codec.
                currentCodeTypePlusOpenStatus = -1;
                // A codec change is saved immediately rather than staged. The save also clears the
                // other pending edits.
                saveVideoSetting();
                return;
            }
        } catch (Exception e) {
            return;
        }

        if (configOption == -2147483636) {
            if (nativeInfo.getEnable() != null) {
                // Staged only when an enable block exists. "1" stages on and anything else stages
                // off.
                currentCodeTypePlusOpenStatus = TextUtils.equals(
                        "1", params) ? 1 : 0;
                return;
            }
        } else if (configOption == -2147483635) {
            if (nativeInfo.getStream() != null
                    && nativeInfo.getStream().size() > 0) {
                if (currentStreamTypePosition >= 0 && currentStreamTypePosition < nativeInfo.getStream().size()) {
                    DeviceStream stream = nativeInfo.getStream().get(currentStreamTypePosition);
                    if (stream != null) {
                        // Not caught here, so a bad number or a null resolution list reaches
                        // setting()'s catch and causes a refresh.
                        int resolutionIndex = Integer.parseInt(params);
                        if (resolutionIndex >= 0 && resolutionIndex < stream.getResolution().size()) {
                            currentResolutionPosition = resolutionIndex;
                        }
                    }
                }
            }
            return;
        } else if (configOption == -2147483634) {
            if (nativeInfo.getStream() != null
                    && nativeInfo.getStream().size() > 0) {
                if (currentStreamTypePosition >= 0 && currentStreamTypePosition < nativeInfo.getStream().size()) {
                    DeviceStream stream = nativeInfo.getStream().get(currentStreamTypePosition);
                    if (stream != null && stream.getFrame_rate() != null) {
                        int rateIndex = Integer.parseInt(params);
                        // The upper bound is inclusive: with a totle_rate of 25, indexes 0 to 25
                        // are accepted.
                        if (rateIndex >= 0 && rateIndex <= stream.getFrame_rate().getTotle_rate()) {
                            currentRate = rateIndex;
                        }
                    }
                }
            }
            return;
        } else if (configOption == -2147483582) {
            // Region and time changes are sent to the device right away instead of being staged.
            setMotionDetectionArea(params);
        } else if (configOption == -2147483580) {
            setDetectionTime(params, false);
        }


    }

    @Override
    public String queryAttr(int configOption, String param) {
        // Only option 1073741835 has a value here: "1" when the switch is supported and push_image
        // is on, else "0".
        if (nativeInfo == null) {
            return "";
        }

        if (configOption == 1073741835) {

            if (pushImageEnable()
                    && nativeInfo.isPushImage()) {
                return "1";
            }

            return "0";
        }

        return "";
    }


    @Override
    public String querySubAttr(int configOption, String param) {
        String arrayV = "";
        try {
            // Any exception inside the helper yields an empty string.
            arrayV = querySubAttrIml(configOption, param);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return arrayV;
    }

    private String querySubAttrIml(int configOption, String param) {

        if (configOption == -2147483582) {
            // 移动侦测区域
            if (TextUtils.equals("0", param)) {
                JSONObject data = new JSONObject();
                try {
                    data.put("row", 18);
                    data.put("column", 22);
                } catch (JSONException e) {

                }

                return data.toString();
            } else if (nativeInfo != null) {
                if (nativeInfo.getAreaAlarm() != null) {
                    JSONArray data = new JSONArray();
                    for (String area : nativeInfo.getAreaAlarm()) {
                        data.put(area);
                    }

                    return data.toString();
                }
            }
        } else if (configOption == -2147483584) {
            // Reports the live motion-detection on state, which differs from the support flag used
            // for enablement.
            return motionSwitchStatus() ? "1" : "0";

        } else if (configOption == -2147483638) {
            // Param "0" returns the selected stream index, first resetting it to 0 if it no longer
            // fits the stream list.
            if (TextUtils.equals("0", param)) {
                if (nativeInfo != null) {
                    if (nativeInfo.getStream() != null) {
                        if (currentStreamTypePosition < 0 || currentStreamTypePosition >= nativeInfo.getStream().size()) {
                            currentStreamTypePosition = 0;
                        }
                    } else {
                        currentStreamTypePosition = 0;
                    }
                } else {
                    return "0";
                }
                return String.valueOf(currentStreamTypePosition);
            } else if (TextUtils.equals("1", param)) {
                // Param "1" builds a bit mask with one bit per stream, capped at three. Two
                // streams give 1|2 = 3, and four or more give 7. With no data yet this throws and
                // the caller returns "".
                if (nativeInfo.getStream() != null) {
                    int array = 0;
                    int[] supportType = new int[]{1, 2, 4};
                    for (int i = 0; i < nativeInfo.getStream().size(); i++) {
                        if (i < supportType.length) {
                            array = array | supportType[i];
                        }
                    }

                    return String.valueOf(array);
                }
            }

        } else if (configOption == -2147483637) {
            if (nativeInfo != null
                    && nativeInfo.getEnable() != null) {
                if (TextUtils.equals("0", param)) {
                    // Param "0" returns the staged codec index if any, else the device's
                    // now_code_type. Param "1" returns the codec names as a JSON array.
                    return currentCodeType == -1 ? String.valueOf(nativeInfo.getEnable().getNow_code_type()) : String.valueOf(currentCodeType);
                } else if (TextUtils.equals("1", param)) {
                    JSONArray jsonArray = new JSONArray();
                    if (nativeInfo.getEnable().getExist_code_type() != null) {
                        for (String codeType : nativeInfo.getEnable().getExist_code_type()) {
                            jsonArray.put(codeType);
                        }
                    }
                    return jsonArray.toString();
                }
            }
        } else if (configOption == -2147483636) {
            if (nativeInfo != null
                    && nativeInfo.getEnable() != null) {
                // A staged enhance choice takes precedence over the device's isopen flag.
                if (currentCodeTypePlusOpenStatus != -1) {
                    return currentCodeTypePlusOpenStatus == 1 ? "1"
                            : "0";
                }
                return nativeInfo.getEnable().isIsopen() ? "1"
                        : "0";
            }
        } else if (configOption == -2147483635) {
            if (nativeInfo != null
                    && nativeInfo.getStream() != null
                    && nativeInfo.getStream().size() > 0) {
                if (currentStreamTypePosition >= 0 && currentStreamTypePosition < nativeInfo.getStream().size()) {
                    DeviceStream stream = nativeInfo.getStream().get(currentStreamTypePosition);
                    if (stream != null && stream.getResolution() != null) {
                        if (TextUtils.equals("0", param)) {
                            // Same pattern as the codec: the staged resolution index or the
                            // stream's now_resolution, and for "1" the resolution names.
                            return currentResolutionPosition == -1 ? String.valueOf(stream.getNow_resolution()) : String.valueOf(currentResolutionPosition);
                        } else if (TextUtils.equals("1", param)) {
                            JSONArray jsonArray = new JSONArray();
                            for (String resolution : stream.getResolution()) {
                                jsonArray.put(resolution);
                            }
                            return jsonArray.toString();
                        }
                    }
                }
            }
        } else if (configOption == -2147483634) {
            if (nativeInfo != null
                    && nativeInfo.getStream() != null
                    && nativeInfo.getStream().size() > 0) {
                if (currentStreamTypePosition >= 0 && currentStreamTypePosition < nativeInfo.getStream().size()) {
                    DeviceStream stream = nativeInfo.getStream().get(currentStreamTypePosition);
                    if (stream != null && stream.getFrame_rate() != null) {
                        if (TextUtils.equals("0", param)) {
                            // Param "0" gives the staged or current rate. Param "1" gives
                            // totle_rate, the upper bound used when setting the rate.
                            return currentRate == -1 ? String.valueOf(stream.getFrame_rate().getNow_rate())
                                    : String.valueOf(currentRate);
                        } else if (TextUtils.equals("1", param)) {
                            return String.valueOf(stream.getFrame_rate().getTotle_rate());
                        }
                    }
                }
            }
        } else if (configOption == -2147483580) {
            // With no data yet this dereference throws, and the caller returns "".
            if (nativeInfo.isSupportMotDetOn()
                    && nativeInfo.getMotdata() != null
                    && nativeInfo.getMotdata().size() > 0) {
                // Output is one array per motdata entry, each holding [motst, motet] pairs, for
                // example [[["00:00","12:00"]]]. Null entries are skipped, which shifts later
                // entries forward.
                JSONArray array = new JSONArray();
                for (Motdata motdata : nativeInfo.getMotdata()) {
                    if (motdata == null
                            || motdata.getTime() == null) {
                        continue;
                    }
                    JSONArray times = new JSONArray();
                    for (Motdata.AlarmTime time : motdata.getTime()) {
                        JSONArray temp = new JSONArray();
                        temp.put(time.getMotst());
                        temp.put(time.getMotet());
                        times.put(temp);
                    }
                    array.put(times);

                }

                return array.toString();
            }
        } else if (configOption == -2147483518) {
            if (nativeInfo != null
                    && nativeInfo.getStream() != null
                    && nativeInfo.getStream().size() > 0) {
                if (currentStreamTypePosition >= 0 && currentStreamTypePosition < nativeInfo.getStream().size()) {
                    DeviceStream stream = nativeInfo.getStream().get(currentStreamTypePosition);
                    if (stream != null) {
                        // Staged quality wins; otherwise the selected stream's own quality is
                        // returned.
                        return currentQuality == -1 ? String.valueOf(stream.getQuality())
                                : String.valueOf(currentQuality);
                    }
                }
            }
        }


        return "";
    }

    /**
     * 修改侦测时间段
     *
     * @param day
     */
    private void setDetectionTime(String day, boolean isSmart) {
        // Expects JSON like {"week":n,"data":[[start,end],...]}. A missing week becomes 0. A
        // missing data array throws, and the exception is swallowed so nothing is sent. Callers
        // here pass isSmart false, so the motst and motet keys are used.
        try {
            JSONObject times = new JSONObject(day);
            int index = times.optInt("week");
            JSONObject data = new JSONObject();
            data.put("device_id", serialNumber);
            data.put("dev_username", userName);
            data.put("cmd_type", "channel_info");
            data.put("cmd", "cmd_set_param");
            JSONArray inner = times.optJSONArray("data");
            JSONArray array = new JSONArray();
            for (int i = 0; i < inner.length(); i++) {
                JSONArray obj = inner.optJSONArray(i);
                JSONObject time = new JSONObject();
                time.put(isSmart ? "smartst" : "motst", obj.optString(0));
                String end = obj.optString(1);
                // An end time of "23:59" is sent as "24:00". Other end times pass through
                // unchanged.
                if (TextUtils.equals(end, "23:59")) {
                    end = "24:00";
                }
                time.put(isSmart ? "smartet" : "motet", end);
                array.put(time);
            }
            data.put("time", array);
            data.put("channel_id", channel);
            data.put("dev_passwd", password);
            data.put("channel", channel);
            data.put("week_day", index);

            AppWorkCore.getInstance().exec(HsCmd.DEVICE_SETTING_CMD, data.toString());
        } catch (Exception e) {
        }

    }

    private void setMotionDetectionArea(String areas) {
        JSONObject data = new JSONObject();
        try {
            data.put("dev_username", userName);
            data.put("device_id", serialNumber);
            data.put("cmd_type", "channel_info");
            data.put("cmd", "cmd_set_param");
            data.put("channel_id", channel);
            data.put("dev_passwd", password);
            data.put("channel", channel);
            // areas must be a JSON array string. If it fails to parse, the command is dropped
            // silently.
            data.put("alarm_area", new JSONArray(areas));
            AppWorkCore.getInstance().exec(HsCmd.DEVICE_SETTING_CMD, data.toString());
        } catch (Exception e) {

        }
    }

    @Override
    public void refresh() {
        long nowTime = System.currentTimeMillis();
        // Throttle: a call within 15 s of the last sending call does nothing.
        if (nowTime - lastRefreshTime < REFRESH_TIME) {
            return;
        }
        // Clearing the hash makes parse() accept the reply even if it equals the data already
        // held.
        this.lastParseString = 0;
        this.lastRefreshTime = nowTime;
        // Two requests go out: a device-level one and then a channel-level one. Both use
        // GET_DEVICE_INFO_CMD.
        getNvrInfo();
        getChannelInfo();
    }

    private void getNvrInfo() {
        // The device-level request has no cmd_type or channel fields.
        JSONObject content = new JSONObject();
        try {
            content.put("cmd", "cmd_get_param");
            content.put("device_id", serialNumber);
            content.put("dev_username", userName);
            content.put("dev_passwd", password);
        } catch (JSONException e) {

        }
        AppWorkCore.getInstance().exec(HsCmd.GET_DEVICE_INFO_CMD, content.toString());
    }

    private void getChannelInfo() {
        JSONObject content = new JSONObject();
        try {
            content.put("cmd", "cmd_get_param");
            content.put("device_id", serialNumber);
            content.put("dev_username", userName);
            content.put("dev_passwd", password);
            content.put("cmd_type", "channel_info");
            content.put("channel_id", channel);
            content.put("channel", channel);
        } catch (JSONException e) {

        }
        AppWorkCore.getInstance().exec(HsCmd.GET_DEVICE_INFO_CMD, content.toString());
    }


    private void setMotionStatus(boolean isClose) {

        JSONObject data = new JSONObject();
        try {
            data.put("cmd", "cmd_set_param");
            data.put("cmd_type", "channel_info");
            data.put("device_id", serialNumber);
            data.put("channel_id", channel);
            data.put("channel", channel);
            data.put("dev_username", userName);
            data.put("dev_passwd", password);

            // The boolean is sent as motswitch.
            data.put("motswitch", isClose);

        } catch (JSONException e) {

        }
        AppWorkCore.getInstance().exec(HsCmd.DEVICE_SETTING_CMD, data.toString());
    }


    /**
     * 保存视频配置
     */
    private void saveVideoSetting() {
        // Builds one command holding only the staged fields. The "stream" key is written once for
        // each of resolution, quality and rate that is staged, always with the same index. For
        // example, only rate 15 staged on stream 1 sends stream 1 and now_rate 15.
        JSONObject setting = new JSONObject();
        try {
            setting.put("dev_username", userName);
            setting.put("device_id", serialNumber);
            setting.put("cmd_type", "channel_info");
            setting.put("cmd", "cmd_set_param");
            setting.put("channel_id", channel);
            setting.put("dev_passwd", password);
            setting.put("channel", channel);

            int saveCount = 0;

            if (currentCodeType != -1) {
                saveCount = 1;
                setting.put("now_code_type", currentCodeType);
            }

            if (currentResolutionPosition != -1) {
                saveCount = 1;
                setting.put("stream", currentStreamTypePosition);
                setting.put("now_resolution", currentResolutionPosition);
            }

            if (currentQuality != -1) {
                saveCount = 1;
                setting.put("stream", currentStreamTypePosition);
                setting.put("quality", currentQuality);
            }


            if (currentRate != -1) {
                saveCount = 1;
                setting.put("stream", currentStreamTypePosition);
                setting.put("now_rate", currentRate);
            }

            if (currentCodeTypePlusOpenStatus != -1) {
                // A staged enhance choice sends enable true together with isopen.
                setting.put("enable", true);
                setting.put("isopen",
                        currentCodeTypePlusOpenStatus == 1 ? true
                                : false);
                saveCount = 1;
            }


            if (saveCount != 0) {
                AppWorkCore.getInstance().exec(HsCmd.DEVICE_SETTING_CMD, setting.toString());
            } else {
                // With nothing staged, no setting is sent and a throttled refresh runs instead.
                refresh();
            }

            /**
             * 清除缓存，保留当前码流类型
             */
            int streamType = currentStreamTypePosition;
            clearCache();
            currentStreamTypePosition = streamType;
        } catch (JSONException e) {

        }

    }

    private void setPushImageStatus(boolean isClose) {
        // Device-level command: unlike the channel commands, it carries no channel or
        // cmd_type-specific channel fields beyond cmd_type, and sets push_image to the given flag.
        JSONObject setting = new JSONObject();
        try {
            setting.put("cmd", "cmd_set_param");
            setting.put("cmd_type", "channel_info");
            setting.put("device_id", serialNumber);

            setting.put("dev_username", userName);
            setting.put("dev_passwd", password);


            setting.put("push_image", isClose);
        } catch (JSONException e) {

        }
        AppWorkCore.getInstance().exec(HsCmd.DEVICE_SETTING_CMD, setting.toString());
    }

    private void rebootDevice() {
        JSONObject data = new JSONObject();
        try {
            data.put("dev_username", userName);
            data.put("device_id", serialNumber);
            data.put("cmd_type", "channel_info");
            data.put("cmd", "cmd_set_param");
            data.put("channel_id", channel);
            data.put("dev_passwd", password);
            data.put("channel", channel);
            // Sent as a channel_info set command with restart true. resetDevice below is built the
            // same way with factory_reset true.
            data.put("restart", true);


        } catch (JSONException e) {

        }
        AppWorkCore.getInstance().exec(HsCmd.DEVICE_SETTING_CMD, data.toString());
    }


    private void resetDevice() {
        JSONObject data = new JSONObject();
        try {
            data.put("dev_username", userName);
            data.put("device_id", serialNumber);
            data.put("cmd_type", "channel_info");
            data.put("cmd", "cmd_set_param");
            data.put("channel_id", channel);
            data.put("dev_passwd", password);
            data.put("channel", channel);
            data.put("factory_reset", true);

        } catch (JSONException e) {

        }
        AppWorkCore.getInstance().exec(HsCmd.DEVICE_SETTING_CMD, data.toString());
    }

    /**
     * 是否支持手动抓拍强制录像
     */
    private boolean pushImageEnable() {
        // Reads the support flag, not the current push-image state. The state is read separately
        // in queryAttr.
        return (nativeInfo != null
                && nativeInfo.isSupportPushImageSwitch());
    }


    private boolean motionSwitchStatus() {
        // False when no data has been parsed yet.
        return nativeInfo != null && nativeInfo.isMotDetOn();
    }
}
