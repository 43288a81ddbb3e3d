package com.fenlenia.lsplat.baselogin.util;

import android.os.Handler;
import android.os.Looper;

/**
 * A Handler on the main thread, shared by the login classes to hand results back to the UI.
 */
public class MainHandler extends Handler {
    private static final MainHandler INSTANCE = new MainHandler();

    private MainHandler() {
        super(Looper.getMainLooper());
    }

    public static MainHandler getInstance() {
        return INSTANCE;
    }
}
