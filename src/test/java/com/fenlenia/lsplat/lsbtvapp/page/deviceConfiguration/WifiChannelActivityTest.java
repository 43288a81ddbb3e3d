/*
 * Walks the first channel of a Wi-Fi kit's recorder through its hub, sound page, detection page
 * with its sound picker, and info page, and checks both what they show from the recorder's channel
 * endpoints and what they write back. setUp builds the rig with two true flags and tearDown stops
 * it. Pages are opened with a start method or a tap and reached with ConfigRig.follow, and waits
 * poll the page's loading state or readApi inside idleUntil. One test instead checks that record
 * plan and sound pages, started with no device config loaded, open or close without crashing.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.Tap;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi.WifiChannelActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi.WifiSoundSettingActivity;
import com.fenlenia.lsplat.work.data.DeviceItem;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The device configuration: a channel of a Wi-Fi kit's recorder (the kit's channel
 * pages, WifiNvrChannelConfig): its sound switched on, read back from the device; its camera's
 * model and light mode shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WifiChannelActivityTest {
    /**
     * Channel audio endpoint, seeded and read back for channel slot 0.
     */
    private static final String AUDIO = "/api/channel/channel-audio-info";
    private ConfigRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new ConfigRig(true, true);
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void aKitChannelsSoundIsSwitchedOn() throws Exception {
        // Microphone off, volume 4 on a 0..10 range.
        ConfigRig.seedApi(ConfigRig.RECORDER, 0, AUDIO, new JSONObject().put("micEnable", false)
                .put("speakerVolume", 4).put("speakerVolumeMin", 0).put("speakerVolumeMax", 10));
        DeviceItem channel = ConfigRig.device(ConfigRig.RECORDER).getChildList().get(0);
        WifiChannelActivity.start(ConfigRig.host(), channel.deviceTagMark());
        WifiChannelActivity hub = ConfigRig.follow(WifiChannelActivity.class);
        TextView soundState = hub.findViewById(R.id.sound_status);
        ConfigRig.idleUntil(() -> !hub.isLoadingShowing());
        // The hub shows the "close" text while micEnable is false.
        assertEquals(hub.getString(R.string.close), soundState.getText().toString());

        ViewGroup soundRow = hub.findViewById(R.id.sound_setting_layout);
        // The row's first child is its label, which must read as sound settings.
        assertEquals(hub.getString(R.string.sound_settings), ((TextView) soundRow.getChildAt(0)).getText().toString());
        Tap.on(soundRow);
        WifiSoundSettingActivity sound = ConfigRig.follow(WifiSoundSettingActivity.class);
        SeekBar volume = sound.findViewById(R.id.seekbar);
        // The switch is used only once the page shows the device's volume of 4 and has stopped
        // loading.
        ConfigRig.idleUntil(() -> volume.getProgress() == 4 && !sound.isLoadingShowing());
        CompoundButton on = sound.findViewById(R.id.sound_status_value);
        assertFalse(on.isChecked());

        on.performClick();
        // Switching sound on writes micEnable=true and leaves the volume at its seeded 4.
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.RECORDER, 0, AUDIO).getBoolean("micEnable"));
        assertEquals(4, ConfigRig.readApi(ConfigRig.RECORDER, 0, AUDIO).getInt("speakerVolume"));
    }

    /**
     * The kit channel's page shows its camera's model and its light mode as the device
     * holds them.
     */
    @Test
    public void aKitChannelShowsItsModelAndLightMode() throws Exception {
        // Instead of seeding, this test reads the values already held by the rig and expects the
        // hub to show them.
        String model = ConfigRig.readApi(ConfigRig.RECORDER, 0, "/api/channel/camera-info").getString("model");
        int mode = ConfigRig.readApi(ConfigRig.RECORDER, 0, "/api/channel/channel-light-info").getInt("lightMode");
        // lightMode indexes this array: 0 is full colour, 1 infrared and 2 smart; a mode outside
        // 0..2 would throw.
        int[] modes = {R.string.dev_channel_full_color, R.string.dev_channel_infrared, R.string.dev_channel_smart};
        DeviceItem channel = ConfigRig.device(ConfigRig.RECORDER).getChildList().get(0);
        WifiChannelActivity.start(ConfigRig.host(), channel.deviceTagMark());
        WifiChannelActivity hub = ConfigRig.follow(WifiChannelActivity.class);
        // The channel line shows the model text, ": " and the model.
        ConfigRig.idleUntil(() -> hub.getString(modes[mode]).equals(((TextView) hub.findViewById(R.id.light_status)).getText().toString())
                && (hub.getString(R.string.dev_model) + ": " + model).equals(((TextView) hub.findViewById(R.id.channel_no)).getText().toString()));
    }

    /**
     * With a built-in alarm sound current, the channel's sound list still offers its
     * custom sounds, and the one picked is what the device keeps.
     */
    @Test
    public void aKitChannelSwitchesToACustomAlarmSound() throws Exception {
        String detection = "/api/channel/detection-channel-param";
        // The current sound is built-in 3 of 0..4, and one custom sound is listed at index 4.
        ConfigRig.seedApi(ConfigRig.RECORDER, 0, detection, new JSONObject().put("alarmSoundType", 3)
                .put("alarmSoundTypeList", new org.json.JSONArray("[0,1,2,3,4]")).put("customAlarmSoundTypeList",
                        new org.json.JSONArray().put(new JSONObject().put("index", 4).put("alarmSoundName", "Door bell"))));
        DeviceItem channel = ConfigRig.device(ConfigRig.RECORDER).getChildList().get(0);
        WifiChannelActivity.start(ConfigRig.host(), channel.deviceTagMark());
        WifiChannelActivity hub = ConfigRig.follow(WifiChannelActivity.class);
        ConfigRig.idleUntil(() -> !hub.isLoadingShowing());
        Tap.on(hub.findViewById(R.id.alarm_setting_layout));
        com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi.WifiChannelDetectionActivity page =
                ConfigRig.follow(com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi.WifiChannelDetectionActivity.class);
        ConfigRig.idleUntil(() -> !page.isLoadingShowing());
        Tap.on(page.findViewById(R.id.alarmSoundSelectRel));
        // Waits until the sound picker dialog has been added under the tag "sound_type".
        ConfigRig.idleUntil(() -> page.getSupportFragmentManager().findFragmentByTag("sound_type") != null);
        androidx.fragment.app.DialogFragment wheel = (androidx.fragment.app.DialogFragment) page.getSupportFragmentManager().findFragmentByTag("sound_type");
        androidx.recyclerview.widget.RecyclerView list = wheel.getDialog().findViewById(R.id.options_list);
        // Scrolls the list by one row's height so the choice moves one row, from the current 3 to
        // the custom 4.
        list.scrollBy(0, list.getChildAt(0).getHeight());
        ConfigRig.idle();
        Tap.on(wheel.getDialog().findViewById(R.id.sure));
        // Confirming must store alarmSoundType 4 on the device.
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.RECORDER, 0, detection).getInt("alarmSoundType") == 4);
    }

    /**
     * A record plan page (smart recording) opened while no device config is loaded
     * shows, in both trees, and a sound page closes, instead of crashing in onCreate.
     */
    @Test
    public void aRecordPlanPageOpensWithoutAConfig() throws Exception {
        // Clears the shared device config, so the pages below open with none loaded.
        com.fenlenia.lsplat.live.CustomViewModelFactory.getInstanceViewModel()
                .create(com.fenlenia.lsplat.live.device.DeviceConfigViewModel.class).setDeviceConfig(null);
        com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi.WifiRecordPlanTimeActivity.start(ConfigRig.host(), -2147483546, 1);
        android.app.Activity plan = ConfigRig.follow(com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi.WifiRecordPlanTimeActivity.class);
        // The app tree's plan page opens and shows its smart record title.
        assertEquals(plan.getString(R.string.smart_record), ((TextView) plan.findViewById(R.id.timed_record_layout)).getText().toString());
        com.taltator.ibpct.page.device.config.wifi.WifiRecordPlanTimeActivity.start(ConfigRig.host(), -2147483538, 1);
        // The library tree's plan page also stays open.
        assertFalse(ConfigRig.follow(com.taltator.ibpct.page.device.config.wifi.WifiRecordPlanTimeActivity.class).isFinishing());
        // a page on the library tree's config base closes, as the app tree's does
        com.taltator.ibpct.page.device.config.wifi.WifiSoundSettingActivity.start(ConfigRig.host());
        // A sound page with no config finishes rather than crashing.
        assertTrue(ConfigRig.follow(com.taltator.ibpct.page.device.config.wifi.WifiSoundSettingActivity.class).isFinishing());
    }

    /**
     * The kit channel's info page, opened as the device list opens it, keeps showing the
     * channel's name once the channel's camera has answered.
     */
    @Test
    public void aKitChannelsInfoPageShowsItsName() throws Exception {
        DeviceItem channel = ConfigRig.device(ConfigRig.RECORDER).getChildList().get(0);
        // Builds the intent as the device list does, marking the input as a Wi-Fi kit channel.
        android.content.Intent intent = com.fenlenia.lsplat.lsbtvapp.page.device.DeviceInfoActivity.LAUNCHER.createIntent(ConfigRig.host(),
                new JSONObject().put("input", channel.deviceTagMark()).put("wifi_dev", true).put("wifi_ch", true).toString());
        android.app.Activity info = org.robolectric.Robolectric.buildActivity(
                com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi.WifiChannelInfoActivity.class, intent).setup().get();
        TextView version = info.findViewById(R.id.device_version);
        // Waits until the version is filled, which happens once the camera has answered, then
        // checks that the name is still the channel's own name.
        ConfigRig.idleUntil(() -> version.getText().length() > 0);
        assertEquals(channel.deviceName(), ((TextView) info.findViewById(R.id.device_name)).getText().toString());
    }
}
