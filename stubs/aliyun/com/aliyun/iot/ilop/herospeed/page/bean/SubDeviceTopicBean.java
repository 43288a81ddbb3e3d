package com.aliyun.iot.ilop.herospeed.page.bean;

/**
 * Stand-in for a device vendor's bean of the "sub-device added" message pushed by the IoT cloud:
 * its status and the gateway it was added to. Filled by fastjson through the setters.
 */
public class SubDeviceTopicBean {
    private int status;
    private String newGwIotId;
    private String newGwDeviceName;
    private String newGwProductKey;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNewGwIotId() {
        return newGwIotId;
    }

    public void setNewGwIotId(String newGwIotId) {
        this.newGwIotId = newGwIotId;
    }

    public String getNewGwDeviceName() {
        return newGwDeviceName;
    }

    public void setNewGwDeviceName(String newGwDeviceName) {
        this.newGwDeviceName = newGwDeviceName;
    }

    public String getNewGwProductKey() {
        return newGwProductKey;
    }

    public void setNewGwProductKey(String newGwProductKey) {
        this.newGwProductKey = newGwProductKey;
    }
}
