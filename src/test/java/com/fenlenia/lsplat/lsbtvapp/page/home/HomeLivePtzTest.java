/*
 * Drives the home live page against camera 3000000000001 through Robolectric. setUp binds the
 * camera to the account, logs in, opens MainActivity, picks the camera in
 * ChooseDeviceToPlayActivity and waits until one window plays it; tearDown closes the activity
 * before it resets the player SDK and stops the device access. Each test taps the page's buttons
 * and then waits, through HomeLiveFragmentTest's waitFor and idleFor, for the state the camera
 * reports through device.FakeDeviceSdk: the siren, the picture parameters, the PTZ state and a
 * running cruise. The press, pullUp, dialog, part and find helpers wrap held buttons, joystick
 * drags, dialog lookups and camera reads so the tests can share them.
 */
package com.fenlenia.lsplat.lsbtvapp.page.home;

import static com.fenlenia.lsplat.lsbtvapp.page.home.HomeLiveFragmentTest.idleFor;
import static com.fenlenia.lsplat.lsbtvapp.page.home.HomeLiveFragmentTest.playingWindows;
import static com.fenlenia.lsplat.lsbtvapp.page.home.HomeLiveFragmentTest.row;
import static com.fenlenia.lsplat.lsbtvapp.page.home.HomeLiveFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.Tap;
import com.fenlenia.lsplat.lsbtvapp.dialog.ImageConfigDialogFragment;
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
import org.robolectric.android.controller.ActivityController;


/**
 * The live page's jobs on the device stand-in's fisheye PTZ camera 3000000000001, which the server lists
 * with its model and capability set: PTZ with presets and cruise, the siren, the VR view.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeLivePtzTest {
    private static final String ACCOUNT = "ptz@mail.example";
    /**
     * Device id that setUp binds and plays; every camera-side check reads its state under this id.
     */
    private static final String CAMERA = "3000000000001";

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    /**
     * Root view of the "home_live" fragment, taken once in setUp; the tests find all their buttons
     * under it.
     */
    private View page;

    @Before
    public void setUp() throws Exception {
        DevicesTestAccess.start();
        com.mellaza.player.protocol.LSPrivateProtocolIml.hsPlayerSDKReset();
        DevicesTestAccess.login(ACCOUNT);
        // Binds the camera to the account before the view model login, so the device list that the
        // login brings already holds it.
        AppCoreIml.getInstance().exec(OwnCmd.REQUEST_BIND_DEVICE, new JSONObject().put("device_id", CAMERA).put("device_name", CAMERA)
                .put("local_user", "admin").put("local_pwd", "admin123").put("cate_id", "0").toString());
        LoginViewModel login = CustomViewModelFactory.getInstanceViewModel().create(LoginViewModel.class);
        // An empty observer keeps the login result LiveData active; the wait below then polls its
        // value until it is TRUE.
        login.getLoginResult().observeForever(value -> { });
        login.login(ACCOUNT, "secret1", true, true);
        DevicesTestAccess.idleUntil(() -> Boolean.TRUE.equals(login.getLoginResult().getValue()));

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idleFor(1000);
        page = main.getSupportFragmentManager().findFragmentByTag("home_live").getView();
        // The title's right play-device button starts ChooseDeviceToPlayActivity, which the follow
        // call below picks up as a started activity.
        Tap.on(((CustomTitleView) page.findViewById(R.id.title_view)).getRightPlayDevice());
        idleFor(1500);
        ChooseDeviceToPlayActivity choose = DevicesTestAccess.follow(main, ChooseDeviceToPlayActivity.class);
        RecyclerView list = choose.findViewById(R.id.device_recyclerView);
        row(list, "1/1").performClick();
        // The camera is chosen through its row's click_action_layout, then confirmed with the
        // right text of the title in the chooser's first fragment.
        row(list, CAMERA).findViewById(R.id.click_action_layout).performClick();
        ((CustomTitleView) choose.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.title_view)).getTitleRightContentTextView().performClick();
        // setUp returns only once exactly one window plays, so each test starts from a live
        // camera.
        DevicesTestAccess.idleUntil(() -> playingWindows(page).size() == 1);
    }

    @After
    public void tearDown() throws Exception {
        // The activity is closed first, then the player SDK is reset, so no window is still
        // playing when the SDK state is cleared.
        HomeLiveFragmentTest.close(controller);
        com.mellaza.player.protocol.LSPrivateProtocolIml.hsPlayerSDKReset();
        DevicesTestAccess.stop();
    }

    @Test
    public void theFisheyeCameraOpensInTheVrView() throws Exception {
        View vr = page.findViewById(R.id.vr_start);
        // The VR button is tapped only once it is enabled; a tap on a disabled view does nothing.
        waitFor(vr::isEnabled);
        vr.performClick();
        // The null check comes first because the "home_vr" fragment may not exist yet while the
        // switch is still pending.
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("home_vr") != null
                && main.getSupportFragmentManager().findFragmentByTag("home_vr").isVisible());
        View vrPage = main.getSupportFragmentManager().findFragmentByTag("home_vr").getView();
        waitFor(() -> playingWindows(vrPage).size() == 1);
        // The window entry must carry the camera id, so the VR page plays this camera and not some
        // other window.
        assertTrue(playingWindows(vrPage).get(0).contains(CAMERA));
    }

    @Test
    public void theSirenSoundsOnTheCamera() throws Exception {
        View siren = page.findViewById(R.id.alarm);
        waitFor(siren::isEnabled);
        siren.performClick();
        // Passes only once the camera itself reports its siren on, not merely once the button was
        // tapped.
        waitFor(() -> device.FakeDeviceSdk.sirenOn(CAMERA));
    }

    /**
     * The picture dialog shows the camera's brightness with its limits (/api/image/image-param
     * as the camera holds it), and a change is what the camera gives when the dialog opens again.
     */
    @Test
    public void thePictureDialogShowsAndKeepsTheCamerasBrightness() throws Exception {
        // The brightness part as the camera holds it before the dialog opens, with the "max" and
        // "current" values the bar must show.
        JSONObject held = part("brightness");
        SeekBar bar = openPicture();
        waitFor(() -> bar.getMax() == held.getInt("max") && bar.getProgress() == held.getInt("current"));
        // The new value always differs from the held one, so the wait below can only pass on a
        // real change: held 70 gives 60, held 50 gives 70.
        int next = held.getInt("current") == 70 ? 60 : 70;
        bar.setProgress(next);
        // setProgress does not end a drag, so the listener's onStopTrackingTouch is called
        // directly to act as the finger lifting.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        waitFor(() -> part("brightness").getInt("current") == next);

        // Closing and opening the dialog again makes the bar load its value anew, so the second
        // wait sees what the camera now holds.
        bar.getRootView().findViewById(R.id.close).performClick();
        SeekBar again = openPicture();
        waitFor(() -> again.getProgress() == next);
    }

    /** Each of the picture dialog's four tabs, tapped, sends its own value to the camera. */
    @Test
    public void eachPictureTabSendsItsValue() throws Exception {
        SeekBar bar = openPicture();
        String[] keys = {"brightness", "contrast", "saturation", "sharpness"};
        int[] tabs = {R.id.brightness, R.id.contrast, R.id.saturation, R.id.sharpness};
        for (int i = 0; i < tabs.length; i++) {
            String key = keys[i];
            Tap.on(bar.getRootView().findViewById(tabs[i]));
            // Each tab gets its own pair of values, 30+i or 40+i, whichever the camera does not
            // hold now. For sharpness (i = 3) a held 33 gives 43, and any other value gives 33.
            int next = part(key).getInt("current") == 30 + i ? 40 + i : 30 + i;
            bar.setProgress(next);
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            waitFor(() -> part(key).getInt("current") == next);
        }
    }

    /**
     * Taps the video settings button and returns the seek bar of the first visible
     * ImageConfigDialogFragment shown under the live fragment.
     */
    private SeekBar openPicture() throws Exception {
        View settings = page.findViewById(R.id.video_settings);
        waitFor(settings::isEnabled);
        Tap.on(settings);
        // The picture dialog is a child of the "home_live" fragment, so it is searched in that
        // fragment's child manager and not in the activity's.
        FragmentManager dialogs = main.getSupportFragmentManager().findFragmentByTag("home_live").getChildFragmentManager();
        // One-element array, because the lambda below cannot assign to a local variable but can
        // fill an array slot.
        View[] shown = new View[1];
        waitFor(() -> {
            for (Fragment dialog : dialogs.getFragments()) {
                if (dialog instanceof ImageConfigDialogFragment && dialog.isVisible()) {
                    shown[0] = dialog.getView();
                }
            }
            return shown[0] != null;
        });
        return shown[0].findViewById(R.id.seekbar);
    }

    private static JSONObject part(String key) throws Exception {
        // Reads the camera's "/api/image/image-param" part, as a JSON string, and returns the
        // object under the key; the tests use its "max" and "current" ints.
        return new JSONObject(device.FakeDeviceSdk.part(CAMERA, "/api/image/image-param", 0)).getJSONObject(key);
    }

    /** A button held a moment, as a finger holds a PTZ button, and let go. */
    private static void press(View view) throws Exception {
        long t = android.os.SystemClock.uptimeMillis();
        // The down and up events share the down time t, so the view takes them as one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        idleFor(500);
        // The up event is stamped t + 550, after the 500 ms idle, so the hold the view sees lasts
        // past the idle.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 550, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** The joystick pulled up from its middle, held, and let go, through the window as a finger does. */
    private static void pullUp(View handle) throws Exception {
        int[] at = new int[2];
        handle.getLocationInWindow(at);
        float x = at[0] + handle.getWidth() / 2f;
        View root = handle.getRootView();
        long t = android.os.SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, at[1] + handle.getHeight() / 2f, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, at[1] + 1, 0));
        idleFor(500);
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x, at[1] + 1, 0));
    }

    /**
     * Waits until the tagged DialogFragment under the live fragment exists and has built its
     * dialog, then returns that dialog as an AlertDialog.
     */
    private AlertDialog dialog(String tag) throws Exception {
        FragmentManager dialogs = main.getSupportFragmentManager().findFragmentByTag("home_live").getChildFragmentManager();
        waitFor(() -> dialogs.findFragmentByTag(tag) != null
                && ((DialogFragment) dialogs.findFragmentByTag(tag)).getDialog() != null);
        return (AlertDialog) ((DialogFragment) dialogs.findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void ptzMovesSavesAndCallsAPresetAndRunsACruise() throws Exception {
        View ptz = page.findViewById(R.id.ptz_action);
        waitFor(ptz::isEnabled);
        ptz.performClick();
        View presets = page.findViewById(R.id.ptz_preset);
        waitFor(presets::isEnabled);
        // The joystick held up and a zoom held, each let go, leave no spinner, so Presets taps through
        pullUp(page.findViewById(R.id.ptz_ctrl_handle_def));
        // The joystick pull must bring the camera's reported PTZ state to "0,1,0" before the zoom
        // press is tried.
        waitFor(() -> "0,1,0".equals(device.FakeDeviceSdk.ptzState(CAMERA)));
        press(page.findViewById(R.id.ptz_large_def));
        waitFor(() -> "0,1,1".equals(device.FakeDeviceSdk.ptzState(CAMERA)));
        idleFor(1000);
        // After the moves and one further second, no loading spinner may remain, or it would block
        // the Presets tap that follows.
        assertFalse(main.isLoadingShowing());

        // preset 1 saved here under a name, the camera zoomed out, then called back to it
        Tap.on(presets);
        RecyclerView list = page.findViewById(R.id.ptz_recyclerview);
        // The first preset row is named by the ptz_Preset_id string plus " 1"; its setting button
        // opens the "edit_preset_name" dialog.
        row(list, main.getString(R.string.ptz_Preset_id) + " 1").findViewById(R.id.preset_setting).performClick();
        AlertDialog name = dialog("edit_preset_name");
        find(name.getWindow().getDecorView(), EditText.class).setText("Door");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        View door = row(list, "Door");
        // Once the preset is named "Door", its row no longer shows the setting button.
        assertEquals(View.GONE, door.findViewById(R.id.preset_setting).getVisibility());
        press(page.findViewById(R.id.ptz_small_def));
        press(page.findViewById(R.id.ptz_small_def));
        // Two zoom-out presses move the reported state from "0,1,1" to "0,1,-1", so the later call
        // to the preset has a position to return from.
        waitFor(() -> "0,1,-1".equals(device.FakeDeviceSdk.ptzState(CAMERA)));
        row(list, "Door").findViewById(R.id.main_menu_preset).performClick();
        waitFor(() -> "0,1,1".equals(device.FakeDeviceSdk.ptzState(CAMERA)));

        // cruise 1 set to go through the preset, and run
        press(page.findViewById(R.id.ptz_small_def));
        page.findViewById(R.id.ptz_cruise).performClick();
        row(list, main.getString(R.string.ptz_cruise_id) + " 1").performClick();
        AlertDialog cruise = dialog("cruise_dia");
        // The first positive tap is made before the dialog's RecyclerView is searched, and that
        // list then holds the point "Door". The second positive tap takes the chosen point and the
        // negative one closes the dialog.
        cruise.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        RecyclerView points = find(cruise.getWindow().getDecorView(), RecyclerView.class);
        row(points, "Door").performClick();
        cruise.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        cruise.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(1000);
        row(list, main.getString(R.string.ptz_cruise_id) + " 1").findViewById(R.id.to_start_ptz).performClick();
        waitFor(() -> "0,1,1 cruise 1".equals(device.FakeDeviceSdk.ptzState(CAMERA)));
        // While cruise 1 runs, the page shows its stop button.
        assertEquals(View.VISIBLE, page.findViewById(R.id.xun_hang_stop).getVisibility());
    }

    /** PTZ entered, left by its Back and entered again, three times; each time Presets and Cruises open and no spinner stays. */
    @Test
    public void ptzEnteredAgainOpensPresetsAndCruises() throws Exception {
        View ptz = page.findViewById(R.id.ptz_action);
        View presets = page.findViewById(R.id.ptz_preset);
        View cruises = page.findViewById(R.id.ptz_cruise);
        RecyclerView list = page.findViewById(R.id.ptz_recyclerview);
        waitFor(ptz::isEnabled);
        // Three rounds check that entering PTZ again, after its Back, still loads both lists and
        // leaves no loading spinner.
        for (int i = 0; i < 3; i++) {
            Tap.on(ptz);
            waitFor(presets::isEnabled);
            for (View tab : new View[]{presets, cruises}) {
                Tap.on(tab);
                // The tab must be activated, the list shown and non-empty, and no spinner up, all
                // at the same moment.
                waitFor(() -> tab.isActivated() && list.isShown() && list.getAdapter().getItemCount() > 0 && !main.isLoadingShowing());
            }
            Tap.on(page.findViewById(R.id.ptz_back));
            waitFor(() -> !presets.isShown() && !main.isLoadingShowing());
        }
    }

    /** The first view of the type in the tree. */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = find(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
