/*
 * Describes a cloud video record: creation time, type, source code, action id and a
 * state-dependent URL.
 */
package com.fenlenia.lsplat.work.data.model;

public interface ICloudVideo {

    int BTV_DEVICE_SOURCE = 2;
    int IOT_DEVICE_SOURCE = 1;

    int IOT_SELF_DEVICE_SOURCE = 4;

    long createTime();

    String videoType();

    int source();

    String videoUrl(int state);

    String actionId();
}
