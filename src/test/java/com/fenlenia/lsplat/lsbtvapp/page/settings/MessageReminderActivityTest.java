/*
 * Checks push settings against the server of MessagesTestSupport, which records each account's
 * push tokens by installation id. The FCM service's onNewToken sends the token for the logged-in
 * account. The reminder screen's switch removes that token and sends it again. The custom period
 * dialog sets the start and end times from four number pickers. The no-interruptions row turns the
 * message-time setting off.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import static com.fenlenia.lsplat.lsbtvapp.MessagesTestSupport.idleUntil;
import static com.fenlenia.lsplat.lsbtvapp.MessagesTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.MessagesTestSupport;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.CustomPeriodDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;
import com.fenlenia.lsplat.lsbtvapp.view.NumberPickerView;
import com.fenlenia.lsplat.work.cache.PushMessageManager;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.fcm.MyFcmService;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The FCM token reaches the server; the reminder screen turns push off (the token is
 * dropped) and on again, and sets the period in which push messages show.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageReminderActivityTest {

    /**
     * The same account is used for the login and for each token lookup on the server.
     */
    private static final String ACCOUNT = "remind@mail.example";

    @Before
    public void setUp() throws Exception {
        MessagesTestSupport.start();
        MessagesTestSupport.loginWithDevices(ACCOUNT);
    }

    @After
    public void tearDown() {
        MessagesTestSupport.stop();
    }

    private static void setPicker(View root, int id, int value) {
        ((NumberPickerView) root.findViewById(id)).setValue(value);
    }

    @Test
    public void pushOnOffAndTheCustomPeriod() throws Exception {
        // Firebase cannot be reached here: the installation id is what it would hand out.
        AppWorkCore.fcmUuid = "installation-1";
        // create() runs the service's onCreate before onNewToken is called directly.
        Robolectric.buildService(MyFcmService.class).create().get().onNewToken("token-1");
        // Map equality also requires that no other token is recorded for the account.
        idleUntil(() -> server.pushTokens(ACCOUNT).equals(Collections.singletonMap("installation-1", "token-1")));

        MessageReminderActivity screen = Robolectric.buildActivity(MessageReminderActivity.class).setup().get();
        MySwitchView push = screen.findViewById(R.id.show_message_switch);
        // Push starts switched on for the logged-in account.
        assertTrue(push.isChecked());
        push.performClick();
        idleUntil(() -> server.pushTokens(ACCOUNT).isEmpty());
        assertFalse(PushMessageManager.getInstance().isShowPushMessage());
        push.performClick();
        // Switching push back on sends the kept token-1 again under the same installation id.
        idleUntil(() -> "token-1".equals(server.pushTokens(ACCOUNT).get("installation-1")));

        screen.findViewById(R.id.custom_period_layout).performClick();
        // Idling lets the dialog fragment be added, so that its view exists before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        CustomPeriodDialogFragment period = (CustomPeriodDialogFragment) screen.getSupportFragmentManager().findFragmentByTag("pushRateDialog");
        View dialog = period.getView();
        // Start 8:00 and end 20:30; the screen shows them with seconds as 08:00:00 and 20:30:00.
        setPicker(dialog, R.id.start_hour, 8);
        setPicker(dialog, R.id.start_min, 0);
        setPicker(dialog, R.id.end_hour, 20);
        setPicker(dialog, R.id.end_min, 30);
        dialog.findViewById(R.id.sure).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("08:00:00", ((TextView) screen.findViewById(R.id.start_time)).getText().toString());
        assertEquals("20:30:00", ((TextView) screen.findViewById(R.id.end_time)).getText().toString());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.custom_period).getVisibility());

        screen.findViewById(R.id.no_interruptions_throughout_the_day_layout).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.no_interruptions_throughout_the_day).getVisibility());
        // Choosing no interruptions turns off the message-time setting in PushMessageManager.
        assertFalse(PushMessageManager.getInstance().isShowMsgTime());
    }
}
