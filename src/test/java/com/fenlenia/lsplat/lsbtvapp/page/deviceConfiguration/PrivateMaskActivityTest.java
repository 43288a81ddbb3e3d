/*
 * Opens a camera's configuration hub with its privacy mask and system time endpoints seeded, then
 * checks what the mask and time pages write back. setUp seeds both endpoints, starts
 * IPCDeviceConfigurationActivity for the camera and waits until the privacy mask row is enabled
 * and the hub's reads are answered, so each test begins on a loaded hub. Each test clicks a hub
 * row, follows the page it opens and polls readApi until that page's write shows.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * The device configuration on a new-presentation camera: its privacy mask areas and its
 * clock (the phone's time and zone set on the device, network time switched on).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivateMaskActivityTest {
    private ConfigRig rig;
    private IPCDeviceConfigurationActivity hub;

    @Before
    public void setUp() throws Exception {
        rig = new ConfigRig(true);
        // Room for 3 masks, with one area from (10, 10) to (40, 40) already in use.
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, "/api/event/privacy-masking", new JSONObject().put("maxSize", 3)
                .put("area", new JSONArray().put(new JSONObject().put("x1", 10).put("y1", 10).put("x2", 40).put("y2", 40))));
        // The camera starts with a fixed time, zone 0 and network time off.
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, "/api/system/system-time", new JSONObject()
                .put("time", "2020-01-01 00:00:00").put("timeZone", 0).put("ntpEnable", false));
        IPCDeviceConfigurationActivity.start(ConfigRig.host(), ConfigRig.device(ConfigRig.CAMERA).deviceTagMark());
        hub = ConfigRig.follow(IPCDeviceConfigurationActivity.class);
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.privacy_mask_layout).isEnabled());
        // the hub has loaded: all its reads answered (a later one would end a page's loading early)
        ConfigRig.answered();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void aMaskIsDeletedOnTheCamera() throws Exception {
        hub.findViewById(R.id.privacy_mask_layout).performClick();
        PrivateMaskActivity mask = ConfigRig.follow(PrivateMaskActivity.class);
        mask.findViewById(R.id.delete1).performClick();
        mask.getCustomTitleView().getTitleRightContentTextView().performClick();
        // Polls until the write carries the save flag.
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, "/api/event/privacy-masking").optBoolean("save"));

        JSONArray areas = ConfigRig.readApi(ConfigRig.CAMERA, 0, "/api/event/privacy-masking").getJSONArray("area");
        // The saved list has 3 entries, as many as maxSize, and the deleted first mask is written
        // with x2 0.
        assertEquals(3, areas.length());
        assertEquals(0, areas.getJSONObject(0).getInt("x2"));
    }

    @Test
    public void theCameraTakesThePhonesTimeAndNetworkTime() throws Exception {
        hub.findViewById(R.id.time_setting_layout).performClick();
        DeviceTimeSettingActivity time = ConfigRig.follow(DeviceTimeSettingActivity.class);
        TextView shown = time.findViewById(R.id.time_text);
        // Waits until the page shows the seeded time and has stopped loading.
        ConfigRig.idleUntil(() -> shown.getText().toString().startsWith("2020-01-01 00:00:") && !time.isLoadingShowing());

        time.findViewById(R.id.sync_time).performClick();
        // After the sync, the shown time starts with the phone's current year.
        String year = String.valueOf(Calendar.getInstance(TimeZone.getDefault()).get(Calendar.YEAR));
        ConfigRig.idleUntil(() -> shown.getText().toString().startsWith(year) && !time.isLoadingShowing());
        // The zone is stored in minutes: an offset of 28800000 ms divided by 60000 gives 480.
        assertEquals(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000,
                ConfigRig.readApi(ConfigRig.CAMERA, 0, "/api/system/system-time").getInt("timeZone"));

        ((CompoundButton) time.findViewById(R.id.ntp_status)).performClick();
        // Switching network time on must write ntpEnable=true, and the switch then shows checked.
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, "/api/system/system-time").getBoolean("ntpEnable"));
        assertTrue(((CompoundButton) time.findViewById(R.id.ntp_status)).isChecked());
    }
}
