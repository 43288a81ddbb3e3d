package com.fenlenia.lsplat.lsbtvapp.page.device;

import static com.fenlenia.lsplat.lsbtvapp.page.home.HomeLiveFragmentTest.idleFor;
import static com.fenlenia.lsplat.lsbtvapp.page.home.HomeLiveFragmentTest.playingWindows;
import static com.fenlenia.lsplat.lsbtvapp.page.home.HomeLiveFragmentTest.waitFor;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/**
 * An alarm event's time window played back from the device, as the event screen opens it: the
 * stand-in camera's motion recording of yesterday, 09:00-09:05. A camera's event carries channel 0, which
 * the camera plays as its one channel.
 */
@RunWith(RobolectricTestRunner.class)
public class BtvPlaybackTimeActivityTest {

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

    @Test
    public void anEventsTimeWindowPlaysBack() throws Exception {
        Calendar event = Calendar.getInstance();
        event.add(Calendar.DAY_OF_MONTH, -1);
        event.set(Calendar.HOUR_OF_DAY, 9);
        event.set(Calendar.MINUTE, 1);
        event.set(Calendar.SECOND, 0);
        event.set(Calendar.MILLISECOND, 0);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BtvPlaybackTimeActivity.start(host, "1000000000001", 0, "admin", "admin123", "", "Front door",
                event.getTimeInMillis(), event.getTimeInMillis() + 60000L, true, "");
        BtvPlaybackTimeActivity screen = DevicesTestSupport.follow(host, BtvPlaybackTimeActivity.class);
        idleFor(500);
        waitFor(() -> playingWindows(screen.findViewById(android.R.id.content)).size() == 1);
        TextView position = screen.findViewById(R.id.exo_position);
        String start = position.getText().toString();
        waitFor(() -> !start.equals(position.getText().toString()));
        assertTrue(position.getText().toString(), position.getText().toString().startsWith("00:0"));
    }
}
