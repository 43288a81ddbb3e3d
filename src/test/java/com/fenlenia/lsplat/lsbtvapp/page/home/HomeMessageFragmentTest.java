package com.fenlenia.lsplat.lsbtvapp.page.home;

import static com.fenlenia.lsplat.lsbtvapp.MessagesTestSupport.idleUntil;
import static com.fenlenia.lsplat.lsbtvapp.MessagesTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.MessagesTestSupport;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.Tap;
import com.fenlenia.lsplat.lsbtvapp.page.device.BtvPlaybackTimeActivity;
import com.fenlenia.lsplat.lsbtvapp.page.gallery.ViewMediaSourceActivity;
import com.fenlenia.lsplat.lsbtvapp.page.other.EventMsgInfoActivity;
import com.fenlenia.lsplat.lsbtvapp.page.user.LoginActivity;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.work.StatusDataManager;
import com.fenlenia.lsplat.work.data.AppWorkCore;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The message center lists the account's alarms, filters them by device, type and
 * day and deletes them; an event opens with its picture and its clip on the device. The account
 * owns the stand-in camera "Door" and recorder "Yard"; the page is opened from the home screen's drawer.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeMessageFragmentTest {

    private static final long DAY = 24 * 3600;

    private HsBaseActivity host;
    private HomeMessageFragment messages;
    private View page;

    @Before
    public void setUp() throws Exception {
        MessagesTestSupport.start();
        MessagesTestSupport.loginWithDevices("center@mail.example");
    }

    @After
    public void tearDown() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).pause().stop().destroy();
        }
        MessagesTestSupport.stop();
    }

    private RecyclerView list() {
        return page.findViewById(R.id.recyclerView);
    }

    private String text(int row, int id) {
        return ((TextView) list().getChildAt(row).findViewById(id)).getText().toString();
    }

    /** The app's home screen, and from its drawer the message center, its first page loaded. */
    private void openPage() throws Exception {
        host = open(Robolectric.buildActivity(MainActivity.class));
        host.findViewById(R.id.message_center).performClick();
        idle();
        for (Fragment shown : host.getSupportFragmentManager().getFragments()) {
            if (shown instanceof HomeMessageFragment) {
                messages = (HomeMessageFragment) shown;
            }
        }
        page = messages.requireView();
        idleUntil(() -> list().getAdapter().getItemCount() > 0);
        settle(list().getAdapter().getItemCount());
    }

    private final List<ActivityController<?>> opened = new ArrayList<>();

    /** Creates and shows an activity; the test's end closes it (replies outlive a test, and screens act on them). */
    private <T extends Activity> T open(ActivityController<T> controller) {
        opened.add(controller);
        return controller.setup().get();
    }

    /**
     * Waits for the list to hold the rows and for the page's requests to be answered: a list that fits
     * the screen asks for its next page when it is laid out, and that (empty) answer must not cross the
     * next query.
     */
    private void settle(int rows) throws Exception {
        idleUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list().getAdapter().getItemCount() == rows && !host.isLoadingShowing();
        });
    }

    /** Opens a filter menu, taps its row (a device row's choose mark) if any, and confirms. */
    private void filter(int header, int row, int rows) throws Exception {
        page.findViewById(header).performClick();
        idle();
        RecyclerView menu = page.findViewById(R.id.menu_recyclerView);
        if (row >= 0) {
            View item = menu.getChildAt(row);
            View choose = item.findViewById(R.id.click_action_layout);
            (choose != null ? choose : item).performClick();
        }
        page.findViewById(R.id.success).performClick();
        settle(rows);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messagesAreListedFilteredAndDeleted() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        server.addEvent("1000000000001", 0, 5, now, null);
        server.addEvent("2000000000001", 2, 1, now - 1, null);
        server.addEvent("2000000000001", 3, 1, now - DAY, null);
        openPage();
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("Door", text(0, R.id.device_name));
        assertEquals("Area intrusion", text(0, R.id.event_type));

        // the camera alone, then every device again
        filter(R.id.device_query, 0, 1);
        assertEquals("Door", text(0, R.id.device_name));
        filter(R.id.device_query, 0, 3);
        // motion alarms (the type menu's first row), then of yesterday alone, then of any day
        filter(R.id.event_query, 0, 2);
        assertTrue(text(0, R.id.device_name).startsWith("Yard"));
        filter(R.id.date_query, 1, 1);
        filter(R.id.date_query, 1, 2);

        // the newest one chosen and deleted
        ((CustomTitleView) page.findViewById(R.id.title_view)).getRightPlayDevice().performClick();
        idle();
        list().getChildAt(0).performClick();
        page.findViewById(R.id.delete_message).performClick();
        idle();
        DialogFragment sure = (DialogFragment) messages.getChildFragmentManager().findFragmentByTag("delete_msg");
        ((AlertDialog) sure.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(1);

        // choosing cleared the filters: all messages again, from the server, without the deleted one
        filter(R.id.event_query, -1, 2);
        assertEquals("Door", text(0, R.id.device_name));
        assertTrue(text(1, R.id.device_name).startsWith("Yard"));
    }

    @Test
    public void anEventOpensWithItsPictureAndItsClipOnTheDevice() throws Exception {
        long time = System.currentTimeMillis() / 1000 - 300;
        server.addEvent("1000000000001", 0, 5, time, new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        openPage();
        list().getChildAt(0).performClick();
        Intent open = shadowOf(host).getNextStartedActivity();
        EventMsgInfoActivity event = open(Robolectric.buildActivity(EventMsgInfoActivity.class, open));
        idleUntil(() -> event.findViewById(R.id.view_video).isEnabled());
        assertEquals("Door", ((TextView) event.findViewById(R.id.device_name)).getText().toString());
        assertEquals("1000000000001", ((TextView) event.findViewById(R.id.device_sn)).getText().toString());
        assertEquals("Area intrusion", ((TextView) event.findViewById(R.id.event_type)).getText().toString());

        event.findViewById(R.id.img_content).performClick();
        Intent picture = shadowOf(event).getNextStartedActivity();
        assertEquals(ViewMediaSourceActivity.class.getName(), picture.getComponent().getClassName());
        assertTrue(picture.getStringExtra("img_position").startsWith(server.url()));

        event.findViewById(R.id.view_video).performClick();
        Intent clip = shadowOf(event).getNextStartedActivity();
        assertEquals(BtvPlaybackTimeActivity.class.getName(), clip.getComponent().getClassName());
        assertEquals("1000000000001", clip.getStringExtra("device_id_k"));
        assertEquals(time * 1000 - 60000, clip.getLongExtra("start_tk", 0));
        assertEquals(time * 1000 + 75000, clip.getLongExtra("end_tk", 0));
    }

    /**
     * The app starts logged out; Me -> Log in with the account that holds the devices; then
     * drawer -> Cloud lists them at once, and the message center's device filter offers them.
     */
    @Test
    public void afterLoggingInFromMeTheCloudPageAndTheDeviceFilterListTheDevices() throws Exception {
        // a later start, logged out: the devices were bound earlier, the app's view models are new
        AppWorkCore.getInstance().getDataCache().clear();
        Field shared = CustomViewModelFactory.class.getDeclaredField("sInstance");
        shared.setAccessible(true);
        shared.set(null, null);
        StatusDataManager.getInstance().agreeUserAgreement();
        ActivityController<SplashActivity> launcher = Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, shadowOf(launcher.pause().get()).getNextStartedActivity());
        host = open(home);
        launcher.stop().destroy();
        drawer(R.id.title_view, R.id.user_layout);
        Tap.on(host.findViewById(R.id.to_user));
        home.pause();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, shadowOf(host).getNextStartedActivity()).setup();
        home.stop();
        ((EditText) login.get().findViewById(R.id.username)).setText("center@mail.example");
        ((EditText) login.get().findViewById(R.id.password)).setText("pw");
        Tap.on(login.get().findViewById(R.id.login));
        idleUntil(login.get()::isFinishing);
        home.newIntent(shadowOf(login.pause().get()).getNextStartedActivity()).restart().resume();
        login.stop().destroy();
        // the home screen asks for the devices on the log-in, while Me shows
        idleUntil(() -> AppWorkCore.getInstance().getDataCache().getBtvDeviceList().size() == 2);
        frames();

        drawer(R.id.title_view, R.id.cloud_services);
        RecyclerView cloud = host.findViewById(R.id.device_recyclerView);
        assertEquals(2, cloud.getAdapter().getItemCount());
        drawer(R.id.custom_title_view, R.id.message_center);
        page = host.getSupportFragmentManager().findFragmentByTag("home_message").requireView();
        Tap.on(page.findViewById(R.id.device_query));
        assertEquals(2, ((RecyclerView) page.findViewById(R.id.menu_recyclerView)).getAdapter().getItemCount());
    }

    /** Opens the drawer from the page's title and taps one of its entries, the drawer sliding as a phone draws it. */
    private void drawer(int title, int entry) {
        Tap.on(((CustomTitleView) host.findViewById(title)).getLeftBackView());
        frames();
        Tap.on(host.findViewById(entry));
        frames();
    }

    /** The next frames a phone draws: the drawer slides to its end and its shade is drawn so. */
    private void frames() {
        for (int frame = 0; frame < 2; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            View window = host.getWindow().getDecorView();
            window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        idle();
    }
}
