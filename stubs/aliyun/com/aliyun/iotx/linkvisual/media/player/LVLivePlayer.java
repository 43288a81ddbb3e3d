package com.aliyun.iotx.linkvisual.media.player;

import android.content.Context;

import com.aliyun.iotx.linkvisual.media.player.bean.LVStreamType;

/**
 * Stand-in for LinkVisual's LVLivePlayer, a camera's live stream through the IoT cloud (not
 * here): see BaseLVPlayer.
 */
public class LVLivePlayer extends BaseLVPlayer {
    private String iotId;
    private LVStreamType streamType;

    public LVLivePlayer(Context context) {
        super(context);
    }

    public void setReconnectCount(int count) {
    }

    public void setLiveDataSource(String iotId, LVStreamType streamType) {
        this.iotId = iotId;
        this.streamType = streamType;
    }

    @Override
    protected String describeSource() {
        return "live " + iotId + " " + streamType;
    }
}
