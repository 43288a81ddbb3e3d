/*
 * Builds a device this user shares from one JSON object, keeping its id, name and type for the
 * IShareRecordApp getters.
 */
package com.fenlenia.lsplat.work.data.model;

import org.json.JSONObject;

/**
 * A device this user shares on the own cloud: device_id, device_name, dev_type (1 camera).
 */
public class BtvShareRecordApp implements IShareRecordApp {

    private String deviceId;
    private String deviceName;
    private int deviceType;

    /**
     * Null JSON gives null; a missing id or name becomes "" and a missing dev_type becomes 1.
     */
    public static BtvShareRecordApp parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        BtvShareRecordApp record = new BtvShareRecordApp();
        record.deviceId = json.optString("device_id");
        record.deviceName = json.optString("device_name");
        record.deviceType = json.optInt("dev_type", 1);
        return record;
    }

    @Override
    public String deviceId() {
        return deviceId;
    }

    @Override
    public String deviceName() {
        return deviceName;
    }

    @Override
    public int deviceType() {
        return deviceType;
    }
}
