package com.aliyun.iot.aep.sdk.apiclient;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestWrapper;
import com.aliyun.iot.aep.sdk.apiclient.tracker.Tracker;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the Aliyun IoT SDK's API client. The IoT cloud is a server that commands other
 * machines and can't be reached from here: every request is told to the registered trackers and
 * then answered with a failure through its callback, on the main thread.
 */
public class IoTAPIClientImpl {
    private static final IoTAPIClientImpl INSTANCE = new IoTAPIClientImpl();

    private final List<Tracker> trackers = new CopyOnWriteArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private IoTAPIClientImpl() {
    }

    public static IoTAPIClientImpl getInstance() {
        return INSTANCE;
    }

    public void registerTracker(Tracker tracker) {
        if (tracker != null && !trackers.contains(tracker)) {
            trackers.add(tracker);
        }
    }

    public void unregisterTracker(Tracker tracker) {
        trackers.remove(tracker);
    }

    public void send(final IoTRequest request, final IoTCallback callback) {
        final IoTRequestWrapper wrapper = new IoTRequestWrapper(request);
        final IOException error = new IOException("IoT cloud not reachable: " + request.getPath());
        for (Tracker tracker : trackers) {
            tracker.onSend(request);
            tracker.onRealSend(wrapper);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (Tracker tracker : trackers) {
                    tracker.onRawFailure(wrapper, error);
                    tracker.onFailure(request, error);
                }
                if (callback != null) {
                    callback.onFailure(request, error);
                }
            }
        });
    }
}
