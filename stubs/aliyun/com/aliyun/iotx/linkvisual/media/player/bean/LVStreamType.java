package com.aliyun.iotx.linkvisual.media.player.bean;

/**
 * Stand-in for LinkVisual's LVStreamType: which stream of a camera to play.
 */
public enum LVStreamType {
    LV_STREAM_TYPE_MAJOR
}
