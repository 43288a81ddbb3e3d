/*
 * Drives the device info screen with the test account server. setUp binds one camera to a newly
 * logged-in account, creates a second group and loads the groups and device list through a list
 * view model, so that device() can find the camera by its serial. The first test renames the
 * camera in the edit dialog and moves it to that group through the group chooser, whose result is
 * handed back by hand. It then unbinds the camera, each time waiting until both the screen and the
 * list agree. The second test shows that an empty name is refused with a toast while the dialog
 * stays open.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import static com.fenlenia.lsplat.lsbtvapp.page.device.DevicesTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceBindViewModel;
import com.fenlenia.lsplat.live.device.DeviceGroupViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.Tap;
import com.fenlenia.lsplat.work.data.DeviceItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * On the device's info screen the owner renames the device, moves it to another group and
 * deletes (unbinds) it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceInfoActivityTest {

    /**
     * Created through the app's view model factory in setUp. device() reads its list, and the
     * first test reloads it with getAllDevice to see what the server now holds.
     */
    private DeviceListViewModel devices;

    @Before
    public void setUp() throws Exception {
        DevicesTestSupport.start();
        DevicesTestSupport.login("info@mail.example");
        DeviceBindViewModel bind = new DeviceBindViewModel();
        // The empty observers here and below only keep each live data observed while its value is
        // polled.
        bind.getBindStatusLiveData().observeForever(value -> { });
        // Binds the camera with group id "0". The first test later waits for groupId to differ
        // from "0" to see that the move reached the server.
        bind.bindDevice("1000000000001", "Porch", "admin", "admin123", "", "0");
        DeviceGroupViewModel groups = new DeviceGroupViewModel();
        groups.getCreateGroupLiveData().observeForever(value -> { });
        groups.createGroup("Garden");
        devices = CustomViewModelFactory.getInstanceViewModel().create(DeviceListViewModel.class);
        // What the home page loads before the user opens a device.
        idleUntil(() -> bind.getBindStatusLiveData().getValue() != null && groups.getCreateGroupLiveData().getValue() != null);
        // The observers are attached before getGroup and getAllDevice are called, so their results
        // arrive in observed live data.
        devices.getGroupLiveData().observeForever(value -> { });
        devices.getBtvDeviceListLiveData().observeForever(value -> { });
        devices.getGroup();
        devices.getAllDevice();
        // Waits until the camera's serial is in the list and the groups have loaded, so each test
        // can call device() at once.
        idleUntil(() -> device() != null && devices.getGroupLiveData().getValue() != null);
    }

    @After
    public void tearDown() throws Exception {
        DevicesTestSupport.stop();
    }

    @Test
    public void renameRegroupAndDeleteADevice() throws Exception {
        // The screen takes a JSON string whose "input" field holds the device's tag mark, wrapped
        // into an intent by the screen's LAUNCHER.
        Intent intent = DeviceInfoActivity.LAUNCHER.createIntent(RuntimeEnvironment.getApplication(),
                new JSONObject().put("input", device().deviceTagMark()).toString());
        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
        TextView name = info.findViewById(R.id.device_name);
        TextView group = info.findViewById(R.id.group_name);
        // Waits for the name loaded from the server and for the loading indicator to close before
        // anything is tapped.
        idleUntil(() -> "Porch".equals(name.getText().toString()) && !info.isLoadingShowing());
        // The version label fills separately from the name, so it gets its own wait.
        idleUntil(() -> ((TextView) info.findViewById(R.id.device_version)).getText().length() > 0);
        assertEquals("1000000000001", ((TextView) info.findViewById(R.id.serial_number)).getText().toString());

        Tap.on(info.findViewById(R.id.device_name_layout));
        AlertDialog dialog = dialog(info, "edit_name");
        find(dialog.getWindow().getDecorView(), EditText.class).setText("Front door");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Both must show the new name: the label on the screen and the entry in the list view
        // model's device list.
        idleUntil(() -> "Front door".equals(name.getText().toString()) && "Front door".equals(device().deviceName()));

        Tap.on(info.findViewById(R.id.device_group_layout));
        ChooseGroupActivity choose = DevicesTestSupport.follow(info, ChooseGroupActivity.class);
        RecyclerView rows = choose.findViewById(R.id.group_recyclerView);
        // Measuring and laying out the list at a fixed size makes it create its row views. Without
        // this, getChildCount would be 0 and no row could be clicked.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView custom = rows.getChildAt(i).findViewById(R.id.custom_group_name);
            // The click goes to the parent of the name label, the row's own clickable layout.
            if ("Garden".equals(custom.getText().toString())) {
                ((View) custom.getParent()).performClick();
            }
        }
        // The title's right-hand text confirms the chosen group and finishes the chooser.
        choose.getCustomTitleView().getTitleRightContentTextView().performClick();
        // Robolectric does not pass results between activities, so the chooser's result code and
        // intent are delivered to the info screen by hand, against the request it started.
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent,
                shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        idleUntil(() -> "Garden".equals(group.getText().toString()));
        // Reloads the list every half second until the server reports the camera outside group
        // "0", where setUp bound it.
        idleUntil(devices::getAllDevice, () -> !"0".equals(device().groupId()));

        info.getCustomTitleView().getTitleRightContentTextView().performClick();
        dialog(info, "unbind").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(info::isFinishing);
        // The info screen must finish with RESULT_OK once the unbind succeeds.
        assertEquals(Activity.RESULT_OK, shadowOf(info).getResultCode());
        // Reloads until the serial is gone from the account's list, so device() returns null.
        idleUntil(devices::getAllDevice, () -> device() == null);
    }

    @Test
    public void anEmptyNameIsRefusedAndTheDialogStays() throws Exception {
        Intent intent = DeviceInfoActivity.LAUNCHER.createIntent(RuntimeEnvironment.getApplication(),
                new JSONObject().put("input", device().deviceTagMark()).toString());
        DeviceInfoActivity info = Robolectric.buildActivity(DeviceInfoActivity.class, intent).setup().get();
        idleUntil(() -> "Porch".equals(((TextView) info.findViewById(R.id.device_name)).getText().toString())
                && !info.isLoadingShowing());
        Tap.on(info.findViewById(R.id.device_name_layout));
        AlertDialog dialog = dialog(info, "edit_name");
        find(dialog.getWindow().getDecorView(), EditText.class).setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The toast gives the refusal. The dialog still showing proves the positive button did not
        // dismiss it.
        assertEquals("The input is not valid", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    /**
     * Looks the camera up by serial in the list's current value. It returns null while the list is
     * unloaded or once the camera is unbound.
     */
    private DeviceItem device() {
        List<DeviceItem> list = devices.getBtvDeviceListLiveData().getValue();
        if (list != null) {
            for (DeviceItem item : list) {
                if ("1000000000001".equals(item.getSerialNumber())) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Polls until the fragment with the tag exists and its dialog is showing, then returns that
     * dialog cast to AlertDialog. Pending transactions are run on each pass because
     * DialogFragment.show commits asynchronously. It fails with idleUntil's AssertionError after
     * 15 seconds.
     */
    static AlertDialog dialog(androidx.fragment.app.FragmentActivity activity, String tag) throws Exception {
        idleUntil(() -> {
            activity.getSupportFragmentManager().executePendingTransactions();
            DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
            return fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing();
        });
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Searches depth first and returns the first view of the type in pre-order, the given view
     * itself included. It returns null when none is found.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
