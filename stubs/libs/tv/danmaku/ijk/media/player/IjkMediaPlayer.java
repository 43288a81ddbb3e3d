/*
 * Forwards each call to one android.media.MediaPlayer, behind a prepared flag that MediaPlayer's
 * prepared callback sets and that stop, an error, release and a new source clear. While that flag
 * is off, start, pause, stop and seekTo do nothing, and the playing, position and duration queries
 * return false or 0.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Surface;

import java.io.IOException;

/**
 * Replacement for ijkplayer's IjkMediaPlayer (not served by Maven Central): plays a file, content
 * Uri or URL through Android's own android.media.MediaPlayer. ijkplayer's FFmpeg tuning options
 * (setOption, setMaxPacketNum) have no counterpart there and are ignored. As ijkplayer does, it
 * takes a new data source at any time, and answers position and duration with 0 until prepared.
 */
public class IjkMediaPlayer implements IMediaPlayer {
    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    private final MediaPlayer player = new MediaPlayer();
    private Surface surface;
    private boolean looping;
    private boolean hasSource;
    private boolean prepared;
    private boolean released;
    private OnPreparedListener onPreparedListener;
    private OnErrorListener onErrorListener;

    public IjkMediaPlayer() {
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                prepared = false;
                return onErrorListener != null && onErrorListener.onError(IjkMediaPlayer.this, what, extra);
            }
        });
    }

    public void setOption(int category, String name, long value) {
    }

    public void setOption(int category, String name, String value) {
    }

    public void setMaxPacketNum(int maxPacketNum) {
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
        player.setLooping(looping);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        player.setSurface(surface);
    }

    public void setDataSource(Context context, Uri uri) throws IOException {
        resetIfUsed();
        player.setDataSource(context, uri);
        hasSource = true;
    }

    public void setDataSource(String path) throws IOException {
        resetIfUsed();
        player.setDataSource(path);
        hasSource = true;
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void start() {
        if (prepared) {
            player.start();
        }
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void stop() {
        if (prepared) {
            player.stop();
            prepared = false;
        }
    }

    public void seekTo(long positionMs) {
        if (prepared) {
            player.seekTo((int) positionMs);
        }
    }

    public boolean isPlaying() {
        return prepared && player.isPlaying();
    }

    public boolean isPlayable() {
        return prepared;
    }

    public long getCurrentPosition() {
        return prepared ? player.getCurrentPosition() : 0;
    }

    public long getDuration() {
        return prepared ? player.getDuration() : 0;
    }

    /**
     * Drops data buffered ahead of the play position. MediaPlayer keeps no such buffer open to
     * the app, so there is nothing to drop.
     */
    public void flushCache() {
    }

    public void release() {
        if (!released) {
            released = true;
            prepared = false;
            player.release();
        }
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        onPreparedListener = listener;
    }

    public void setOnCompletionListener(final OnCompletionListener listener) {
        player.setOnCompletionListener(listener == null ? null : new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                listener.onCompletion(IjkMediaPlayer.this);
            }
        });
    }

    public void setOnBufferingUpdateListener(final OnBufferingUpdateListener listener) {
        player.setOnBufferingUpdateListener(listener == null ? null : new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                listener.onBufferingUpdate(IjkMediaPlayer.this, percent);
            }
        });
    }

    public void setOnErrorListener(OnErrorListener listener) {
        onErrorListener = listener;
    }

    private void resetIfUsed() {
        if (hasSource) {
            player.reset();
            prepared = false;
            hasSource = false;
            player.setLooping(looping);
            if (surface != null) {
                player.setSurface(surface);
            }
        }
    }
}
