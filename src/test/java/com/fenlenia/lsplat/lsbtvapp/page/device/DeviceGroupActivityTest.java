/*
 * Drives the group screen of a logged-in account: creating, renaming and deleting a group, keeping
 * a dialog across recreation, and refusing a blank name. Dialogs are DialogFragments found by tag
 * through dialog(). enterName waits for a dialog, types a name and confirms it. The row helpers
 * lay out the RecyclerView on each call so they read current rows. The activity field is
 * reassigned after recreate, so every helper then queries the new screen's fragment manager.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import static com.fenlenia.lsplat.lsbtvapp.page.device.DevicesTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.EditGroupDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * A logged-in user creates, renames and deletes a device group on the group screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceGroupActivityTest {

    /**
     * Kept so the theDeleteWarningStaysWhenThePhoneIsTurned test can recreate the activity through
     * the controller.
     */
    private ActivityController<DeviceGroupActivity> controller;
    private DeviceGroupActivity activity;

    @Before
    public void setUp() throws Exception {
        DevicesTestSupport.start();
        DevicesTestSupport.login("groups@mail.example");
        controller = Robolectric.buildActivity(DeviceGroupActivity.class).setup();
        activity = controller.get();
        // The home page loads the groups that this screen shows.
        CustomViewModelFactory.getInstanceViewModel().create(DeviceListViewModel.class).getGroup();
        idleUntil(() -> shownNames().contains("Default group"));
    }

    @After
    public void tearDown() throws Exception {
        DevicesTestSupport.stop();
    }

    @Test
    public void createRenameAndDeleteAGroup() throws Exception {
        // The title's right button opens the dialog tagged "create".
        activity.getCustomTitleView().getRightPlayDevice().performClick();
        enterName("create", "Garden");
        idleUntil(() -> shownNames().contains("Garden"));

        View row = rowOf("Garden");
        TextView name = row.findViewById(R.id.custom_group_name);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_UP at (1, 1) on the name view, with no preceding down event, opens the
        // dialog tagged "edit".
        name.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        // A null value only returns the field, which shows the current name before the rename.
        EditText input = enterName("edit", null);
        assertEquals("Garden", input.getText().toString());
        enterName("edit", "Yard");
        idleUntil(() -> shownNames().contains("Yard") && !shownNames().contains("Garden"));

        rowOf("Yard").findViewById(R.id.delete).performClick();
        // The delete icon opens a WarningDialogFragment tagged "delete", and its positive button
        // confirms the deletion.
        DevicesTestSupport.idleUntil(() -> dialog("delete") != null);
        ((AlertDialog) ((WarningDialogFragment) dialog("delete")).getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> !shownNames().contains("Yard"));
    }

    @Test
    public void theDeleteWarningStaysWhenThePhoneIsTurned() throws Exception {
        activity.getCustomTitleView().getRightPlayDevice().performClick();
        enterName("create", "Garden");
        idleUntil(() -> shownNames().contains("Garden"));
        rowOf("Garden").findViewById(R.id.delete).performClick();
        idleUntil(() -> dialog("delete") != null);

        // After recreation, the fragment manager restores the warning dialog; its message is then
        // read from the restored dialog.
        activity = controller.recreate().get();
        idleUntil(() -> dialog("delete") != null && dialog("delete").getDialog() != null);
        TextView message = dialog("delete").getDialog().findViewById(android.R.id.message);
        assertEquals(activity.getString(R.string.ensuredeletegroup), message.getText().toString());
    }

    @Test
    public void anEmptyNameIsRefusedAndTheDialogStays() throws Exception {
        activity.getCustomTitleView().getRightPlayDevice().performClick();
        // A name of spaces only is refused with a toast, and the create dialog stays showing.
        enterName("create", "  ");
        assertEquals(activity.getString(R.string.group_name_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog("create").getDialog().isShowing());
    }

    private DialogFragment dialog(String tag) {
        // Runs pending transactions first, so a show() committed just before is found by its tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Types the name (null: only returns the field) into the group dialog and confirms it. */
    private EditText enterName(String tag, String value) throws Exception {
        // The fragment exists before its Dialog is created, so the wait checks both.
        idleUntil(() -> dialog(tag) != null && dialog(tag).getDialog() != null);
        AlertDialog dialog = (AlertDialog) dialog(tag).getDialog();
        EditText input = findEditText(dialog.getWindow().getDecorView());
        if (value != null) {
            input.setText(value);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idleUntil(() -> true);
        }
        return input;
    }

    /**
     * A depth-first search that returns the first EditText found, or null if there is none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                EditText found = findEditText(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Measuring and laying out at a fixed 1080 by 4000 on every call makes the RecyclerView create
     * views for its current rows.
     */
    private RecyclerView list() {
        RecyclerView list = activity.findViewById(R.id.group_recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private List<String> shownNames() {
        List<String> names = new ArrayList<>();
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every row must contain all three text views; a missing one gives null and throws on
            // getParent. A name counts only when its parent is visible.
            for (int id : new int[]{R.id.name, R.id.group_name, R.id.custom_group_name}) {
                TextView text = list.getChildAt(i).findViewById(id);
                if (((View) text.getParent()).getVisibility() == View.VISIBLE) {
                    names.add(text.getText().toString());
                }
            }
        }
        return names;
    }

    private View rowOf(String name) {
        RecyclerView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.custom_group_name);
            if (name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // Fails the test outright when no row has that custom name.
        throw new AssertionError("no row " + name);
    }
}
