/*
 * Serializable holder for a device found on the local network. Each field has its own getter and
 * setter with no checks or defaults, so unset strings stay null and numbers stay 0. All seven
 * fields, devicePwd included, go into the serialized form.
 */
package com.fenlenia.lsplat.work.data.model;

import java.io.Serializable;

/**
 * A device found on the local network: serial number, address, type ("IPC", "NVR"...), channel
 * count and the credentials the user typed.
 */
public class LocalDevice implements Serializable {

    /**
     * A fixed serialVersionUID keeps earlier serialized instances readable after compatible
     * changes to the fields.
     */
    private static final long serialVersionUID = 2592381569263604006L;

    private String deviceId;
    private String deviceIp;
    private int devicePort;
    /**
     * The field and its accessors keep the upper-case name; renaming the field changes the
     * serialized form.
     */
    private String DEVICE_TYPE;
    /**
     * No range check is made; the value is 0 until it is set.
     */
    private int devChannelNum;
    private String deviceAccount;
    private String devicePwd;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceIp() {
        return deviceIp;
    }

    public void setDeviceIp(String deviceIp) {
        this.deviceIp = deviceIp;
    }

    public int getDevicePort() {
        return devicePort;
    }

    public void setDevicePort(int devicePort) {
        this.devicePort = devicePort;
    }

    public String getDEVICE_TYPE() {
        return DEVICE_TYPE;
    }

    public void setDEVICE_TYPE(String DEVICE_TYPE) {
        this.DEVICE_TYPE = DEVICE_TYPE;
    }

    public int getDevChannelNum() {
        return devChannelNum;
    }

    public void setDevChannelNum(int devChannelNum) {
        this.devChannelNum = devChannelNum;
    }

    public String getDeviceAccount() {
        return deviceAccount;
    }

    public void setDeviceAccount(String deviceAccount) {
        this.deviceAccount = deviceAccount;
    }

    public String getDevicePwd() {
        return devicePwd;
    }

    public void setDevicePwd(String devicePwd) {
        this.devicePwd = devicePwd;
    }
}
