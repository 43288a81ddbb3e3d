/*
 * Built only through parse, which maps one share-list JSON entry onto the IShareUser accessors;
 * each accessor returns its stored value unchanged.
 */
package com.fenlenia.lsplat.work.data.model;

import org.json.JSONObject;

/**
 * A share user of the own cloud (20025): user_id, nickname, user_name, user_img, share_time in
 * seconds.
 */
public class BVShareUser implements IShareUser {

    private String userId;
    private String nickname;
    private String userName;
    private String userImg;
    private long shareTime;

    public static BVShareUser parse(JSONObject json) {
        // A null entry gives null, so callers must skip it; missing keys instead become empty
        // strings, and a missing share_time becomes 0.
        if (json == null) {
            return null;
        }
        BVShareUser user = new BVShareUser();
        user.userId = json.optString("user_id");
        user.nickname = json.optString("nickname");
        user.userName = json.optString("user_name");
        user.userImg = json.optString("user_img");
        // Seconds become milliseconds: a share_time of 90 is stored as 90000.
        user.shareTime = json.optLong("share_time") * 1000;
        return user;
    }

    @Override
    public String id() {
        return userId;
    }

    @Override
    public String name() {
        return nickname;
    }

    @Override
    public String account() {
        return userName;
    }

    @Override
    public String iconUrl() {
        return userImg;
    }

    @Override
    public long shareTime() {
        return shareTime;
    }
}
