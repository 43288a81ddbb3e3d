/*
 * Holds a device's sound-alarm setting: an enable flag, an optional validity flag, the selected
 * sound type and the list of available types. parse accepts either a wrapper with a "soundAlarm"
 * key or the inner object itself, and fills the fields through the inherited parseJsonValue.
 */
package com.fenlenia.lsplat.work.data.model;

import com.talroria.appbaselib.log.KLog;

import java.util.Arrays;

import org.json.JSONObject;

public class SoundAlarm extends BaseDeviceLocalInfo {

    private boolean enable;
    /**
     * Boxed type, so null can stand for "not reported", unlike the primitive enable flag, which
     * defaults to false.
     */
    private Boolean valid;
    private int soundAlarmType;
    private int[] soundAlarmTypeList;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public Boolean getValid() {
        return valid;
    }

    public void setValid(Boolean valid) {
        this.valid = valid;
    }

    public int getSoundAlarmType() {
        return soundAlarmType;
    }

    public void setSoundAlarmType(int soundAlarmType) {
        this.soundAlarmType = soundAlarmType;
    }

    public int[] getSoundAlarmTypeList() {
        return soundAlarmTypeList;
    }

    public void setSoundAlarmTypeList(int[] soundAlarmTypeList) {
        this.soundAlarmTypeList = soundAlarmTypeList;
    }

    public static SoundAlarm parse(JSONObject json) {
        if(json == null) {
            return null;
        }
        SoundAlarm soundAlarm = new SoundAlarm();
        // If the "soundAlarm" key exists but does not hold an object, optJSONObject returns null
        // and that null is passed on to parseJsonValue.
        JSONObject jsonObject = json.has("soundAlarm") ? json.optJSONObject("soundAlarm") : json;
        parseJsonValue(soundAlarm, jsonObject, null);
        KLog.d("debug LightAlarm = %s", soundAlarm);
        return soundAlarm;
    }

    @Override
    public String toString() {
        return "SoundAlarm{" +
                "enable=" + enable +
                ", valid=" + valid +
                ", soundAlarmType=" + soundAlarmType +
                ", soundAlarmTypeList=" + Arrays.toString(soundAlarmTypeList) +
                '}';
    }
}
