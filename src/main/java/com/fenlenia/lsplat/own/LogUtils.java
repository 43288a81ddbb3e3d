/*
 * Forwards log calls by reflection to an optional HSLog class and tags every message with one
 * fixed tag. When that class is absent, or any reflective call fails, nothing is logged and
 * enable() reports false.
 */
package com.fenlenia.lsplat.own;

import java.lang.reflect.Method;

class LogUtils {

    private static final String TAG = "hs-log-own";

    /**
     * Looked up once at class load. Null turns every method into a no-op.
     */
    private static Class hsLogClass = null;

    static {
        try {
            hsLogClass = Class.forName("com.fenlenia.lsplat.hslog.HSLog");
        } catch (Exception ignore) {
            hsLogClass = null;
        }
    }

    public static void setLogEnable(boolean enable) {
        if (hsLogClass != null) {
            try {
                // getMethod finds only public methods, and invoking with a null target works only
                // for static ones.
                Method declaredMethod = hsLogClass.getMethod("setLogEnable", boolean.class);
                declaredMethod.setAccessible(true);
                declaredMethod.invoke(null, enable);
            } catch (Exception ignore) {
            }
        }
    }

    public static boolean enable() {
        if (hsLogClass != null) {
            try {
                Method declaredMethod = hsLogClass.getMethod("enable");
                declaredMethod.setAccessible(true);
                return (boolean) declaredMethod.invoke(null);
            } catch (Exception ignore) {
            }
        }
        return false;
    }

    public static void d(String msg) {
        if (hsLogClass != null) {
            try {
                Method declaredMethod = hsLogClass.getMethod("d", String.class, String.class);
                declaredMethod.setAccessible(true);
                declaredMethod.invoke(null, TAG, msg);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Formats with String.format before logging, so d("len = %s", 42) logs "len = 42". A bad
     * pattern or an argument mismatch drops the message without any error.
     */
    public static void d(String text, Object... args) {
        try {
            text = String.format(text, args);
            d(text);
        } catch (Exception ignore) {
        }
    }

    public static void e(String msg) {
        if (hsLogClass != null) {
            try {
                Method declaredMethod = hsLogClass.getMethod("e", String.class, String.class);
                declaredMethod.setAccessible(true);
                declaredMethod.invoke(null, TAG, msg);
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Uses the same formatting as d but routes the message to the error method.
     */
    public static void e(String text, Object... args) {
        try {
            text = String.format(text, args);
            e(text);
        } catch (Exception ignore) {
        }
    }

}
