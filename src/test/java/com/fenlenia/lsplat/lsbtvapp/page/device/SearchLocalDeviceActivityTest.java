/*
 * Walks the LAN search flow through real activities: the home device page's add button offers the
 * lan_search option, SearchLocalDeviceActivity lists the devices it finds, and tapping a row opens
 * AddSearchLocalDeviceActivity. Each next screen is taken from the started intent with follow(),
 * and asynchronous results are awaited with idleUntil. Without a login, the added camera is kept
 * on the phone and appears in the home page's direct devices group. When logged in, the recorder
 * 2000000000001 is bound to the account and appears in DeviceListViewModel's list. The home page
 * and its row lookup come from AddDirectDeviceActivityTest.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import static com.fenlenia.lsplat.lsbtvapp.page.device.DevicesTestSupport.follow;
import static com.fenlenia.lsplat.lsbtvapp.page.device.DevicesTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.Tap;
import com.fenlenia.lsplat.lsbtvapp.page.home.MainActivity;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.LocalDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The LAN search lists the stand-in devices; a found camera is viewed with its user and
 * password, then added to the phone without an account and stands among the device page's local devices.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SearchLocalDeviceActivityTest {

    @Before
    public void setUp() throws Exception {
        // Started before every test, so the search and the account calls both run against the test
        // support.
        DevicesTestSupport.start();
    }

    @After
    public void tearDown() throws Exception {
        // Stops what setUp started, so the next test begins from a new start.
        DevicesTestSupport.stop();
    }

    @Test
    public void aFoundCameraIsViewedAndAddedWithoutAnAccount() throws Exception {
        // from the home screen's device page: add, LAN search
        ActivityController<MainActivity> home = AddDirectDeviceActivityTest.homeDevices();
        // The floating button shows a dialog, and its option is found by the lan_search text
        // rather than by id.
        Tap.on(home.get().findViewById(R.id.floatingActionButton));
        ArrayList<View> option = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView()
                .findViewsWithText(option, home.get().getString(R.string.lan_search), View.FIND_VIEWS_WITH_TEXT);
        // option.get(0) throws if the dialog holds no view with that text.
        Tap.on(option.get(0));
        SearchLocalDeviceActivity search = follow(home.get(), SearchLocalDeviceActivity.class);
        // Home is paused and stopped, as when another screen covers it, so that restart() and
        // resume() can bring it back at the end.
        home.pause().stop();
        RecyclerView list = search.findViewById(R.id.recyclerView);
        // Two devices are expected, and the status line then shows shake_device_found filled with
        // the count as the string 2.
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(search.getString(R.string.shake_device_found, "2"),
                ((TextView) search.findViewById(R.id.search_status)).getText().toString());
        // A RecyclerView creates no row views until it is laid out, so the window is measured and
        // laid out at 1080 by 1920 before getChildAt is used.
        View root = search.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        assertEquals("1000000000001", ((TextView) list.getChildAt(0).findViewById(R.id.serial_number)).getText().toString());
        // The address is shown as the IP, a space, a colon, a space and the port.
        assertEquals("127.0.0.1 : 34567", ((TextView) list.getChildAt(0).findViewById(R.id.ip_addr)).getText().toString());
        // The click goes to item_child, the view inside the row that opens the add screen.
        list.getChildAt(0).findViewById(R.id.item_child).performClick();
        AddSearchLocalDeviceActivity add = follow(search, AddSearchLocalDeviceActivity.class);
        assertEquals(add.getString(R.string.ip) + " : 127.0.0.1",
                ((TextView) add.findViewById(R.id.ip_addr_content)).getText().toString());

        ((EditText) add.findViewById(R.id.device_username)).setText("admin");
        ((EditText) add.findViewById(R.id.device_password)).setText("admin123");
        // Viewing starts ViewLocalDeviceActivity with a LocalDevice under local_dev_k that carries
        // the typed account, and the add screen stays open.
        add.findViewById(R.id.view_video).performClick();
        Intent view = shadowOf(add).getNextStartedActivity();
        assertEquals(ViewLocalDeviceActivity.class.getName(), view.getComponent().getClassName());
        LocalDevice viewed = (LocalDevice) view.getSerializableExtra("local_dev_k");
        assertEquals("1000000000001", viewed.getDeviceId());
        assertEquals("admin", viewed.getDeviceAccount());

        // a name is needed
        add.findViewById(R.id.device_add).performClick();
        // With the name empty, the device_name_null toast is shown at once, with no wait, and the
        // screen stays.
        assertEquals(add.getString(R.string.device_name_null), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.device_name)).setText("Porch");
        add.findViewById(R.id.device_add).performClick();
        idleUntil(add::isFinishing);

        // back on the device page, the camera stands in the local group at once
        home.restart().resume();
        Tap.on(AddDirectDeviceActivityTest.row(home.get(), home.get().getString(R.string.direct_devices)));
        AddDirectDeviceActivityTest.row(home.get(), "Porch");
    }

    @Test
    public void loggedInAFoundRecorderIsBoundToTheAccount() throws Exception {
        // the app's login state, which the home page keeps observed
        CustomViewModelFactory.getInstanceViewModel().create(LoginViewModel.class).getLoginResult().observeForever(value -> { });
        // This login makes the add screen bind to the account instead of keeping the device only
        // on the phone.
        DevicesTestSupport.login("lan@mail.example");
        SearchLocalDeviceActivity search = Robolectric.buildActivity(SearchLocalDeviceActivity.class).setup().get();
        RecyclerView list = search.findViewById(R.id.recyclerView);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        View root = search.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        // Child 1 is the second device found, serial 2000000000001, which the final poll checks.
        list.getChildAt(1).findViewById(R.id.item_child).performClick();
        AddSearchLocalDeviceActivity add = follow(search, AddSearchLocalDeviceActivity.class);
        // nobody has bound it yet: no device code is asked for
        idleUntil(() -> add.findViewById(R.id.device_code_layout).getVisibility() == View.GONE);
        ((EditText) add.findViewById(R.id.device_name)).setText("Hall");
        ((EditText) add.findViewById(R.id.device_username)).setText("admin");
        ((EditText) add.findViewById(R.id.device_password)).setText("admin123");
        // The screen finishes once the bind is done.
        add.findViewById(R.id.device_add).performClick();
        idleUntil(add::isFinishing);

        DeviceListViewModel devices = CustomViewModelFactory.getInstanceViewModel().create(DeviceListViewModel.class);
        devices.getBtvDeviceListLiveData().observeForever(value -> { });
        // Both the name Hall and the serial 2000000000001 must match on the same row; a Hall row
        // with another serial does not end the wait.
        idleUntil(devices::getAllDevice, () -> {
            List<DeviceItem> bound = devices.getBtvDeviceListLiveData().getValue();
            if (bound != null) {
                for (DeviceItem item : bound) {
                    if ("Hall".equals(item.deviceName()) && "2000000000001".equals(item.getSerialNumber())) {
                        return true;
                    }
                }
            }
            return false;
        });
    }
}
