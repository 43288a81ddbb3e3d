/*
 * Mutable holder of one saved account: each of its five text fields has a plain getter and setter
 * with no checks or defaults, so a field stays null until its setter runs and any value, empty
 * included, is stored as given.
 */
package com.fenlenia.lsplat.work.data.model;

/**
 * An account of the switch-account list: the saved login plus what the server tells about it.
 */
public class AccountInfo {

    private String account;
    private String password;
    private String userId;
    private String userName;
    private String iconUrl;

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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }
}
