package com.fenlenia.lsplat.lsbtvapp.page.other;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenlenia.lsplat.work.fcm.MessageReceiver;

/**
 * Opened by tapping a push notification (MyFcmService and MessageReceiver load it by its name). An
 * alarm message of the account's server (am_id) opens its event, and leaving the event opens the
 * home screen, since the app may not have been running; any other push is handed on to
 * MessageReceiver as NOTIFICATION_OPEN. It shows nothing itself.
 */
public class EmptyNotificationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent.hasExtra("am_id")) {
            EventMsgInfoActivity.startExitToMain(this, intent.getStringExtra("am_id"));
        } else {
            Intent open = new Intent(MessageReceiver.NOTIFICATION_OPEN);
            open.setPackage(getPackageName());
            if (intent.getExtras() != null) {
                open.putExtras(intent.getExtras());
            }
            sendBroadcast(open);
        }
        finish();
    }
}
