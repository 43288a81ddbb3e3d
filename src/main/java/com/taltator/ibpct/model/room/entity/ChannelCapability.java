/*
 * Holds one channel's capability flags, serving both as a Gson target and as a table row.
 * SerializedName maps the server's snake_case keys onto the fields, and a getter and setter pair
 * stands behind each column of the same name.
 */
package com.taltator.ibpct.model.room.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One channel's capabilities, a row of the ChannelCapability table keyed by deviceId and channel.
 */
public class ChannelCapability {

    /**
     * Gson reads each field under the server's name; for example, ptz_enable fills ptzEnable. A
     * key missing from the JSON leaves its field at 0.
     */
    @SerializedName("channel_intercom_enable")
    private int channelIntercomEnable;
    @SerializedName("channel_alert_enable")
    private int channelAlertEnable;
    @SerializedName("channel_image_config_enable")
    private int channelImageConfigEnable;
    @SerializedName("ptz_enable")
    private int ptzEnable;
    @SerializedName("channel")
    private int channel;
    /**
     * deviceId has no SerializedName, so Gson reads it only under the key deviceId. Together with
     * channel it forms the row's primary key.
     */
    private String deviceId;

    public int getChannelIntercomEnable() {
        return channelIntercomEnable;
    }

    public void setChannelIntercomEnable(int channelIntercomEnable) {
        this.channelIntercomEnable = channelIntercomEnable;
    }

    public int getChannelAlertEnable() {
        return channelAlertEnable;
    }

    public void setChannelAlertEnable(int channelAlertEnable) {
        this.channelAlertEnable = channelAlertEnable;
    }

    public int getChannelImageConfigEnable() {
        return channelImageConfigEnable;
    }

    public void setChannelImageConfigEnable(int channelImageConfigEnable) {
        this.channelImageConfigEnable = channelImageConfigEnable;
    }

    public int getPtzEnable() {
        return ptzEnable;
    }

    public void setPtzEnable(int ptzEnable) {
        this.ptzEnable = ptzEnable;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
