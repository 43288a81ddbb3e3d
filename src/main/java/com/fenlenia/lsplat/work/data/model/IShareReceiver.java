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
     * 1 once the user has accepted the share.
     */
    int agreeStatus();

    void setAgreeStatus();
}
