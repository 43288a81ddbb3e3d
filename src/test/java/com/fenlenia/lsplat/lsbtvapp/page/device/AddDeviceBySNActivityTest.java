/*
 * Drives the add-by-serial flow from the scanner screen's manual-entry dialog through to binding
 * on the server. setUp logs in the account used throughout, creates the group "Garden" and loads
 * the groups, the same way the home page does. Each test opens the add screen through typeSerial,
 * fills its fields with fill and submits. The first test checks the result by polling the shared
 * device list with device(). The tests cover a successful add into a group, refused input, a
 * serial already bound to another account, and a recorder whose row opens another package's hub.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import static com.fenlenia.lsplat.lsbtvapp.page.device.DevicesTestSupport.SERIAL;
import static com.fenlenia.lsplat.lsbtvapp.page.device.DevicesTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceBindViewModel;
import com.fenlenia.lsplat.live.device.DeviceGroupViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.home.HomeDeviceConfigFragment;
import com.fenlenia.lsplat.lsbtvapp.page.home.HomeLiveFragmentTest;
import com.fenlenia.lsplat.lsbtvapp.page.home.MainActivity;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.taltator.ibpct.page.device.config.NewNvrConfigActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * A device is added by its serial number typed on the scanner screen, named, given its
 * account and put in a group, and bound on the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddDeviceBySNActivityTest {

    /**
     * Obtained from the view-model factory's instance in setUp; device() reads its device list.
     */
    private DeviceListViewModel devices;

    @Before
    public void setUp() throws Exception {
        // Each test begins with DevicesTestSupport.start and ends with stop in tearDown.
        DevicesTestSupport.start();
        DevicesTestSupport.login("serial@mail.example");
        DevicesTestSupport.grantCamera();
        DeviceGroupViewModel groups = new DeviceGroupViewModel();
        // The observers do nothing; the test reads values with getValue inside idleUntil instead.
        groups.getCreateGroupLiveData().observeForever(value -> { });
        groups.createGroup("Garden");
        // createGroup completes asynchronously, so the next step waits until a result value
        // arrives.
        idleUntil(() -> groups.getCreateGroupLiveData().getValue() != null);
        devices = CustomViewModelFactory.getInstanceViewModel().create(DeviceListViewModel.class);
        devices.getGroupLiveData().observeForever(value -> { });
        // The group list must have loaded before a test opens the group chooser, so setUp waits
        // for it.
        devices.getBtvDeviceListLiveData().observeForever(value -> { });
        // The groups the home page has loaded.
        devices.getGroup();
        idleUntil(() -> devices.getGroupLiveData().getValue() != null);
    }

    @After
    public void tearDown() throws Exception {
        DevicesTestSupport.stop();
    }

    @Test
    public void addADeviceBySerialNumberIntoAGroup() throws Exception {
        // A serial not yet bound to anyone hides the device-code field; the third test shows the
        // opposite case.
        AddDeviceBySNActivity add = typeSerial(SERIAL);
        assertEquals(SERIAL, ((EditText) add.findViewById(R.id.serial_number)).getText().toString());
        assertEquals(View.GONE, add.findViewById(R.id.device_code_layout).getVisibility());
        fill(add, "Garage", "admin", "admin123");

        add.findViewById(R.id.to_choose_group).performClick();
        ChooseGroupActivity choose = DevicesTestSupport.follow(add, ChooseGroupActivity.class);
        RecyclerView rows = choose.findViewById(R.id.group_recyclerView);
        // A RecyclerView creates its row views only during layout, so without this fixed measure
        // and layout pass the row loop below would see no children.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 4000);
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView custom = rows.getChildAt(i).findViewById(R.id.custom_group_name);
            // The click goes to the row that contains the name view, not to the text itself.
            if ("Garden".equals(custom.getText().toString())) {
                ((View) custom.getParent()).performClick();
            }
        }
        // The title's right text confirms the chosen group and finishes the chooser with a result.
        choose.getCustomTitleView().getTitleRightContentTextView().performClick();
        // Robolectric does not pass a result from one activity to another, so the chooser's result
        // code and intent are handed to the add screen by hand. The intent used is the one the add
        // screen started for result.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent,
                shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        assertEquals("Garden", ((TextView) add.findViewById(R.id.current_group_name)).getText().toString());

        add.findViewById(R.id.to_bind).performClick();
        idleUntil(add::isFinishing);
        // devices::getAllDevice is passed to idleUntil alongside the condition. The loop ends once
        // the list holds the SERIAL device under the name "Garage".
        idleUntil(devices::getAllDevice, () -> device() != null && "Garage".equals(device().deviceName()));
        // The bound device must not be left under group id "0".
        assertFalse("0".equals(device().groupId()));
    }

    @Test
    public void aWrongSerialOrAnEmptyFieldIsRefused() throws Exception {
        // "12345" is rejected as a serial while every other field is filled, so the toast is the
        // serial error and not the empty-field error.
        AddDeviceBySNActivity add = typeSerial("12345");
        fill(add, "Garage", "admin", "admin123");
        add.findViewById(R.id.to_bind).performClick();
        assertEquals(add.getString(R.string.device_id_error), ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.serial_number)).setText(SERIAL);
        ((EditText) add.findViewById(R.id.device_name)).setText("");
        add.findViewById(R.id.to_bind).performClick();
        // With a valid serial, an empty name is the next thing refused, and the screen stays open
        // on each refusal.
        assertEquals(add.getString(R.string.device_name_null), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    @Test
    public void aDeviceBoundToAnotherAccountAsksForItsCode() throws Exception {
        // Another account binds the same serial first; the test then logs back in so the add
        // screen sees a device that is already owned.
        DeviceBindViewModel other = new DeviceBindViewModel();
        other.getBindStatusLiveData().observeForever(value -> { });
        DevicesTestSupport.login("first@mail.example");
        other.bindDevice(SERIAL, "Theirs", "admin", "admin123", "", "0");
        idleUntil(() -> other.getBindStatusLiveData().getValue() != null);
        DevicesTestSupport.login("serial@mail.example");

        AddDeviceBySNActivity add = typeSerial(SERIAL);
        // The device-code field appears only for a serial bound elsewhere, and submitting without
        // a code shows the yzm_null toast.
        assertEquals(View.VISIBLE, add.findViewById(R.id.device_code_layout).getVisibility());
        fill(add, "Garage", "admin", "admin123");
        add.findViewById(R.id.to_bind).performClick();
        assertEquals(add.getString(R.string.yzm_null), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
    }

    /**
     * The stand-in's recorder of the new presentation (with a capability set) is added by its
     * serial; its row on the home screen's configuration page opens com.taltator.ibpct's recorder hub,
     * which shows the recorder's name as the recorder holds it.
     */
    @Test
    public void aNewPresentationRecorderOpensItsHub() throws Exception {
        // This serial differs from SERIAL and is added under the name "Yard".
        AddDeviceBySNActivity add = typeSerial("4000000000001");
        fill(add, "Yard", "admin", "admin123");
        add.findViewById(R.id.to_bind).performClick();
        idleUntil(add::isFinishing);
        // the home screen as the app's start opens it for the logged-in account
        LoginViewModel login = CustomViewModelFactory.getInstanceViewModel().create(LoginViewModel.class);
        login.getLoginResult().observeForever(value -> { });
        login.login("serial@mail.example", "secret1", true, true);
        // The home screen needs a fresh login result before it is built, so the test waits for
        // TRUE.
        idleUntil(() -> Boolean.TRUE.equals(login.getLoginResult().getValue()));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeLiveFragmentTest.idleFor(1000);
        main.findViewById(R.id.equipment_configuration).performClick();
        // A one-element array lets the lambda record the fragment it finds. The loop keeps the
        // last HomeDeviceConfigFragment whose view exists.
        Fragment[] page = new Fragment[1];
        idleUntil(() -> {
            for (Fragment shown : main.getSupportFragmentManager().getFragments()) {
                page[0] = shown instanceof HomeDeviceConfigFragment && shown.getView() != null ? shown : page[0];
            }
            return page[0] != null;
        });
        RecyclerView list = page[0].requireView().findViewById(R.id.device_recyclerView);
        // The row with the text "1/1" is clicked before the Yard row is looked up.
        DevicesTestSupport.row(list, "1/1").performClick();
        DevicesTestSupport.row(list, "Yard").findViewById(R.id.click_action_layout).performClick();
        NewNvrConfigActivity hub = DevicesTestSupport.follow(main, NewNvrConfigActivity.class);
        // The expected name is read from the device's device-info answer, not taken from the name
        // typed when adding, so the hub must show the device's own value.
        String name = new org.json.JSONObject(device.FakeDeviceSdk.part("4000000000001", "/api/system/device-info", 0)).getString("name");
        idleUntil(() -> name.contentEquals(((TextView) hub.findViewById(R.id.channel_name_text)).getText()));
    }

    /** On the scanner screen the user types the serial number instead of scanning it. */
    private static AddDeviceBySNActivity typeSerial(String serial) throws Exception {
        // The scan_edit button opens the manual-entry dialog tagged "inputSerialNumber". Its
        // EditText receives the serial, and confirming it starts the add screen.
        ScanAddDeviceActivity scan = Robolectric.buildActivity(ScanAddDeviceActivity.class).setup().get();
        scan.findViewById(R.id.scan_edit).performClick();
        AlertDialog dialog = DeviceInfoActivityTest.dialog(scan, "inputSerialNumber");
        DeviceInfoActivityTest.find(dialog.getWindow().getDecorView(), EditText.class).setText(serial);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AddDeviceBySNActivity add = DevicesTestSupport.follow(scan, AddDeviceBySNActivity.class);
        // the check of the serial on the server (a second from now at most)
        long end = System.currentTimeMillis() + 1000;
        // This is a wait of about one second of wall-clock time while idleUntil runs; it waits on
        // no particular value.
        idleUntil(() -> System.currentTimeMillis() > end);
        return add;
    }

    private static void fill(AddDeviceBySNActivity add, String name, String user, String password) {
        ((EditText) add.findViewById(R.id.device_name)).setText(name);
        ((EditText) add.findViewById(R.id.device_account)).setText(user);
        ((EditText) add.findViewById(R.id.device_password)).setText(password);
    }

    /**
     * Returns the first listed device whose serial equals SERIAL. It returns null while the list
     * has no value or holds no such device.
     */
    private DeviceItem device() {
        List<DeviceItem> list = devices.getBtvDeviceListLiveData().getValue();
        if (list != null) {
            for (DeviceItem item : list) {
                if (SERIAL.equals(item.getSerialNumber())) {
                    return item;
                }
            }
        }
        return null;
    }
}
