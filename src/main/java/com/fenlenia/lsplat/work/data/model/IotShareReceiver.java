/*
 * Reads one entry of either IoT share list into a single type that answers both IShareReceiver and
 * IShareRecordApp, so the same object can fill the received-shares list and the shared-devices
 * list. Fields are stored as sent, and the interface methods only pick between them or map them.
 */
package com.fenlenia.lsplat.work.data.model;

import org.json.JSONObject;

/**
 * An IoT device shared with this user, from the IoT share list, or one this user shares, from the
 * IoT shared-device list: iotId, deviceName, nickName, nodeType ("GATEWAY" is a recorder),
 * ownerIdentityAlias, gmtModified and status.
 */
public class IotShareReceiver implements IShareReceiver, IShareRecordApp {

    private String iotId;
    private String deviceName;
    private String nickName;
    private String nodeType;
    private String owner;
    private long gmtModified;
    private int status;

    public static IotShareReceiver parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        IotShareReceiver receiver = new IotShareReceiver();
        receiver.iotId = json.optString("iotId");
        receiver.deviceName = json.optString("deviceName");
        receiver.nickName = json.optString("nickName");
        receiver.nodeType = json.optString("nodeType");
        receiver.owner = json.optString("ownerIdentityAlias");
        receiver.gmtModified = json.optLong("gmtModified");
        // optInt gives 0 when status is absent.
        receiver.status = json.optInt("status");
        return receiver;
    }

    @Override
    public String actionId() {
        return iotId;
    }

    @Override
    public String deviceId() {
        // The IoT deviceName key serves as the device id, while actionId returns iotId; the name
        // shown comes from deviceName().
        return deviceName;
    }

    @Override
    public String deviceName() {
        // Falls back to deviceName when nickName is empty, which is also the case when the key was
        // missing, because optString returns "".
        return nickName == null || nickName.isEmpty() ? deviceName : nickName;
    }

    @Override
    public int deviceType() {
        // Any nodeType other than "GATEWAY", a missing one included, counts as a camera (1).
        return "GATEWAY".equals(nodeType) ? 2 : 1;
    }

    @Override
    public String shareFromUser() {
        return owner;
    }

    @Override
    public long shareTime() {
        return gmtModified;
    }

    @Override
    public int agreeStatus() {
        return status;
    }

    @Override
    public void setAgreeStatus() {
        // Sets 1 whatever the current status is, so agreeStatus returns 1 afterwards.
        status = 1;
    }
}
