/*
 * Holds one camera's microphone switch, its speaker volume with that volume's lower and upper
 * bounds, and whether the speaker alarm is supported.
 */
package com.fenlenia.lsplat.work.data.model.wifi;

import com.fenlenia.lsplat.work.data.model.BaseDeviceLocalInfo;

import org.json.JSONObject;

/**
 * Microphone and speaker of a Wi-Fi kit camera (/api/channel/channel-audio-info).
 */
public class WifiSound extends BaseDeviceLocalInfo {

    private static final long serialVersionUID = 3160526281436990157L;

    private boolean micEnable;
    private int speakerVolume;
    /**
     * These bounds have no setters in this class, and setSpeakerVolume does not compare against
     * them.
     */
    private int speakerVolumeMin;
    private int speakerVolumeMax;
    /**
     * A reply without this key counts as supported.
     */
    private boolean speakerAlarmIsSupport = true;

    public boolean isMicEnable() {
        return micEnable;
    }

    public void setMicEnable(boolean micEnable) {
        this.micEnable = micEnable;
    }

    public int getSpeakerVolume() {
        return speakerVolume;
    }

    public void setSpeakerVolume(int speakerVolume) {
        this.speakerVolume = speakerVolume;
    }

    public int getSpeakerVolumeMin() {
        return speakerVolumeMin;
    }

    public int getSpeakerVolumeMax() {
        return speakerVolumeMax;
    }

    public boolean isSpeakerAlarmIsSupport() {
        return speakerAlarmIsSupport;
    }

    /**
     * Returns null for null input; otherwise the fields start at their defaults and the inherited
     * parseJsonValue fills them from json.
     */
    public static WifiSound parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        WifiSound value = new WifiSound();
        parseJsonValue(value, json, null);
        return value;
    }
}
