package com.xc.p2pVideo;

/**
 * Stand-in for a vendor P2P video SDK's NativeMediaPlayer (not served by any registry): only its
 * two set-up calls are made by the app, binding the Java class to the native side and switching the
 * native debug log. There is no native side here; the log switch is kept.
 */
public class NativeMediaPlayer {
    private static volatile boolean debugLog;

    private NativeMediaPlayer() {
    }

    public static void JniInitClassToJni() {
    }

    public static void JniEnableDebugLog(int enable) {
        debugLog = enable != 0;
    }
}
