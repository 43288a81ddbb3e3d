package com.fenlenia.lsplat.hsplayer;

import android.view.View;

import java.io.File;
import java.util.List;

/**
 * A player of one device channel, live or playback. Its state is a bit set: 1 stopped, 2 loading,
 * 4 playing, 8 released, 0x10 sound on, 0x20 talking, 0x40 recording, 0x80 NVR call, 0x100 paused.
 */
public interface IPlayer {

    interface OnRenderedFirstFrameListener {
        void onRenderedFirstFrame();
    }

    interface OnPlayerStateChangedListener {
        void onPlayerStateChange(int state);
    }

    interface OnInfoListener {
        void rate(int rate);

        void liveStreamInfo(int fluency, int bd, int hd, int highPpdChSupport);

        void liveCurrentStreamInfo(int streamType);

        void playbackSearchRecordFiles(List<TVideoFile> tVideoFiles);

        void playbackProcess(long time);
    }

    interface OnErrorListener {
        void onError(IPlayer iPlayer, int what, int extra);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(IPlayer iPlayer);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(IPlayer iPlayer, int width, int height);
    }

    View getPlayView();

    void start();

    void start(long time);

    void stop();

    void pause();

    void rePlay();

    void seek(long time);

    void setRate(int rate);

    void takePhoto(File saveFile);

    void startRecord(File saveFile);

    void stopRecord();

    void switchSoundOn();

    void switchSoundOff();

    void openTalk();

    void stopTalk();

    void openNVRCall();

    void stopNVRCall();

    void ptz(int ptzType, int operation);

    void switchStream(int streamIndex);

    void release();
}
