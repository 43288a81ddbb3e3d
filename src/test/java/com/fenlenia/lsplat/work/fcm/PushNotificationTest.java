/*
 * Checks when a received message becomes a notification, reading what was shown through
 * Robolectric's NotificationManager shadow. Setup initialises AppCoreIml with a Base64-encoded
 * JSON key, then AppWorkCore, and idles the main looper before any message is sent.
 * MessageReceiver is driven by a broadcast limited to the app's package that carries title and
 * content extras. MyFcmService is called directly with a RemoteMessage built from a Bundle.
 * Notifications are built on other threads, so shown() polls until the expected count appears or
 * ten seconds pass, and each test then expects exactly one notification.
 */
package com.fenlenia.lsplat.work.fcm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;

import com.fenlenia.lsplat.work.cache.PushMessageManager;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.google.firebase.messaging.RemoteMessage;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.util.Calendar;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The rules a push passes before it shows: MessageReceiver shows one only while push is on and
 * the reminder period allows it; an FCM message shows its text and carries its data to the tap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PushNotificationTest {

    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The key is that JSON text encoded as Base64 with no line wraps.
        String appKey = Base64.encodeToString("{\"btv\":{\"head\":[]}}".getBytes(), Base64.NO_WRAP);
        AppCoreIml.getInstance().init(app, appKey);
        AppWorkCore.getInstance().init(app);
        // Lets the main-looper work posted during init finish before any message is sent.
        shadowOf(Looper.getMainLooper()).idle();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** What IotNotificationReceiver hands on; MessageReceiver decides at once, in order. */
    private void messageReceived(String title) {
        // setPackage limits the broadcast to this app's package, so it is delivered to the app's
        // own receiver for that action.
        app.sendBroadcast(new Intent("com.hs.app.base.lib.action.NOTIFICATION_RECEIVER").setPackage(app.getPackageName())
                .putExtra("nft_t", title).putExtra("nft_ct", "Motion"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until n notifications are up (they are built on the receivers' threads). */
    private List<Notification> shown(int n) throws Exception {
        // Ten-second deadline; once it passes, whatever is shown is returned and the size
        // assertion fails.
        long end = System.currentTimeMillis() + 10000;
        while (shadowOf(notifications).getAllNotifications().size() < n && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return shadowOf(notifications).getAllNotifications();
    }

    private static String title(Notification notification) {
        // String.valueOf turns a missing title into "null" rather than throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void aMessageShowsOnlyWhilePushIsOnAndInThePeriod() throws Exception {
        PushMessageManager push = PushMessageManager.getInstance();
        // First case: with setAllTimeNothing in force, this message must not show.
        push.setAllTimeNothing();
        messageReceived("nothing all day");
        Calendar now = Calendar.getInstance();
        // Seconds since local midnight; for example, 14:30:05 gives 52205.
        long second = now.get(Calendar.HOUR_OF_DAY) * 3600L + now.get(Calendar.MINUTE) * 60L + now.get(Calendar.SECOND);
        // A period that starts 30 minutes from now and ends an hour from now, wrapped past
        // midnight by % 86400. At 52205 it runs from 54005 to 55805, so now falls before it.
        push.setCustomTime((second + 1800) % 86400, (second + 3600) % 86400);
        messageReceived("before the period");
        // The FCM installation id and token are set before the cases that follow.
        AppWorkCore.fcmUuid = "installation";
        AppWorkCore.fcmToken = "token";
        push.setShowPushMessage(false);
        // Push is switched off here, so this message must not show whatever the period.
        push.setCustomTime(0, 0);
        messageReceived("push off");
        push.setShowPushMessage(true);
        // A period from a minute ago to an hour ahead, clamped to 0 and 86399 to stay within one
        // day; at 52205 it runs from 52145 to 55805.
        push.setCustomTime(Math.max(0, second - 60), Math.min(86399, second + 3600));
        messageReceived("in the period");
        // Four messages were sent, and only the last one is expected to appear.
        List<Notification> list = shown(1);
        assertEquals(1, list.size());
        assertEquals("in the period", title(list.get(0)));
    }

    @Test
    public void aMessageShowsInAPeriodThatCrossesMidnight() throws Exception {
        PushMessageManager push = PushMessageManager.getInstance();
        AppWorkCore.fcmUuid = "installation";
        AppWorkCore.fcmToken = "token";
        push.setShowPushMessage(true);
        Calendar now = Calendar.getInstance();
        long second = now.get(Calendar.HOUR_OF_DAY) * 3600L + now.get(Calendar.MINUTE) * 60L + now.get(Calendar.SECOND);
        // From before now to earlier in the day (e.g. 22:00 to 06:00), or from later to after now
        if (second >= 3600) {
            // Start after end: at 52205 the period runs from 52145 to 48605, so it wraps through
            // midnight and contains now.
            push.setCustomTime(second - 60, second - 3600);
        } else {
            // Before 01:00 the subtraction could go negative, so the period runs from an hour
            // ahead to a minute ahead instead; at 1000 it runs from 4600 to 1060 and contains 1000
            // only by wrapping.
            push.setCustomTime(second + 3600, second + 60);
        }
        messageReceived("overnight");
        List<Notification> list = shown(1);
        assertEquals(1, list.size());
        assertEquals("overnight", title(list.get(0)));
    }

    @Test
    public void anFcmMessageShowsItsTextAndOpensItsEvent() throws Exception {
        Bundle bundle = new Bundle();
        // The gcm.n title and body keys give the notification its text; am_id is a separate data
        // entry.
        bundle.putString("gcm.n.e", "1");
        bundle.putString("gcm.n.title", "Alarm");
        bundle.putString("gcm.n.body", "Motion at the door");
        bundle.putString("am_id", "42");
        MyFcmService service = Robolectric.buildService(MyFcmService.class).create().get();
        service.onMessageReceived(new RemoteMessage(bundle));
        List<Notification> list = shown(1);
        assertEquals(1, list.size());
        Notification notification = list.get(0);
        assertEquals("Motion at the door", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // The intent saved in the content PendingIntent must carry am_id, so a tap hands it on.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("42", open.getStringExtra("am_id"));
    }
}
