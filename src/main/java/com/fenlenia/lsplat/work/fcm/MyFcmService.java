/*
 * Firebase messaging service that turns each received message into a system notification on a
 * single-thread executor and stores refreshed tokens in AppWorkCore. The notification path matches
 * MessageReceiver: seconds-based ids that always increase, a target activity found by class name
 * with a MyFcmActivity fallback, message data copied into intent extras, and a high-importance
 * channel created once on Android O and later with its id kept in the static channelIdForBv.
 * Unlike the receiver, the channel keeps default settings, the shown title is the app label, and
 * the default sound is always set.
 */
package com.fenlenia.lsplat.work.fcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenlenia.lsplat.work.cache.PushMessageManager;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.talroria.appbaselib.log.KLog;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MyFcmService extends FirebaseMessagingService {
    private static final String TAG = "MyFCMMessagingService";


    /**
     * Last notification id used by this service instance; 0 means none yet.
     */
    private int lastNotificationId = 0;

    /**
     * Runs sendNotification off the callback thread, one message at a time, in arrival order.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    @Override
    public void onCreate() {
        super.onCreate();
        KLog.d("MyFCMMessagingService onCreate");
    }

    @Override
    public void onDestroy() {
        // shutdown lets tasks already queued finish but rejects new ones. A later execute call
        // would throw, and the try in onMessageReceived catches that.
        executorService.shutdown();
        super.onDestroy();
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        KLog.d("MyFCMMessagingService onNewToken token = " + token);

        this.sendRegistrationToServer(token);


    }


    @Override
    public void onMessageReceived(final RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);


        try {

            executorService.execute(new Runnable() {
                @Override
                public void run() {

                    try {

                        // getNotification() returns null for data-only messages. The resulting
                        // exception is caught here, so such messages post nothing.
                        sendNotification(getApplicationContext(), remoteMessage.getNotification().getTitle(), remoteMessage.getNotification().getBody(), remoteMessage.getData());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
        }


    }


    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }










    /**
     * Empty until the first post on O or later, then holds the channel id reused by every later
     * post in this process.
     */
    private static volatile String channelIdForBv = "";
    private void sendNotification(Context context, String messageTitle, String messageBody, Map<String,String> data) {
        try {
            KLog.d("debug fcm send messageTitle = %s , messageBody = %s , data = %s", messageTitle, messageBody, data);
        } catch (Exception e) {

        }
        // Seconds-based id, bumped so that consecutive notifications never share an id
        int notificationId = (int) (System.currentTimeMillis() / 1000);

        // This keeps each id above the previous one. For example, with a last id of 700 and a
        // current second of 700, the id becomes 701.
        if (lastNotificationId > 0) {
            if (lastNotificationId == notificationId) {
                notificationId += 1;
            } else {
                if (lastNotificationId > notificationId) {
                    notificationId = lastNotificationId + 1;
                }
            }
        }
        lastNotificationId = notificationId;


        Intent intent = new Intent();
        try {
            Class<?> notificationActivityClass = Class.forName("com.fenlenia.lsplat.lsbtvapp.page.other.EmptyNotificationActivity");
            if (Activity.class.isAssignableFrom(notificationActivityClass)) {
                intent = new Intent(context, notificationActivityClass.asSubclass(Activity.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
            intent = new Intent(context, MyFcmActivity.class);
        }


        // Each data entry becomes a string extra on the intent; a null map adds nothing.
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {

                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }

        PendingIntent pendingIntent = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // The notification id doubles as the request code, so each PendingIntent keeps its own
            // extras instead of FLAG_UPDATE_CURRENT overwriting them.
            pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        } else {

            pendingIntent = PendingIntent.getActivity(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        String channelId = channelIdForBv;

        boolean isInitChannel = false;
        if (TextUtils.isEmpty(channelIdForBv)) {
            isInitChannel = true;
            channelId = String.valueOf(System.currentTimeMillis());
        }
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        String channelName = "";
        int smallIconId = 0;
        try {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            smallIconId = applicationInfo.icon;
            int labelRes = applicationInfo.labelRes;
            if (labelRes == 0) {
                // This uses the service's own PackageManager, whereas the other branch resolves
                // the label through the passed context.
                channelName = getPackageManager().getApplicationLabel(applicationInfo).toString();
            } else {
                channelName = context.getString(labelRes);
            }

            if (TextUtils.isEmpty(channelName)) {
                channelName = "Message";
            }
        } catch (Exception e) {

        }


        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (isInitChannel) {
                try {
                    // The channel is created with default vibration and sound, unlike the
                    // receiver's channel, which follows PushMessageManager.
                    NotificationChannel channel = new NotificationChannel(channelId,
                            channelName, NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(channel);
                } catch (Exception e) {
                    e.printStackTrace();


                    // Fall back to the first existing channel
                    List<NotificationChannel> list = NotificationManagerCompat.from(context).getNotificationChannels();
                    if (list.size() > 0) {
                        for (NotificationChannel chanelGet : list) {
                            if (chanelGet != null) {
                                channelId = chanelGet.getId();
                                break;
                            }
                        }

                    }
                }

                channelIdForBv = channelId;
            }

        }


        // The app label is the visible title and the message title appears only as the ticker, so
        // the message title does not show as the title.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setTicker(messageTitle)
                .setSmallIcon(smallIconId)
                .setContentTitle(channelName)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setPriority(Notification.PRIORITY_HIGH);

        notificationBuilder.setContentIntent(pendingIntent);


        notificationManager.notify(notificationId, notificationBuilder.build());
    }


    private void sendRegistrationToServer(String token) {
        // A new token replaces the one the server knows, while push is on.
        AppWorkCore.fcmToken = token;
        // The flag is set again only when it is already on, so a token refresh never turns push
        // display on.
        if (PushMessageManager.getInstance().isShowPushMessage()) {
            PushMessageManager.getInstance().setShowPushMessage(true);
        }
    }

}
