package com.aliyun.iotx.linkvisual.media.liveintercom.bean;

/**
 * Stand-in for LinkVisual's intercom modes: two-way talk alone, or alongside the live stream.
 */
public enum LVLiveIntercomMode {
    DoubleTalk,
    DoubleTalkWithLive
}
