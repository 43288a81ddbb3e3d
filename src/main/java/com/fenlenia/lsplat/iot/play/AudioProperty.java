package com.fenlenia.lsplat.iot.play;

/**
 * An IoT camera's audio property (read with fastjson): the encoding of its talk audio.
 */
public class AudioProperty {

    private String audioEncode;

    public String getAudioEncode() {
        return audioEncode;
    }

    public void setAudioEncode(String audioEncode) {
        this.audioEncode = audioEncode;
    }
}
