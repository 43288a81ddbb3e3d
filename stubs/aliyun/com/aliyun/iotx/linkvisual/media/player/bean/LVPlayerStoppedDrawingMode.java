package com.aliyun.iotx.linkvisual.media.player.bean;

/**
 * Stand-in for LinkVisual's LVPlayerStoppedDrawingMode: what a stopped player shows.
 */
public enum LVPlayerStoppedDrawingMode {
    LV_ALWAYS_BLACK
}
