package com.fenlenia.lsplat.hsplayer;

/**
 * The base of the engines that HSMediaPlayer drives, one per kind of device and play type. An engine
 * keeps the device, the state bits (see IPlayer) and the listeners that its HSMediaPlayer handed it.
 */
public abstract class PlayerIml implements IPlayer {
    /**
     * The size of the video, as the engine last learned it.
     */
    protected int width;
    protected int height;

    private IDevice device;
    private volatile int status = 1;
    private int videoScalingMode = 1;
    private OnRenderedFirstFrameListener onRenderedFirstFrameListener;
    private OnPlayerStateChangedListener onPlayerStateChangedListener;
    private OnInfoListener onInfoListener;
    private OnErrorListener onErrorListener;
    private OnSeekCompleteListener onSeekCompleteListener;
    private OnVideoSizeChangedListener onVideoSizeChangedListener;

    void attach(IDevice device, int videoScalingMode, HSMediaPlayer owner) {
        this.device = device;
        this.videoScalingMode = videoScalingMode;
        onRenderedFirstFrameListener = owner.renderedFirstFrameDispatcher;
        onPlayerStateChangedListener = owner.stateDispatcher;
        onInfoListener = owner.infoDispatcher;
        onErrorListener = owner.errorDispatcher;
        onSeekCompleteListener = owner.seekCompleteDispatcher;
        onVideoSizeChangedListener = owner.videoSizeDispatcher;
    }

    /**
     * The engine is done: it tells its player nothing more.
     */
    @Override
    public void release() {
        onRenderedFirstFrameListener = null;
        onPlayerStateChangedListener = null;
        onInfoListener = null;
        onErrorListener = null;
        onSeekCompleteListener = null;
        onVideoSizeChangedListener = null;
    }

    public IDevice getDevice() {
        return device;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Sets the state bits and tells the state listener.
     */
    public void changeStatus(int status) {
        this.status = status;
        if (onPlayerStateChangedListener != null) {
            onPlayerStateChangedListener.onPlayerStateChange(status);
        }
    }

    public boolean isSoundOn() {
        return (status & 0x10) != 0;
    }

    public boolean isTalking() {
        return (status & 0x20) != 0;
    }

    public boolean isRecording() {
        return (status & 0x40) != 0;
    }

    public boolean isNVRTalking() {
        return (status & 0x80) != 0;
    }

    /**
     * 1 fills the view, 2 keeps the picture's proportions.
     */
    public int getVideoScalingMode() {
        return videoScalingMode;
    }

    public OnRenderedFirstFrameListener getOnRenderedFirstFrameListener() {
        return onRenderedFirstFrameListener;
    }

    public OnInfoListener getOnInfoListener() {
        return onInfoListener;
    }

    public OnErrorListener getOnErrorListener() {
        return onErrorListener;
    }

    public OnSeekCompleteListener getOnSeekCompleteListener() {
        return onSeekCompleteListener;
    }

    public OnVideoSizeChangedListener getOnVideoSizeChangedListener() {
        return onVideoSizeChangedListener;
    }
}
