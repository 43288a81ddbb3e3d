package com.fenlenia.lsplat.hslog;

import android.util.Log;

/**
 * Log facade of the player and SDK modules (also reached by reflection from the own and iot
 * modules). While enabled, each message goes to logcat and to the adapter, if one is set; the
 * FileUploader's adapter writes them to the log file.
 */
public class HSLog {

    private static final String DEFAULT_TAG = "HSLog";

    private static volatile boolean logEnable = false;

    private static volatile LogAdapter logAdapter;

    public interface LogAdapter {
        void print(int level, String tag, String msg);
    }

    private HSLog() {
    }

    public static void setLogAdapter(LogAdapter adapter) {
        logAdapter = adapter;
    }

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static boolean enable() {
        return logEnable;
    }

    public static void d(String msg) {
        print(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void d(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    /**
     * A format that does not match its arguments is logged unformatted.
     */
    public static void d(String format, Object... args) {
        if (!logEnable) {
            return;
        }
        String msg = format;
        try {
            msg = String.format(format, args);
        } catch (Exception ignore) {
        }
        print(Log.DEBUG, DEFAULT_TAG, msg);
    }

    public static void e(String msg) {
        print(Log.ERROR, DEFAULT_TAG, msg);
    }

    public static void e(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    private static void print(int level, String tag, String msg) {
        if (!logEnable) {
            return;
        }
        String text = String.valueOf(msg);
        Log.println(level, tag, text);
        LogAdapter adapter = logAdapter;
        if (adapter != null) {
            adapter.print(level, tag, text);
        }
    }
}
