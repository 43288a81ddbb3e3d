package com.fenlenia.lsplat.btv.player.ls;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.hslog.HSLog;
import com.fenlenia.lsplat.hsplayer.PlayerIml;
import com.mellaza.player.wrapper.FramePacket;
import com.mellaza.player.wrapper.FrameQueue;
import com.mellaza.player.wrapper.NativeHandler;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * The engine for devices of the device SDK's own protocol. start asks the device for the stream
 * (playback first searches the recordings), the SDK's replies come through NativeHandler to
 * onChildHandleMsg, and the frames it delivers to FrameQueue are decoded on a thread of the player
 * and shown in its MyZoomTextureView. Snapshots and recordings are taken from those frames.
 */
public abstract class BvPlayerIml extends PlayerIml {
    /**
     * Hardware decoding, switched in the general settings. The frames decoded here are pictures,
     * which Android's bitmap decoder handles either way.
     */
    public static boolean shouldSupportMediaCodec = true;

    private static final long FRAME_WAIT_MS = 200;

    private volatile MyZoomTextureView playView;
    private IjkMediaPlayer mediaPlayer;
    private Thread decodeThread;
    private volatile boolean paused;
    private volatile Bitmap lastFrame;
    private FileOutputStream recordStream;
    private String ftag = "";
    private long playFrom;
    private int currentStream = 1;
    private final NativeHandler.NativeMsgListener nativeMsgListener = this::handleNativeMsg;

    /**
     * Asks the device for the stream.
     */
    abstract void sendPlayCmd();

    /**
     * Tells the device to stop the stream.
     */
    abstract void sendCloseCmdIml();

    /**
     * Playback searches the recordings before it plays; the reply (type "record_search") starts the
     * stream.
     */
    void sendSearchCmd() {
    }

    /**
     * Runs when the stream closes, after the close command: the frames still queued are dropped.
     */
    void closeHook() {
        FrameQueue.getInstance().clear(ftag);
    }

    public boolean isPlayback() {
        return false;
    }

    /**
     * A message of the SDK: what 1 carries a reply as JSON text, what 4 the playback time (arg2, in
     * seconds) of the frame just shown.
     */
    public void onChildHandleMsg(Message msg) {
    }

    @Override
    public View getPlayView() {
        if (playView == null) {
            playView = new MyZoomTextureView(HsPlayerControl.getInstance().getApplicationContext());
        }
        return playView;
    }

    @Override
    public void start() {
        start(0);
    }

    /**
     * Playback plays from the given time (ms), or with 0 from its earliest recording (or the position
     * last reached) in the device's time window (hsPlaybackStartTime to hsPlaybackEndTime).
     */
    @Override
    public void start(long time) {
        if (getDevice() == null) {
            return;
        }
        playFrom = time;
        if ((getStatus() & (2 | 4)) != 0) {
            stop();
        }
        ftag = getDevice().hsPlayerDevicePlatformId() + ":" + getChannel();
        currentStream = getDevice().hsPlayerStream();
        paused = false;
        lastFrame = null;
        // Each stream gets its own picture view: a window takes a view it already holds as shown
        // (PlayView.parsePlayAttr), so a restarted stream (playback moved to another time) would
        // stay under the window's loading mark.
        playView = null;
        FrameQueue.getInstance().clear(ftag);
        NativeHandler.getInstance().addHandleMsgListener(nativeMsgListener);
        startDecoding();
        changeStatus(2);
        HsPlayerControl.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (isPlayback()) {
                    sendSearchCmd();
                } else {
                    sendPlayCmd();
                }
            }
        }, 1);
    }

    @Override
    public void stop() {
        if ((getStatus() & (2 | 4)) == 0) {
            return;
        }
        NativeHandler.getInstance().removeHandleMsgListener(nativeMsgListener);
        sendCloseCmdIml();
        closeHook();
        decodeThread = null;
        if (isRecording()) {
            stopRecord();
        }
        changeStatus(1);
    }

    @Override
    public void release() {
        stop();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        changeStatus(8);
        super.release();
    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void rePlay() {
        paused = false;
    }

    /**
     * Playback speed: the device sends its frames at the new rate, see setPlayerRate.
     */
    @Override
    public void setRate(int rate) {
    }

    /**
     * The frames come from the device already at the rate it was asked for, so the local player
     * keeps showing them as they come.
     */
    void setPlayerRate(int rate) {
    }

    /**
     * An external link would be played by the media player alone; see getExternalLinksUrl.
     */
    void setPlayerRateOnly(int rate) {
        setPlayerRate(rate);
    }

    /**
     * Streams of this engine come from the device through the SDK, never from an external link.
     */
    String getExternalLinksUrl() {
        return "";
    }

    IjkMediaPlayer getMediaPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new IjkMediaPlayer();
        }
        return mediaPlayer;
    }

    @Override
    public void seek(long time) {
    }

    @Override
    public void switchStream(int streamIndex) {
        currentStream = streamIndex;
        if ((getStatus() & (2 | 4)) != 0) {
            HsPlayerControl.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    sendCloseCmdIml();
                    sendPlayCmd();
                }
            }, 1);
        }
    }

    /**
     * Saves the picture on screen as a JPEG file.
     */
    @Override
    public void takePhoto(File saveFile) {
        Bitmap frame = lastFrame;
        if (frame == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(saveFile)) {
            frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            HSLog.d("BvPlayerIml takePhoto failed " + e.getMessage());
        }
    }

    /**
     * Records the frames as the device sends them into the file, until stopRecord.
     */
    @Override
    public void startRecord(File saveFile) {
        try {
            synchronized (this) {
                recordStream = new FileOutputStream(saveFile);
            }
            changeStatus(getStatus() | 0x40);
        } catch (IOException e) {
            postActionError(10001);
        }
    }

    @Override
    public void stopRecord() {
        synchronized (this) {
            if (recordStream != null) {
                try {
                    recordStream.close();
                } catch (IOException ignored) {
                }
                recordStream = null;
            }
        }
        changeStatus(getStatus() & ~0x40);
    }

    @Override
    public void switchSoundOn() {
        changeStatus(getStatus() | 0x10);
    }

    @Override
    public void switchSoundOff() {
        changeStatus(getStatus() & ~0x10);
    }

    int getCurrentStream() {
        return currentStream;
    }

    void setCurrentStream(int currentStream) {
        this.currentStream = currentStream;
    }

    /**
     * A device reached directly on the LAN by its ip and port, rather than through the platform.
     */
    boolean isLocalDevice() {
        return !TextUtils.isEmpty(getDevice().hsPlayerDeviceIP()) && getDevice().hsPlayerDevicePort() > 0;
    }

    /**
     * The stream's key: "platformId:channel", as FrameQueue files its frames.
     */
    String getFtag() {
        return ftag;
    }

    /**
     * The channel as the SDK counts it, from 0.
     */
    int getChannel() {
        return getDevice().hsPlayerDeviceChannel() - 1;
    }

    boolean isShouldQueryEventId() {
        return !TextUtils.isEmpty(getDevice().hsPlaybackEventId());
    }

    /**
     * The stream cannot play: the player reports the code and is stopped.
     */
    void postPlayError(int code) {
        OnErrorListener listener = getOnErrorListener();
        if (listener != null) {
            listener.onError(this, code, 0);
        }
    }

    /**
     * An action on the stream failed; the stream goes on.
     */
    void postActionError(int code) {
        OnErrorListener listener = getOnErrorListener();
        if (listener != null) {
            listener.onError(this, 0, code);
        }
    }

    private void handleNativeMsg(Message msg) {
        if (msg.what == 4) {
            if (ftag.equals(msg.obj)) {
                onChildHandleMsg(msg);
            }
            return;
        }
        if (msg.what != 1) {
            return;
        }
        onChildHandleMsg(msg);
        try {
            JSONObject reply = new JSONObject((String) msg.obj);
            boolean mine = TextUtils.equals(reply.optString("device_id"), getDevice().hsPlayerDevicePlatformId())
                    && reply.optInt("channel_id") == getChannel();
            if (mine && "record_search".equals(reply.optString("type")) && (getStatus() & 2) != 0
                    && reply.optInt("code") == 0) {
                // A time outside the device's window (an event's, which the page does not move
                // the player's default time into) plays the window from its start.
                long windowStart = getDevice().hsPlaybackStartTime();
                long windowEnd = getDevice().hsPlaybackEndTime();
                boolean inWindow = windowEnd <= windowStart || (playFrom >= windowStart && playFrom < windowEnd);
                if (playFrom > 0 && inWindow) {
                    seek(playFrom);
                } else {
                    sendPlayCmd();
                }
            }
        } catch (Exception e) {
            HSLog.d("BvPlayerIml message not handled " + e.getMessage());
        }
    }

    private void startDecoding() {
        final Thread thread = new Thread("BvPlayer-" + ftag) {
            @Override
            public void run() {
                decode(this);
            }
        };
        decodeThread = thread;
        thread.setDaemon(true);
        thread.start();
    }

    private void decode(Thread thread) {
        String tag = ftag;
        while (decodeThread == thread) {
            FramePacket packet = FrameQueue.getInstance().readFrame(tag, FRAME_WAIT_MS);
            if (packet == null || paused || packet.getBytes() == null) {
                continue;
            }
            Bitmap frame = BitmapFactory.decodeByteArray(packet.getBytes(), 0, packet.getBytes().length);
            if (frame == null || decodeThread != thread) {
                continue;
            }
            lastFrame = frame;
            // The view is made when a window first asks for it
            MyZoomTextureView view = playView;
            if (view != null) {
                view.showFrame(frame, getVideoScalingMode() == 1);
            }
            record(packet);
            if ((getStatus() & 4) == 0) {
                width = frame.getWidth();
                height = frame.getHeight();
                changeStatus((getStatus() & ~2) | 4);
                // each read once: the player may be released on another thread meanwhile
                OnVideoSizeChangedListener sizeListener = getOnVideoSizeChangedListener();
                if (sizeListener != null) {
                    sizeListener.onVideoSizeChanged(this, width, height);
                }
                OnRenderedFirstFrameListener frameListener = getOnRenderedFirstFrameListener();
                if (frameListener != null) {
                    frameListener.onRenderedFirstFrame();
                }
            }
            if (isPlayback()) {
                Message time = Message.obtain();
                time.what = 4;
                time.arg2 = (int) (packet.getTimeStamp() / 1000);
                time.obj = tag;
                NativeHandler.getInstance().sendMessage(time);
            }
        }
    }

    private synchronized void record(FramePacket packet) {
        if (recordStream == null) {
            return;
        }
        try {
            recordStream.write(packet.getBytes());
        } catch (IOException e) {
            HSLog.d("BvPlayerIml record failed " + e.getMessage());
        }
    }
}
