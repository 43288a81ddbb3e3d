/*
 * Checks the about screen against a stub version server, and checks log sharing on the user
 * experience screen. SettingsTestSupport starts and stops the shared server around each test. Each
 * test sets the latest version the server reports before it builds AboutActivity, whose start
 * sends the version request. The first two tests run with a plain Application. The log test swaps
 * in TestSoApplication so that the app's own start sets up logging; it then switches the log on,
 * makes a request, waits for it in the day's log file and shares that file.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import static com.fenlenia.lsplat.lsbtvapp.page.settings.SettingsTestSupport.idleUntil;
import static com.fenlenia.lsplat.lsbtvapp.page.settings.SettingsTestSupport.press;
import static com.fenlenia.lsplat.lsbtvapp.page.settings.SettingsTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.TestSoApplication;

import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;
import com.fenlenia.lsplat.work.file.FileManager;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * The about screen checks the version; a newer one on the server opens the upgrade dialog,
 * which leads to the store. The app's log is recorded and shared from the user experience screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AboutActivityTest {

    @Before
    public void setUp() throws Exception {
        SettingsTestSupport.start();
    }

    @After
    public void tearDown() {
        SettingsTestSupport.stop();
    }

    @Test
    public void aNewerVersionOpensTheUpgradeDialog() throws Exception {
        // the app is version 1
        server.setLatestVersion(2, "1.1", "Faster live view");
        // Building the activity runs the version check in the background, so the dialog fragment
        // appears only later.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        idleUntil(() -> about.getSupportFragmentManager().findFragmentByTag("show_version") != null);
        // The fragment is added before its dialog is laid out; idling once more lets the title and
        // message views be found.
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) about.getSupportFragmentManager().findFragmentByTag("show_version");
        assertEquals("New version 1.1",
                ((TextView) dialog.getDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Faster live view",
                ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString());
        // Confirming the dialog sends the user to the store listing for this package.
        press(about.getSupportFragmentManager(), "show_version", SettingsTestSupport.SURE);
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + about.getPackageName(), store.getDataString());
    }

    @Test
    public void anUpToDateAppSaysSo() throws Exception {
        // The version code is the same as the app's, so no upgrade dialog opens and the state
        // label shows instead.
        server.setLatestVersion(1, "1.0", "");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView state = about.findViewById(R.id.version_state);
        // The label turns visible only after the reply, so once it shows the check has finished
        // and a missing dialog means something.
        idleUntil(() -> state.getVisibility() == View.VISIBLE);
        assertNull(about.getSupportFragmentManager().findFragmentByTag("show_version"));
        assertEquals("1.0", ((TextView) about.findViewById(R.id.version_number)).getText().toString());
        assertNotNull(((ImageView) about.findViewById(R.id.logo)).getDrawable());
    }

    /**
     * Overrides the class-level plain Application for this test only.
     */
    @Test
    @Config(application = TestSoApplication.class)
    public void recordAndShareTheAppLog() throws Exception {
        // the app's own start sets the log up
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        about.findViewById(R.id.user_experience_layout).performClick();
        UserExperienceActivity experience = SettingsTestSupport.follow(UserExperienceActivity.class);
        View share = experience.findViewById(R.id.upload);
        // The share button stays hidden until the log switch is turned on.
        assertEquals(View.GONE, share.getVisibility());
        experience.findViewById(R.id.myswitchview).performClick();
        assertEquals(View.VISIBLE, share.getVisibility());

        // with the log on, the app's requests are written to the day's log
        server.setLatestVersion(1, "1.0", "");
        // A second about screen is built only to send the version request through the network
        // stack, which is now logging.
        Robolectric.buildActivity(AboutActivity.class).setup();
        // The log file name carries the current date in this form, so the test builds the same
        // name.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        File log = new File(FileManager.getCacheFileDir(), "okhttp_network_log_" + day + ".txt");
        // The file is written in the background, so the test polls both for the file and for the
        // version path inside it.
        idleUntil(() -> log.exists() && new String(Files.readAllBytes(log.toPath())).contains("as/version/bitdog"));

        share.performClick();
        // Confirming the upload tips sends the logs and turns the switch back off, as the next
        // line checks.
        press(experience.getSupportFragmentManager(), "upload_tips", SettingsTestSupport.SURE);
        assertFalse(((MySwitchView) experience.findViewById(R.id.myswitchview)).isChecked());
        // The started activity is a chooser, so the send intent is read from its EXTRA_INTENT.
        Intent send = shadowOf(experience).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        List<Uri> streams = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Two files are shared in order: the network log first, then the SDK log of the same day.
        assertEquals(log.getName(), streams.get(0).getLastPathSegment());
        assertEquals("app_sdk_log_" + day + ".txt", streams.get(1).getLastPathSegment());
    }
}
