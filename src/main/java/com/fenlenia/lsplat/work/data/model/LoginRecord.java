package com.fenlenia.lsplat.work.data.model;

/**
 * One row of the phone's login history: how the user logged in (account_login, wechat_login,
 * google_login, Line_login), with the account and saved password or the provider token.
 */
public class LoginRecord {

    private String userId;
    private String account;
    private String password;
    private String token;
    private String loginType;
    private String time;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
