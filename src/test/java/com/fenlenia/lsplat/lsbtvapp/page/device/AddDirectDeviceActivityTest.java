/*
 * Tests adding devices without an account, where nothing is bound on a server and the devices stay
 * in the phone's local lists. Each add opens a new AddDirectDeviceActivity and, unless it stays on
 * the camera form, switches to the serial or NVR form. The test then fills fields by id with fill
 * and submits with add, which waits for the screen to close. The first test then reads the local
 * lists and opens a serial device from the home screen's device page. homeDevices and row are
 * package-private statics that walk that page.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import static com.fenlenia.lsplat.lsbtvapp.page.device.DevicesTestSupport.follow;
import static com.fenlenia.lsplat.lsbtvapp.page.device.DevicesTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.Tap;
import com.fenlenia.lsplat.lsbtvapp.page.home.MainActivity;
import com.fenlenia.lsplat.work.data.DeviceItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * With no account, a camera is added by its address, a device by its serial number (its
 * password checked on the device) and an NVR by its address; they are kept on the phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AddDirectDeviceActivityTest {

    /**
     * Obtained from the factory's instance; nothing is observed, so the names are read from the
     * lists' current values.
     */
    private DeviceListViewModel devices;

    @Before
    public void setUp() throws Exception {
        DevicesTestSupport.start();
        devices = CustomViewModelFactory.getInstanceViewModel().create(DeviceListViewModel.class);
    }

    @After
    public void tearDown() throws Exception {
        DevicesTestSupport.stop();
    }

    @Test
    public void addsACameraByAddressADeviceBySerialAndAnNvr() throws Exception {
        AddDirectDeviceActivity ipc = open();
        // The screen opens on the camera-by-address form, so the serial field is not shown.
        assertFalse(ipc.findViewById(R.id.sn_device_serial_number).isShown());
        fill(ipc, R.id.ipc_device_name, "Porch", R.id.ipc_device_address, "127.0.0.1", R.id.ipc_device_private_port, "34567",
                R.id.ipc_device_username, "admin", R.id.ipc_device_password, "admin123");
        add(ipc);

        AddDirectDeviceActivity sn = open();
        // Tap, unlike performClick, fails unless the tab is actually shown with room for a tap.
        Tap.on(sn.findViewById(R.id.sn));
        fill(sn, R.id.sn_device_serial_number, "2000000000001", R.id.sn_device_name, "Hall",
                R.id.sn_device_username, "admin", R.id.sn_device_password, "admin123");
        add(sn);

        AddDirectDeviceActivity nvr = open();
        Tap.on(nvr.findViewById(R.id.nvr));
        fill(nvr, R.id.nvr_device_name, "Recorder", R.id.nvr_device_address, "127.0.0.1", R.id.nvr_device_private_port, "34568",
                R.id.nvr_device_username, "admin", R.id.nvr_device_password, "admin123");
        add(nvr);

        // devices::getAllDeviceOnlyLocal is passed to idleUntil. The wait ends once the
        // address-added camera and NVR are in the direct list and the serial device is in the
        // serial list.
        idleUntil(devices::getAllDeviceOnlyLocal, () -> names(devices.getLocalDirectDeviceList()).contains("Porch")
                && names(devices.getLocalDirectDeviceList()).contains("Recorder")
                && names(devices.getLocalSNDeviceList()).contains("Hall"));

        // the home screen's device page lists them in the local group, and the serial one opens
        MainActivity home = homeDevices().get();
        // The local group's row carries the direct_devices title; tapping it shows its devices,
        // and then Hall's action area opens the edit screen.
        Tap.on(row(home, home.getString(R.string.direct_devices)));
        Tap.on(row(home, "Hall").findViewById(R.id.click_action_layout));
        AddDirectDeviceActivity edit = follow(home, AddDirectDeviceActivity.class);
        // The edit screen's fields are checked by waiting until the serial appears, and then by
        // reading the name.
        idleUntil(() -> "2000000000001".equals(((EditText) edit.findViewById(R.id.sn_device_serial_number)).getText().toString()));
        assertEquals("Hall", ((EditText) edit.findViewById(R.id.sn_device_name)).getText().toString());
    }

    /** The home screen on its device page, as the drawer's device management opens it. */
    static ActivityController<MainActivity> homeDevices() throws Exception {
        // The main looper first runs one second of posted work, then the drawer item switches to
        // the device page.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        home.get().findViewById(R.id.device_management).performClick();
        // its list loaded (a loading page takes no taps)
        idleUntil(() -> home.get().getSupportFragmentManager().findFragmentByTag("home_device_manager") != null
                && !home.get().isLoadingShowing());
        return home;
    }

    /** The device page's row that shows the text, once it shows. */
    static View row(MainActivity home, String text) throws Exception {
        // The list belongs to the fragment tagged "home_device_manager"; the caller must already
        // have shown it, as homeDevices does.
        RecyclerView list = home.getSupportFragmentManager().findFragmentByTag("home_device_manager")
                .getView().findViewById(R.id.device_recyclerView);
        View[] found = new View[1];
        idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                // A group row carries group_name and a device row carries device_name; a row
                // without either id is skipped because findViewById returns null.
                for (int id : new int[]{R.id.group_name, R.id.device_name}) {
                    TextView name = list.getChildAt(i).findViewById(id);
                    if (name != null && text.contentEquals(name.getText())) {
                        found[0] = list.getChildAt(i);
                        return true;
                    }
                }
            }
            return false;
        });
        return found[0];
    }

    @Test
    public void aSerialWithAWrongPasswordOrAnEmptyFieldIsNotAdded() throws Exception {
        AddDirectDeviceActivity sn = open();
        sn.findViewById(R.id.sn).performClick();
        fill(sn, R.id.sn_device_serial_number, "2000000000001", R.id.sn_device_name, "Hall",
                R.id.sn_device_username, "admin", R.id.sn_device_password, "wrong");
        sn.findViewById(R.id.device_add).performClick();
        idleUntil(() -> sn.getString(R.string.bind_password_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sn.isFinishing());

        AddDirectDeviceActivity ipc = open();
        fill(ipc, R.id.ipc_device_name, "Porch", R.id.ipc_device_address, "", R.id.ipc_device_private_port, "34567",
                R.id.ipc_device_username, "admin", R.id.ipc_device_password, "admin123");
        ipc.findViewById(R.id.device_add).performClick();
        // An empty address is refused before anything is sent. The toast is the ip label followed
        // by null_tip.
        assertEquals(ipc.getString(R.string.ip) + ipc.getString(R.string.null_tip), ShadowToast.getTextOfLatestToast());
        assertFalse(ipc.isFinishing());
    }

    private static AddDirectDeviceActivity open() {
        return Robolectric.buildActivity(AddDirectDeviceActivity.class).setup().get();
    }

    /**
     * Arguments alternate between a view id and its text; for example, (R.id.a, "x", R.id.b, "y")
     * fills two fields. An odd count fails when reading index i + 1.
     */
    private static void fill(AddDirectDeviceActivity activity, Object... idsAndValues) {
        for (int i = 0; i < idsAndValues.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idsAndValues[i])).setText((String) idsAndValues[i + 1]);
        }
    }

    /**
     * Tapping fails if the add button is off screen or hidden, and the wait ends only when the
     * screen finishes.
     */
    private static void add(AddDirectDeviceActivity activity) throws Exception {
        Tap.on(activity.findViewById(R.id.device_add));
        idleUntil(activity::isFinishing);
    }

    /**
     * Returns an empty list while the LiveData holds no value.
     */
    private static List<String> names(LiveData<List<DeviceItem>> list) {
        List<String> names = new ArrayList<>();
        if (list.getValue() != null) {
            for (DeviceItem item : list.getValue()) {
                names.add(item.deviceName());
            }
        }
        return names;
    }
}
