package com.tencent.mars.xlog;

/**
 * Replacement for Tencent Mars xlog's Log (not served by Maven Central): the log front that hands
 * each line to the Xlog set with setLogImp (and to Android's log while the console log is on).
 */
public class Log {
    private static final int LEVEL_DEBUG = 1;

    private static volatile Xlog logImp;
    private static volatile boolean consoleLogOpen = true;

    private Log() {
    }

    public static void setLogImp(Xlog imp) {
        logImp = imp;
    }

    public static void setConsoleLogOpen(boolean open) {
        consoleLogOpen = open;
    }

    public static void d(String tag, String msg) {
        Xlog imp = logImp;
        if (imp != null) {
            imp.write(LEVEL_DEBUG, tag, msg);
        }
        if (consoleLogOpen) {
            android.util.Log.d(tag, msg);
        }
    }

    public static void appenderFlush() {
        Xlog.flush();
    }

    public static void appenderClose() {
        Xlog.close();
    }
}
