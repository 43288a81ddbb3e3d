package com.fenlenia.lsplat.hsplayer;

/**
 * A device that may sit behind an NVR on the IoT platform.
 */
public interface IotIDevice extends IDevice {
    String hsPlayerDeviceNvrPlatformId();
}
