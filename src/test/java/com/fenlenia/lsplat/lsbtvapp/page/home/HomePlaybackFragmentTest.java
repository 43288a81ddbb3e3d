/*
 * Plays one day's recordings on the home playback page through Robolectric: the test opens
 * MainActivity, switches to the "home_playback" fragment, chooses a camera and channel, and steps
 * through the day arrows, the speed list, the time bar, the date picker and the record type. Each
 * step is checked by waiting on the shown play time, the windows that play and the views' state.
 * The helpers pick list items in the latest dialog, drag the time bar, find the date picker and
 * its text and number pickers, and count the days shown in the record colour. tearDown closes the
 * activity and stops the device access after each test.
 */
package com.fenlenia.lsplat.lsbtvapp.page.home;

import static com.fenlenia.lsplat.lsbtvapp.page.home.HomeLiveFragmentTest.idleFor;
import static com.fenlenia.lsplat.lsbtvapp.page.home.HomeLiveFragmentTest.playingWindows;
import static com.fenlenia.lsplat.lsbtvapp.page.home.HomeLiveFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The playback page from the home screen: the stand-in devices' recordings of a day (each day a timed
 * recording 00:00-00:30, a motion one 09:00-09:05 and a timed one 12:00-13:00) played back, and the
 * date picker marking the days that have recordings.
 */
@RunWith(RobolectricTestRunner.class)
public class HomePlaybackFragmentTest {

    /**
     * Set by the test and closed in tearDown, so the activity ends even after a failed assertion.
     */
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;

    @After
    public void tearDown() throws Exception {
        HomeLiveFragmentTest.close(controller);
        DevicesTestAccess.stop();
    }

    /**
     * Clicks the item of the latest dialog's list whose String.valueOf equals the text, using the
     * position as id too; throws an AssertionError naming the item if none matches.
     */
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

    /**
     * One gesture that starts at (500, 20) and moves only in x; a dx of -300 drags left and ends
     * at x = 200, the whole gesture within 20 ms.
     */
    private static void drag(View bar, float dx) {
        long t = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 500 + dx, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 500 + dx, 20, 0));
    }

    /** The content of the date picker, once it shows. */
    private static View picker(MainActivity main) throws Exception {
        // The date picker is a child of the "home_playback" fragment, so it is found in that
        // fragment's child manager.
        FragmentManager page = main.getSupportFragmentManager().findFragmentByTag("home_playback").getChildFragmentManager();
        waitFor(() -> page.findFragmentByTag("date_time_picker") != null
                && ((DialogFragment) page.findFragmentByTag("date_time_picker")).getDialog().isShowing());
        return ((DialogFragment) page.findFragmentByTag("date_time_picker")).getDialog().getWindow().getDecorView();
    }

    private static View text(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches on contained text without regard to case, so searching "1"
        // also finds "10" or "21". The contentEquals check below keeps only the exact text.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (text.contentEquals(((TextView) view).getText())) {
                return view;
            }
        }
        throw new AssertionError("no " + text);
    }

    /**
     * Collects NumberPickers in tree order and does not search inside them, so their own inner
     * views are not added; the test takes the first two as hour and minute.
     */
    private static void collect(View view, List<NumberPicker> out) {
        if (view instanceof NumberPicker) {
            out.add((NumberPicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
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
        // The right play-device button of the playback title opens the chooser, in which
        // HomeLiveFragmentTest picks the camera and the channel.
        HomeLiveFragmentTest.chooseCameraAndChannel(main, () -> Tap.on(title.getRightPlayDevice()));
        idleFor(1000);

        TextView day = page.findViewById(R.id.playback_time);
        String today = day.getText().toString();
        TextView time = page.findViewById(R.id.current_play_time);
        page.findViewById(R.id.time_left).performClick();
        // The left arrow changes the shown day at once, before any playback starts.
        assertNotEquals(today, day.getText().toString());
        // the page shows the day before at once; it plays (from 00:00:01) once its time moves on
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        String start = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(yesterday.getTime()) + " 00:00:01";
        String shown = time.getText().toString();
        waitFor(() -> {
            String now = time.getText().toString();
            // The first 14 characters are "yyyy-MM-dd 00:", so the time must lie in yesterday's
            // hour 00. The compareTo works because the format has fixed width, and the time must
            // differ from the first text shown, so it has moved on.
            return now.startsWith(start.substring(0, 14)) && now.compareTo(start) > 0 && !now.equals(shown);
        });
        waitFor(() -> playingWindows(page).size() == 2);

        waitFor(() -> page.findViewById(R.id.rate).isEnabled());
        page.findViewById(R.id.rate).performClick();
        idleFor(200);
        pick(main.getString(R.string.speed_2));
        // The speed is confirmed by the landscape 2x button turning activated.
        waitFor(() -> page.findViewById(R.id.landscape_speed_2).isActivated());

        TimerShaftBar bar = page.findViewById(R.id.portrait_time_bar);
        // The bar gets a 1000 by 120 frame so the drag points at x 500 and y 20 fall inside it.
        bar.layout(0, 0, 1000, 120);
        String before = time.getText().toString();
        drag(bar, -300);
        waitFor(() -> !before.equals(time.getText().toString()));
        waitFor(() -> playingWindows(page).size() == 2);

        // a day picked in the date picker plays with the time bar on that day; the picker opens again
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DAY_OF_MONTH, -2);
        String picked = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(twoDaysAgo.getTime());
        Tap.on(time);
        View picker = picker(main);
        // If two days ago falls in the previous month (today being the 1st or 2nd), the picker is
        // moved back one month before the day is tapped.
        if (twoDaysAgo.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
            Tap.on(text(picker, main.getString(R.string.previous_month)));
        }
        Tap.on(text(picker, String.valueOf(twoDaysAgo.get(Calendar.DAY_OF_MONTH))));
        List<NumberPicker> hourAndMinute = new ArrayList<>();
        collect(picker, hourAndMinute);
        hourAndMinute.get(0).setValue(9);
        hourAndMinute.get(1).setValue(0);
        Tap.on(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        // Picking 09:00 must bring the play time into 09:00 to 09:09 of the picked day.
        waitFor(() -> time.getText().toString().startsWith(picked + " 09:0"));
        Tap.on(time);
        picker(main);
        // The picker opened a second time is cancelled, so the time stays where the previous step
        // left it.
        Tap.on(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        drag(bar, -100);
        // The left drag of 100 must move the play time into an hour from 10 to 19 of the picked
        // day.
        waitFor(() -> time.getText().toString().startsWith(picked + " 1"));

        // the record type the search asks the device for: "Timed" plays from the first timed recording after
        // the time picked (12:00), each window under its own device (the recorder's channel after its recorder)
        page.findViewById(R.id.record_type).performClick();
        idleFor(200);
        String timed = main.getString(R.string.timing_type_event);
        pick(timed);
        idleFor(200);
        assertEquals(timed, ((TextView) page.findViewById(R.id.record_type)).getText().toString());
        waitFor(() -> time.getText().toString().startsWith(picked + " 12:"));
        String atTimed = time.getText().toString();
        waitFor(() -> time.getText().toString().startsWith(picked + " 12:") && !atTimed.equals(time.getText().toString()));
        // The exact list compares order too: the camera's window comes first, then the recorder's
        // window, listed with its channel after the recorder id.
        waitFor(() -> Arrays.asList("1000000000001", "2000000000001,2000000000001 CH2").equals(playingWindows(page)));

        // the date picker opens and marks the shown month's days that have recordings (the day shown has)
        Tap.on(page.findViewById(R.id.current_play_time));
        int marked = ContextCompat.getColor(main, R.color.recordDay);
        // Counts the day cells in the record colour; at least one must be marked, since the day
        // shown has recordings.
        waitFor(() -> markedDays(ShadowDialog.getLatestDialog().getWindow().getDecorView(), marked) > 0);
    }

    /**
     * Counts the view itself if it is a TextView in the colour, then adds its children's counts;
     * views that are not ViewGroups run the loop zero times.
     */
    private static int markedDays(View view, int color) {
        int marked = view instanceof TextView && ((TextView) view).getCurrentTextColor() == color ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            marked += markedDays(((ViewGroup) view).getChildAt(i), color);
        }
        return marked;
    }
}
