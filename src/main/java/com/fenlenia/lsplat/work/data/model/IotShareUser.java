/*
 * Holds a share user that is built in two steps: parse takes identityId, identityAlias and
 * gmtModified from the IoT entry, and the setters then fill in nickname, login name, mail and
 * picture. Until the setters run, account() and iconUrl() return null and name() returns the
 * alias.
 */
package com.fenlenia.lsplat.work.data.model;

import org.json.JSONObject;

/**
 * A share user of an IoT device (30006): identityId and gmtModified from the IoT list; name, mail
 * and picture are filled from the own cloud afterwards.
 */
public class IotShareUser implements IShareUser {

    private String identityId;
    private String nickName;
    private String loginName;
    private String email;
    private String iconUrl;
    private long gmtModified;

    public static IotShareUser parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        IotShareUser user = new IotShareUser();
        user.identityId = json.optString("identityId");
        // The alias goes into nickName, so name() has a value before setNickName replaces it.
        user.nickName = json.optString("identityAlias");
        user.gmtModified = json.optLong("gmtModified");
        return user;
    }

    public String getIdentityId() {
        return identityId;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    @Override
    public String id() {
        return identityId;
    }

    @Override
    public String name() {
        return nickName;
    }

    @Override
    public String account() {
        // Returns the mail when it is set and non-empty; otherwise it returns the login name,
        // which may still be null.
        return email == null || email.isEmpty() ? loginName : email;
    }

    @Override
    public String iconUrl() {
        return iconUrl;
    }

    @Override
    public long shareTime() {
        return gmtModified;
    }
}
