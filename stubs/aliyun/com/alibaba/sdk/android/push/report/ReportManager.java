package com.alibaba.sdk.android.push.report;

import android.content.Context;

/**
 * Stand-in for the Alibaba Cloud push SDK's ReportManager, which tells the push server that a
 * message arrived. The push server is not here, so there is no one to tell.
 */
public class ReportManager {
    private static final ReportManager INSTANCE = new ReportManager();

    public static ReportManager getInstance(Context context) {
        return INSTANCE;
    }

    public void reportPushArrive(String appKey, String deviceToken, int source) {
    }
}
