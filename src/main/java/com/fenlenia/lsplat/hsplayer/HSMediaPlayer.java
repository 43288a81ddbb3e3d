/*
 * Wraps one swappable playback engine behind the IPlayer calls and fans its events out to any
 * number of listeners. setDataSource releases the current engine, builds a new one by class name
 * through reflection and attaches it with this wrapper and the stored scaling mode. Every IPlayer
 * call afterwards goes to that engine, or is ignored while none is set. The six listener lists
 * outlive engine swaps, and the dispatcher fields relay each event they receive to them, reporting
 * this wrapper in place of the engine. release drops the engine, after which calls do nothing
 * until the next setDataSource.
 */
package com.fenlenia.lsplat.hsplayer;

import android.view.View;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A media player of one device channel. setDataSource picks the engine for the device (the device SDK's
 * own protocol or the IoT platform, live or playback) by its tag through createPlayer, and the player's
 * calls go to that engine. Listeners added here hear every engine it gets.
 */
public class HSMediaPlayer implements IPlayer {
    /**
     * Fully qualified class names used as engine tags; createPlayer loads them by name, so moving
     * or renaming an engine class without updating these makes setDataSource return false.
     */
    private static final String LS_LIVE = "com.fenlenia.lsplat.btv.player.ls.LSLivePlayer";
    private static final String LS_PLAYBACK = "com.fenlenia.lsplat.btv.player.ls.LSPlaybackPlayer";
    private static final String IOT_LIVE = "com.fenlenia.lsplat.iot.play.IotLivePlayer";
    private static final String IOT_PLAYBACK = "com.fenlenia.lsplat.iot.play.IotPlaybackPlayer";

    /**
     * The current engine; null before the first successful setDataSource, after one that fails,
     * and after release.
     */
    private PlayerIml player;
    /**
     * Read only when an engine is attached, so a change reaches the next setDataSource and not the
     * engine already playing.
     */
    private int videoScalingMode = 1;

    /**
     * Copy-on-write lists let a listener be added while a dispatcher loops on another thread,
     * since each loop walks a snapshot; nothing removes or deduplicates, so a listener added twice
     * is called twice.
     */
    private final List<OnRenderedFirstFrameListener> renderedFirstFrameListeners = new CopyOnWriteArrayList<>();
    private final List<OnPlayerStateChangedListener> stateListeners = new CopyOnWriteArrayList<>();
    private final List<OnInfoListener> infoListeners = new CopyOnWriteArrayList<>();
    private final List<OnErrorListener> errorListeners = new CopyOnWriteArrayList<>();
    private final List<OnSeekCompleteListener> seekCompleteListeners = new CopyOnWriteArrayList<>();
    private final List<OnVideoSizeChangedListener> videoSizeListeners = new CopyOnWriteArrayList<>();

    /**
     * The dispatchers are package-private, so code in this package can hand them on as a single
     * listener; each one passes the event to every registered listener in the order they were
     * added.
     */
    final OnRenderedFirstFrameListener renderedFirstFrameDispatcher = () -> {
        for (OnRenderedFirstFrameListener listener : renderedFirstFrameListeners) {
            listener.onRenderedFirstFrame();
        }
    };

    final OnPlayerStateChangedListener stateDispatcher = state -> {
        for (OnPlayerStateChangedListener listener : stateListeners) {
            listener.onPlayerStateChange(state);
        }
    };

    /**
     * The engine's iPlayer argument is dropped and this wrapper is reported instead, so listeners
     * can compare it with the HSMediaPlayer they hold.
     */
    final OnErrorListener errorDispatcher = (iPlayer, what, extra) -> {
        for (OnErrorListener listener : errorListeners) {
            listener.onError(HSMediaPlayer.this, what, extra);
        }
    };

    final OnSeekCompleteListener seekCompleteDispatcher = iPlayer -> {
        for (OnSeekCompleteListener listener : seekCompleteListeners) {
            listener.onSeekComplete(HSMediaPlayer.this);
        }
    };

    final OnVideoSizeChangedListener videoSizeDispatcher = (iPlayer, width, height) -> {
        for (OnVideoSizeChangedListener listener : videoSizeListeners) {
            listener.onVideoSizeChanged(HSMediaPlayer.this, width, height);
        }
    };

    final OnInfoListener infoDispatcher = new OnInfoListener() {
        @Override
        public void rate(int rate) {
            for (OnInfoListener listener : infoListeners) {
                listener.rate(rate);
            }
        }

        @Override
        public void liveStreamInfo(int fluency, int bd, int hd, int highPpdChSupport) {
            for (OnInfoListener listener : infoListeners) {
                listener.liveStreamInfo(fluency, bd, hd, highPpdChSupport);
            }
        }

        @Override
        public void liveCurrentStreamInfo(int streamType) {
            for (OnInfoListener listener : infoListeners) {
                listener.liveCurrentStreamInfo(streamType);
            }
        }

        @Override
        public void playbackSearchRecordFiles(List<TVideoFile> tVideoFiles) {
            for (OnInfoListener listener : infoListeners) {
                listener.playbackSearchRecordFiles(tVideoFiles);
            }
        }

        @Override
        public void playbackProcess(long time) {
            for (OnInfoListener listener : infoListeners) {
                listener.playbackProcess(time);
            }
        }
    };

    /**
     * @param playType 1 live, 2 playback
     * @return false when no engine serves the device
     */
    public boolean setDataSource(IDevice device, int playType) {
        // The old engine is released before the new one is built, so even when creation fails the
        // previous engine is stopped and player is left null.
        if (player != null) {
            player.release();
        }
        // Any platform other than 2 uses the device SDK's own-protocol engines, and any playType
        // other than 2 picks live; for example, platform 2 with playType 1 gives IOT_LIVE.
        boolean iot = device.hsPlayerDevicePlatform() == 2;
        String tag = playType == 2 ? (iot ? IOT_PLAYBACK : LS_PLAYBACK) : (iot ? IOT_LIVE : LS_LIVE);
        player = createPlayer(tag);
        if (player == null) {
            return false;
        }
        player.attach(device, videoScalingMode, this);
        return true;
    }

    /**
     * The engine of the given tag, which names its class; null when there is none.
     */
    public PlayerIml createPlayer(String tag) {
        try {
            // The no-argument constructor is looked up among the declared ones and made
            // accessible, so an engine class may keep it non-public.
            java.lang.reflect.Constructor<?> constructor = Class.forName(tag).getDeclaredConstructor();
            constructor.setAccessible(true);
            return (PlayerIml) constructor.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    public void setVideoScalingMode(int videoScalingMode) {
        this.videoScalingMode = videoScalingMode;
    }

    /**
     * The engines here show the picture flat, so no VR mode changes it.
     */
    public void setVRMode(int mode) {
    }

    public void addOnRenderedFirstFrameListener(OnRenderedFirstFrameListener listener) {
        renderedFirstFrameListeners.add(listener);
    }

    public void addOnPlayerStateChangedListener(OnPlayerStateChangedListener listener) {
        stateListeners.add(listener);
    }

    public void addOnInfoListener(OnInfoListener listener) {
        infoListeners.add(listener);
    }

    public void addOnErrorListener(OnErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addOnSeekCompleteListener(OnSeekCompleteListener listener) {
        seekCompleteListeners.add(listener);
    }

    public void addOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        videoSizeListeners.add(listener);
    }

    @Override
    public View getPlayView() {
        // Null while no engine is set, so a caller adding the view to a layout must check for it.
        return player != null ? player.getPlayView() : null;
    }

    /**
     * Each control call is forwarded only when an engine exists; without one it returns silently
     * and no error event is raised.
     */
    @Override
    public void start() {
        if (player != null) {
            player.start();
        }
    }

    @Override
    public void start(long time) {
        if (player != null) {
            player.start(time);
        }
    }

    @Override
    public void stop() {
        if (player != null) {
            player.stop();
        }
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }

    @Override
    public void rePlay() {
        if (player != null) {
            player.rePlay();
        }
    }

    @Override
    public void seek(long time) {
        if (player != null) {
            player.seek(time);
        }
    }

    @Override
    public void setRate(int rate) {
        if (player != null) {
            player.setRate(rate);
        }
    }

    @Override
    public void takePhoto(File saveFile) {
        if (player != null) {
            player.takePhoto(saveFile);
        }
    }

    @Override
    public void startRecord(File saveFile) {
        if (player != null) {
            player.startRecord(saveFile);
        }
    }

    @Override
    public void stopRecord() {
        if (player != null) {
            player.stopRecord();
        }
    }

    @Override
    public void switchSoundOn() {
        if (player != null) {
            player.switchSoundOn();
        }
    }

    @Override
    public void switchSoundOff() {
        if (player != null) {
            player.switchSoundOff();
        }
    }

    /**
     * With the own-protocol live engine, talk and the NVR call set state bits 0x20 and 0x80 only
     * once the SDK starts sending audio, and a failure raises action error 10001 instead.
     */
    @Override
    public void openTalk() {
        if (player != null) {
            player.openTalk();
        }
    }

    @Override
    public void stopTalk() {
        if (player != null) {
            player.stopTalk();
        }
    }

    @Override
    public void openNVRCall() {
        if (player != null) {
            player.openNVRCall();
        }
    }

    @Override
    public void stopNVRCall() {
        if (player != null) {
            player.stopNVRCall();
        }
    }

    /**
     * Both values go to the engine unchanged; the own-protocol live engine sends them as ptz_cmd
     * and ptz_param, with 0 starting and 1 stopping a movement.
     */
    @Override
    public void ptz(int ptzType, int operation) {
        if (player != null) {
            player.ptz(ptzType, operation);
        }
    }

    @Override
    public void switchStream(int streamIndex) {
        if (player != null) {
            player.switchStream(streamIndex);
        }
    }

    /**
     * Releases the engine; the player plays nothing after this.
     */
    @Override
    public void release() {
        // Clearing the field keeps a later setDataSource from releasing this engine a second time
        // and turns later calls into no-ops.
        if (player != null) {
            player.release();
            player = null;
        }
    }
}
