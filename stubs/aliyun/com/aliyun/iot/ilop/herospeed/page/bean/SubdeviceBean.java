package com.aliyun.iot.ilop.herospeed.page.bean;

/**
 * Stand-in for a device vendor's bean of one sub-device in an IoT cloud answer: its identity and
 * whether it is bound (1) or not (0). Filled by fastjson through the setters.
 */
public class SubdeviceBean {
    private String iotId;
    private String deviceName;
    private String productKey;
    private int bound;

    public String getIotId() {
        return iotId;
    }

    public void setIotId(String iotId) {
        this.iotId = iotId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public int getBound() {
        return bound;
    }

    public void setBound(int bound) {
        this.bound = bound;
    }
}
