/*
 * A Robolectric test that seeds a recorder's picture part and opens the channel hub for the
 * recorder's first child. It checks the hub's serial-number and channel labels, then taps through
 * the picture settings to image adjustment. It ends once the seeded brightness appears in the
 * adjustment field. setUp builds ConfigRig(true) before the test, and tearDown stops it
 * afterwards.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.Tap;
import com.fenlenia.lsplat.work.data.DeviceItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The device configuration for a new-presentation device: a recorder channel's hub
 * (NewChannelConfigActivity) shows the channel and hands its own channel's settings on, here the
 * picture of channel 1 (the device's channel 0 in the JSON API).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewChannelConfigActivityTest {
    private ConfigRig rig;

    @Before
    public void setUp() throws Exception {
        // The rig is built with true, the same way the new-presentation tests build theirs.
        rig = new ConfigRig(true);
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void aRecorderChannelsHubOpensItsPicture() throws Exception {
        // The part is seeded before the hub opens, so the adjustment page's own read finds
        // brightness 65 within its range of 0 to 100.
        ConfigRig.seedApi(ConfigRig.RECORDER, 0, "/api/image/image-param", new JSONObject()
                .put("brightness", new JSONObject().put("min", 0).put("max", 100).put("current", 65)));
        DeviceItem channel = ConfigRig.device(ConfigRig.RECORDER).getChildList().get(0);
        NewChannelConfigActivity.start(ConfigRig.host(), channel.deviceTagMark());
        NewChannelConfigActivity hub = ConfigRig.follow(NewChannelConfigActivity.class);
        // The picture row is enabled only after the hub has loaded the channel, so the label
        // checks below see loaded text.
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.image_setting_layout).isEnabled());
        assertEquals(hub.getString(R.string.serial_number) + ": " + ConfigRig.RECORDER,
                ((TextView) hub.findViewById(R.id.dev_no)).getText().toString());
        // Child 0 of the recorder is labelled as channel 1.
        assertEquals(hub.getString(R.string.channel) + ": 1", ((TextView) hub.findViewById(R.id.channel_no)).getText().toString());

        Tap.on(hub.findViewById(R.id.image_setting_layout));
        DeviceImageSettingActivity picture = ConfigRig.follow(DeviceImageSettingActivity.class);
        picture.findViewById(R.id.image_adjustment).performClick();
        ImageSettingImageAdjustmentActivity adjustment = ConfigRig.follow(ImageSettingImageAdjustmentActivity.class);
        EditText brightness = adjustment.findViewById(R.id.brightness);
        // The adjustment page reads the part on its own, and the field text arrives later, so the
        // field is polled rather than checked once.
        ConfigRig.idleUntil(() -> "65".equals(brightness.getText().toString()));
    }
}
