package com.taltator.ibpct.model.room.entity;

/**
 * A device reply cached by DeviceSDKWork, one row per device, channel and request url in the
 * DeviceConfig table; data is the reply's JSON and time when it was stored.
 */
public class DeviceConfig {

    private String deviceId;
    private int channel;
    private String url;
    private String data;
    private long time;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
