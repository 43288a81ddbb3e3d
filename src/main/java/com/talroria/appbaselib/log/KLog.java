package com.talroria.appbaselib.log;

import android.util.Log;

/**
 * The app's log facade. Messages go to logcat under one tag, and only while logging is enabled
 * (AppCoreIml.setLogEnable). A message given with arguments is formatted with String.format; a
 * format that does not match its arguments is logged unformatted.
 */
public class KLog {

    private static final String TAG = "KLog";

    private static volatile boolean logEnable = false;

    private KLog() {
    }

    public static boolean enable() {
        return logEnable;
    }

    public static void setLogEnable(boolean enable) {
        logEnable = enable;
    }

    public static void d(String msg) {
        if (logEnable) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void d(String format, Object... args) {
        if (logEnable) {
            Log.d(TAG, format(format, args));
        }
    }

    public static void e(String msg) {
        if (logEnable) {
            Log.e(TAG, String.valueOf(msg));
        }
    }

    public static void e(String msg, Throwable throwable) {
        if (logEnable) {
            Log.e(TAG, String.valueOf(msg), throwable);
        }
    }

    public static void e(String format, Object... args) {
        if (logEnable) {
            Log.e(TAG, format(format, args));
        }
    }

    private static String format(String format, Object... args) {
        if (format == null || args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(format, args);
        } catch (Exception e) {
            return format;
        }
    }
}
