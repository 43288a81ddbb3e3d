package com.mellaza.player.wrapper;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the SDK's callbacks (command replies, smart events, playback times) to every registered listener,
 * on a thread of its own, so a listener may block without holding up the SDK or the main thread.
 */
public class NativeHandler extends Handler {

    public interface NativeMsgListener {
        void onHandleMsg(Message msg);
    }

    private static NativeHandler instance;

    private final List<NativeMsgListener> listeners = new CopyOnWriteArrayList<>();

    private NativeHandler(Looper looper) {
        super(looper);
    }

    public static synchronized NativeHandler getInstance() {
        if (instance == null) {
            HandlerThread thread = new HandlerThread("NativeHandler");
            thread.start();
            instance = new NativeHandler(thread.getLooper());
        }
        return instance;
    }

    /**
     * A listener is kept once, however often it is added.
     */
    public void addHandleMsgListener(NativeMsgListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeHandleMsgListener(NativeMsgListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        for (NativeMsgListener listener : listeners) {
            listener.onHandleMsg(msg);
        }
    }
}
