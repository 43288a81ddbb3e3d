/*
 * Holds the intent action strings and extra keys used by the push notification code, plus two
 * static helpers that call FirebaseMessaging: one switches auto-init on only when it is off, and
 * one unsubscribes from a topic.
 */
package com.fenlenia.lsplat.work.fcm;

import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessaging;

public class FcmIml {


    public static final String NOTIFICATION_RECEIVER = "com.hs.app.base.lib.action.NOTIFICATION_RECEIVER";

    public static final String NOTIFICATION_RECEIVER_TITLE = "nft_t";
    public static final String NOTIFICATION_RECEIVER_CONTENT = "nft_ct";



    public static final String NOTIFICATION_ACTION = "com.hs.app.base.lib.action.NOTIFICATION_ACTION";

    public static final String NOTIFICATION_STATUS_CHANGED = "com.hs.app.base.lib.action.NOTIFICATION_STATUS_CHANGED";



    public static final String NOTIFICATION_OPEN = "com.hs.app.base.lib.action.NOTIFICATION_OPEN";

    public static final String NOTIFICATION_ACTION_VALUE = "vl_nft_at";

    public static final String NOTIFICATION_STATUS_VALUE = "vl_nft_at";

    public static void enableFcm() {
        if (!FirebaseMessaging.getInstance().isAutoInitEnabled()) {
            FirebaseMessaging.getInstance().setAutoInitEnabled(true);
        }

    }


    public static void removeTopic(String topic) {
        // A null or empty topic is ignored, and any exception thrown by the unsubscribe call is
        // caught and dropped, so callers get no signal of failure.
        if (!TextUtils.isEmpty(topic)) {

            try {
                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            }catch (Exception e){

            }
        }
    }


}
