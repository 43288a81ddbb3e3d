package com.fenlenia.lsplat.work.data.model.nvr;

import com.fenlenia.lsplat.work.data.model.BaseDeviceLocalInfo;

import org.json.JSONObject;

/**
 * A user account of a recorder: userId, username and userLevel (0 the administrator).
 */
public class DevUserItem extends BaseDeviceLocalInfo {

    private static final long serialVersionUID = -4455722219446412580L;

    private int userId;
    private String username;
    private int userLevel;

    public int getUserId() {
        return userId;
    }

    public String getUsername() {
        return username;
    }

    public int getUserLevel() {
        return userLevel;
    }

    /**
     * Returns null for null input.
     */
    public static DevUserItem parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        DevUserItem item = new DevUserItem();
        parseJsonValue(item, json, null);
        return item;
    }
}
