package com.fenlenia.lsplat.work.data;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * One ad slot of the ad list (origin/ad/list): the app's slot id (as_id, e.g. "100225") and the
 * ad platform's placement id (plat_id).
 */
public class AppAdPosition {

    private String as_id;
    private String plat_id;

    public String getAs_id() {
        return as_id;
    }

    public String getPlat_id() {
        return plat_id;
    }

    /**
     * Returns null for null or for an entry without a slot id.
     */
    public static AppAdPosition parse(JSONObject json) {
        if (json == null || TextUtils.isEmpty(json.optString("as_id"))) {
            return null;
        }
        AppAdPosition position = new AppAdPosition();
        position.as_id = json.optString("as_id");
        position.plat_id = json.optString("plat_id");
        return position;
    }
}
