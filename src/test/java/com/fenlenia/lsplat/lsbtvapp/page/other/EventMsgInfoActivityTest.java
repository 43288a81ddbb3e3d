/*
 * Follows one alarm from an FCM push to its event page and back to the home screen. setUp starts
 * the shared messages support and logs an account in with devices, and tearDown stops it. The test
 * adds an event on the stub server, gives the messaging service a push that carries the event's
 * id, and opens the saved intent of the posted notification. It then opens the intent that
 * activity starts. A live data subclass collects every reply command, so the test can wait until
 * all the page's group and device loads are in before it taps the clip button.
 */
package com.fenlenia.lsplat.lsbtvapp.page.other;

import static com.fenlenia.lsplat.lsbtvapp.MessagesTestSupport.idleUntil;
import static com.fenlenia.lsplat.lsbtvapp.MessagesTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.fenlenia.lsplat.BaseLiveData;
import com.fenlenia.lsplat.iot.IotCmd;
import com.fenlenia.lsplat.lsbtvapp.MessagesTestSupport;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.Tap;
import com.fenlenia.lsplat.lsbtvapp.page.device.BtvPlaybackTimeActivity;
import com.fenlenia.lsplat.lsbtvapp.page.home.MainActivity;
import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.work.fcm.MyFcmService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The notification of an alarm pushed by FCM, tapped, opens its event from
 * the server with its device, group and clip, and leaving the event opens the home screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EventMsgInfoActivityTest {

    @Before
    public void setUp() throws Exception {
        MessagesTestSupport.start();
        // The account's devices must exist before the event page can match the event's serial to a
        // device name and group.
        MessagesTestSupport.loginWithDevices("tap@mail.example");
    }

    @After
    public void tearDown() {
        MessagesTestSupport.stop();
    }

    @Test
    public void aTappedPushOpensItsEventWithItsDeviceAndClipAndLeavesToTheHomeScreen() throws Exception {
        // The returned id is what the push carries under am_id, so the page can fetch this event
        // from the server.
        String id = server.addEvent("1000000000001", 0, 5);
        Bundle push = new Bundle();
        push.putString("gcm.n.e", "1");
        push.putString("gcm.n.title", "Alarm");
        push.putString("gcm.n.body", "Area intrusion at the door");
        push.putString("am_id", id);
        // The service is created through Robolectric and called directly, as on delivery; the
        // notification is posted later, hence the wait below.
        Robolectric.buildService(MyFcmService.class).create().get().onMessageReceived(new RemoteMessage(push));
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        idleUntil(() -> shadowOf(notifications).getAllNotifications().size() == 1);

        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        // The PendingIntent is not fired; its saved intent is used to build the activity a tap
        // would open.
        EmptyNotificationActivity tapped = Robolectric.buildActivity(EmptyNotificationActivity.class,
                shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        // The empty activity only forwards: the intent it starts is the one that opens the event
        // page.
        Intent open = shadowOf(tapped).getNextStartedActivity();
        // the replies to the page's requests
        Set<Integer> replies = new HashSet<>();
        // Built before the page, so that replies to the page's requests are already counted.
        new BaseLiveData<Integer>(true) {
            @Override
            public void onResponse(int cmd, int code, String data) {
                replies.add(cmd);
            }
        };
        EventMsgInfoActivity event = Robolectric.buildActivity(EventMsgInfoActivity.class, open).setup().get();
        // The name is set only once the event has come back from the server, so the test waits
        // instead of reading it at once.
        idleUntil(() -> "Door".contentEquals(((TextView) event.findViewById(R.id.device_name)).getText()));
        assertEquals("1000000000001", ((TextView) event.findViewById(R.id.device_sn)).getText().toString());
        assertEquals("Area intrusion", ((TextView) event.findViewById(R.id.event_type)).getText().toString());
        // when the event comes the page reloads groups and devices: its device and group are found, and each
        // reply redraws the page with the loading over it until its picture is in, so the user taps once all
        // have come and the loading is gone
        idleUntil(() -> event.findViewById(R.id.view_video).isEnabled());
        // Waiting on enabled alone is not enough. Later replies redraw the page and show the
        // loading again, so a tap made before all five commands have answered and the loading is
        // hidden could be lost.
        idleUntil(() -> replies.containsAll(Arrays.asList(OwnCmd.REQUEST_GROUP_LIST, OwnCmd.REQUEST_ALL_DEVICE_LIST, OwnCmd.REQUEST_GET_ALL_CLOUD_DEVICE_LIST, OwnCmd.ALILUYA_REQUEST_DEVICE_LIST, IotCmd.LV_IOT_GET_DEVICE_LIST)) && !event.isLoadingShowing());
        assertEquals("Default group", ((TextView) event.findViewById(R.id.device_group)).getText().toString());
        Tap.on(event.findViewById(R.id.view_video));
        Intent clip = shadowOf(event).getNextStartedActivity();
        assertEquals(BtvPlaybackTimeActivity.class.getName(), clip.getComponent().getClassName());
        assertEquals("1000000000001", clip.getStringExtra("device_id_k"));

        // Backing out of an event opened from a notification starts the home screen rather than
        // just finishing.
        event.onBackPressed();
        assertEquals(MainActivity.class.getName(), shadowOf(event).getNextStartedActivity().getComponent().getClassName());
    }
}
