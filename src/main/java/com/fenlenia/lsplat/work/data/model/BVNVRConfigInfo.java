/*
 * Adapts an NVR's settings to IDeviceConfig by sending JSON commands through AppWorkCore.exec,
 * each carrying the stored serial number and credentials. refresh sends a parameter request,
 * throttled to one every 15 seconds. parse caches the reply as a BVDeviceInfo and skips a payload
 * identical to the last one. isEnable and the queries answer from that cache, returning 1 or ""
 * until a parse has succeeded. setting turns each sub-command into a set command, and only the
 * upgrade is sent before any data has been parsed.
 */
package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import com.fenlenia.lsplat.btv.player.bean.Diskinfo;
import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.lsplat.work.data.AppWorkCore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BVNVRConfigInfo implements IDeviceConfig {

    private static final long REFRESH_TIME = 15 * 1000;

    /**
     * Stays null until the first non-empty parse, and most queries and settings check it first.
     */
    private BVDeviceInfo nativeInfo;
    private String userName;
    private String password;
    private String ip;
    private String serialNumber;
    private int port;
    private boolean isSupportCloudService;
    /**
     * Holds the hash of the last parsed payload, and 0 lets the next payload through.
     */
    private int lastParseString = 0;
    /**
     * A value of 0 means no request is pending, so the next refresh is sent at once.
     */
    private long lastRefreshTime = 0;

    public BVNVRConfigInfo(String serialNumber, String userName, String password, String ip, int port, boolean isSupportCloudService) {
        this.serialNumber = serialNumber;
        this.userName = userName;
        this.password = password;
        this.ip = ip;
        this.port = port;
        this.isSupportCloudService = isSupportCloudService;
    }

    @Override
    public void refresh() {
        long now = System.currentTimeMillis();
        // For example, a refresh at t followed by one at t+10000 ms returns early, while one at
        // t+15000 sends the request.
        if (now - lastRefreshTime < REFRESH_TIME) {
            return;
        }

        // Clearing the hash makes the reply to this request parse even if it matches the previous
        // one.
        lastParseString = 0;
        lastRefreshTime = now;

        JSONObject json = new JSONObject();
        try {
            json.put("cmd", "cmd_get_param");
            json.put("device_id", serialNumber);
            json.put("dev_username", userName);
            json.put("dev_passwd", password);
        } catch (JSONException ignored) {
        }

        AppWorkCore.getInstance().exec(HsCmd.GET_DEVICE_INFO_CMD, json.toString());
    }

    @Override
    public void parse(String data) {
        // Cleared even for empty data, so the next refresh is not throttled.
        lastRefreshTime = 0;
        if (TextUtils.isEmpty(data)) {
            return;
        }

        int hash = data.hashCode();
        // Identical strings have equal hashes, so a repeated payload keeps the cached info as it
        // is.
        if (hash == lastParseString) {
            return;
        }

        lastParseString = hash;
        nativeInfo = BVDeviceInfo.parse(data);
    }

    @Override
    public int isEnable(int subCmd) {
        if (nativeInfo == null) {
            return 1;
        }

        // The push-image switch gives 6 only when supported. The push rate needs support and a
        // non-empty time list.
        if (subCmd == 1073741835) {
            if (pushImageEnable()) {
                return 6;
            }
        } else if (subCmd == 1073741836) {
            if (pushImageRateEnable() && nativeInfo.getPushTimes() != null && nativeInfo.getPushTimes().size() > 0) {
                return 6;
            }
        } else if (subCmd == 1073741841) {
            // The command that setting maps to upgrade gives 6 when an update exists and the check
            // status is 1, and 2 otherwise.
            if (nativeInfo.isHasDeviceUpdate() && nativeInfo.getCheckStatus() == 1) {
                return 6;
            }

            return 2;
        } else if (subCmd == 1073741839 ||
                subCmd == 1073741837 ||
                subCmd == 1073741840) {
            // The reset, reboot and disk-info commands give 6 without any condition.
            return 6;
        } else {
            return 1;
        }

        // This is reached when the push-image or push-rate checks above fail.
        return 1;
    }

    @Override
    public int isSubMenuEnable(int menuId) {
        return 1;
    }

    @Override
    public void setting(int subCmd, String param) {
        // This runs before the null check, so an upgrade is sent even before any parse.
        if (subCmd == 1073741841) {
            upgrade();
        }

        if (nativeInfo == null) {
            return;
        }

        if (subCmd == 1073741839) {
            resetDevice();
        } else if (subCmd == 1073741840) {
            rebootDevice();
        } else if (subCmd == 1073741836) {
            setPushImageRate(param);
        } else if (subCmd == -2147483552) {
            try {

                // param is a JSON array of disk ports, for example "[1,2]" sends two format
                // commands with DiskPort 1 and 2. A param that is not an array is dropped
                // silently.
                JSONArray array = new JSONArray(param);

                for (int i = 0; i < array.length(); i++) {
                    int id = array.optInt(i);
                    cardFormat(id);
                }
            } catch (Exception ignore) {

            }
        } else if (subCmd == 1073741835) {
            // Only the exact string "1" switches push on, and any other value, including null,
            // switches it off.
            setPushImageStatus(TextUtils.equals("1", param));
        }
    }

    @Override
    public String queryAttr(int subCmd, String param) {
        try {
            // Any runtime exception inside the implementation is turned into "".
            return queryAttrIml(subCmd, param);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";

    }

    private String queryAttrIml(int subCmd, String param) {
        if (nativeInfo == null) {
            return "";
        }

        // Returns "1" or "0", and "0" whenever the switch is not supported.
        if (subCmd == 1073741835) {
            if (pushImageEnable()) {
                return nativeInfo.isPushImage() ? "1" : "0";
            }

            return "0";
        }

        if (subCmd == 1073741841) {
            // When an update is available, a non-empty param asks for the check status. Otherwise
            // the firmware version is returned, falling back to the current version when it is
            // empty.
            if (nativeInfo.isHasDeviceUpdate()) {
                if (TextUtils.isEmpty(param)) {
                    String ver = nativeInfo.getFirmVer();
                    return TextUtils.isEmpty(ver) ? nativeInfo.getCurrentVersion() : ver;
                }

                return String.valueOf(nativeInfo.getCheckStatus());
            }

            String ver = nativeInfo.getFirmVer();
            return TextUtils.isEmpty(ver) ? nativeInfo.getCurrentVersion() : ver;
        }

        if (subCmd == 1073741836) {
            // An empty param returns the active rate. A non-empty param returns the available push
            // times as a JSON array such as [10,30], or "" when unsupported.
            if (TextUtils.isEmpty(param)) {
                return String.valueOf(pushImageTateValue());
            }

            if (pushImageRateEnable() && nativeInfo.getPushTimes() != null) {
                JSONArray array = new JSONArray();
                for (Integer item : nativeInfo.getPushTimes()) {
                    array.put(item);
                }

                return array.toString();
            }

            return "";
        }

        if (subCmd == 1073741837 && nativeInfo.getDiskinfo() != null) {
            // "1" asks for the summed capacity of all disks, otherwise a per-disk list
            boolean isTotal = TextUtils.equals("1", param);

            try {
                // Null disks are skipped, so two disks with 10 and 20 available sum to 30 in
                // tfCardAvlCap.
                if (isTotal) {
                    double avlCap = 0;
                    double totalCap = 0;
                    for (Diskinfo info : nativeInfo.getDiskinfo()) {
                        if (info == null) {
                            continue;
                        }
                        avlCap += info.getDiskAvlCap();
                        totalCap += info.getDiskTotalCap();
                    }
                    JSONObject json = new JSONObject();
                    json.put("tfCardAvlCap", avlCap);
                    json.put("tfCardTotalCap", totalCap);
                    return json.toString();
                } else {
                    // Each non-null disk becomes one object holding its port, state, and available
                    // and total capacity.
                    JSONArray array = new JSONArray();
                    for (Diskinfo info : nativeInfo.getDiskinfo()) {
                        if (info == null) {
                            continue;
                        }

                        JSONObject json = new JSONObject();
                        json.put("id", info.getDiskPort());
                        json.put("stat", info.getDiskStat());
                        json.put("avl", info.getDiskAvlCap());
                        json.put("total", info.getDiskTotalCap());

                        array.put(json);
                    }

                    return array.toString();
                }
            } catch (Exception ignore) {
                return "";
            }
        }

        return "";
    }

    @Override
    public String querySubAttr(int subCmd, String param) {
        return "";
    }

    @Override
    public void clearCache() {
    }

    /**
     * Formats the disk at the given port, with channel fields fixed at 0.
     */
    private void cardFormat(int id) {
        JSONObject json = new JSONObject();
        try {
            json.put("dev_username", userName);
            json.put("device_id", serialNumber);
            json.put("cmd_type", "channel_info");
            json.put("cmd", "cmd_set_param");
            json.put("channel_id", 0);
            json.put("dev_passwd", password);
            json.put("channel", 0);
            json.put("DiskPort", id);
        } catch (JSONException ignored) {
        }

        AppWorkCore.getInstance().exec(HsCmd.DEVICE_SETTING_CMD, json.toString());
    }

    /**
     * BV升级
     */
    private void upgrade() {
        // Unlike reset, reboot and format, this command carries no cmd_type.
        JSONObject json = new JSONObject();
        try {
            json.put("dev_username", userName);
            json.put("device_id", serialNumber);
            json.put("cmd", "cmd_set_param");
            json.put("channel_id", 0);
            json.put("dev_passwd", password);
            json.put("channel", 0);
            json.put("device_update", true);
        } catch (JSONException ignored) {
        }

        AppWorkCore.getInstance().exec(HsCmd.DEVICE_SETTING_CMD, json.toString());
    }


    /**
     * 重启设备
     */
    private void rebootDevice() {
        JSONObject json = new JSONObject();
        try {
            json.put("dev_username", userName);
            json.put("device_id", serialNumber);
            json.put("cmd_type", "channel_info");
            json.put("cmd", "cmd_set_param");
            json.put("channel_id", 0);
            json.put("dev_passwd", password);
            json.put("channel", 0);
            json.put("restart", true);
        } catch (JSONException ignored) {
        }

        AppWorkCore.getInstance().exec(HsCmd.DEVICE_SETTING_CMD, json.toString());
    }

    /**
     * 重置设备
     */
    private void resetDevice() {
        JSONObject json = new JSONObject();
        try {
            json.put("dev_username", userName);
            json.put("device_id", serialNumber);
            json.put("cmd_type", "channel_info");
            json.put("cmd", "cmd_set_param");
            json.put("channel_id", 0);
            json.put("dev_passwd", password);
            json.put("channel", 0);
            json.put("factory_reset", true);
        } catch (JSONException ignored) {
        }

        AppWorkCore.getInstance().exec(HsCmd.DEVICE_SETTING_CMD, json.toString());
    }


    private void setPushImageRate(String param) {
        // Nothing is sent unless push times are supported and the list is non-empty.
        if (!pushImageRateEnable() || nativeInfo.getPushTimes() == null || nativeInfo.getPushTimes().size() <= 0) {
            return;
        }

        // param must be a decimal integer string, since parseInt throws otherwise. For example,
        // "1" is sent as push_time_subscript 1.
        int index = Integer.parseInt(param);

        JSONObject json = new JSONObject();
        try {
            json.put("dev_username", userName);
            json.put("device_id", serialNumber);
            json.put("cmd", "cmd_set_param");
            json.put("channel_id", 0);
            json.put("dev_passwd", password);
            json.put("channel", 0);
            json.put("push_time_subscript", index);
        } catch (JSONException ignored) {
        }

        AppWorkCore.getInstance().exec(HsCmd.DEVICE_SETTING_CMD, json.toString());
    }

    private int pushImageTateValue() {
        if (pushImageRateEnable()) {
            // A supported device with no time list reports its current push time as it stands.
            if (nativeInfo.getPushTimes() == null || nativeInfo.getPushTimes().size() <= 0) {
                return nativeInfo.getCurrentPushTime();
            }

            // A non-negative current time wins. With -1 and the list [10,30], the first entry, 10,
            // is returned.
            if (nativeInfo.getCurrentPushTime() >= 0) {
                return nativeInfo.getCurrentPushTime();
            }

            return nativeInfo.getPushTimes().get(0);
        }

        // Unsupported or not yet parsed gives 0.
        return 0;
    }

    private boolean pushImageRateEnable() {
        // This is false before any parse, which guards every caller that reads push times.
        return nativeInfo != null && nativeInfo.isSupportPushTime();
    }

    private void setPushImageStatus(boolean isOpen) {
        JSONObject json = new JSONObject();
        try {
            json.put("channel_id", 0);
            json.put("channel", 0);
            json.put("cmd", "cmd_set_param");
            json.put("device_id", serialNumber);
            json.put("dev_username", userName);
            json.put("dev_passwd", password);
            // The boolean goes into push_image as a JSON true or false.
            json.put("push_image", isOpen);
        } catch (JSONException ignored) {
        }

        AppWorkCore.getInstance().exec(HsCmd.DEVICE_SETTING_CMD, json.toString());
    }

    /**
     * @return Image push function enabled
     */
    private boolean pushImageEnable() {
        return nativeInfo != null && nativeInfo.isSupportPushImageSwitch();
    }

    /**
     * @return obtain current motion detection switch status
     */
    private boolean motionSwitchStatus() {
        return nativeInfo != null && nativeInfo.isMotDetOn();
    }
}
