/*
 * Holds one channel's settings on top of the inherited device fields and fills them from a JSON
 * string or object. Every parse path ends in the three-argument refreshData, which first lets
 * BVDeviceInfo.refreshData handle the inherited fields and then copies each channel key only when
 * the JSON carries it. A partial JSON therefore updates just its own keys and leaves earlier
 * values in place. An empty or malformed string gives null from parseBVChannelInfo and leaves the
 * target untouched in refreshData.
 */
package com.fenlenia.lsplat.work.data.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BVChannelInfo extends BVDeviceInfo {
    /**
     * Starts at -1, so an object whose JSON never had "code_type" keeps -1 rather than 0.
     */
    private int code_type = -1;
    private int channel_type;
    private int channelLinkStatus;
    private String channel_name;

    public  int getChannelLinkStatus() {
        return channelLinkStatus;
    }

    public void setChannelLinkStatus(int channelLinkStatus) {
        this.channelLinkStatus = channelLinkStatus;
    }

    public  int getChannel_type() {
        return channel_type;
    }

    public  void setChannel_type(int channel_type) {
        this.channel_type = channel_type;
    }

    public int getCode_type() {
        return code_type;
    }

    public void setCode_type(int code_type) {
        this.code_type = code_type;
    }

    public String getChannel_name() {
        return channel_name;
    }

    public void setChannel_name(String channel_name) {
        this.channel_name = channel_name;
    }

    public static BVChannelInfo parseBVChannelInfo(String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        try {
            // Empty input and JSONException both end as null, so callers must null-check the
            // result.
            return parseBVChannelInfo(new JSONObject(jsonStr));
        } catch (JSONException ignored) {
            return null;
        }
    }

    public static BVChannelInfo parseBVChannelInfo(JSONObject json) {
        BVChannelInfo channelInfo = new BVChannelInfo();
        // A fresh object is filled through the JSONObject overload, which passes false as the
        // base-class flag.
        refreshData(channelInfo, json);
        return channelInfo;
    }

    public static void refreshData(BVChannelInfo deviceInfo, String jsonStr) {
        if (TextUtils.isEmpty(jsonStr)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(jsonStr);
            // The string overload passes true to the base refresh, while the JSONObject overload
            // passes false.
            refreshData(deviceInfo, json, true);
        } catch (JSONException ignored) {
        }
    }

    public static void refreshData(BVChannelInfo deviceInfo, JSONObject json) {
        refreshData(deviceInfo, json, false);
    }

    /**
     * json must be non-null, since has() is called on it directly.
     */
    public static void refreshData(BVChannelInfo deviceInfo, JSONObject json, boolean empty) {
        BVDeviceInfo.refreshData(deviceInfo, json, empty);
        if (json.has("channelLinkStatus")) {
            deviceInfo.setChannelLinkStatus(json.optInt("channelLinkStatus"));
        }

        if (json.has("code_type")) {
            deviceInfo.setCode_type(json.optInt("code_type"));
        }

        if (json.has("channel_type")) {
            deviceInfo.setChannel_type(json.optInt("channel_type"));
        }

        if (json.has("channel_name")) {
            deviceInfo.setChannel_name(json.optString("channel_name"));
        }

        // The mere presence of "motswitch" marks motion detection as supported, and its boolean
        // value then sets the on state.
        if (json.has("motswitch")) {
            deviceInfo.setSupportMotDetOn(true);
            deviceInfo.setMotDetOn(json.optBoolean("motswitch"));
        }
    }
}
