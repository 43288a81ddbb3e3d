package com.aliyun.iotx.linkvisual.media.player.bean;

/**
 * Stand-in for LinkVisual's LVVideoScalingMode: how video fits its view.
 */
public enum LVVideoScalingMode {
    LV_VIDEO_SCALING_MODE_FIT,
    LV_VIDEO_SCALING_MODE_FILL
}
