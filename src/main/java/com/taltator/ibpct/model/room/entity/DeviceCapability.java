package com.taltator.ibpct.model.room.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A device's capability set, one row per device in the DeviceCapability table. It arrives nested
 * in DeviceInfo under capability_set; its channel entries are stored apart in ChannelCapability.
 */
public class DeviceCapability {

    private String deviceId;
    @SerializedName("device_intercom_enable")
    private int deviceIntercomEnable;
    @SerializedName("mpb")
    private int mpb;
    @SerializedName("rt")
    private int rt;
    @SerializedName("channel_capability_set")
    private List<ChannelCapability> channelCapabilityList;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getDeviceIntercomEnable() {
        return deviceIntercomEnable;
    }

    public void setDeviceIntercomEnable(int deviceIntercomEnable) {
        this.deviceIntercomEnable = deviceIntercomEnable;
    }

    public int getMpb() {
        return mpb;
    }

    public void setMpb(int mpb) {
        this.mpb = mpb;
    }

    public int getRt() {
        return rt;
    }

    public void setRt(int rt) {
        this.rt = rt;
    }

    public List<ChannelCapability> getChannelCapabilityList() {
        return channelCapabilityList;
    }
}
