package com.fenlenia.lsplat.work.data.model;

import org.json.JSONObject;

/**
 * A light alarm of an alarm linkage (warm light or red-blue light), with the keys the device
 * sends.
 */
public class LightAlarm extends BaseDeviceLocalInfo {

    private static final long serialVersionUID = 6131541326962426411L;

    private boolean enable;
    private int alarmTime;

    /**
     * Returns null for null input.
     */
    public static LightAlarm parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        LightAlarm lightAlarm = new LightAlarm();
        parseJsonValue(lightAlarm, json, null);
        return lightAlarm;
    }
}
