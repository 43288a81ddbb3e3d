package com.aliyun.iotx.linkvisual.media.audio;

/**
 * Stand-in for LinkVisual's AudioParams: the audio formats (mono, 8 kHz) a device intercom may use.
 */
public enum AudioParams {
    AUDIOPARAM_MONO_8K_G711A,
    AUDIOPARAM_MONO_8K_G711U,
    AUDIOPARAM_MONO_8K_AAC_LC,
    AUDIOPARAM_MONO_8K_PCM
}
