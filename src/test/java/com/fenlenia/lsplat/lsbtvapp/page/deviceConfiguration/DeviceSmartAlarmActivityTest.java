/*
 * Walks from the configuration hub to the smart alarm page, then to area intrusion and its
 * detection area. The test checks that the switch, the sensitivity bar and the area buttons each
 * write to the intrusion part, which is read back through ConfigRig. setUp only builds the rig, so
 * the test seeds the part itself before it starts the hub. Switch and sensitivity changes are
 * awaited on the part with no save tap; the area change is saved with the title's right text.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * The device configuration: a smart alarm (area intrusion on a new-presentation camera):
 * switched on, its sensitivity and its area saved on the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceSmartAlarmActivityTest {
    /**
     * API path of the intrusion part seeded and read back here.
     */
    private static final String INTRUSION = "/api/event/intrusion";
    private ConfigRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new ConfigRig(true);
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void areaIntrusionIsSwitchedOnWithItsSensitivityAndArea() throws Exception {
        // Seeded off, with sensitivity 50 and one rectangle from (10,10) to (50,50), and with
        // humanEnable on so the final save can be checked to keep it.
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, INTRUSION, new JSONObject().put("enable", false).put("sensitivity", 50)
                .put("time", 5).put("humanEnable", true)
                .put("area", new JSONArray().put(new JSONObject().put("x1", 10).put("y1", 10).put("x2", 50).put("y2", 50))));
        IPCDeviceConfigurationActivity.start(ConfigRig.host(), ConfigRig.device(ConfigRig.CAMERA).deviceTagMark());
        IPCDeviceConfigurationActivity hub = ConfigRig.follow(IPCDeviceConfigurationActivity.class);
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.smart_alarm_layout).isEnabled());
        hub.findViewById(R.id.smart_alarm_layout).performClick();
        DeviceSmartAlarmActivity smart = ConfigRig.follow(DeviceSmartAlarmActivity.class);
        ConfigRig.idleUntil(() -> smart.findViewById(R.id.area_intrusion_detection).isEnabled());
        smart.findViewById(R.id.area_intrusion_detection).performClick();
        SmartAlarmAreaIntrusionDetectionActivity intrusion = ConfigRig.follow(SmartAlarmAreaIntrusionDetectionActivity.class);
        CompoundButton on = intrusion.findViewById(R.id.area_intrusion_detection_state);
        // The switch matches the seeded enable false.
        assertFalse(on.isChecked());

        on.performClick();
        // The switch saves on its own; this polls until the part holds true.
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, INTRUSION).getBoolean("enable"));

        intrusion.findViewById(R.id.detection_area).performClick();
        DetectionAreaAreaIntrusionDetectionActivity area = ConfigRig.follow(DetectionAreaAreaIntrusionDetectionActivity.class);
        SeekBar sensitivity = area.findViewById(R.id.sensitivity_range_seekbar);
        // The bar shows the seeded 50.
        assertEquals(50, sensitivity.getProgress());
        // Drives the bar's listener directly as a user drag to 80, and the value is polled on the
        // part without any save tap.
        Shadows.shadowOf(sensitivity).getOnSeekBarChangeListener().onProgressChanged(sensitivity, 80, true);
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, INTRUSION).getInt("sensitivity") == 80);

        // The area's buttons show and take a finger: edit lets the area be dragged, all covers the picture.
        ConfigRig.answered();
        ConfigRig.idleUntil(() -> !area.isLoadingShowing());
        Tap.on(area.findViewById(R.id.edit_edit));
        // The edit button must enable the area view so that the area can be dragged.
        assertTrue(area.findViewById(R.id.area_view).isEnabled());
        Tap.on(area.findViewById(R.id.edit_all));
        area.getCustomTitleView().getTitleRightContentTextView().performClick();
        // The full picture is saved as a rectangle reaching 100; the check then expects it to
        // start at 0, where the seeded one started at 10.
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, INTRUSION).getJSONArray("area").getJSONObject(0).getInt("x2") == 100);
        JSONObject saved = ConfigRig.readApi(ConfigRig.CAMERA, 0, INTRUSION);
        assertEquals(0, saved.getJSONArray("area").getJSONObject(0).getInt("x1"));
        // The area save keeps the human filter that was seeded on.
        assertTrue(saved.getBoolean("humanEnable"));
    }
}
