package com.fenlenia.lsplat.work.data.model;

/**
 * A device this user shares with others.
 */
public interface IShareRecordApp {

    String deviceId();

    String deviceName();

    /**
     * 1 camera, 2 recorder.
     */
    int deviceType();
}
