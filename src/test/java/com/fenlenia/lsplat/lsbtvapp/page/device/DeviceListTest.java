/*
 * Checks the device chooser of the live page. A device saved directly on the phone appears under
 * the direct devices group while logged out. Once an account is logged in and has a bound device,
 * the chooser shows the direct group and the account's "Default group" with that device. The
 * helpers lay the list out before reading it, because rows exist only after measure and layout.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import static com.fenlenia.lsplat.lsbtvapp.page.device.DevicesTestSupport.follow;
import static com.fenlenia.lsplat.lsbtvapp.page.device.DevicesTestSupport.idleUntil;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.device.DeviceBindViewModel;
import com.fenlenia.lsplat.live.device.DirectDeviceViewModel;
import com.fenlenia.lsplat.lsbtvapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The device list shows the phone's own devices logged out, and the account's devices beside
 * them once logged in (the list as the live page's device chooser shows it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceListTest {

    @Before
    public void setUp() throws Exception {
        DevicesTestSupport.start();
    }

    @After
    public void tearDown() throws Exception {
        DevicesTestSupport.stop();
    }

    /** Opens the device chooser of the live page; returns its list once loaded. */
    private static RecyclerView open() throws Exception {
        // as the live page opens it (startLive from its activity)
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChooseDeviceToPlayActivity.class)
                .putExtra("p_type_k", 1).putExtra("pc_size_k", 4);
        // Opened with the same two extras the live page passes. The wait lasts until at least one
        // row shows a name.
        ChooseDeviceToPlayActivity screen = Robolectric.buildActivity(ChooseDeviceToPlayActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.device_recyclerView);
        idleUntil(() -> !rows(list).isEmpty());
        return list;
    }

    /** Lays the list out and returns the names its group and device rows show. */
    private static List<String> rows(RecyclerView list) {
        // Measures the whole window at 1080 by 1920 pixels so the list creates its rows. Only rows
        // that fit in that height are read.
        View root = list.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // A row holds either a group name or a device name. Both ids are tried and missing
            // ones skipped, so the result mixes groups and devices in screen order.
            for (int id : new int[]{R.id.group_name, R.id.device_name}) {
                TextView name = list.getChildAt(i).findViewById(id);
                if (name != null) {
                    names.add(name.getText().toString());
                }
            }
        }
        return names;
    }

    /** Once the group's row counts its devices (they are loaded), taps it, which shows them. */
    private static void expand(RecyclerView list, String group) throws Exception {
        View[] row = new View[1];
        idleUntil(() -> {
            rows(list);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.group_name);
                TextView count = list.getChildAt(i).findViewById(R.id.group_num);
                // The count must read like "1/1" or "3/10": digits, a slash, then a number from 1
                // up. A group still showing "0/0" matches nothing and is not tapped yet.
                if (name != null && group.contentEquals(name.getText()) && count.getText().toString().matches("\\d+/[1-9]\\d*")) {
                    row[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        // Tapping the group row expands it, so its device rows appear on the next layout.
        row[0].performClick();
    }

    @Test
    public void theLocalDevicesLoggedOutAndTheAccountsOnesLoggedIn() throws Exception {
        DirectDeviceViewModel direct = new DirectDeviceViewModel();
        direct.getSaveDirectDeviceResultLiveData().observeForever(value -> { });
        // Saves a device straight on the phone, with no account; it belongs to the direct devices
        // group checked below.
        direct.save(null, "{\"saveDeviceType\":\"IPC\",\"deviceName\":\"Porch\",\"account\":\"admin\","
                + "\"password\":\"admin123\",\"ip\":\"127.0.0.1\",\"port\":34567,\"channelNumber\":1}");
        idleUntil(() -> direct.getSaveDirectDeviceResultLiveData().getValue() != null);

        RecyclerView loggedOut = open();
        String directGroup = loggedOut.getContext().getString(R.string.direct_devices);
        // The row list doubles as the failure message, showing what the chooser held.
        assertTrue(rows(loggedOut).toString(), rows(loggedOut).contains(directGroup));
        expand(loggedOut, directGroup);
        idleUntil(() -> rows(loggedOut).contains("Porch"));

        // Logs in only after the logged-out check, so the first chooser opened with no account.
        DevicesTestSupport.login("list@mail.example");
        DeviceBindViewModel bind = new DeviceBindViewModel();
        bind.getBindStatusLiveData().observeForever(value -> { });
        bind.bindDevice("2000000000001", "Hall", "admin", "admin123", "", "0");
        idleUntil(() -> bind.getBindStatusLiveData().getValue() != null);

        // A new chooser is opened so it loads with the account, not the earlier screen's list.
        RecyclerView loggedIn = open();
        assertTrue(rows(loggedIn).toString(), rows(loggedIn).contains(directGroup));
        // The account's bound device sits in "Default group" because it was bound with group id
        // "0".
        expand(loggedIn, "Default group");
        idleUntil(() -> rows(loggedIn).contains("Hall"));
    }
}
