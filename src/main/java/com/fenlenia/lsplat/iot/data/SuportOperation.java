package com.fenlenia.lsplat.iot.data;

/**
 * What an IoT camera reports it supports (its operation property, read with fastjson): talk, PTZ,
 * a second video stream, and the stream in use.
 */
public class SuportOperation {

    private int voiceIntercomSupport;
    private int ptzSupport;
    private int streamVideoSupport;
    private int currentStream;

    public int getVoiceIntercomSupport() {
        return voiceIntercomSupport;
    }

    public void setVoiceIntercomSupport(int voiceIntercomSupport) {
        this.voiceIntercomSupport = voiceIntercomSupport;
    }

    public int getPtzSupport() {
        return ptzSupport;
    }

    public void setPtzSupport(int ptzSupport) {
        this.ptzSupport = ptzSupport;
    }

    public int getStreamVideoSupport() {
        return streamVideoSupport;
    }

    public void setStreamVideoSupport(int streamVideoSupport) {
        this.streamVideoSupport = streamVideoSupport;
    }

    public int getCurrentStream() {
        return currentStream;
    }

    public void setCurrentStream(int currentStream) {
        this.currentStream = currentStream;
    }
}
