package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.fenlenia.lsplat.work.data.DeviceItem;
import com.taltator.ibpct.R;
import com.taltator.ibpct.page.device.config.nvr.DetectionAreaEnterDetectionActivityActivity;
import com.taltator.ibpct.page.device.config.nvr.EnterAreaConfigActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/**
 * Issue 17, job 3 on a recorder's channel of the new presentation (com.taltator.ibpct pages): its
 * area-entry alarm switched on from the smart alarm list, and its sensitivity and human/vehicle
 * choice saved on the device.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewPresentationSmartAreaTest {
    private static final String ENTRANCE = "/api/event/region-entrance";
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
    public void channelAreaEntryIsSwitchedOnWithItsSensitivity() throws Exception {
        DeviceItem channel = ConfigRig.device(ConfigRig.RECORDER).getChildList().get(0);
        int index = Integer.parseInt(channel.queryDeviceAttr(1)) - 1;
        ConfigRig.seedApi(ConfigRig.RECORDER, index, ENTRANCE, new JSONObject().put("enable", false)
                .put("sensitivity", 50).put("humanEnable", true).put("carEnable", false));
        com.taltator.ibpct.page.device.config.NewChannelConfigActivity.start(ConfigRig.host(), channel.deviceTagMark(),
                ConfigRig.RECORDER, index + 1);
        com.taltator.ibpct.page.device.config.NewChannelConfigActivity hub =
                ConfigRig.follow(com.taltator.ibpct.page.device.config.NewChannelConfigActivity.class);
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.smart_alarm_layout).isEnabled());
        hub.findViewById(R.id.smart_alarm_layout).performClick();
        com.taltator.ibpct.page.device.config.DeviceSmartAlarmActivity smart =
                ConfigRig.follow(com.taltator.ibpct.page.device.config.DeviceSmartAlarmActivity.class);
        ConfigRig.idleUntil(() -> smart.findViewById(R.id.enter_area_detection).getVisibility() == View.VISIBLE);
        smart.findViewById(R.id.enter_area_detection).performClick();
        EnterAreaConfigActivity enter = ConfigRig.follow(EnterAreaConfigActivity.class);
        CompoundButton on = enter.findViewById(R.id.out_of_bounds_detection_state);
        assertFalse(on.isChecked());

        on.performClick();
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.RECORDER, index, ENTRANCE).getBoolean("enable"));

        enter.findViewById(R.id.detection_area).performClick();
        DetectionAreaEnterDetectionActivityActivity area = ConfigRig.follow(DetectionAreaEnterDetectionActivityActivity.class);
        SeekBar sensitivity = area.findViewById(R.id.sensitivity_range_seekbar);
        assertEquals(50, sensitivity.getProgress());
        assertTrue(area.findViewById(R.id.human_check).isActivated());
        Shadows.shadowOf(sensitivity).getOnSeekBarChangeListener().onProgressChanged(sensitivity, 80, true);
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.RECORDER, index, ENTRANCE).getInt("sensitivity") == 80);
        area.findViewById(R.id.car_check).performClick();
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.RECORDER, index, ENTRANCE).getBoolean("carEnable"));
        assertTrue(ConfigRig.readApi(ConfigRig.RECORDER, index, ENTRANCE).getBoolean("humanEnable"));
    }
}
