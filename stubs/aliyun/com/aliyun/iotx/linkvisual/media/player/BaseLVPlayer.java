package com.aliyun.iotx.linkvisual.media.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;

import com.aliyun.iotx.linkvisual.media.player.bean.LVDecoderStrategy;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerError;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerState;
import com.aliyun.iotx.linkvisual.media.player.bean.LVPlayerStoppedDrawingMode;
import com.aliyun.iotx.linkvisual.media.player.bean.LVVideoScalingMode;
import com.aliyun.iotx.linkvisual.media.player.listener.ILVPlayerListener;

/**
 * What the stand-ins LVLivePlayer and LVVodPlayer share. LinkVisual streams come from cameras
 * through the IoT cloud, a server that commands other machines, which is not here: start() goes to
 * buffering and then reports an error (the source can't be reached) and falls back to idle, all
 * through the listener on the main thread. Nothing is ever drawn, recorded or snapped.
 */
public abstract class BaseLVPlayer {
    private static final int SOURCE_NOT_REACHABLE = -1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ILVPlayerListener listener;
    private volatile LVPlayerState state = LVPlayerState.STATE_IDLE;
    private boolean mute;

    protected BaseLVPlayer(Context context) {
    }

    public void setPlayerListener(ILVPlayerListener listener) {
        this.listener = listener;
    }

    public void setTextureView(TextureView view) {
    }

    public void setPlayerStoppedDrawingMode(LVPlayerStoppedDrawingMode mode) {
    }

    public void setDecoderStrategy(LVDecoderStrategy strategy) {
    }

    public void setVideoScalingMode(LVVideoScalingMode mode) {
    }

    public void start() {
        changeState(LVPlayerState.STATE_BUFFERING);
        final String source = describeSource();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ILVPlayerListener l = listener;
                if (l != null) {
                    l.onError(new LVPlayerError(SOURCE_NOT_REACHABLE, "source not reachable: " + source));
                }
                changeState(LVPlayerState.STATE_IDLE);
            }
        });
    }

    public void stop() {
        changeState(LVPlayerState.STATE_IDLE);
    }

    public void release() {
        mainHandler.removeCallbacksAndMessages(null);
        listener = null;
        state = LVPlayerState.STATE_IDLE;
    }

    public LVPlayerState getPlayerState() {
        return state;
    }

    public void mute(boolean mute) {
        this.mute = mute;
    }

    public boolean isMute() {
        return mute;
    }

    public void audioFocus() {
    }

    public void snapShotToFile(String path) {
    }

    public void startRecordingContent(String path) {
    }

    public void stopRecordingContent() {
    }

    /** The source that start() tries to play, for the error message. */
    protected abstract String describeSource();

    private void changeState(final LVPlayerState newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ILVPlayerListener l = listener;
                if (l != null) {
                    l.onPlayerStateChange(newState);
                }
            }
        });
    }
}
