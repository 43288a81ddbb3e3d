package com.fenlenia.lsplat.work.data.model;

/**
 * A device shared with this user.
 */
public interface IShareReceiver {

    String actionId();

    String deviceId();

    String deviceName();

    /**
     * 1 camera, 2 recorder.
     */
    int deviceType();

    String shareFromUser();

    /**
     * Milliseconds.
     */
    long shareTime();

    /**
     * For a BTV share 1 while it waits for the user, 2 once the user has accepted it (what the
     * received-shares list shows).
     */
    int agreeStatus();

    void setAgreeStatus();
}
