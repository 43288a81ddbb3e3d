package com.fenlenia.lsplat.work.data.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device's capability set as the cloud sends it under "capability_set": device talk and one
 * entry per channel (the same keys as the Room entity of the same name).
 */
public class DeviceCapability implements Serializable {

    private static final long serialVersionUID = 1853379911234002384L;

    private int itc;
    private List<DeviceChannelCapability> channelCapabilityList;

    public int getItc() {
        return itc;
    }

    public List<DeviceChannelCapability> getChannelCapabilityList() {
        return channelCapabilityList;
    }

    /**
     * Returns null for empty or malformed text.
     */
    public static DeviceCapability parse(String json) {
        try {
            return parse(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    public static DeviceCapability parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        DeviceCapability capability = new DeviceCapability();
        capability.itc = json.optInt("device_intercom_enable");
        JSONArray array = json.optJSONArray("channel_capability_set");
        if (array != null) {
            capability.channelCapabilityList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    capability.channelCapabilityList.add(DeviceChannelCapability.parse(item));
                }
            }
        }
        return capability;
    }

    /**
     * The flat form the screens read as device attribute 7: device talk plus the capabilities of
     * the channel with index ch, or of the first channel when ch is negative.
     */
    public String toAttrJson(int ch) {
        JSONObject json = new JSONObject();
        try {
            json.put("itc", itc);
            if (channelCapabilityList != null) {
                for (DeviceChannelCapability item : channelCapabilityList) {
                    if (ch < 0 || item.getCh() == ch) {
                        json.put("chitc", item.getChitc());
                        json.put("ma", item.getMa());
                        json.put("imgcfg", item.getImgcfg());
                        json.put("ptz", item.getPtz());
                        break;
                    }
                }
            }
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("device_intercom_enable", itc);
            if (channelCapabilityList != null) {
                JSONArray array = new JSONArray();
                for (DeviceChannelCapability item : channelCapabilityList) {
                    array.put(item.toJson());
                }
                json.put("channel_capability_set", array);
            }
        } catch (JSONException ignored) {
        }
        return json;
    }
}
