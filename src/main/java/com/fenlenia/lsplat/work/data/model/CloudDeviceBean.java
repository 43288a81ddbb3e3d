/*
 * Holds a device id and channel read once from JSON by parse; with no setters, the values are
 * fixed after parsing.
 */
package com.fenlenia.lsplat.work.data.model;

import org.json.JSONObject;

/**
 * A device channel with cloud storage, from the cloud device list (20044).
 */
public class CloudDeviceBean {

    private String deviceId;
    private int channel;

    public String getDeviceId() {
        return deviceId;
    }

    public int getChannel() {
        return channel;
    }

    public static CloudDeviceBean parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        CloudDeviceBean bean = new CloudDeviceBean();
        // Absent keys yield the optString and optInt defaults, not an error.
        bean.deviceId = json.optString("device_id");
        bean.channel = json.optInt("channel");
        return bean;
    }
}
