package com.aliyun.iotx.linkvisual.media.liveintercom.listener;

import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomError;

/**
 * Stand-in for LinkVisual's intercom listener.
 */
public interface ILVLiveIntercomListener {
    void onRecorderStart();

    void onRecorderEnd();

    void onRecorderVolume(int volume);

    void onTalkReady();

    void onError(LVLiveIntercomError error);
}
