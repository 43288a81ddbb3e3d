package com.mob.tools.utils;

import android.app.Application;

/**
 * Replacement for MobTools' Strings (not served by Maven Central): a string resource of the running
 * application, looked up without a Context at hand.
 */
public class Strings {
    private Strings() {
    }

    public static String getString(int resId) {
        return currentApplication().getString(resId);
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no running application", e);
        }
    }
}
