package com.fenlenia.lsplat.work.fcm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened by tapping a push notification: it hands the notification's data on to MessageReceiver
 * as NOTIFICATION_OPEN, which shows the event, and closes.
 */
public class MyFcmActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent open = new Intent(MessageReceiver.NOTIFICATION_OPEN);
        open.setPackage(getPackageName());
        if (getIntent() != null && getIntent().getExtras() != null) {
            open.putExtras(getIntent().getExtras());
        }
        sendBroadcast(open);
        finish();
    }
}
