/*
 * Keeps one camera's login details and its last reported settings, and turns numeric option codes
 * into enable codes, query strings and setting commands for the settings screens. refresh() sends
 * a cmd_get_param request through AppWorkCore at most once per 15 seconds, and parse() takes the
 * device reply and builds or updates nativeInfo. The enable and query methods read nativeInfo
 * together with choices that are not saved yet: stream, resolution, rate, code type and the
 * rate-mode switch. setting() either sends a cmd_set_param JSON at once or records a choice that
 * the video-quality save later sends. Each public entry point wraps a private worker and catches
 * any exception, falling back to 1, "" or a refresh.
 */
package com.fenlenia.lsplat.work.data.model;

import android.content.Context;
import android.text.TextUtils;

import com.fenlenia.lsplat.btv.player.bean.DeviceStream;
import com.fenlenia.lsplat.btv.player.bean.Motdata;
import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * BVIPC相机的配置信息
 */
class BVIPCConfigInfo implements IDeviceConfig {

    //数据刷新间隔 15秒
    private static final long REFRESH_TIME = 15000;

    /**
     * The serial number, user name and password go into every outgoing command as device_id,
     * dev_username and dev_passwd.
     */
    private String serialNumber;
    private String userName;
    private String password;
    private String ip;
    private int port;
    /**
     * Set once in the constructor. isEnable uses it alone to decide option 1073741838, once
     * nativeInfo exists.
     */
    private boolean isSupportCloudService;

    //上一次获取信息的刷新时间
    private long lastRefreshTime = 0;
    //上一次解析的字符串的HashCode
    private int lastParseString = 0;

    /**
     * Stays null until parse() gets non-empty text. While it is null, nearly every query returns 1
     * or "", and the only setting acted on is the upgrade command.
     */
    private BVDeviceInfo nativeInfo;

    //当前选中的流，默认0
    private int currentStreamTypePosition = 0;
    //当前选中的分辨率，默认 -1
    private int currentResolutionPosition = -1;
    //当前选中的码率，默认 -1
    private int currentRate = -1;
    //当前选中的编码类型，默认 -1
    private int currentCodeType = -1;
    //当前码率模式的开关状态，默认-1
    private int currentCodeTypePlusOpenStatus = -1;

    /**
     * Only stores values. No request is sent here, so a caller must call refresh() and then feed
     * the reply to parse() before any query returns device data.
     */
    public BVIPCConfigInfo(String serialNumber, String userName, String password, String ip, int port, boolean isSupportCloudService) {
        this.serialNumber = serialNumber;
        this.userName = userName;
        this.password = password;
        this.ip = ip;
        this.port = port;
        this.isSupportCloudService = isSupportCloudService;
    }

    @Override
    public void refresh() {
        // Throttle example: lastRefreshTime starts at 0, so the first call always sends. A call
        // 10000 ms after a send returns early, and one 15000 ms or more later sends again. parse()
        // sets the timestamp back to 0, so once a reply arrives the next call sends at once.
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastRefreshTime < REFRESH_TIME) {
            return;
        }

        //重置上一次解析的字符串的hashcode
        lastParseString = 0;

        //更新最后一次刷新的时间戳
        lastRefreshTime = currentTime;

        // The hash was cleared just above, so the reply to this request is parsed even if its text
        // matches the last parsed text.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "cmd_get_param");
            jsonObject.put("device_id", serialNumber);
            jsonObject.put("dev_username", userName);
            jsonObject.put("dev_passwd", password);
        } catch (JSONException e) {
        }
        // exec returns nothing used here. This class only sees device data when parse() is called
        // with it.
        AppWorkCore.getInstance().exec(HsCmd.GET_DEVICE_INFO_CMD, jsonObject.toString());
    }

    /**
     * The throttle is cleared first, even for empty or repeated input, so a refresh can follow any
     * reply at once. Null or empty text then returns without touching stored state. Text whose
     * String.hashCode equals the last parsed hash is skipped.
     */
    @Override
    public void parse(String jsonString) {

        //重置刷新时间，允许下次立即刷新
        lastRefreshTime = 0;

        //判断该数据是否已经解析过了，若已经解析过就啥也不做，没有解析过就继续执行
        if (!TextUtils.isEmpty(jsonString)) {
            int hashCode = jsonString.hashCode();
            if (hashCode == lastParseString) {
                return;
            } else {
                lastParseString = hashCode;
            }
        } else {
            return;
        }

        //进行数据解析
        if (nativeInfo == null) {
            // The first reply creates the info object. Later replies go through refreshData on the
            // same instance, so the object is updated in place rather than replaced.
            nativeInfo = BVDeviceInfo.parse(jsonString);
        } else {
            BVDeviceInfo.refreshData(nativeInfo, jsonString);
        }
    }

    /**
     * Returns one of the codes 1, 2, 6 or 14 for a top-level option. It returns 1 whenever
     * nativeInfo is null and for any option not tested below.
     */
    @Override
    public int isEnable(int configOption) {
        if (nativeInfo == null) {
            return 1;
        }

        if (configOption == 1073741825) {
            return 6;
        }

        //推送图片
        if (configOption == 1073741835) {
            // Depends only on whether the device reports push-switch support, not on whether
            // pushing is currently on.
            return pushImageEnable() ? 6 : 1;
        }

        if (configOption == 1073741836) {
            return 1;
        }

        //云存储
        if (configOption == 1073741838) {
            return isSupportCloudService ? 6 : 1;
        }

        //固件升级
        if (configOption == 1073741841) {
            // Both conditions are needed for 6. For example, if an update is reported but the
            // check status is 0, the result is 2, not 1.
            if (nativeInfo.isHasDeviceUpdate() && nativeInfo.getCheckStatus() == 1) {
                return 6;
            } else {
                return 2;
            }
        }

        //视频质量设置
        if (configOption == 1073741828) {
            return 14;
        }

        //重启、恢复出厂设置、TF卡信息等
        if (configOption == 1073741839
                || configOption == 1073741837
                || configOption == 1073741840
                || configOption == 1073741831) {
            return 6;
        }

        return 1;
    }

    /**
     * ORs 0x10 into every worker result: 1 becomes 17, 6 becomes 22 and 14 becomes 30. If the
     * worker throws, plain 1 is returned without the extra bit.
     */
    @Override
    public int isSubMenuEnable(int subConfigOption) {
        try {
            return isSubMenuEnableIml(subConfigOption) | 0X00000010;
        } catch (Exception e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Each sub-option reads nativeInfo and, for stream-dependent items, the selected stream. The
     * selected stream is bounds-checked again because a later parse can shorten the stream list.
     */
    private int isSubMenuEnableIml(int subConfigOption) {
        if (nativeInfo == null) {
            return 1;
        }

        //码流
        if (subConfigOption == -2147483638) {
            // 6 as soon as the device lists at least one stream.
            return nativeInfo.getStream() != null
                    && nativeInfo.getStream().size() > 0 ?
                    6 : 1;
        }

        //分辨率
        if (subConfigOption == -2147483635) {
            if (nativeInfo.getStream() != null && nativeInfo.getStream().size() > 0) {
                // A stale stream index after a refresh gives 1 instead of an
                // IndexOutOfBoundsException.
                if (currentStreamTypePosition >= 0 && currentStreamTypePosition < nativeInfo.getStream().size()) {
                    DeviceStream deviceStream = nativeInfo.getStream().get(currentStreamTypePosition);
                    if (deviceStream != null && deviceStream.getResolution() != null && deviceStream.getResolution().size() > 0) {
                        return 6;
                    } else {
                        return 1;
                    }
                } else {
                    return 1;
                }
            } else {
                return 1;
            }
        }

        //码率
        if (subConfigOption == -2147483634) {
            if (nativeInfo.getStream() != null && nativeInfo.getStream().size() > 0) {
                if (currentStreamTypePosition >= 0 && currentStreamTypePosition < nativeInfo.getStream().size()) {
                    DeviceStream deviceStream = nativeInfo.getStream().get(currentStreamTypePosition);
                    // Only the presence of frame-rate data is checked. The result is 14 here,
                    // while resolution above gives 6.
                    if (deviceStream != null && deviceStream.getFrame_rate() != null) {
                        return 14;
                    } else {
                        return 1;
                    }
                } else {
                    return 1;
                }
            } else {
                return 1;
            }
        }

        //编码类型
        if (subConfigOption == -2147483637) {
            return nativeInfo.getEnable() != null ? 14 : 1;
        }

        //码率模式，MJPEG编码时不显示
        if (subConfigOption == -2147483636) {
            if (nativeInfo.getEnable() != null && nativeInfo.getEnable().getExist_code_type() != null) {

                if (!nativeInfo.getEnable().isIssupport()) {
                    return 1;
                }

                // With no code type chosen yet (-1), the device's now_code_type index is used;
                // otherwise the chosen index is used. An index outside the list makes get throw,
                // and the wrapper then returns plain 1.
                String nowValue = currentCodeType == -1 ? nativeInfo.getEnable().getExist_code_type().get(nativeInfo.getEnable().getNow_code_type()) :
                        nativeInfo.getEnable().getExist_code_type().get(currentCodeType);
                // Lowercasing with Locale.US keeps the match independent of the default locale.
                // When the code type is MJPEG the rate-mode item gets 1.
                if (TextUtils.equals(nowValue.toLowerCase(Locale.US), "MJPEG".toLowerCase(Locale.US))) {
                    return 1;
                }
                return 14;
            } else {
                return 1;
            }
        }

        //侦测开关
        if (subConfigOption == -2147483584) {
            // This and the next two detection items all require isSupportMotDetOn. Area and time
            // also need their data lists.
            if (nativeInfo.isSupportMotDetOn()) {
                return 6;
            } else {
                return 1;
            }
        }

        //侦测区域
        if (subConfigOption == -2147483582) {
            if (nativeInfo.isSupportMotDetOn() && nativeInfo.getAreaAlarm() != null) {
                return 6;
            } else {
                return 1;
            }
        }

        //侦测时间段
        if (subConfigOption == -2147483580) {
            if (nativeInfo.isSupportMotDetOn() && nativeInfo.getMotdata() != null && nativeInfo.getMotdata().size() > 0) {
                return 6;
            } else {
                return 1;
            }
        }

        //SD卡格式化
        if (subConfigOption == -2147483552) {
            // Format gets 6 unconditionally once nativeInfo exists. Whether a card is present is
            // reported separately through queryAttr.
            return 6;
        }

        return 1;
    }

    /**
     * Any exception from the worker is printed and turns into a refresh() call, which may itself
     * be skipped by the 15-second throttle.
     */
    @Override
    public void setting(int configOption, String params) {
        try {
            settingIml(configOption, params);
        } catch (Exception e) {
            e.printStackTrace();
            refresh();
        }
    }

    /**
     * Dispatches on configOption. Each branch either sends a command right away or updates a
     * pending choice, and most branches return straight after.
     */
    private void settingIml(int configOption, String params) {

        KLog.d("debug BVIPCConfigInfo setting configOption = %d , params = %s", configOption, params);

        //特殊处理，固件升级
        if (configOption == 1073741841) {
            // Runs before the nativeInfo null check, so the upgrade command is sent even before
            // any device data is parsed. No later branch matches this code.
            upgrade();
        }

        if (nativeInfo == null) {
            return;
        }

        //保存视频质量设置
        if (configOption == 1073741828) {
            // Sends the pending resolution, rate and rate-mode choices collected by the branches
            // below.
            saveVideoSetting();
            return;
        }

        //恢复出厂设置
        if (configOption == 1073741839) {
            resetDevice();
            return;
        }

        //重启设备
        if (configOption == 1073741840) {
            rebootDevice();
            return;
        }

        //推送图片设置总开关
        if (configOption == 1073741835) {
            // Only the exact text "1" turns pushing on. Any other value, including null, sends
            // false.
            setPushImageStatus(TextUtils.equals("1", params));
            return;
        }

        //推送图片频率设置，不做处理
        if (configOption == -2147483581) {
            return;
        }

        //侦测开关设置
        if (configOption == -2147483584) {
            // Sent at once, with the same "1"-means-on rule as the push switch.
            setMotionStatus(TextUtils.equals("1", params));
            return;
        }

        // Non-numeric params for the stream or code-type options throw NumberFormatException here
        // and are ignored silently.
        try {
            //流的动态设置
            if (configOption == -2147483638) {
                // Example: with two streams, params "1" selects stream 1, while "2" or "-1"
                // returns and leaves all choices unchanged. On a valid change, the resolution and
                // rate choices drop back to -1 because they index into the old stream's lists.
                int streamPosition = Integer.parseInt(params);
                if (nativeInfo.getStream() != null) {
                    if (streamPosition < 0 || streamPosition >= nativeInfo.getStream().size()) {
                        return;
                    }
                    currentStreamTypePosition = streamPosition;
                } else {
                    currentStreamTypePosition = 0;
                }
                currentResolutionPosition = -1;
                currentRate = -1;
                return;
            }

            //编码类型的动态设置
            if (configOption == -2147483637) {
                // An out-of-range index returns with no change. When code-type data is missing,
                // the previous currentCodeType is kept and still sent.
                int position = Integer.parseInt(params);
                if (nativeInfo.getEnable() != null && nativeInfo.getEnable().getExist_code_type() != null) {
                    if (position < 0 || position >= nativeInfo.getEnable().getExist_code_type().size()) {
                        return;
                    }
                    currentCodeType = position;
                }
                // The rate-mode choice is cleared because whether that item shows (the MJPEG
                // check) depends on the code type just chosen.
                currentCodeTypePlusOpenStatus = -1;

                setVideoEncodeType(currentCodeType);

                return;
            }
        } catch (Exception e) {
            return;
        }

        //码率模式的动态设置
        if (configOption == -2147483636) {
            if (nativeInfo.getEnable() != null) {
                // Stored as 1 or 0 for saveVideoSetting and also sent at once. If getEnable() is
                // null, control falls through to the later checks, none of which match this code.
                currentCodeTypePlusOpenStatus = TextUtils.equals("1", params) ? 1 : 0;
                setCodeTypePlusOpenStatus(currentCodeTypePlusOpenStatus == 1);
                return;
            }
        }

        //分辨率的动态设置
        if (configOption == -2147483635) {
            if (nativeInfo.getStream() != null && nativeInfo.getStream().size() > 0) {
                if (currentStreamTypePosition >= 0 && currentStreamTypePosition < nativeInfo.getStream().size()) {
                    DeviceStream deviceStream = nativeInfo.getStream().get(currentStreamTypePosition);
                    if (deviceStream != null) {
                        try {
                            int value = Integer.parseInt(params);
                            // params is an index into the stream's resolution list, with an
                            // exclusive upper bound: three resolutions accept 0 to 2. A null list
                            // or non-numeric text throws inside the inner try and is ignored.
                            if (value >= 0 && value < deviceStream.getResolution().size()) {
                                currentResolutionPosition = value;
                                setResolution(currentResolutionPosition);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
            return;
        }

        //码率的动态设置
        if (configOption == -2147483634) {
            if (nativeInfo.getStream() != null && nativeInfo.getStream().size() > 0) {
                if (currentStreamTypePosition >= 0 && currentStreamTypePosition < nativeInfo.getStream().size()) {
                    DeviceStream deviceStream = nativeInfo.getStream().get(currentStreamTypePosition);
                    if (deviceStream != null && deviceStream.getFrame_rate() != null) {
                        try {
                            int value = Integer.parseInt(params);
                            // params is a rate value, not an index, so the upper bound is
                            // inclusive. With a total rate of 30, values 0 to 30 are accepted and
                            // 31 is dropped.
                            if (value >= 0 && value <= deviceStream.getFrame_rate().getTotle_rate()) {
                                currentRate = value;
                                setRate(currentRate);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
            return;
        }

        //侦测区域
        if (configOption == -2147483582) {
            // params must be JSON array text. Anything else fails inside setMotionDetectionArea
            // and nothing is sent.
            setMotionDetectionArea(params);
            return;
        }

        //侦测时间段
        if (configOption == -2147483580) {
            // false selects the motst and motet keys in the outgoing time objects.
            setDetectionTime(params, false);
            return;
        }

        //SD卡格式化
        if (configOption == -2147483552) {
            tfCardFormat();
        }
    }

    /**
     * Any exception from the worker yields "" instead of propagating.
     */
    @Override
    public String queryAttr(int configOption, String params) {
        try {
            return queryAttrIml( configOption,  params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    private String queryAttrIml(int configOption, String params) {
        if (nativeInfo == null) {
            return "";
        }

        //查询固件版本
        if (configOption == 1073741841) {
            // Empty params returns the firmware version, falling back to getCurrentVersion when
            // getFirmVer is empty. Any non-empty params returns the update check status as text
            // instead.
            if (TextUtils.isEmpty(params)) {
                String displayCurrentVersion = nativeInfo.getFirmVer();
                if (TextUtils.isEmpty(displayCurrentVersion)) {
                    displayCurrentVersion = nativeInfo.getCurrentVersion();
                }
                return displayCurrentVersion;
            } else {
                return String.valueOf(nativeInfo.getCheckStatus());
            }
        }

        //获取推送开关的值 （用来显示）
        if (configOption == 1073741835) {
            // "1" only when the push switch is supported and the device reports pushing on.
            return pushImageEnable() && nativeInfo.isPushImage() ? "1" : "0";
        }

        //TF卡信息
        if (configOption == 1073741837 && nativeInfo != null) {

            try {
                JSONObject jsonObject = new JSONObject();

                String[] ids = {"card_using", "card_excpetion", "card_none"};

                int state = nativeInfo.getTfCardStat();
                // State 0, 1 or 2 picks the matching resource name. Any other value, such as 5,
                // uses card_excpetion. The value stored is the int id from getStringRes, not the
                // text.
                jsonObject.put("tfCardStat", state >= 0 && state < 3 ? getStringRes(ids[state]) : getStringRes("card_excpetion"));
                //当tf卡没有插入时，格式化按钮不可点击
                jsonObject.put("tfCardStatEnable", state != 2);
                jsonObject.put("tfCardAvlCap", nativeInfo.getTfCardAvlCap());
                jsonObject.put("tfCardTotalCap", nativeInfo.getTfCardTotalCap());
                return jsonObject.toString();
            } catch (Exception e) {
            }
        }

        return "";
    }

    /**
     * Any exception from the worker yields "" instead of propagating.
     */
    @Override
    public String querySubAttr(int configOption, String params) {
        try {
            return querySubAttrIml(configOption, params);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }


    private String querySubAttrIml(int configOption, String params) {
        if (nativeInfo == null) {
            return "";
        }

        //查询推送图片频率
        if (configOption == -2147483581) {
            // Returns JSON like {"min":0,"max":10,"current":n}. n is 0 when the device does not
            // support a push rate.
            return valueLimit(0, 10, pushImageRateValue());
        }

        //获取侦测按钮的值
        if (configOption == -2147483584) {
            return motionSwitchStatus() ? "1" : "0";
        }

        //画面码率的查询动态刷新
        if (configOption == -2147483638) {
            //动态刷新当前流
            if (TextUtils.equals("0", params)) {
                // This query also writes state: an out-of-range or listless stream position is
                // reset to 0 before being returned.
                if (nativeInfo != null) {
                    //当前位置不合法，置为0
                    if (nativeInfo.getStream() != null) {
                        if (currentStreamTypePosition < 0 || currentStreamTypePosition >= nativeInfo.getStream().size()) {
                            currentStreamTypePosition = 0;
                        }
                    } else {
                        currentStreamTypePosition = 0;
                    }
                    return String.valueOf(currentStreamTypePosition);
                }
                return "0";
            }

            //获取流的信息，最多三路流，按位标记
            if (TextUtils.equals("1", params) && nativeInfo.getStream() != null) {
                // Each of the first three streams sets one bit. One stream gives 1, two give 3,
                // and three or more give 7. Streams past the third are ignored, and an empty list
                // gives 0.
                int subStreamSize = 0;
                int[] flas = {1, 2, 4};
                for (int i = 0; i < nativeInfo.getStream().size(); i++) {
                    if (i < 3) {
                        subStreamSize = subStreamSize | flas[i];
                    }
                }
                return String.valueOf(subStreamSize);
            }

        }
        //获取编码类型
        else if (configOption == -2147483637) {
            if (nativeInfo != null && nativeInfo.getEnable() != null) {
                if (TextUtils.equals("0", params)) {
                    // "0" returns the chosen code-type index, or the device's current one if none
                    // is chosen. "1" returns all code-type names as a JSON array.
                    return currentCodeType == -1 ? String.valueOf(nativeInfo.getEnable().getNow_code_type()) : String.valueOf(currentCodeType);
                } else if (TextUtils.equals("1", params)) {
                    JSONArray jsonArray = new JSONArray();
                    if (nativeInfo.getEnable().getExist_code_type() != null) {
                        for (String value : nativeInfo.getEnable().getExist_code_type()) {
                            jsonArray.put(value);
                        }
                    }
                    return jsonArray.toString();
                }
            }
        }
        //获取码率模式的开关的值
        else if (configOption == -2147483636) {
            if (nativeInfo != null && nativeInfo.getEnable() != null) {

                // A pending choice from settingIml takes priority over the device's reported
                // isopen value until clearCache runs.
                if (currentCodeTypePlusOpenStatus != -1) {
                    return currentCodeTypePlusOpenStatus == 1 ? "1" : "0";
                }

                return nativeInfo.getEnable().isIsopen() ? "1" : "0";
            }
        }
        //获取分辨率
        else if (configOption == -2147483635) {
            if (nativeInfo != null && nativeInfo.getStream() != null && nativeInfo.getStream().size() > 0) {
                if (currentStreamTypePosition >= 0 && currentStreamTypePosition < nativeInfo.getStream().size()) {
                    DeviceStream deviceStream = nativeInfo.getStream().get(currentStreamTypePosition);
                    if (deviceStream != null && deviceStream.getResolution() != null) {
                        if (TextUtils.equals("0", params)) {
                            // "0" returns the chosen resolution index, or the stream's
                            // now_resolution. "1" returns the stream's resolution names as a JSON
                            // array.
                            return currentResolutionPosition != -1 ? String.valueOf(currentResolutionPosition) : String.valueOf(deviceStream.getNow_resolution());
                        } else if (TextUtils.equals("1", params)) {
                            JSONArray jsonArray = new JSONArray();
                            for (String value : deviceStream.getResolution()) {
                                jsonArray.put(value);
                            }
                            return jsonArray.toString();
                        }
                    }
                }
            }
        }
        //获取码率
        else if (configOption == -2147483634) {
            if (nativeInfo != null && nativeInfo.getStream() != null && nativeInfo.getStream().size() > 0) {
                if (currentStreamTypePosition >= 0 && currentStreamTypePosition < nativeInfo.getStream().size()) {
                    DeviceStream deviceStream = nativeInfo.getStream().get(currentStreamTypePosition);
                    if (deviceStream != null && deviceStream.getFrame_rate() != null) {
                        if (TextUtils.equals("0", params)) {
                            // "0" returns the chosen rate, or now_rate. "1" returns the total
                            // rate, which settingIml uses as the inclusive maximum.
                            return currentRate != -1 ? String.valueOf(currentRate) : String.valueOf(deviceStream.getFrame_rate().getNow_rate());
                        } else if (TextUtils.equals("1", params)) {
                            return String.valueOf(deviceStream.getFrame_rate().getTotle_rate());
                        }
                    }
                }
            }
        }
        //侦测区域查询
        else if (configOption == -2147483582) {
            if (TextUtils.equals("0", params)) {
                // "0" always returns the fixed grid size {"row":18,"column":22}. Any other params
                // returns the device's alarm-area strings.
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("row", 18);
                    jsonObject.put("column", 22);
                } catch (JSONException e) {
                }
                return jsonObject.toString();
            }

            if (nativeInfo != null && nativeInfo.getAreaAlarm() != null) {
                JSONArray jsonArray = new JSONArray();
                for (String value : nativeInfo.getAreaAlarm()) {
                    jsonArray.put(value);
                }
                return jsonArray.toString();
            }
        }
        //侦测时间段
        else if (configOption == -2147483580) {
            // Builds one array of [start, end] pairs per schedule entry, for example
            // [[["00:00","12:00"],["13:00","24:00"]]]. Null entries, and entries without times,
            // are left out of the output.
            if (nativeInfo.isSupportMotDetOn() && nativeInfo.getMotdata() != null && nativeInfo.getMotdata().size() > 0) {
                JSONArray jsonArrayMotData = new JSONArray();
                for (Motdata motdata : nativeInfo.getMotdata()) {
                    if (motdata == null) {
                        continue;
                    }
                    if (motdata.getTime() == null) {
                        continue;
                    }
                    JSONArray jsonArrayDuration = new JSONArray();
                    for (Motdata.AlarmTime time : motdata.getTime()) {
                        JSONArray jsonArrayTime = new JSONArray();
                        jsonArrayTime.put(time.getMotst());
                        jsonArrayTime.put(time.getMotet());
                        jsonArrayDuration.put(jsonArrayTime);
                    }
                    jsonArrayMotData.put(jsonArrayDuration);
                }
                return jsonArrayMotData.toString();
            }
        }
        return "";
    }

    /**
     * Restores the same defaults as the field initializers. nativeInfo and the refresh timestamps
     * are left alone.
     */
    @Override
    public void clearCache() {
        currentStreamTypePosition = 0;
        currentResolutionPosition = -1;
        currentRate = -1;
        currentCodeType = -1;
        currentCodeTypePlusOpenStatus = -1;
    }

    /**
     * Always returns false, and serverJson is not read.
     */
    @Override
    public boolean refresh(String serverJson) {
        return false;
    }

    /**
     * Looks up a string resource id by name in the app's package. Android returns 0 when the name
     * does not exist.
     */
    private int getStringRes(String name) {
        Context context = AppCoreIml.getInstance().getCtx();
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    /**
     * Builds {"current":currentValue,"array":[values...]}, with values kept in their given order.
     */
    protected JSONObject valueArrayJson(String[] values, String currentValue) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("current", currentValue);
            JSONArray jsonArray = new JSONArray();
            for (String s : values) {
                jsonArray.put(s);
            }
            jsonObject.put("array", jsonArray);
        } catch (JSONException e) {

        }
        return jsonObject;
    }

    /**
     * Builds the upgrade command: cmd_set_param on channel 0 with device_update set to true.
     */
    private void upgrade() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dev_username", userName);
            jsonObject.put("device_id", serialNumber);
            jsonObject.put("cmd_type", "channel_info");
            jsonObject.put("cmd", "cmd_set_param");
            jsonObject.put("channel_id", 0);
            jsonObject.put("dev_passwd", password);
            jsonObject.put("channel", 0);
            jsonObject.put("device_update", true);
        } catch (JSONException e) {
        }
        AppWorkCore.getInstance().exec(HsCmd.DEVICE_SETTING_CMD, jsonObject.toString());
    }

    /**
     * Builds the SD-card format command: the same channel-0 envelope as the other channel_info
     * commands, with tfCardFormat set to true.
     */
    private void tfCardFormat() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dev_username", userName);
            jsonObject.put("device_id", serialNumber);
            jsonObject.put("cmd_type", "channel_info");
            jsonObject.put("cmd", "cmd_set_param");
            jsonObject.put("channel_id", 0);
            jsonObject.put("dev_passwd", password);
            jsonObject.put("channel", 0);
            jsonObject.put("tfCardFormat", true);
        } catch (JSONException e) {
        }
        AppWorkCore.getInstance().exec(HsCmd.DEVICE_SETTING_CMD, jsonObject.toString());
    }

    /**
     * 设置侦测时间段
     */
    private void setDetectionTime(String params, boolean motionDetect) {
        // Expects params like {"week":n,"data":[["08:00","12:00"],...]}. Missing or non-JSON data
        // throws, is caught below, and nothing is sent.
        try {
            JSONObject jsonObject = new JSONObject(params);
            int week = jsonObject.optInt("week");
            JSONObject jsonObjectSettingDetectionTime = new JSONObject();
            jsonObjectSettingDetectionTime.put("device_id", serialNumber);
            jsonObjectSettingDetectionTime.put("dev_username", userName);
            jsonObjectSettingDetectionTime.put("cmd_type", "channel_info");
            jsonObjectSettingDetectionTime.put("cmd", "cmd_set_param");
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            JSONArray jsonArrayNew = new JSONArray();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray jsonArrayTime = jsonArray.optJSONArray(i);
                JSONObject time = new JSONObject();
                // motionDetect true would write smartst and smartet keys instead of motst and
                // motet.
                time.put(motionDetect ? "smartst" : "motst", jsonArrayTime.optString(0));
                String motet = jsonArrayTime.optString(1);
                // An end time of exactly "23:59" is sent as "24:00". Every other value passes
                // through unchanged.
                if (TextUtils.equals(motet, "23:59")) {
                    motet = "24:00";
                }
                time.put(motionDetect ? "smartet" : "motet", motet);
                jsonArrayNew.put(time);
            }
            jsonObjectSettingDetectionTime.put("time", jsonArrayNew);
            jsonObjectSettingDetectionTime.put("channel_id", 0);
            jsonObjectSettingDetectionTime.put("dev_passwd", password);
            jsonObjectSettingDetectionTime.put("channel", 0);
            jsonObjectSettingDetectionTime.put("week_day", week);
            AppWorkCore.getInstance().exec(HsCmd.DEVICE_SETTING_CMD, jsonObjectSettingDetectionTime.toString());
        } catch (Exception e) {
        }
    }

    /**
     * 设置侦测区
     */
    private void setMotionDetectionArea(String params) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dev_username", userName);
            jsonObject.put("device_id", serialNumber);
            jsonObject.put("cmd_type", "channel_info");
            jsonObject.put("cmd", "cmd_set_param");
            jsonObject.put("channel_id", 0);
            jsonObject.put("dev_passwd", password);
            jsonObject.put("channel", 0);
            // new JSONArray throws on text that is not an array, so the exec call below is skipped
            // in that case.
            jsonObject.put("alarm_area", new JSONArray(params));
            AppWorkCore.getInstance().exec(HsCmd.DEVICE_SETTING_CMD, jsonObject.toString());
        } catch (Exception e) {
        }
    }

    /**
     * 侦测开关
     */
    private void setMotionStatus(boolean param) {
        // This payload has no cmd_type or channel fields, unlike the channel_info commands. It
        // matches the push-switch payload.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "cmd_set_param");
            jsonObject.put("device_id", serialNumber);
            jsonObject.put("dev_username", userName);
            jsonObject.put("dev_passwd", password);
            jsonObject.put("motDetOn", param);
        } catch (JSONException e) {
        }
        AppWorkCore.getInstance().exec(HsCmd.DEVICE_SETTING_CMD, jsonObject.toString());
    }

    /**
     * 设置分辨率
     */
    private void setResolution(int resolutionPosition) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dev_username", userName);
            jsonObject.put("device_id", serialNumber);
            jsonObject.put("cmd_type", "channel_info");
            jsonObject.put("cmd", "cmd_set_param");
            jsonObject.put("channel_id", 0);
            jsonObject.put("dev_passwd", password);
            jsonObject.put("channel", 0);
            // Uses the selected stream so the resolution index applies to the stream the user is
            // viewing. setRate and setCodeTypePlusOpenStatus do the same.
            jsonObject.put("stream", currentStreamTypePosition);
            jsonObject.put("now_resolution", resolutionPosition);
            AppWorkCore.getInstance().exec(HsCmd.DEVICE_SETTING_CMD, jsonObject.toString());
        } catch (JSONException e) {
        }
    }

    /**
     * 设置码率
     */
    private void setRate(int params) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dev_username", userName);
            jsonObject.put("device_id", serialNumber);
            jsonObject.put("cmd_type", "channel_info");
            jsonObject.put("cmd", "cmd_set_param");
            jsonObject.put("channel_id", 0);
            jsonObject.put("dev_passwd", password);
            jsonObject.put("channel", 0);
            jsonObject.put("stream", currentStreamTypePosition);
            jsonObject.put("now_rate", params);
            AppWorkCore.getInstance().exec(HsCmd.DEVICE_SETTING_CMD, jsonObject.toString());
        } catch (JSONException e) {
        }
    }

    /**
     * 设置码率模式
     */
    private void setCodeTypePlusOpenStatus(boolean opened) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dev_username", userName);
            jsonObject.put("device_id", serialNumber);
            jsonObject.put("cmd_type", "channel_info");
            jsonObject.put("cmd", "cmd_set_param");
            jsonObject.put("channel_id", 0);
            jsonObject.put("dev_passwd", password);
            jsonObject.put("channel", 0);
            jsonObject.put("stream", currentStreamTypePosition);
            jsonObject.put("enable", true);
            jsonObject.put("isopen", opened);
            AppWorkCore.getInstance().exec(HsCmd.DEVICE_SETTING_CMD, jsonObject.toString());
        } catch (JSONException e) {
        }
    }

    /**
     * 视频质量页面的保存功能处理
     */
    private void saveVideoSetting() {
        // Merges all pending choices into one command, writing stream once even when both
        // resolution and rate are set. Example: resolution 2 chosen with no other changes sends
        // stream and now_resolution=2 only. With nothing pending, it refreshes instead of sending.
        // Code type is not included here because its branch already sent it.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dev_username", userName);
            jsonObject.put("device_id", serialNumber);
            jsonObject.put("cmd_type", "channel_info");
            jsonObject.put("cmd", "cmd_set_param");
            jsonObject.put("channel_id", 0);
            jsonObject.put("dev_passwd", password);
            jsonObject.put("channel", 0);

            //是否发送JSON到设备端
            boolean isSend = false;

            //发送分辨率
            if (currentResolutionPosition != -1) {
                jsonObject.put("stream", currentStreamTypePosition);
                jsonObject.put("now_resolution", currentResolutionPosition);
                isSend = true;
            }

            //发送码率
            if (currentRate != -1) {
                jsonObject.put("stream", currentStreamTypePosition);
                jsonObject.put("now_rate", currentRate);
                isSend = true;
            }

            //发送码率模式
            if (currentCodeTypePlusOpenStatus != -1) {
                jsonObject.put("enable", true);
                jsonObject.put("isopen", currentCodeTypePlusOpenStatus == 1);
                isSend = true;
            }

            //发送数据
            if (isSend) {
                AppWorkCore.getInstance().exec(HsCmd.DEVICE_SETTING_CMD, jsonObject.toString());
            } else {
                refresh();
            }

            //保存流
            int currentStreamTypeTemp = currentStreamTypePosition;

            //清理掉缓存
            clearCache();

            //恢复流
            currentStreamTypePosition = currentStreamTypeTemp;
        } catch (JSONException e) {
        }
    }

    /**
     * 编码类型的设置
     */
    private void setVideoEncodeType(int codeIndex) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dev_username", userName);
            jsonObject.put("device_id", serialNumber);
            jsonObject.put("cmd_type", "channel_info");
            jsonObject.put("cmd", "cmd_set_param");
            jsonObject.put("channel_id", 0);
            jsonObject.put("dev_passwd", password);
            jsonObject.put("channel", 0);
            jsonObject.put("now_code_type", codeIndex);
            jsonObject.put("enable", true);
            AppWorkCore.getInstance().exec(HsCmd.DEVICE_SETTING_CMD, jsonObject.toString());
        } catch (JSONException e) {
        }
    }

    /**
     * 推送图片频率的设置
     */
    private void setPushImageRate(String params) {
        // Turns the rate value into its index in pushTimes. For example, with pushTimes [5,10,30],
        // params "10" sends push_time_subscript 1.
        if (!pushImageRateEnable()) {
            return;
        }
        if (nativeInfo.getPushTimes() == null || nativeInfo.getPushTimes().size() <= 0) {
            return;
        }
        int index = 0;
        for (Integer pushTime : nativeInfo.getPushTimes()) {
            if (pushTime != null && TextUtils.equals(params, String.valueOf(pushTime))) {
                break;
            }
            index++;
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dev_username", userName);
            jsonObject.put("device_id", serialNumber);
            jsonObject.put("cmd_type", "channel_info");
            jsonObject.put("cmd", "cmd_set_param");
            jsonObject.put("channel_id", 0);
            jsonObject.put("dev_passwd", password);
            jsonObject.put("channel", 0);
            jsonObject.put("push_time_subscript", index);
        } catch (JSONException e) {
        }
        AppWorkCore.getInstance().exec(HsCmd.DEVICE_SETTING_CMD, jsonObject.toString());
    }

    /**
     * 推送图片开关设置
     */
    private void setPushImageStatus(boolean param) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "cmd_set_param");
            jsonObject.put("device_id", serialNumber);
            jsonObject.put("dev_username", userName);
            jsonObject.put("dev_passwd", password);
            // The same reduced envelope as setMotionStatus, carrying only the push_image flag.
            jsonObject.put("push_image", param);
        } catch (JSONException e) {
        }
        AppWorkCore.getInstance().exec(HsCmd.DEVICE_SETTING_CMD, jsonObject.toString());
    }

    /**
     * 重启设备
     */
    private void rebootDevice() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dev_username", userName);
            jsonObject.put("device_id", serialNumber);
            jsonObject.put("cmd_type", "channel_info");
            jsonObject.put("cmd", "cmd_set_param");
            jsonObject.put("channel_id", 0);
            jsonObject.put("dev_passwd", password);
            jsonObject.put("channel", 0);
            // Sent as soon as setting() receives the reboot option.
            jsonObject.put("restart", true);
        } catch (JSONException e) {
        }
        AppWorkCore.getInstance().exec(HsCmd.DEVICE_SETTING_CMD, jsonObject.toString());
    }

    /**
     * 设备重置
     */
    private void resetDevice() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dev_username", userName);
            jsonObject.put("device_id", serialNumber);
            jsonObject.put("cmd_type", "channel_info");
            jsonObject.put("cmd", "cmd_set_param");
            jsonObject.put("channel_id", 0);
            jsonObject.put("dev_passwd", password);
            jsonObject.put("channel", 0);
            // Sent as soon as setting() receives the reset option.
            jsonObject.put("factory_reset", true);
        } catch (JSONException e) {
        }
        AppWorkCore.getInstance().exec(HsCmd.DEVICE_SETTING_CMD, jsonObject.toString());
    }

    //推送图片频率的值
    private int pushImageRateValue() {
        // 0 stands in for the value when the device has no data or does not support a push rate.
        return pushImageRateEnable() ? nativeInfo.getCurrentPushTime() : 0;
    }

    //推送图片频率功能是否开启
    private boolean pushImageRateEnable() {
        return nativeInfo != null && nativeInfo.isSupportPushTime();
    }

    //推送功能是否开启
    private boolean pushImageEnable() {
        return nativeInfo != null && nativeInfo.isSupportPushImageSwitch();
    }

    private boolean motionSwitchStatus() {
        // false while no device data has been parsed, so the detection switch reads "0".
        return nativeInfo != null && nativeInfo.isMotDetOn();
    }

    /**
     * Returns {"min":miValue,"max":maxValue,"current":currentValue} as text. The value is not
     * clamped to the range.
     */
    protected String valueLimit(int miValue, int maxValue, int currentValue) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("min", miValue);
            jsonObject.put("max", maxValue);
            jsonObject.put("current", currentValue);
        } catch (JSONException e) {
        }
        return jsonObject.toString();
    }
}
