/*
 * Builds a read-only view of one device shared with this user from a JSON object, and answers the
 * IShareReceiver getters from the fields that parse fills; only setAgreeStatus changes a field
 * afterwards.
 */
package com.fenlenia.lsplat.work.data.model;

import org.json.JSONObject;

/**
 * A device shared with this user on the own cloud: device_id, device_name, dev_type (1 camera),
 * share_user, share_time in seconds and agree_status.
 */
public class BtvShareReceiver implements IShareReceiver {

    private String deviceId;
    private String deviceName;
    private int deviceType;
    private String shareUser;
    private long shareTime;
    private int agreeStatus;

    /**
     * Null JSON gives null; missing keys give "" for texts, 0 for numbers, and 1 for dev_type.
     */
    public static BtvShareReceiver parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        BtvShareReceiver receiver = new BtvShareReceiver();
        receiver.deviceId = json.optString("device_id");
        receiver.deviceName = json.optString("device_name");
        receiver.deviceType = json.optInt("dev_type", 1);
        receiver.shareUser = json.optString("share_user");
        // Seconds to milliseconds: share_time 1700 becomes 1700000; a missing value stays 0.
        receiver.shareTime = json.optLong("share_time") * 1000;
        receiver.agreeStatus = json.optInt("agree_status");
        return receiver;
    }

    @Override
    public String actionId() {
        // The device id serves as the action id.
        return deviceId;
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

    @Override
    public String shareFromUser() {
        return shareUser;
    }

    @Override
    public long shareTime() {
        return shareTime;
    }

    @Override
    public int agreeStatus() {
        return agreeStatus;
    }

    @Override
    public void setAgreeStatus() {
        // Sets the kept status to 2 and sends nothing.
        agreeStatus = 2;
    }
}
