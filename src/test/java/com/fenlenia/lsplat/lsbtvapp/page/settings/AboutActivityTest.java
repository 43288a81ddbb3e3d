package com.fenlenia.lsplat.lsbtvapp.page.settings;

import static com.fenlenia.lsplat.lsbtvapp.page.settings.SettingsTestSupport.idleUntil;
import static com.fenlenia.lsplat.lsbtvapp.page.settings.SettingsTestSupport.press;
import static com.fenlenia.lsplat.lsbtvapp.page.settings.SettingsTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenlenia.lsplat.lsbtvapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job 6: the about screen checks the version; a newer one on the server opens the upgrade dialog,
 * which leads to the store.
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
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        idleUntil(() -> about.getSupportFragmentManager().findFragmentByTag("show_version") != null);
        ShadowLooper.idleMainLooper();
        DialogFragment dialog = (DialogFragment) about.getSupportFragmentManager().findFragmentByTag("show_version");
        assertEquals("New version 1.1",
                ((TextView) dialog.getDialog().findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("Faster live view",
                ((TextView) dialog.getDialog().findViewById(android.R.id.message)).getText().toString());
        press(about.getSupportFragmentManager(), "show_version", SettingsTestSupport.SURE);
        Intent store = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + about.getPackageName(), store.getDataString());
    }

    @Test
    public void anUpToDateAppSaysSo() throws Exception {
        server.setLatestVersion(1, "1.0", "");
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        TextView state = about.findViewById(R.id.version_state);
        idleUntil(() -> state.getVisibility() == View.VISIBLE);
        assertNull(about.getSupportFragmentManager().findFragmentByTag("show_version"));
        assertEquals("1.0", ((TextView) about.findViewById(R.id.version_number)).getText().toString());
    }
}
