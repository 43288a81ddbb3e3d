package com.fenlenia.lsplat.work.data.model.nvr;

import org.json.JSONObject;

/**
 * One privacy mask area of a recorder channel, kept as the device sent it and written back
 * unchanged.
 */
public class NvrPrivacyMaskArea {

    private JSONObject area;

    public static NvrPrivacyMaskArea parse(JSONObject json, int lcdWidth, int lcdHeight) {
        NvrPrivacyMaskArea maskArea = new NvrPrivacyMaskArea();
        maskArea.area = json == null ? new JSONObject() : json;
        return maskArea;
    }

    public JSONObject toJson() {
        return area;
    }
}
