package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the Alibaba Cloud push SDK's MessageReceiver: the BroadcastReceiver base that gets
 * the push broadcasts and hands each to onHandleCall. The push server that would send them is not
 * here; notifications it would show (and so their opening) don't happen.
 */
public abstract class MessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        onHandleCall(context, intent);
    }

    public void onHandleCall(Context context, Intent intent) {
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }
}
