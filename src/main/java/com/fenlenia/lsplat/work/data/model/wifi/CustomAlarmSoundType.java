/*
 * Holds one custom alarm sound entry, an index and a name, read from a JSON object by parse.
 * WifiDetectionInfo builds its customAlarmSoundTypeList from these and writes each back through
 * the inherited toJson.
 */
package com.fenlenia.lsplat.work.data.model.wifi;

import com.fenlenia.lsplat.work.data.model.BaseDeviceLocalInfo;

import org.json.JSONObject;

/**
 * 自定义的声音类型对象
 *
 */
public class CustomAlarmSoundType extends BaseDeviceLocalInfo {

    private int index;//索引值
    private String alarmSoundName;//声音类型名字

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getAlarmSoundName() {
        return alarmSoundName;
    }

    public void setAlarmSoundName(String alarmSoundName) {
        this.alarmSoundName = alarmSoundName;
    }

    /**
     * json 解析
     */
    public static CustomAlarmSoundType parse(JSONObject json) {
        // A null object gives null rather than an empty entry. Arrays built from it in
        // WifiDetectionInfo therefore hold a null slot wherever an element was not a JSON object.
        if (json == null) {
            return null;
        }
        CustomAlarmSoundType value = new CustomAlarmSoundType();
        parseJsonValue(value, json, null);
        return value;
    }

    @Override
    public String toString() {
        return "CustomAlarmSoundType{" +
                "index=" + index +
                ", alarmSoundName='" + alarmSoundName + '\'' +
                '}';
    }
}
