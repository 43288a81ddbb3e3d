/*
 * Before each test, logs an account into the app, binds a camera and a recorder, and puts the
 * camera and the recorder's channel 2 into the live page's windows through the chooser opened from
 * the title's play-device button. The tests then switch the stream and the sound and go to one
 * window, save a snapshot and a recording and find them in the gallery, and open and end a talk.
 * Waiting mixes steps of the main looper clock with short real sleeps. It is bounded either by a
 * fixed time (idleFor) or by a condition with a 15-second limit (waitFor).
 */
package com.fenlenia.lsplat.lsbtvapp.page.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.Tap;
import com.fenlenia.lsplat.lsbtvapp.page.device.ChooseDeviceToPlayActivity;
import com.fenlenia.lsplat.lsbtvapp.page.device.DevicesTestAccess;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;
import com.fenlenia.lsplat.own.OwnCmd;
import com.talroria.appbaselib.iml.AppCoreIml;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The live page's jobs from the home screen, against the device stand-in's camera 1000000000001 and
 * recorder 2000000000001: devices picked in the chooser play in the page's windows.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeLiveFragmentTest {
    /**
     * The account that owns the bound devices and logs in.
     */
    static final String ACCOUNT = "live@mail.example";

    /** An account owning the stand-in's camera and recorder, logged in as the app's start does. */
    static void account() throws Exception {
        DevicesTestAccess.start();
        // a new process holds no device sessions or streams
        com.mellaza.player.protocol.LSPrivateProtocolIml.hsPlayerSDKReset();
        DevicesTestAccess.login(ACCOUNT);
        // Both serials are bound with the same local login, and each is named by its serial, which
        // is how the chooser rows are found below.
        for (String serial : new String[]{"1000000000001", "2000000000001"}) {
            AppCoreIml.getInstance().exec(OwnCmd.REQUEST_BIND_DEVICE, new JSONObject().put("device_id", serial).put("device_name", serial)
                    .put("local_user", "admin").put("local_pwd", "admin123").put("cate_id", "0").toString());
        }
        LoginViewModel login = CustomViewModelFactory.getInstanceViewModel().create(LoginViewModel.class);
        login.getLoginResult().observeForever(value -> { });
        login.login(ACCOUNT, "secret1", true, true);
        // Returns only once the login result is TRUE.
        DevicesTestAccess.idleUntil(() -> Boolean.TRUE.equals(login.getLoginResult().getValue()));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long ms) throws Exception {
        // Each pass moves the looper clock 100 ms and sleeps 50 real ms, so the looper clock runs
        // about twice as fast as the wall clock. idleFor(1000), for example, advances roughly 2000
        // ms of looper time.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** The row of the chooser's list showing the text, laid out as on screen. */
    static View row(RecyclerView list, String text) throws Exception {
        // One-element array, because the lambda cannot assign a local variable.
        final View[] found = new View[1];
        DevicesTestAccess.idleUntil(() -> {
            // The list is measured and laid out at 1080 × 4000 on every pass, so rows arriving
            // late become children too.
            list.measure(0, 0);
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                // Matches when any single TextView in the row has exactly this text.
                if (texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /**
     * Collects the text of every TextView below the view, depth first.
     */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * In the chooser the page's play-device button opened: the default group opened, the camera and
     * the recorder's channel 2 chosen, finished.
     */
    static void chooseCameraAndChannel(MainActivity main, Runnable open) throws Exception {
        open.run();
        idleFor(1500);
        ChooseDeviceToPlayActivity choose = DevicesTestAccess.follow(main, ChooseDeviceToPlayActivity.class);
        RecyclerView list = choose.findViewById(R.id.device_recyclerView);
        // The default group's row, found by its "2/2" text, opens the group.
        row(list, "2/2").performClick();
        // The camera is chosen through its click_action_layout, not the row itself.
        row(list, "1000000000001").findViewById(R.id.click_action_layout).performClick();
        // Clicking the recorder's row shows its channels, and then "CH2" is chosen.
        row(list, "2000000000001").performClick();
        row(list, "2000000000001 CH2").performClick();
        ((CustomTitleView) choose.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.title_view)).getTitleRightContentTextView().performClick();
        idle();
    }

    /** The titles of the windows whose picture shows. */
    public static List<String> playingWindows(View page) {
        List<String> out = new ArrayList<>();
        collect(page.findViewById(R.id.playView), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // Only PlayViews whose video_layout is visible count; other groups are searched
        // recursively.
        if (view instanceof com.fenlenia.lsplat.player.PlayView) {
            if (view.findViewById(R.id.video_layout).getVisibility() == View.VISIBLE) {
                out.add(((TextView) view.findViewById(R.id.video_item_title)).getText().toString());
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private org.robolectric.android.controller.ActivityController<MainActivity> controller;
    private MainActivity main;
    private View page;

    @Before
    public void setUp() throws Exception {
        account();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Gives the home screen time to attach its fragments before "home_live" is looked up.
        idleFor(1000);
        Fragment live = main.getSupportFragmentManager().findFragmentByTag("home_live");
        page = live.getView();
        CustomTitleView title = page.findViewById(R.id.title_view);
        chooseCameraAndChannel(main, () -> Tap.on(title.getRightPlayDevice()));
        // Each test starts with both windows showing a picture.
        DevicesTestAccess.idleUntil(() -> playingWindows(page).size() == 2);
    }

    @After
    public void tearDown() throws Exception {
        // Closes the activity before the devices are stopped.
        close(controller);
        DevicesTestAccess.stop();
    }

    /** Leaves the home screen as the system would, which stops its players. */
    static void close(org.robolectric.android.controller.ActivityController<?> controller) throws Exception {
        // Pause, stop and destroy, then 300 ms, so the players can stop.
        controller.pause().stop().destroy();
        idleFor(300);
    }

    @Test
    public void chosenDevicesPlayInWindowsWithStreamAndSoundSwitched() throws Exception {
        // The camera fills the first window and the recorder channel the second, in the order they
        // were chosen.
        assertTrue(playingWindows(page).toString(), playingWindows(page).get(0).contains("1000000000001"));
        assertTrue(playingWindows(page).toString(), playingWindows(page).get(1).contains("2000000000001"));

        TextView stream = page.findViewById(R.id.stream_switch);
        String before = stream.getText().toString();
        stream.performClick();
        // The stream label must change, and its tip must then show.
        waitFor(() -> !before.equals(stream.getText().toString()));
        assertEquals(View.VISIBLE, page.findViewById(R.id.stream_switch_tips).getVisibility());

        ImageView voice = page.findViewById(R.id.voice);
        // Sound is switched only when both windows play and the voice button is enabled.
        waitFor(() -> playingWindows(page).size() == 2 && voice.isEnabled());
        int level = voice.getDrawable().getLevel();
        voice.performClick();
        // The drawable's level changes when the sound is switched.
        waitFor(() -> voice.getDrawable().getLevel() != level);
        assertNotEquals(level, voice.getDrawable().getLevel());

        // One-screen layout leaves a single window showing a picture.
        page.findViewById(R.id.one_screen_layout).performClick();
        idleFor(500);
        assertEquals(1, playingWindows(page).size());
    }

    /** Runs the main looper, its clock with it, until the condition holds. */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // 15-second limit; each pass moves the looper clock 100 ms and sleeps 20 ms.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("not reached in time", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** The number of media the gallery page lists under the tab. */
    private int galleryCount(String tab) throws Exception {
        Fragment gallery = main.getSupportFragmentManager().findFragmentByTag("home_gallery");
        Fragment media = gallery.getChildFragmentManager().findFragmentByTag(tab);
        RecyclerView list = media.getView().findViewById(R.id.recyclerView);
        // The count is read only once the list is non-empty, so a page still loading cannot pass
        // as zero.
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        return list.getAdapter().getItemCount();
    }

    @Test
    public void aSnapshotAndARecordingLandInTheGallery() throws Exception {
        TextView saved = page.findViewById(R.id.record_or_screenshot);
        View screenshot = page.findViewById(R.id.screenshot);
        // Capture buttons become enabled only after playback has started, so each tap waits for
        // that.
        waitFor(screenshot::isEnabled);
        Tap.on(screenshot);
        waitFor(() -> main.getString(R.string.screenshot_file_saved).contentEquals(saved.getText()));

        View record = page.findViewById(R.id.record);
        waitFor(record::isEnabled);
        Tap.on(record);
        // The visible record timer shows recording has begun; after about 1500 ms, a second tap
        // stops it.
        waitFor(() -> page.findViewById(R.id.record_time_layout).getVisibility() == View.VISIBLE);
        idleFor(1500);
        Tap.on(record);
        waitFor(() -> main.getString(R.string.record_file_saved).contentEquals(saved.getText()));

        // to_details switches the home screen to the gallery; the videos tab is checked first,
        // then the left title switches to pictures.
        page.findViewById(R.id.to_details).performClick();
        idleFor(500);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("home_gallery").isVisible());
        assertTrue(galleryCount(HomeGalleryFragment.VIDEO_FG) > 0);
        main.getSupportFragmentManager().findFragmentByTag("home_gallery").getView().findViewById(R.id.left_title_content).performClick();
        idleFor(500);
        assertTrue(galleryCount(HomeGalleryFragment.IMAGE_FG) > 0);
    }

    @Test
    public void talkWithTheCameraOpensItsDialogAndHangsUp() throws Exception {
        // Talk needs the microphone permission granted first.
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        View talk = page.findViewById(R.id.talk);
        waitFor(talk::isEnabled);
        long t = android.os.SystemClock.uptimeMillis();
        // Raw down and up events 50 ms apart press and release the talk button.
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        talk.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        androidx.fragment.app.FragmentManager dialogs = main.getSupportFragmentManager().findFragmentByTag("home_live")
                .getChildFragmentManager();
        // The talk dialog lives in the live fragment's child manager under "talk_status".
        waitFor(() -> dialogs.findFragmentByTag("talk_status") != null);
        androidx.appcompat.app.AlertDialog talking = (androidx.appcompat.app.AlertDialog)
                ((androidx.fragment.app.DialogFragment) dialogs.findFragmentByTag("talk_status")).getDialog();
        assertTrue(talking.isShowing());

        // The positive button hangs up; the dialog fragment goes away and talk is enabled again.
        talking.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> dialogs.findFragmentByTag("talk_status") == null);
        assertTrue(talk.isEnabled());
    }
}
