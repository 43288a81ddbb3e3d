package com.fenlenia.lsplat.work.data.model;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A camera's or recorder channel's picture settings (brightness, contrast, ...), kept as the
 * device sent them so that a change is written back with every other value unchanged.
 */
public class DeviceLocalImageConfigInfo implements IJsonParam {

    private final JSONObject values = new JSONObject();

    /**
     * Reads a recorder channel's /api/channel/image-param reply; null for null input.
     */
    public static DeviceLocalImageConfigInfo nvrChannelParse(JSONObject json) {
        if (json == null) {
            return null;
        }
        DeviceLocalImageConfigInfo info = new DeviceLocalImageConfigInfo();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                info.values.put(key, json.opt(key));
            } catch (JSONException ignored) {
            }
        }
        return info;
    }

    public String getValue(String key) {
        return values.has(key) ? values.optString(key) : "";
    }

    public void setValue(String key, Object value) {
        try {
            values.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    @Override
    public Object toJson() {
        return values;
    }
}
