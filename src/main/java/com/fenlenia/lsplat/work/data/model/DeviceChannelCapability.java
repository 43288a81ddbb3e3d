/*
 * Holds one channel's five integer flags. parse reads them from five JSON keys and toJson writes
 * the same five keys back, so toJson output parses into equal values. Both methods are
 * package-private and are reached through DeviceCapability.
 */
package com.fenlenia.lsplat.work.data.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One channel's capabilities: channel index from 0, talk, alarm, image settings and PTZ type.
 */
public class DeviceChannelCapability implements Serializable {

    private static final long serialVersionUID = -1786046370925346519L;

    private int ch;
    private int chitc;
    private int ma;
    private int imgcfg;
    private int ptz;

    public int getCh() {
        return ch;
    }

    public int getChitc() {
        return chitc;
    }

    public int getMa() {
        return ma;
    }

    public int getImgcfg() {
        return imgcfg;
    }

    public int getPtz() {
        return ptz;
    }

    /**
     * Expects a non-null object, since DeviceCapability skips null array items; each absent key
     * becomes 0 through optInt.
     */
    static DeviceChannelCapability parse(JSONObject json) {
        DeviceChannelCapability capability = new DeviceChannelCapability();
        capability.ch = json.optInt("channel");
        capability.chitc = json.optInt("channel_intercom_enable");
        capability.ma = json.optInt("channel_alert_enable");
        capability.imgcfg = json.optInt("channel_image_config_enable");
        capability.ptz = json.optInt("ptz_enable");
        return capability;
    }

    JSONObject toJson() {
        JSONObject json = new JSONObject();
        // A JSONException from put is swallowed, leaving whatever keys were written before it.
        try {
            json.put("channel", ch);
            json.put("channel_intercom_enable", chitc);
            json.put("channel_alert_enable", ma);
            json.put("channel_image_config_enable", imgcfg);
            json.put("ptz_enable", ptz);
        } catch (JSONException ignored) {
        }
        return json;
    }
}
