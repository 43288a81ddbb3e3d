package com.aliyun.iotx.linkvisual.media.liveintercom;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.iotx.linkvisual.media.audio.AudioParams;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomError;
import com.aliyun.iotx.linkvisual.media.liveintercom.bean.LVLiveIntercomMode;
import com.aliyun.iotx.linkvisual.media.liveintercom.listener.ILVLiveIntercomListener;

/**
 * Stand-in for LinkVisual's LVLiveIntercom, two-way talk with a camera through the IoT cloud (a
 * server that commands other machines, not here). start() can't reach the device: it reports an
 * error through the listener on the main thread.
 */
public class LVLiveIntercom {
    private static final int DEVICE_NOT_REACHABLE = -1;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ILVLiveIntercomListener listener;

    public LVLiveIntercom(Context context, AudioParams audioParams) {
    }

    public void setLiveIntercomMode(LVLiveIntercomMode mode) {
    }

    public void setLiveIntercomListener(ILVLiveIntercomListener listener) {
        this.listener = listener;
    }

    public void start(final String iotId) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ILVLiveIntercomListener l = listener;
                if (l != null) {
                    l.onError(new LVLiveIntercomError(DEVICE_NOT_REACHABLE, "device " + iotId + " not reachable"));
                }
            }
        });
    }

    public void mute(boolean mute) {
    }

    public void stop() {
    }

    public void release() {
        listener = null;
    }
}
