package com.fenlenia.lsplat;

import android.content.Context;

import com.talroria.appbaselib.iml.AppCoreIml;

/**
 * The player stack's hold on the app: its context, the name this phone gives itself to devices, and
 * the threads its work runs on.
 */
public class HsPlayerControl {
    private static HsPlayerControl instance;

    private Context applicationContext;
    private String deviceName = "";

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
     * @param thread as AppCoreIml.post: 1 IO, 2 background, 3 main, 4 the calling thread
     */
    public void post(Runnable runnable, int thread) {
        AppCoreIml.getInstance().post(runnable, thread);
    }
}
