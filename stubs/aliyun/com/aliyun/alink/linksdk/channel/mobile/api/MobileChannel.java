package com.aliyun.alink.linksdk.channel.mobile.api;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.alink.linksdk.channel.core.base.AError;
import com.aliyun.alink.linksdk.tools.ALog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Aliyun Link SDK's MobileChannel, the app's long connection to the IoT cloud (a
 * server that commands other machines, not here). The channel never connects: a (un)subscription
 * fails through its listener, on the main thread if the listener asks for it; downstream listeners
 * are kept, and nothing comes down to them.
 */
public class MobileChannel {
    private static final MobileChannel INSTANCE = new MobileChannel();
    private static final int NOT_CONNECTED = 4201;

    private final List<IMobileDownstreamListener> downstreamListeners = new CopyOnWriteArrayList<>();

    public static MobileChannel getInstance() {
        return INSTANCE;
    }

    public void subscrbie(String topic, IMobileSubscrbieListener listener) {
        fail(topic, listener);
    }

    public void unSubscrbie(String topic, IMobileSubscrbieListener listener) {
        fail(topic, listener);
    }

    public void registerDownstreamListener(boolean needUISafety, IMobileDownstreamListener listener) {
        if (listener != null && !downstreamListeners.contains(listener)) {
            downstreamListeners.add(listener);
        }
    }

    public void unRegisterDownstreamListener(IMobileDownstreamListener listener) {
        downstreamListeners.remove(listener);
    }

    private static void fail(final String topic, final IMobileSubscrbieListener listener) {
        final AError error = new AError(NOT_CONNECTED, "mobile channel not connected");
        ALog.w("MobileChannel", topic + ": " + error);
        if (listener == null) {
            return;
        }
        if (listener.needUISafety()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailed(topic, error);
                }
            });
        } else {
            listener.onFailed(topic, error);
        }
    }
}
