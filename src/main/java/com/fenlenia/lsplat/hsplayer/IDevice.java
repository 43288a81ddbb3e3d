package com.fenlenia.lsplat.hsplayer;

/**
 * What a player needs to know of the device it plays: how to reach it, which channel and stream, and for
 * playback the time window and file type.
 */
public interface IDevice {
    int hsPlayerDeviceType();

    /**
     * 1 for the device SDK's own protocol, 2 for the IoT platform.
     */
    int hsPlayerDevicePlatform();

    String hsPlayerDeviceSerialNumber();

    String hsPlayerDevicePlatformId();

    int hsPlayerDeviceChannel();

    String hsPlayerDeviceAccount();

    String hsPlayerDevicePassword();

    String hsPlayerDeviceIP();

    int hsPlayerDevicePort();

    int hsPlayerPlaybackFileType();

    int hsPlayerStream();

    long hsPlaybackPlayTime();

    long hsPlaybackStartTime();

    long hsPlaybackEndTime();

    int hsPlaybackTimeZone();

    String hsPlaybackEventId();
}
