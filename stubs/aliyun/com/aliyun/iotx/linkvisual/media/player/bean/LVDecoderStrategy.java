package com.aliyun.iotx.linkvisual.media.player.bean;

/**
 * Stand-in for LinkVisual's LVDecoderStrategy: the decoder choice of a player.
 */
public enum LVDecoderStrategy {
    LV_DECODER_STRATEGY_HARDWARE_FIRST
}
