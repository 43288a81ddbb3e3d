package com.taltator.ibpct.device.wifi;

import android.text.TextUtils;

import com.fenlenia.lsplat.work.data.model.ChannelNewConfigInfo;
import com.fenlenia.lsplat.work.data.model.DeviceCapability;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The configuration of a Wi-Fi NVR (or another recorder) itself, not one of its channels, spoken through the device's
 * JSON API like ChannelNewConfigInfo. Besides the items that class knows (restart, capability) it
 * answers the recorder's own pages: -2147483520 its name and model (/api/system/device-info),
 * -2147483514 its user accounts (/api/system/user-manager-app; read by "admin", "action", "user"
 * or "all", changed by {"action": 1 add, 2 delete, 3 modify, ...}), -2147483513 a network
 * interface (/api/network/interfaces, asked with {"type"}) and -2147483512 a reset
 * (/api/system/default, "simple_recovery" or "restore_factory"). The app's own kit pages
 * (com.fenlenia) number the same items twelve lower: -2147483532, -2147483526, -2147483525, -2147483524.
 */
public class WifiNvrConfig extends ChannelNewConfigInfo {

    private static final String DEVICE_INFO_URL = "/api/system/device-info";
    private static final String USER_URL = "/api/system/user-manager-app";
    private static final String NETWORK_URL = "/api/network/interfaces";
    private static final String RESET_URL = "/api/system/default";

    private final Map<String, JSONObject> parts = new HashMap<>();

    private final boolean kit;

    public WifiNvrConfig(String deviceId, int channel, String user, String pwd, String ip, int port, boolean isAdmin) {
        super(true, deviceId, channel, ip, user, pwd, port, isAdmin, null);
        kit = true;
    }

    /**
     * A recorder that is no kit's (NvrBVNewConfigInfo), whose other items are read as well.
     */
    protected WifiNvrConfig(boolean online, String deviceId, String ip, String user, String pwd, int port,
                            boolean isAdmin, DeviceCapability capability) {
        super(online, deviceId, 0, ip, user, pwd, port, isAdmin, capability);
        kit = false;
    }

    @Override
    public void refresh() {
        if (kit) {
            refreshIml(CAPABILITY_URL);
            refreshIml(DEVICE_INFO_URL);
        } else {
            super.refresh();
        }
        refreshIml(USER_URL);
        refreshIml(NETWORK_URL);
    }

    @Override
    public void parseIml(String result) {
        super.parseIml(result);
        if (TextUtils.isEmpty(result)) {
            return;
        }
        try {
            JSONObject item = new JSONObject(result).optJSONObject("httpSDKParam");
            if (item != null && item.optInt("code") == 0 && !"set".equals(item.optString("action"))
                    && item.optJSONObject("data") != null) {
                parts.put(item.optString("url"), item.optJSONObject("data"));
            }
        } catch (JSONException ignored) {
        }
    }

    private static String urlOf(int configOption) {
        switch (configOption) {
            case -2147483520:
            case -2147483532:
                return DEVICE_INFO_URL;
            case -2147483514:
            case -2147483526:
                return USER_URL;
            case -2147483513:
            case -2147483525:
                return NETWORK_URL;
            case -2147483512:
            case -2147483524:
                return RESET_URL;
            default:
                return null;
        }
    }

    @Override
    public int isEnable(int configOption) {
        String url = urlOf(configOption);
        if (url == null) {
            return super.isEnable(configOption);
        }
        return url.equals(RESET_URL) || parts.containsKey(url) ? 6 : 1;
    }

    @Override
    public String queryAttr(int configOption, String params) {
        String url = urlOf(configOption);
        if (url == null) {
            return super.queryAttr(configOption, params);
        }
        JSONObject data = parts.get(url);
        if (data == null) {
            return "";
        }
        if (url.equals(USER_URL)) {
            return users(data.optJSONArray("users"), params).toString();
        }
        if (url.equals(NETWORK_URL)) {
            String type = "";
            try {
                type = new JSONObject(params).optString("type");
            } catch (JSONException ignored) {
            }
            JSONObject one = data.optJSONObject(type);
            return one == null ? "" : one.toString();
        }
        return data.toString();
    }

    /**
     * The accounts of one kind: "admin" level 0, "action" (operators) level 1, "user" level 2;
     * "all" (or anything else) every one.
     */
    private static JSONArray users(JSONArray all, String kind) {
        JSONArray list = new JSONArray();
        int level = "admin".equals(kind) ? 0 : "action".equals(kind) ? 1 : "user".equals(kind) ? 2 : -1;
        for (int i = 0; all != null && i < all.length(); i++) {
            JSONObject one = all.optJSONObject(i);
            if (one != null && (level < 0 || one.optInt("userLevel") == level)) {
                list.put(one);
            }
        }
        return list;
    }

    @Override
    public String querySubAttr(int configOption, String params) {
        return queryAttr(configOption, params);
    }

    @Override
    public void setting(int configOption, String params) {
        String url = urlOf(configOption);
        if (url == null) {
            super.setting(configOption, params);
            return;
        }
        try {
            JSONObject data;
            if (url.equals(DEVICE_INFO_URL)) {
                data = new JSONObject().put("name", params);
                JSONObject info = parts.get(url);
                if (info != null) {
                    info.put("name", params);
                }
            } else if (url.equals(RESET_URL)) {
                data = new JSONObject().put("type", params);
            } else {
                data = new JSONObject(params);
            }
            setAttr(url, "set", data);
        } catch (JSONException ignored) {
        }
    }
}
