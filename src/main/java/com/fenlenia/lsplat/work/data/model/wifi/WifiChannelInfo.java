/*
 * Holds descriptive text for one WiFi NVR camera channel as strings: name, model, firmware
 * version, build date, and the wired and wireless MAC addresses. parse creates an instance and
 * hands the whole JSON object to the base class's parseJsonValue. Nothing in this class converts
 * or checks a value, so the setters store exactly what they are given.
 */
package com.fenlenia.lsplat.work.data.model.wifi;

import com.fenlenia.lsplat.work.data.model.BaseDeviceLocalInfo;

import org.json.JSONObject;

/**
 * wifi nvr 通道信息及显示的数据列表
 *
 */
public class WifiChannelInfo extends BaseDeviceLocalInfo {
    private String cameraName; //相机名
    private String model;//摄像机型号
    private String firmwareVersion;//固件版本号
    private String buildDate;//构建日期
    private String mac;//MAC 地址
    private String wirelessMac;//无线MAC 地址

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public void setFirmwareVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public String getBuildDate() {
        return buildDate;
    }

    public void setBuildDate(String buildDate) {
        this.buildDate = buildDate;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getWirelessMac() {
        return wirelessMac;
    }

    public void setWirelessMac(String wirelessMac) {
        this.wirelessMac = wirelessMac;
    }

    /**
     * json 解析
     * @param json 解析json 数据为对象
     * @return 解析后的数据
     */
    public static WifiChannelInfo parse(JSONObject json) {
        // Null input returns null, so callers must check the result before using it.
        if (json == null) {
            return null;
        }
        WifiChannelInfo value = new WifiChannelInfo();
        parseJsonValue(value, json, null);
        return value;
    }

    @Override
    public String toString() {
        // Every string is wrapped in single quotes, so a null field prints as 'null' inside the
        // quotes.
        return "WifiChannelInfo{" +
                "cameraName='" + cameraName + '\'' +
                ", model='" + model + '\'' +
                ", firmwareVersion='" + firmwareVersion + '\'' +
                ", buildDate='" + buildDate + '\'' +
                ", mac='" + mac + '\'' +
                ", wirelessMac='" + wirelessMac + '\'' +
                '}';
    }
}
