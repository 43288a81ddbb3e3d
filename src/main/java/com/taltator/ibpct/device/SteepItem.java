package com.taltator.ibpct.device;

import org.json.JSONObject;

/**
 * One kind of audio exception ("sudden", "steepUp", "steepDown", "maxVolume" of
 * /api/event/audio-detection): whether it is on and its threshold with the range the device allows.
 * The device names the fields "thresold", "thresoldMin" and "thresoldMax".
 */
public class SteepItem {

    public boolean enable;
    public int thresold;
    public int thresoldMin;
    public int thresoldMax;

    /**
     * Null when the device sent no object for this kind.
     */
    public static SteepItem parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        SteepItem item = new SteepItem();
        item.enable = json.optBoolean("enable");
        item.thresold = json.optInt("thresold");
        item.thresoldMin = json.optInt("thresoldMin");
        item.thresoldMax = json.optInt("thresoldMax");
        return item;
    }
}
