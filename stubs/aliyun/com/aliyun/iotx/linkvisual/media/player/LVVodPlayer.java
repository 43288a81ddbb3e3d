package com.aliyun.iotx.linkvisual.media.player;

import android.content.Context;

import com.aliyun.iotx.linkvisual.media.player.listener.ILVVodPlayerCompletionListener;

/**
 * Stand-in for LinkVisual's LVVodPlayer, a recording played from a camera's card or the IoT
 * cloud (neither is here): see BaseLVPlayer. Position and duration stay 0.
 */
public class LVVodPlayer extends BaseLVPlayer {
    private String source;

    public LVVodPlayer(Context context) {
        super(context);
    }

    public void setDataSource(String url) {
        source = url;
    }

    public void setDataSourceByLocalRecordTime(String iotId, int beginTime, int endTime, int seekTo, int fileType) {
        source = "record " + iotId + " " + beginTime + "-" + endTime + " type " + fileType;
    }

    public void setVodCompletionListener(ILVVodPlayerCompletionListener listener) {
    }

    public void pause() {
    }

    public void resume() {
    }

    public void reset() {
        stop();
        source = null;
    }

    public void seekTo(long positionMs) {
    }

    public void setPlaybackSpeed(float speed) {
    }

    public long getCurrentPositionMs() {
        return 0;
    }

    public long getDurationMs() {
        return 0;
    }

    @Override
    protected String describeSource() {
        return source;
    }
}
