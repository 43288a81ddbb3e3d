package com.aliyun.alink.linksdk.tools;

import com.aliyun.alink.linksdk.tools.log.ILogDispatcher;

/**
 * Stand-in for the Aliyun Link SDK's ALog: the SDK's log, which hands each line to the dispatcher
 * the app sets.
 */
public class ALog {
    private static volatile ILogDispatcher dispatcher;

    private ALog() {
    }

    public static void setLogDispatcher(ILogDispatcher logDispatcher) {
        dispatcher = logDispatcher;
    }

    public static void w(String tag, String message) {
        ILogDispatcher d = dispatcher;
        if (d != null) {
            d.log(android.util.Log.WARN, tag, message);
        }
    }
}
