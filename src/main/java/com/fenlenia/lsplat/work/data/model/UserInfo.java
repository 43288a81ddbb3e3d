package com.fenlenia.lsplat.work.data.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The logged-in user as the login reply (and 20005) gives it: user_id, user_name, nickname,
 * email and the picture address user_img.
 */
public class UserInfo {

    private String userId;
    private String user_name;
    private String subName;
    private String email;
    private String userIconPath;

    public String getUserId() {
        return userId;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getSubName() {
        return subName;
    }

    public void setSubName(String subName) {
        this.subName = subName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserIconPath() {
        return userIconPath;
    }

    public void setUserIconPath(String userIconPath) {
        this.userIconPath = userIconPath;
    }

    /**
     * Reads a whole reply ({"code":..,"data":{..}}) or the user object itself. Throws on text
     * that is not JSON.
     */
    public static UserInfo parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        JSONObject data = object.optJSONObject("data");
        return parse(data != null ? data : object);
    }

    public static UserInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        UserInfo userInfo = new UserInfo();
        userInfo.userId = json.optString("user_id");
        userInfo.user_name = json.optString("user_name");
        userInfo.subName = json.optString("nickname");
        userInfo.email = json.optString("email");
        userInfo.userIconPath = json.optString("user_img");
        return userInfo;
    }
}
