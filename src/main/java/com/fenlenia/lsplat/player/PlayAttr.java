/*
 * Holds one player's display attributes: device hash, name, view, a bit-flag play state, device id
 * and channel. State tests each read a single bit, and the two equality checks compare different
 * sets of fields.
 */
package com.fenlenia.lsplat.player;

import android.view.View;

class PlayAttr {
    private int deviceHash;
    private String name;
    private View playView;
    private int playState;
    private String deviceId;
    private int channel;

    public PlayAttr(int deviceHash) {
        this.deviceHash = deviceHash;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlayView(View playView) {
        this.playView = playView;
    }

    public String getName() {
        return name;
    }

    public View getPlayView() {
        return playView;
    }

    /**
     * Bit value 4; e.g. playState 6 (4 | 2) counts as both playing and loading.
     */
    public boolean isPlaying() {
        return (playState & 4) > 0;
    }

    public boolean isLoading() {
        return (playState & 2) > 0;
    }

    public boolean isRecording() {
        return (playState & 0x40) > 0;
    }

    /**
     * Two attributes count as the same device when deviceHash is equal; other fields are ignored.
     */
    public boolean isSame(PlayAttr playAttr) {
        if (playAttr == null) {
            return false;
        }
        return deviceHash == playAttr.deviceHash;
    }

    /**
     * Compares state, name by equals and view by reference; deviceHash, deviceId and channel are
     * ignored.
     */
    public boolean compare(PlayAttr playAttr) {
        if (playAttr == null) {
            return false;
        }
        return playState == playAttr.playState && name.equals(playAttr.name) && playView == playAttr.playView;
    }

    /**
     * Returns hash 0, state 0 and an empty name, so isPlaying, isLoading and isRecording are all
     * false.
     */
    public static PlayAttr getEmpty() {
        PlayAttr playAttr = new PlayAttr(0);
        playAttr.playState = 0;
        playAttr.name = "";
        playAttr.playView = null;
        return playAttr;
    }
}
