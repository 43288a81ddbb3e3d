package com.aliyun.iot.aep.sdk.log;

/**
 * Stand-in for the Aliyun IoT SDK's ALog: the SDK's log, which hands each line to the IALogCloud
 * sink the app sets.
 */
public class ALog {
    private static volatile IALogCloud cloud;

    private ALog() {
    }

    public static void setALogCloud(IALogCloud logCloud) {
        cloud = logCloud;
    }

    public static void e(String tag, String msg) {
        IALogCloud c = cloud;
        if (c != null) {
            c.e(tag, msg);
        }
    }
}
