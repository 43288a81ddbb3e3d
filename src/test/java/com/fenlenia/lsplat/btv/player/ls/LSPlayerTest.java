/*
 * Robolectric tests that drive HSMediaPlayer against devices the device SDK answers for. They
 * cover live view with a snapshot, a login failure, a player released inside its reply, talk, and
 * playback search and seek. Each test builds an IDevice from serial, channel and password, calls
 * setDataSource with 1 for live or 2 for playback, starts the player, and waits on latches that
 * its listeners release. HsPlayerControl is initialised before each test; its post method queues
 * tasks on the same worker as the player commands, so two tests use it to block or drain that
 * worker. Every player is stopped or released at the end so it does not keep reading frames in
 * later tests.
 */
package com.fenlenia.lsplat.btv.player.ls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.fenlenia.lsplat.HsPlayerControl;
import com.fenlenia.lsplat.hsplayer.HSMediaPlayer;
import com.fenlenia.lsplat.hsplayer.IDevice;
import com.fenlenia.lsplat.hsplayer.IPlayer;
import com.fenlenia.lsplat.hsplayer.TVideoFile;
import com.mellaza.player.protocol.LSPrivateProtocolIml;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Live view, snapshot, talk and playback of the device SDK's stand-in devices through HSMediaPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class LSPlayerTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Initialises the shared player control with this test's application before any player is
        // made.
        HsPlayerControl.getInstance().init(app);
    }

    /** Channel (from 1) of a stand-in device, by serial number, with its password. */
    private static IDevice device(final String serial, final int channel, final String password) {
        // Used by the live tests and the general playback test; only the timed-search test passes
        // its own record type.
        return device(serial, channel, password, 4);
    }

    /** The same, whose playback searches for one record type (the file search's numbering). */
    private static IDevice device(final String serial, final int channel, final String password, final int fileType) {
        // now is captured once, so the search window's start and end come from the same instant.
        final long now = System.currentTimeMillis();
        return new IDevice() {
            // Reports type 3 for a serial starting with "NVR" and 1 otherwise; every serial used
            // here starts with a digit, so all report 1.
            public int hsPlayerDeviceType() { return serial.startsWith("NVR") ? 3 : 1; }
            public int hsPlayerDevicePlatform() { return 1; }
            public String hsPlayerDeviceSerialNumber() { return serial; }
            public String hsPlayerDevicePlatformId() { return serial; }
            public int hsPlayerDeviceChannel() { return channel; }
            public String hsPlayerDeviceAccount() { return "admin"; }
            public String hsPlayerDevicePassword() { return password; }
            public String hsPlayerDeviceIP() { return ""; }
            public int hsPlayerDevicePort() { return 0; }
            public int hsPlayerPlaybackFileType() { return fileType; }
            public int hsPlayerStream() { return 1; }
            public long hsPlaybackPlayTime() { return 0; }
            // Midnight UTC two days back: with now/86400000 equal to 20000, the start is 19998 ×
            // 86400000 ms, so the window from there to now spans all of yesterday.
            public long hsPlaybackStartTime() { return (now / 86400000L - 2) * 86400000L; }
            public long hsPlaybackEndTime() { return now; }
            public int hsPlaybackTimeZone() { return 0; }
            public String hsPlaybackEventId() { return ""; }
        };
    }

    @Test
    public void liveViewShowsTheChannelAndTakesASnapshot() throws Exception {
        HSMediaPlayer player = new HSMediaPlayer();
        CountDownLatch firstFrame = new CountDownLatch(1);
        player.addOnRenderedFirstFrameListener(firstFrame::countDown);
        // Channel 2 in live mode (1); a return of true means the source was accepted.
        assertTrue(player.setDataSource(device("2000000000001", 2, "admin123"), 1));
        assertTrue(player.getPlayView() instanceof MyZoomTextureView);
        player.start();
        assertTrue(firstFrame.await(5, TimeUnit.SECONDS));

        File photo = new File(app.getCacheDir(), "snapshot.jpeg");
        // The snapshot is taken while frames still arrive and read back after stop, so the file
        // must be written by then.
        player.takePhoto(photo);
        player.stop();
        Bitmap picture = BitmapFactory.decodeFile(photo.getPath());
        // Snapshots are 160 px wide; x = 80 is the middle column.
        assertEquals(160, picture.getWidth());
        // The stand-in paints channel 2 green
        int pixel = picture.getPixel(80, 45);
        assertTrue(Color.green(pixel) > Color.red(pixel) && Color.green(pixel) > Color.blue(pixel));
    }

    @Test
    public void aWrongPasswordStopsLiveViewWithTheDeviceCode() throws Exception {
        HSMediaPlayer player = new HSMediaPlayer();
        CountDownLatch failed = new CountDownLatch(1);
        AtomicReference<Integer> code = new AtomicReference<>();
        // The what argument carries the device's code; only the first error matters, since the
        // latch releases once.
        player.addOnErrorListener((p, what, extra) -> {
            code.set(what);
            failed.countDown();
        });
        player.setDataSource(device("1000000000001", 1, "wrong"), 1);
        player.start();
        assertTrue(failed.await(5, TimeUnit.SECONDS));
        // The same 402 that PlatformManagerTest sees for a wrong password, passed through to the
        // player's error listener.
        assertEquals(402, (int) code.get());
        // a player left running keeps reading the channel's frames and hearing its replies in later tests
        player.stop();
    }

    /** A player released while it hears the device's reply (on another thread in the app) leaves the replies to the others. */
    @Test
    public void aPlayerReleasedWhileItHearsItsReplyLeavesTheRepliesToOthers() throws Exception {
        HSMediaPlayer released = new HSMediaPlayer();
        HSMediaPlayer other = new HSMediaPlayer();
        CountDownLatch heard = new CountDownLatch(1);
        // This player releases itself from inside its own info callback, while the other only
        // records that its reply arrived.
        released.addOnInfoListener(info(released::release));
        other.addOnInfoListener(info(heard::countDown));
        released.setDataSource(device("2000000000001", 1, "admin123"), 1);
        // Both players use the same device, channels 1 and 2, so their replies come back on the
        // same device connection in turn.
        other.setDataSource(device("2000000000001", 2, "admin123"), 1);
        // the commands go out in turn on the player's worker, and the device answers them in turn
        released.start();
        other.start();
        // Passes only if the second player still gets its stream-info reply after the first one
        // released itself mid-callback.
        assertTrue(heard.await(5, TimeUnit.SECONDS));
        // Only the other player needs stopping; the first one is already released.
        other.stop();
    }

    /** A listener that runs the action when the live stream's reply tells the stream's kinds. */
    private static IPlayer.OnInfoListener info(Runnable action) {
        // Only liveStreamInfo runs the action; every other callback ignores its input.
        return new IPlayer.OnInfoListener() {
            public void rate(int rate) { }
            public void liveStreamInfo(int fluency, int bd, int hd, int highPpdChSupport) { action.run(); }
            public void liveCurrentStreamInfo(int streamType) { }
            public void playbackSearchRecordFiles(List<TVideoFile> tVideoFiles) { }
            public void playbackProcess(long time) { }
        };
    }

    @Test
    public void talkOpensAndClosesThroughTheSdk() throws Exception {
        HSMediaPlayer player = new HSMediaPlayer();
        CountDownLatch talking = new CountDownLatch(1);
        AtomicReference<Integer> state = new AtomicReference<>(0);
        player.addOnPlayerStateChangedListener(s -> {
            state.set(s);
            // Bit 0x20 of the reported state is the one this test treats as talking; other bits
            // are ignored.
            if ((s & 0x20) != 0) {
                talking.countDown();
            }
        });
        player.setDataSource(device("1000000000001", 1, "admin123"), 1);
        player.start();
        player.openTalk();
        assertTrue(talking.await(5, TimeUnit.SECONDS));
        player.stopTalk();
        // Checked straight after stopTalk with no wait, so the cleared bit must already be
        // reported when stopTalk returns.
        assertEquals(0, state.get() & 0x20);
        player.stop();
    }

    /** Talk hung up while the player's worker is still busy, before it opened the talk, sends no voice. */
    @Test
    public void talkHungUpBeforeItStartsSendsNoVoice() throws Exception {
        HSMediaPlayer player = new HSMediaPlayer();
        CountDownLatch firstFrame = new CountDownLatch(1);
        AtomicReference<Integer> state = new AtomicReference<>(0);
        player.addOnRenderedFirstFrameListener(firstFrame::countDown);
        player.addOnPlayerStateChangedListener(state::set);
        player.setDataSource(device("1000000000001", 1, "admin123"), 1);
        player.start();
        // The first frame proves the live stream is up before the worker is blocked.
        assertTrue(firstFrame.await(5, TimeUnit.SECONDS));
        CountDownLatch busy = new CountDownLatch(1);
        // Blocks the worker for up to 5 seconds on busy, so openTalk and stopTalk both queue
        // behind this task.
        HsPlayerControl.getInstance().post(() -> {
            try {
                busy.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, 1);
        player.openTalk();
        player.stopTalk();
        // Frees the worker only after both calls, so the queued open runs when talk has already
        // been hung up.
        busy.countDown();
        CountDownLatch idle = new CountDownLatch(1);
        // Because the worker takes tasks in turn, this one runs only after everything queued
        // before it, including the talk open.
        HsPlayerControl.getInstance().post(idle::countDown, 1);
        assertTrue(idle.await(5, TimeUnit.SECONDS));
        assertEquals(0, state.get() & 0x20);
        // Sending voice straight through the protocol layer for this device on channel 0 returns a
        // negative value, so no talk session is open there.
        assertTrue(LSPrivateProtocolIml.hsPlayerTalkAudio("1000000000001", 0, new byte[4], 4) < 0);
        player.stop();
    }

    @Test
    public void playbackListsTheRecordingsAndPlaysFromThem() throws Exception {
        HSMediaPlayer player = new HSMediaPlayer();
        AtomicReference<List<TVideoFile>> files = new AtomicReference<>();
        AtomicLong position = new AtomicLong();
        CountDownLatch playing = new CountDownLatch(1);
        player.addOnInfoListener(new IPlayer.OnInfoListener() {
            public void rate(int rate) { }
            public void liveStreamInfo(int fluency, int bd, int hd, int highPpdChSupport) { }
            public void liveCurrentStreamInfo(int streamType) { }
            // The list is stored without a latch; the final isEmpty check relies on it being set
            // before playback reports progress.
            public void playbackSearchRecordFiles(List<TVideoFile> tVideoFiles) { files.set(tVideoFiles); }
            public void playbackProcess(long time) {
                position.set(time);
                playing.countDown();
            }
        });
        assertTrue(player.setDataSource(device("1000000000001", 1, "admin123"), 2));
        // Yesterday 00:10 (the device's time zone is UTC here), inside its recording of 00:00-00:30
        long from = (System.currentTimeMillis() / 86400000L - 1) * 86400000L + 600000L;
        // start(from) seeks playback to that instant rather than to the device's play time of 0.
        player.start(from);
        assertTrue(playing.await(5, TimeUnit.SECONDS));
        player.stop();

        assertFalse(files.get().isEmpty());
        // The lower bound allows a position up to one second early; the upper bound, 10 + 20
        // minutes after midnight, is the 00:30 end of that recording.
        assertTrue(position.get() >= from - 1000 && position.get() < from + 20 * 60000L);
    }

    /** The file search numbers the record types 1 alarm, 2 timed (DeviceIml.newProtocol): timed finds no alarm. */
    @Test
    public void aTimedSearchListsTheTimedRecordingsOnly() throws Exception {
        HSMediaPlayer player = new HSMediaPlayer();
        AtomicReference<List<TVideoFile>> files = new AtomicReference<>();
        CountDownLatch listed = new CountDownLatch(1);
        player.addOnInfoListener(new IPlayer.OnInfoListener() {
            public void rate(int rate) { }
            public void liveStreamInfo(int fluency, int bd, int hd, int highPpdChSupport) { }
            public void liveCurrentStreamInfo(int streamType) { }
            public void playbackSearchRecordFiles(List<TVideoFile> tVideoFiles) {
                files.set(tVideoFiles);
                listed.countDown();
            }
            public void playbackProcess(long time) { }
        });
        // Record type 2 (timed) in playback mode 2, at the same start as the previous test.
        player.setDataSource(device("1000000000001", 1, "admin123", 2), 2);
        player.start((System.currentTimeMillis() / 86400000L - 1) * 86400000L + 600000L);
        assertTrue(listed.await(5, TimeUnit.SECONDS));
        player.stop();
        assertFalse(files.get().isEmpty());
        // Each start time modulo one day must be 0 or 43200000 ms (12 × 3600000), i.e. midnight or
        // noon UTC, which leaves out the 09:00 alarm recording.
        for (TVideoFile file : files.get()) {
            // the device's clock is UTC here: its timed recordings start at 00:00 and 12:00, the alarm one at 09:00
            assertTrue(file.getStartTime() % 86400000L == 0 || file.getStartTime() % 86400000L == 12 * 3600000L);
        }
    }
}
