package com.fenlenia.lsplat.lsbtvapp.page.home;

import static com.fenlenia.lsplat.lsbtvapp.page.home.HomeLiveFragmentTest.idleFor;
import static com.fenlenia.lsplat.lsbtvapp.page.home.HomeLiveFragmentTest.playingWindows;
import static com.fenlenia.lsplat.lsbtvapp.page.home.HomeLiveFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.Tap;
import com.fenlenia.lsplat.lsbtvapp.page.device.DevicesTestAccess;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;
import com.fenlenia.lsplat.lsbtvapp.view.timebar.TimerShaftBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The playback page from the home screen: the stand-in devices' recordings of a day (each day a timed
 * recording 00:00-00:30, a motion one 09:00-09:05 and a timed one 12:00-13:00) played back, and the
 * date picker marking the days that have recordings.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePlaybackFragmentTest {

    private org.robolectric.android.controller.ActivityController<MainActivity> controller;

    @After
    public void tearDown() throws Exception {
        HomeLiveFragmentTest.close(controller);
        DevicesTestAccess.stop();
    }

    private static void pick(String item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            if (item.equals(String.valueOf(dialog.getListView().getAdapter().getItem(i)))) {
                dialog.getListView().performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no " + item);
    }

    private static void drag(View bar, float dx) {
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500 + dx, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 500 + dx, 20, 0));
    }

    @Test
    public void aDaysRecordingsPlayWithTheirDateTypeSpeedAndTimeBar() throws Exception {
        HomeLiveFragmentTest.account();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        idleFor(1000);
        main.getSupportFragmentManager().findFragmentByTag("home_live").getView().findViewById(R.id.playback).performClick();
        idleFor(1000);
        View page = main.getSupportFragmentManager().findFragmentByTag("home_playback").getView();
        CustomTitleView title = page.findViewById(R.id.title_view);
        HomeLiveFragmentTest.chooseCameraAndChannel(main, () -> title.getRightPlayDevice().performClick());
        idleFor(1000);

        TextView day = page.findViewById(R.id.playback_time);
        String today = day.getText().toString();
        page.findViewById(R.id.time_left).performClick();
        assertNotEquals(today, day.getText().toString());
        waitFor(() -> playingWindows(page).size() == 2);
        TextView time = page.findViewById(R.id.current_play_time);
        waitFor(() -> time.getText().toString().contains(" 00:"));

        waitFor(() -> page.findViewById(R.id.rate).isEnabled());
        page.findViewById(R.id.rate).performClick();
        idleFor(200);
        pick(main.getString(R.string.speed_2));
        waitFor(() -> page.findViewById(R.id.landscape_speed_2).isActivated());

        TimerShaftBar bar = page.findViewById(R.id.portrait_time_bar);
        bar.layout(0, 0, 1000, 120);
        String before = time.getText().toString();
        drag(bar, -300);
        waitFor(() -> !before.equals(time.getText().toString()));
        waitFor(() -> playingWindows(page).size() == 2);

        // the record type the search asks the device for
        page.findViewById(R.id.record_type).performClick();
        idleFor(200);
        String timed = main.getString(R.string.timing_type_event);
        pick(timed);
        idleFor(200);
        assertEquals(timed, ((TextView) page.findViewById(R.id.record_type)).getText().toString());

        // the date picker opens and marks the shown month's days that have recordings (the day shown has)
        Tap.on(page.findViewById(R.id.current_play_time));
        int marked = ContextCompat.getColor(main, R.color.recordDay);
        waitFor(() -> markedDays(ShadowDialog.getLatestDialog().getWindow().getDecorView(), marked) > 0);
    }

    private static int markedDays(View view, int color) {
        int marked = view instanceof TextView && ((TextView) view).getCurrentTextColor() == color ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            marked += markedDays(((ViewGroup) view).getChildAt(i), color);
        }
        return marked;
    }
}
