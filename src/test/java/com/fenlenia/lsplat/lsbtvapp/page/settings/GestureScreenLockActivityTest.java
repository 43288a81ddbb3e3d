/*
 * Drives GestureScreenLockActivity as it sets a pattern from the general settings switch, unlocks,
 * and clears the pattern when the switch is turned off. draw() turns cell numbers into touch
 * events on a laid-out pattern view, and tips() reads the hint line. StatusDataManager holds the
 * stored pattern and its on/off state between screens. In the unlock run, the wrong tries count
 * down by toast, and the last one clears the lock, logs out, finishes the screen and starts
 * MainActivity.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import static com.fenlenia.lsplat.lsbtvapp.page.settings.SettingsTestSupport.follow;
import static com.fenlenia.lsplat.lsbtvapp.page.settings.SettingsTestSupport.idleUntil;
import static com.fenlenia.lsplat.lsbtvapp.page.settings.SettingsTestSupport.layOut;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.home.MainActivity;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;
import com.fenlenia.lsplat.work.StatusDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.robolectric.Shadows.shadowOf;

/**
 * A gesture password is set from the general settings; the unlock screen asks for it, and
 * five wrong tries clear it and log the account out.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureScreenLockActivityTest {

    @Before
    public void setUp() throws Exception {
        SettingsTestSupport.start();
    }

    @After
    public void tearDown() {
        SettingsTestSupport.stop();
    }

    /** Draws through the cells (0..8, rows of three) on the screen's pattern view. */
    private static void draw(GestureScreenLockActivity screen, Integer... cells) {
        // Layout gives the pad its width; each cell is a third of it.
        layOut(screen);
        View pad = screen.findViewById(R.id.pattern_lock);
        float cell = pad.getWidth() / 3f;
        long now = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Cell centres come from column and row: with a pad 900 wide, cell is 300, so cell 5
            // gives x = (2 + 0.5) * 300 = 750 and y = (1 + 0.5) * 300 = 450, the middle of the
            // right-hand cell in the middle row. The width also sets the row height.
            float x = (cells[i] % 3 + 0.5f) * cell;
            float y = (cells[i] / 3 + 0.5f) * cell;
            // The first cell is a down event and the rest are moves, all at the same event time.
            pad.dispatchTouchEvent(MotionEvent.obtain(now, now, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        // Idling runs the work the screen posts after the gesture ends.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String tips(GestureScreenLockActivity screen) {
        return ((TextView) screen.findViewById(R.id.tips_content)).getText().toString();
    }

    @Test
    public void setFromTheSettingsThenFiveWrongTriesClearItAndLogOut() throws Exception {
        SettingsTestSupport.login("lock@example.com");
        GeneralSettingsActivity settings = Robolectric.buildActivity(GeneralSettingsActivity.class).setup().get();
        ((MySwitchView) settings.findViewById(R.id.gesture_password_switch)).performClick();
        GestureScreenLockActivity set = follow(GestureScreenLockActivity.class);
        // Three cells are too few, so a toast appears rather than a hint.
        draw(set, 0, 1, 2);
        assertEquals(set.getString(R.string.pwd_to_less), ShadowToast.getTextOfLatestToast());
        draw(set, 0, 1, 2, 5, 8);
        // A first five-cell drawing is only held, and the screen asks for it again.
        assertEquals(set.getString(R.string.draw_again), tips(set));
        draw(set, 0, 1, 2, 5, 4);
        // A second drawing that differs in its last cell gives the mismatch hint and leaves the
        // lock off.
        assertEquals(set.getString(R.string.draw_picture_discord), tips(set));
        assertFalse(StatusDataManager.getInstance().isGestureLockStatusOpen());
        draw(set, 0, 1, 2, 5, 8);
        // A matching second drawing stores the cells in the order they were drawn.
        assertEquals(Arrays.asList(0, 1, 2, 5, 8), StatusDataManager.getInstance().getGestureLockValue());
        // The screen finishes after a delay; 1.5 seconds of looper time covers it.
        ShadowLooper.idleMainLooper(1500, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertTrue(set.isFinishing());

        GestureScreenLockActivity.startForUnlock(RuntimeEnvironment.getApplication());
        GestureScreenLockActivity unlock = follow(GestureScreenLockActivity.class);
        // In unlock mode the list is hidden.
        assertEquals(View.GONE, unlock.findViewById(R.id.recyclerView).getVisibility());
        for (int i = 1; i < 5; i++) {
            draw(unlock, 0, 1, 2, 5, 4);
            // For i from 1 to 4 the toast counts the chances left as 5 - i: 4, 3, 2 and then 1.
            assertEquals(unlock.getString(R.string.error_count_chance, String.valueOf(5 - i)), ShadowToast.getTextOfLatestToast());
        }
        // The fifth drawing is also wrong, since it is not the stored 0, 1, 2, 5, 8, and it uses
        // up the last chance.
        draw(unlock, 3, 4, 5, 8);
        assertFalse(StatusDataManager.getInstance().isGestureLockStatusOpen());
        LoginViewModel login = CustomViewModelFactory.getInstanceViewModel().create(LoginViewModel.class);
        // The login result read through the shared view-model factory turning false marks the
        // logout.
        idleUntil(() -> Boolean.FALSE.equals(login.getLoginResult().getValue()));
        assertTrue(unlock.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void turningTheSwitchOffAsksForThePatternAndClearsIt() throws Exception {
        // A stored pattern makes the switch start checked.
        StatusDataManager.getInstance().setGestureLockValue(Arrays.asList(6, 3, 0, 1));
        ActivityController<GeneralSettingsActivity> settings = Robolectric.buildActivity(GeneralSettingsActivity.class).setup();
        MySwitchView lock = settings.get().findViewById(R.id.gesture_password_switch);
        assertTrue(lock.isChecked());
        lock.performClick();
        GestureScreenLockActivity clear = follow(GestureScreenLockActivity.class);
        // A prefix of the stored pattern does not match, so the lock stays on.
        draw(clear, 6, 3, 0);
        assertTrue(StatusDataManager.getInstance().isGestureLockStatusOpen());
        draw(clear, 6, 3, 0, 1);
        assertFalse(StatusDataManager.getInstance().isGestureLockStatusOpen());
        assertTrue(clear.isFinishing());
        // back on the settings, the switch shows the lock is off
        settings.pause().resume();
        assertFalse(lock.isChecked());
    }
}
