/*
 * Starts the external play screen as another app would, with a VIEW intent whose type and extra
 * carry a JSON array of devices. The first test checks that two channels of one device play in the
 * live fragment and then in the playback fragment. The second checks that an empty payload or a
 * text/plain type makes the screen finish at once. Player state is reset in setUp so no session
 * from an earlier test remains.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import static com.fenlenia.lsplat.lsbtvapp.page.home.HomeLiveFragmentTest.idleFor;
import static com.fenlenia.lsplat.lsbtvapp.page.home.HomeLiveFragmentTest.playingWindows;
import static com.fenlenia.lsplat.lsbtvapp.page.home.HomeLiveFragmentTest.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.fenlenia.lsplat.lsbtvapp.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Another app hands the stand-in recorder's channels over as text/json (the VIEW intent of the
 * manifest); they play live without an account, and then play back.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalPlayActivityTest {

    @Before
    public void setUp() throws Exception {
        DevicesTestSupport.start();
        // a new process holds no device sessions or streams
        com.mellaza.player.protocol.LSPrivateProtocolIml.hsPlayerSDKReset();
    }

    @After
    public void tearDown() throws Exception {
        DevicesTestSupport.stop();
    }

    /**
     * The component is resolved from the manifest's intent filter, so the intent reaches the
     * activity only if that filter accepts the type.
     */
    private static Intent handOver(String type, String data) {
        Intent intent = new Intent(Intent.ACTION_VIEW).setType(type)
                .putExtra(ExternalPlayActivity.EXTERNAL_DATA_KEY, data);
        // the system resolves the VIEW intent by the manifest's filter
        intent.setComponent(RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).getComponentInfo().getComponentName());
        return intent;
    }

    @Test
    public void handedOverChannelsPlayLiveAndBack() throws Exception {
        // One device with channels 1 and 2, so the live page should show two playing windows, the
        // first labelled with the display name.
        String data = new JSONArray().put(new JSONObject().put("display_name", "Shop").put("serial_number", "2000000000001")
                .put("device_username", "admin").put("device_password", "admin123")
                .put("device_channel", new JSONArray().put(1).put(2))).toString();
        ExternalPlayActivity activity = Robolectric.buildActivity(ExternalPlayActivity.class,
                handOver("text/json", data)).setup().get();
        // Gives the content fragment time to attach before its view is read.
        idleFor(500);
        View live = activity.getSupportFragmentManager().findFragmentById(R.id.fg_content_view).getView();
        waitFor(() -> playingWindows(live).size() == 2);
        assertTrue(playingWindows(live).get(0).contains("Shop"));

        live.findViewById(R.id.playback).performClick();
        idleFor(1000);
        Fragment playback = activity.getSupportFragmentManager().findFragmentById(R.id.fg_content_view);
        // The playback button replaces the live fragment in the same container with the playback
        // fragment.
        assertTrue(playback instanceof ViewPlaybackFragment);
        waitFor(() -> playingWindows(playback.getView()).size() == 2);
    }

    @Test
    public void otherTypesAndEmptyDataAreRefused() {
        assertTrue(Robolectric.buildActivity(ExternalPlayActivity.class, handOver("text/json", "")).setup().get().isFinishing());
        // An explicit component bypasses the intent filter, so refusing text/plain is left to the
        // activity's own check.
        Intent plain = new Intent(RuntimeEnvironment.getApplication(), ExternalPlayActivity.class).setType("text/plain")
                .putExtra(ExternalPlayActivity.EXTERNAL_DATA_KEY, "[]");
        assertTrue(Robolectric.buildActivity(ExternalPlayActivity.class, plain).setup().get().isFinishing());
    }
}
