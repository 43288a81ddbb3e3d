package com.fenlenia.lsplat;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * The player stack's hold on the app: its context, the name this phone gives itself to devices, and
 * the threads its work runs on.
 */
public class HsPlayerControl {
    private static HsPlayerControl instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Handler workHandler;
    private Context applicationContext;
    private String deviceName = "";

    private HsPlayerControl() {
        HandlerThread thread = new HandlerThread("HsPlayerControl");
        thread.start();
        workHandler = new Handler(thread.getLooper());
    }

    public static synchronized HsPlayerControl getInstance() {
        if (instance == null) {
            instance = new HsPlayerControl();
        }
        return instance;
    }

    public void init(Context context) {
        this.applicationContext = context.getApplicationContext();
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * @param thread 3 runs the task on the main thread; any other value queues it on the player's
     *               worker thread, where tasks run one after another in the order they were posted
     *               (commands to a device keep their order)
     */
    public void post(Runnable runnable, int thread) {
        if (thread == 3) {
            mainHandler.post(runnable);
        } else {
            workHandler.post(runnable);
        }
    }
}
