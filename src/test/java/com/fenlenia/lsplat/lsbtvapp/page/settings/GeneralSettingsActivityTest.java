/*
 * Drives the general settings screen under Robolectric, with the Russian locale as the resource
 * qualifier and a fresh replacement server from SettingsTestSupport for every test. Each test
 * builds the screen through open(), taps a switch or row, and answers confirmation dialog
 * fragments by their tag through press(). It then reads the result back from the shared
 * StatusDataManager, the HttpAPI root, the play-list table or the activities started next. The
 * night tests share homeAtNight(), which walks from settings through the display screen and the
 * splash agreement to the home screen, and openDrawer(), which opens the drawer from a title view.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import static com.fenlenia.lsplat.lsbtvapp.page.settings.SettingsTestSupport.idleUntil;
import static com.fenlenia.lsplat.lsbtvapp.page.settings.SettingsTestSupport.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import androidx.appcompat.app.AppCompatDelegate;

import com.fenlenia.lsplat.btv.player.ls.BvPlayerIml;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.Tap;
import com.fenlenia.lsplat.lsbtvapp.page.home.MainActivity;
import com.fenlenia.lsplat.lsbtvapp.page.home.SplashActivity;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;
import com.fenlenia.lsplat.own.HttpAPI;
import com.fenlenia.lsplat.work.StatusDataManager;
import com.fenlenia.lsplat.work.data.BtvDirectDevice;
import com.fenlenia.lsplat.work.db.DBAction;
import com.fenlenia.lsplat.work.db.DBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The general settings keep each switch's value; clearing the player cache empties the
 * saved play lists; the backup link is offered in Russia, and cancelling keeps the main line; a
 * display mode confirmed restarts the app in it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "ru-rRU")
public class GeneralSettingsActivityTest {

    @Before
    public void setUp() throws Exception {
        // Must run before any screen is built: it points the HttpAPI roots at this test's server
        // and re-initialises the app singletons.
        SettingsTestSupport.start();
    }

    @After
    public void tearDown() {
        SettingsTestSupport.stop();
        // The app UI mode and AppCompat's default night mode are process-wide static state that
        // the night tests leave at night, so both are put back here or later tests would build
        // their screens dark.
        StatusDataManager.getInstance().setAppUiMode(0);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    private static GeneralSettingsActivity open() {
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // switches already show their stored values; each call builds a new instance, which is how
        // persistence is checked.
        return Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();
    }

    private static int playListRows() {
        // Counts the saved entries of play list 1 by collecting column 0 of each cursor row; only
        // the size of the returned list is used.
        return DBAction.getInstance().queryPlayList(1, new DBHelper.QueryListener<Object>() {
            @Override
            public void error() {
            }

            @Override
            public List<Object> queryOk(Cursor cursor) {
                List<Object> rows = new ArrayList<>();
                while (cursor.moveToNext()) {
                    rows.add(cursor.getString(0));
                }
                return rows;
            }
        }).size();
    }

    @Test
    public void switchesKeepTheirValueAndClearingTheCacheEmptiesThePlayLists() throws Exception {
        GeneralSettingsActivity settings = open();
        MySwitchView hardware = settings.findViewById(R.id.hardware_enable);
        // The starting value comes from stored state, so the checks compare against the flipped
        // value rather than a fixed one.
        boolean hardwareBefore = hardware.isChecked();
        hardware.performClick();
        // The click also sets the player's static shouldSupportMediaCodec flag at once, not only
        // the stored setting.
        assertEquals(!hardwareBefore, BvPlayerIml.shouldSupportMediaCodec);
        MySwitchView singleHd = settings.findViewById(R.id.sing_screen_hd);
        boolean singleHdBefore = singleHd.isChecked();
        singleHd.performClick();

        // A second instance can only show the flipped values if they were stored, not just held in
        // the first screen's views.
        GeneralSettingsActivity again = open();
        assertEquals(!hardwareBefore, ((MySwitchView) again.findViewById(R.id.hardware_enable)).isChecked());
        assertEquals(!singleHdBefore, ((MySwitchView) again.findViewById(R.id.sing_screen_hd)).isChecked());

        BtvDirectDevice device = new BtvDirectDevice();
        device.setIp("10.0.0.8");
        device.setPort("9000");
        device.setSaveDeviceType("IPC");
        // One row in list 1 gives the cache clear something to remove; counting it first makes the
        // later zero a real change.
        DBAction.getInstance().insertPlayList(device, 1, 0);
        assertEquals(1, playListRows());
        again.findViewById(R.id.clear_player_cache_layout).performClick();
        press(again.getSupportFragmentManager(), "clear_play_cache", SettingsTestSupport.SURE);
        // The delete does not finish within the click, so the main looper is idled and the count
        // polled until it is zero or 15 seconds pass.
        idleUntil(() -> playListRows() == 0);
        // One more second of looper time lets the confirmation toast appear before its text is
        // read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(again.getString(R.string.clear_cache_ok), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nightModeConfirmedBringsTheAppBackAtNight() throws Exception {
        MainActivity home = homeAtNight();
        // Luminance thresholds stand in for exact colours: below 0.1 counts as dark and above 0.6
        // as light.
        assertTrue(Color.luminance(((ColorDrawable) home.getWindow().getDecorView().getBackground()).getColor()) < 0.1f);
        assertTrue(Color.luminance(((TextView) home.findViewById(R.id.live)).getCurrentTextColor()) > 0.6f);
        // The container two levels above the user layout carries the background being checked, not
        // the user layout itself.
        assertTrue(Color.luminance(((ColorDrawable) ((View) home.findViewById(R.id.user_layout).getParent().getParent()).getBackground()).getColor()) < 0.1f);
    }

    /** At night the drawer's Cloud shows the cloud overview light, on the same home screen; Live comes back dark. */
    @Test
    public void atNightTheCloudPageShowsLightAndTheLivePageComesBackDark() throws Exception {
        // Unlike the other night test, an account is logged in before night is chosen.
        SettingsTestSupport.login("night@mail.example");
        MainActivity home = homeAtNight();
        openDrawer(home, home.findViewById(R.id.title_view));
        Tap.on(home.findViewById(R.id.cloud_services));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // The activity must still be alive before its fragments are looked up by tag below.
        assertFalse(home.isDestroyed());
        View cloud = home.getSupportFragmentManager().findFragmentByTag("home_cloud").requireView();
        assertTrue(cloud.isShown());
        int background = ((ColorDrawable) cloud.getBackground()).getColor();
        // Alpha 255 rules out a transparent background through which the dark window would show.
        assertTrue(Color.alpha(background) == 255 && Color.luminance(background) > 0.6f);

        // The second drawer opening starts from the title inside the Cloud page, not from the home
        // title.
        openDrawer(home, cloud.findViewById(R.id.custom_title_view));
        Tap.on(home.findViewById(R.id.real_time));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View live = home.getSupportFragmentManager().findFragmentByTag("home_live").requireView();
        assertTrue(live.isShown());
        assertTrue(Color.luminance(((TextView) live.findViewById(R.id.playback)).getCurrentTextColor()) > 0.6f);
    }

    /** The drawer opened from the page's title, drawn as a phone's next frames draw it sliding in. */
    private static void openDrawer(MainActivity home, CustomTitleView title) {
        // The left view of the title opens the drawer.
        Tap.on(title.getLeftBackView());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View window = home.getWindow().getDecorView();
        // The bitmap is sized from the laid-out decor view and serves only as a drawing target;
        // nothing reads it back.
        window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Night chosen as a user does (settings, display, Night, restart confirmed): the home screen past the agreement. */
    private static MainActivity homeAtNight() throws Exception {
        GeneralSettingsActivity settings = open();
        Tap.on(settings.findViewById(R.id.ui_mode));
        DisplayActivity display = SettingsTestSupport.follow(DisplayActivity.class);
        // Follow-system is switched off before Night is tapped.
        Tap.on(display.findViewById(R.id.follow_system_switch));
        Tap.on(display.findViewById(R.id.night_ui_mode));
        // Confirming the ui_mode dialog makes the app start the splash screen; follow() fails
        // unless the next started activity is SplashActivity.
        press(display.getSupportFragmentManager(), "ui_mode", SettingsTestSupport.SURE);
        SplashActivity again = SettingsTestSupport.follow(SplashActivity.class);
        // Masking keeps only the night bits, so a night screen of any size and type compares equal
        // to UI_MODE_NIGHT_YES.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, again.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        assertEquals(2, StatusDataManager.getInstance().getAppUiModeValue());
        // past the agreement, the home page draws dark, its drawer's text light
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Each poll advances the main looper by one second so that the splash screen's later start
        // of the home screen can fire; peek leaves the intent queued for follow() to take.
        idleUntil(() -> {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        return SettingsTestSupport.follow(MainActivity.class);
    }

    @Test
    public void theBackupLinkIsOfferedInRussiaAndCancelKeepsTheMainLine() throws Exception {
        // The root is kept before the screen opens, so that it can be compared after cancelling.
        String root = HttpAPI.ROOT_API;
        GeneralSettingsActivity settings = open();
        // The row is visible under the ru-rRU qualifier set on the class.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.backup_link_layout).getVisibility());
        MySwitchView backup = settings.findViewById(R.id.ru_link_switch);
        backup.performClick();
        // The negative button of warning_dialog declines the switch.
        press(settings.getSupportFragmentManager(), "warning_dialog", DialogInterface.BUTTON_NEGATIVE);
        assertFalse(backup.isChecked());
        assertEquals(root, HttpAPI.ROOT_API);
        // Declining leaves both the switch and the stored backup-link flag off.
        assertEquals(0, StatusDataManager.getInstance().isSupportRUBackupLinkEnable());
    }
}
