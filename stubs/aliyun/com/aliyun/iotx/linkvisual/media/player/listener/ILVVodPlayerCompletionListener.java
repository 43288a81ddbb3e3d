package com.aliyun.iotx.linkvisual.media.player.listener;

/**
 * Stand-in for LinkVisual's listener for a recording played to its end.
 */
public interface ILVVodPlayerCompletionListener {
    void onCompletion();
}
