/*
 * Holds a channel's light settings: the current light mode, an int array of modes and a
 * light-alarm support flag. parse creates an instance and fills it through parseJsonValue.
 * toString prints the mode and the list but not the support flag.
 */
package com.fenlenia.lsplat.work.data.model.wifi;

import com.fenlenia.lsplat.work.data.model.BaseDeviceLocalInfo;

import java.util.Arrays;

import org.json.JSONObject;

/**
 * 定义 wifi nvr 设备的灯光类
 */
public class WifiLight extends BaseDeviceLocalInfo {
    private int lightMode; //灯光模式
    private int[] lightModeList; //灯光模式列表
    /**
     * The initializer runs before parseJsonValue, so the flag stays true unless that call assigns
     * it.
     */
    private boolean lightAlarmIsSupport = true; //灯光告警 默认支持

    public int getLightMode() {
        return lightMode;
    }

    public void setLightMode(int lightMode) {
        this.lightMode = lightMode;
    }

    public int[] getLightModeList() {
        return lightModeList;
    }

    public void setLightModeList(int[] lightModeList) {
        this.lightModeList = lightModeList;
    }

    public boolean isLightAlarmIsSupport() {
        return lightAlarmIsSupport;
    }

    public void setLightAlarmIsSupport(boolean lightAlarmIsSupport) {
        this.lightAlarmIsSupport = lightAlarmIsSupport;
    }

    public static WifiLight parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        WifiLight value = new WifiLight();
        parseJsonValue(value, json, null);
        return value;
    }


    @Override
    public String toString() {
        return "WifiLight{" +
                "lightMode=" + lightMode +
                ", lightModeList=" + Arrays.toString(lightModeList) +
                '}';
    }
}
