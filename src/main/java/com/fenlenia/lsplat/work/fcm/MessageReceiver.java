/*
 * Broadcast receiver that handles two actions. On the open action it starts an in-package event
 * screen through START_EVENT_ACTION, passing either an id taken from "am_id" or an IotEventMsgInfo
 * parsed from the "ext" field of a JSON "body" extra. On the receiver action it builds an intent
 * for an activity found by class name, falling back to MyFcmActivity when the lookup throws, and
 * copies every incoming extra onto it. When PushMessageManager allows it, a notification is then
 * posted on a single-thread executor. The last notification id lives in an instance field, while
 * the channel id lives in a static volatile field that is filled on the first post on Android O
 * and later and reused from then on.
 */
package com.fenlenia.lsplat.work.fcm;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fenlenia.lsplat.work.cache.PushMessageManager;
import com.fenlenia.lsplat.work.data.model.IEventMessage;
import com.fenlenia.lsplat.work.data.model.IotEventMsgInfo;
import com.talroria.appbaselib.log.KLog;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class MessageReceiver extends BroadcastReceiver {

    public static final String NOTIFICATION_OPEN = "com.hs.app.base.lib.action.NOTIFICATION_OPEN";
    private static final String NOTIFICATION_RECEIVER = "com.hs.app.base.lib.action.NOTIFICATION_RECEIVER";

    private static final String EVENT_DEVICE_INFO = "event_dev_k";
    private static final String EVENT_ID_INFO = "event_id_k";
    private static final String NOTIFICATION_RECEIVER_TITLE = "nft_t";
    private static final String NOTIFICATION_RECEIVER_CONTENT = "nft_ct";
    
    private static final String START_EVENT_ACTION = "mellaza.net.OPEN_EVENT_MSG";

    /**
     * Empty until the first notification is posted on Android O or later. After that it holds the
     * id of the channel created then, or of the first existing channel if creation threw, and it
     * is shared by every instance because it is static.
     */
    private static volatile String channelIdForIot = "";

    /**
     * Last notification id handed out by this instance; 0 means none yet, which turns off the bump
     * logic for the first post.
     */
    private int lastNotificationId = 0;

    /**
     * One worker thread, so notifications from this instance are built off the onReceive thread
     * and posted in submission order.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        KLog.d("debug fcm " + MessageReceiver.class.getSimpleName() + " onReceive action = " + action);
        if (TextUtils.equals(NOTIFICATION_OPEN, action)) {
            Bundle bundle = intent.getExtras();
            KLog.d("debug fcm " + MessageReceiver.class.getSimpleName() + " onReceive open data = " + bundle);

            // Only the first extra present is handled, checked in this order: "am_id", then
            // "body", then "token".
            if (intent.hasExtra("am_id")) {
                String amId = intent.getStringExtra("am_id");
                startEventMsgInfoActivity(context, amId);
            }else if (intent.hasExtra("body")) {
                String msgBody = intent.getStringExtra("body");
                try {
                    // The body must be a JSON object. A parse failure or a failure to start the
                    // screen is caught and dropped, and a null result from parseNotification
                    // starts nothing.
                    JSONObject object = new JSONObject(msgBody);
                    String ext = object.optString("ext");
                    KLog.d("debug fcm " + MessageReceiver.class.getSimpleName() + " onReceive open ext = " + ext);

                    IotEventMsgInfo deviceEventMsgInfo = IotEventMsgInfo.parseNotification(ext);
                    if (deviceEventMsgInfo != null) {
                        startEventMsgInfoActivity(context, deviceEventMsgInfo);
                    }
                } catch (Exception e) {
                }
            } else if (intent.hasExtra("token")) {
                intent.getStringExtra("token");
            }
        } else if (TextUtils.equals(NOTIFICATION_RECEIVER, action)) {
            String title = intent.getStringExtra(NOTIFICATION_RECEIVER_TITLE);
            String content = intent.getStringExtra(NOTIFICATION_RECEIVER_CONTENT);
            KLog.d("debug fcm " + MessageReceiver.class.getSimpleName() + " onReceive rec data title = %s ,content = %s", title, content);

            // If the named class loads but is not an Activity, openIntent stays this empty Intent
            // with no target component; MyFcmActivity is used only when the lookup throws.
            Intent openIntent = new Intent();
            try {
                Class<?> notificationActivityClass = Class.forName("com.fenlenia.lsplat.lsbtvapp.page.other.EmptyNotificationActivity");
                if (Activity.class.isAssignableFrom(notificationActivityClass)) {
                    openIntent = new Intent(context, notificationActivityClass.asSubclass(Activity.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
                openIntent = new Intent(context, MyFcmActivity.class);
            }

            // All broadcast extras, including the title and content keys, are handed on to the
            // activity that the notification opens.
            openIntent.putExtras(intent);

            // When isShowMsgTime is false, nothing is posted and the broadcast has no further
            // effect.
            if (PushMessageManager.getInstance().isShowMsgTime()) {
                // The anonymous Runnable can only capture an effectively final local, and
                // openIntent is reassigned above.
                Intent finalOpenIntent = openIntent;
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {

                        try {

                            // Seconds-based id, bumped so that consecutive notifications never share an id
                            int notificationId = (int) (System.currentTimeMillis() / 1000);

                            // This keeps each id above the previous one. For example, if the last
                            // id was 500 and this second also gives 500, the id becomes 501. If
                            // the last id was already bumped to 503 and this second gives 501, the
                            // id becomes 504.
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

                            PendingIntent pi = null;
                            // Android 12 and later require a mutability flag. The request code is
                            // the notification id, so each notification gets its own PendingIntent
                            // instead of FLAG_UPDATE_CURRENT replacing the extras of an earlier
                            // one with the same intent.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                pi = PendingIntent.getActivity(context, notificationId, finalOpenIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                            } else {

                                pi = PendingIntent.getActivity(context, notificationId, finalOpenIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            }
                            String channelId = channelIdForIot;

                            boolean isInitChannel = false;
                            // On the first post the channel id is made from the current
                            // milliseconds, which keeps it distinct from channels left over from
                            // earlier runs.
                            if (TextUtils.isEmpty(channelIdForIot)) {
                                isInitChannel = true;
                                channelId = String.valueOf(System.currentTimeMillis());
                            }
                            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

                            String channelName = "";

                            // If reading the application info throws, the icon stays 0 and the
                            // channel name stays the empty string, because the catch below leaves
                            // both unchanged.
                            int smallIconId = 0;
                            try {
                                ApplicationInfo applicationInfo = context.getApplicationInfo();
                                smallIconId = applicationInfo.icon;
                                int labelRes = applicationInfo.labelRes;
                                // A labelRes of 0 means there is no label resource to resolve, so
                                // the label is taken from PackageManager instead.
                                if (labelRes == 0) {
                                    channelName = context.getPackageManager().getApplicationLabel(applicationInfo).toString();
                                } else {
                                    channelName = context.getString(labelRes);
                                }

                                if (TextUtils.isEmpty(channelName)) {
                                    channelName = "Message";
                                }
                            } catch (Exception e) {

                            }


                            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                // Vibration and sound preferences are read only when the channel
                                // is created. On O and later the channel is then reused, so later
                                // preference changes do not alter how these notifications behave
                                // there.
                                if (isInitChannel) {
                                    try {

                                        NotificationChannel channel = new NotificationChannel(channelId,
                                                channelName, NotificationManager.IMPORTANCE_HIGH);
                                        if (PushMessageManager.getInstance().isVibrationWhenPush()) {
                                            channel.enableVibration(true);
                                        } else {
                                            channel.enableVibration(false);
                                        }
                                        if(PushMessageManager.getInstance().isVibrationWhenPush()){
                                            channel.setVibrationPattern(new long[]{1000, 500, 1000});
                                        }else{
                                            channel.setVibrationPattern(null);
                                        }
                                        if (PushMessageManager.getInstance().isVoiceWhenPush()) {
                                            channel.setSound(defaultSoundUri, Notification.AUDIO_ATTRIBUTES_DEFAULT);
                                        }else{
                                            channel.setSound(null,null);
                                        }
                                        notificationManager.createNotificationChannel(channel);
                                    } catch (Exception e) {
                                        e.printStackTrace();


                                        // Fall back to the first existing channel
                                        List<NotificationChannel> list = NotificationManagerCompat.from(context).getNotificationChannels();
                                        // If no channel is found, channelId keeps the new
                                        // timestamp id, and that id is still stored below.
                                        if (list.size() > 0) {
                                            for (NotificationChannel chanelGet : list) {
                                                if (chanelGet != null) {
                                                    channelId = chanelGet.getId();
                                                    break;
                                                }
                                            }
                                        }
                                    }

                                    // The id is stored whether creation succeeded or the fallback
                                    // was taken, so later posts skip channel setup.
                                    channelIdForIot = channelId;
                                }

                            }


                            // The vibration and sound set on the builder take effect on devices
                            // older than O; on O and later the channel's settings apply.
                            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                                    .setTicker(channelName)
                                    .setSmallIcon(smallIconId)
                                    .setContentTitle(title)
                                    .setContentText(content)
                                    .setAutoCancel(true)
                                    .setPriority(Notification.PRIORITY_HIGH);

                            if (PushMessageManager.getInstance().isVibrationWhenPush()) {
                                builder.setVibrate(new long[]{1000L, 500L, 1000L});
                            } else {
                                builder.setVibrate(null);
                            }
                            if (PushMessageManager.getInstance().isVoiceWhenPush()) {
                                builder.setSound(defaultSoundUri);
                            } else {
                                builder.setSound(null);
                            }

                            builder.setGroupSummary(false);

                            // Using the app label as the group key bundles these notifications
                            // together, and no summary notification is posted for the group.
                            builder.setGroup(channelName);
                            builder.setContentIntent(pi);
                            Notification build = builder.build();

                            // Each post uses a fresh id, so a new message adds a separate entry
                            // instead of replacing the previous one.
                            notificationManager.notify(notificationId, build);
                        }catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }

    }

    /**
     * The event object travels as an extra under EVENT_DEVICE_INFO, and setPackage keeps the
     * action inside this app. A Context that is not an Activity, such as the one given to a
     * receiver, needs FLAG_ACTIVITY_NEW_TASK or startActivity throws.
     */
    private void startEventMsgInfoActivity(Context context, IEventMessage eventMsgInfo) {
        Intent intent = new Intent(START_EVENT_ACTION);
        intent.putExtra(EVENT_DEVICE_INFO, eventMsgInfo);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }


    /**
     * This overload builds the same launch but carries only an id under EVENT_ID_INFO, so the
     * target screen tells the two cases apart by which extra is present.
     */
    private void startEventMsgInfoActivity(Context context, String eventMsgInfoId) {
        Intent intent = new Intent(START_EVENT_ACTION);
        intent.putExtra(EVENT_ID_INFO, eventMsgInfoId);
        intent.setPackage(context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        context.startActivity(intent);
    }
}
