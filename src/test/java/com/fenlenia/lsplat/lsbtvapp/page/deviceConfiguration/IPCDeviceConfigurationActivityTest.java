/*
 * Runs the configuration hub and its sub-pages against an old-presentation camera whose settings
 * are a single JSON object. That object is seeded and read through ConfigRig.seed and
 * ConfigRig.read with a null second argument and channel 0, not by API path. setUp seeds one
 * stream, the encoding, motion detection, push image and SD card, starts the hub and waits for its
 * video row. Each test acts on a page and polls the read-back object until the camera holds the
 * change. The video, motion and push tests then reopen the page to see the change shown again, and
 * dialogs are accepted through confirm.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.Tap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs on a camera of the old presentation (1000000000001, configured by BVIPCConfigInfo through the
 * device SDK): its hub, video encoding, motion detection, SD card, reboot and reset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IPCDeviceConfigurationActivityTest {
    /**
     * Built with no argument, unlike the new-presentation tests' ConfigRig(true); stopped in
     * tearDown.
     */
    private ConfigRig rig;
    private IPCDeviceConfigurationActivity hub;

    @Before
    public void setUp() throws Exception {
        rig = new ConfigRig();
        // One stream offering two resolutions and using index 0, "1920x1080"; the frame rate is 25
        // out of 30.
        JSONObject stream = new JSONObject().put("resolution", new JSONArray().put("1920x1080").put("1280x720"))
                .put("now_resolution", 0).put("quality", 2)
                .put("frame_rate", new JSONObject().put("now_rate", 25).put("totle_rate", 30));
        // Motion detection on, push image off and an SD card with 12.5 of 32 free, the values the
        // tests below start from.
        ConfigRig.seed(ConfigRig.CAMERA, null, 0, new JSONObject().put("stream", new JSONArray().put(stream))
                .put("enable", new JSONObject().put("issupport", true).put("isopen", false).put("now_code_type", 0)
                        .put("exist_code_type", new JSONArray().put("H.264").put("H.265")))
                .put("motDetOn", true).put("push_image", false).put("tfCardStat", 1).put("tfCardAvlCap", 12.5).put("tfCardTotalCap", 32));
        IPCDeviceConfigurationActivity.start(ConfigRig.host(), ConfigRig.device(ConfigRig.CAMERA).deviceTagMark());
        hub = ConfigRig.follow(IPCDeviceConfigurationActivity.class);
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.video_setting_layout).isEnabled());
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    /**
     * The camera's own settings are shown (its streams from the factory on), and a resolution saved (written
     * as channel_info) is what the camera gives back when the page opens again.
     */
    @Test
    public void videoResolutionIsSavedOnTheCamera() throws Exception {
        Tap.on(hub.findViewById(R.id.video_setting_layout));
        DeviceVideoSettingActivity video = ConfigRig.follow(DeviceVideoSettingActivity.class);
        JSONObject stream = ConfigRig.read(ConfigRig.CAMERA, null, 0).getJSONArray("stream").getJSONObject(0);
        // The held resolution index is read from the camera, and the page's label must show that
        // entry of the list.
        int held = stream.getInt("now_resolution");
        assertEquals(stream.getJSONArray("resolution").getString(held), ((TextView) video.findViewById(R.id.resolution)).getText().toString());

        // Feeds the page's option callback the other index directly: held 0 gives 1, held 1 gives
        // 0.
        video.onOption(1 - held, -2147483635);
        video.getCustomTitleView().getTitleRightContentTextView().performClick();
        // Polls the camera's now_resolution until the save lands.
        ConfigRig.idleUntil(() -> resolution() == 1 - held);
        video.finish();
        Tap.on(hub.findViewById(R.id.video_setting_layout));
        DeviceVideoSettingActivity again = ConfigRig.follow(DeviceVideoSettingActivity.class);
        TextView shown = again.findViewById(R.id.resolution);
        // The reopened page reads the camera again, so this waits until it shows the newly saved
        // resolution.
        ConfigRig.idleUntil(() -> stream.getJSONArray("resolution").getString(1 - held).equals(shown.getText().toString()));
    }

    /**
     * now_resolution of the camera's first stream, read fresh each call so that a poll sees each
     * save.
     */
    private static int resolution() throws Exception {
        return ConfigRig.read(ConfigRig.CAMERA, null, 0).getJSONArray("stream").getJSONObject(0).getInt("now_resolution");
    }

    /**
     * Idles so the dialog is shown, presses the latest dialog's positive button, then idles again
     * so the action the button starts can run.
     */
    private static void confirm() throws Exception {
        ConfigRig.idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ConfigRig.idle();
    }

    @Test
    public void motionDetectionIsSwitchedOffOnTheCamera() throws Exception {
        Tap.on(hub.findViewById(R.id.alarm_setting_layout));
        DeviceGeneralAlarmActivity alarm = ConfigRig.follow(DeviceGeneralAlarmActivity.class);
        Tap.on(alarm.findViewById(R.id.motion_detection_layout));
        GeneralAlarmMotionDetectionActivity motion = ConfigRig.follow(GeneralAlarmMotionDetectionActivity.class);
        CompoundButton motionSwitch = motion.findViewById(R.id.motion_detection);
        // The switch shows the seeded motDetOn true.
        assertTrue(motionSwitch.isChecked());

        motionSwitch.performClick();
        // The switch writes at once; no save tap is needed.
        ConfigRig.idleUntil(() -> !ConfigRig.read(ConfigRig.CAMERA, null, 0).getBoolean("motDetOn"));

        motion.finish();
        // The alarm page stays open, so the same row opens a new motion page that reads the camera
        // again.
        alarm.findViewById(R.id.motion_detection_layout).performClick();
        CompoundButton reopened = ConfigRig.follow(GeneralAlarmMotionDetectionActivity.class).findViewById(R.id.motion_detection);
        ConfigRig.idleUntil(() -> !reopened.isChecked());
    }

    @Test
    public void thePushImageSwitchKeepsItsStateOnTheCamera() throws Exception {
        CompoundButton push = hub.findViewById(R.id.alarm_push_map);
        // The switch is enabled only after the hub's read, and it is checked after that.
        ConfigRig.idleUntil(push::isEnabled);
        assertFalse(push.isChecked());
        push.performClick();
        ConfigRig.idleUntil(() -> ConfigRig.read(ConfigRig.CAMERA, null, 0).getBoolean("push_image"));

        // The hub is closed and started again, so the reopened switch can only show the state the
        // camera saved.
        hub.finish();
        IPCDeviceConfigurationActivity.start(ConfigRig.host(), ConfigRig.device(ConfigRig.CAMERA).deviceTagMark());
        CompoundButton reopened = ConfigRig.follow(IPCDeviceConfigurationActivity.class).findViewById(R.id.alarm_push_map);
        ConfigRig.idleUntil(reopened::isChecked);
        // Writing push_image leaves motion detection as it was seeded.
        assertTrue(ConfigRig.read(ConfigRig.CAMERA, null, 0).getBoolean("motDetOn"));
    }

    @Test
    public void theSdCardIsShownAndFormatted() throws Exception {
        Tap.on(hub.findViewById(R.id.local_storage_layout));
        IPCDeviceLocalStorageActivity storage = ConfigRig.follow(IPCDeviceLocalStorageActivity.class);
        // The capacity text must include the card's total of 32.
        assertTrue(((TextView) storage.findViewById(R.id.capacity)).getText().toString().contains("32"));

        storage.findViewById(R.id.card_format).performClick();
        confirm();
        // After formatting, the free space equals the total: 12.5 of 32 becomes 32 of 32.
        ConfigRig.idleUntil(() -> ConfigRig.read(ConfigRig.CAMERA, null, 0).getDouble("tfCardAvlCap")
                == ConfigRig.read(ConfigRig.CAMERA, null, 0).getDouble("tfCardTotalCap"));
    }

    @Test
    public void theCameraIsRebootedAndReset() throws Exception {
        Tap.on(hub.findViewById(R.id.restart_device));
        confirm();
        // A confirmed reboot ends in the device_restart_tips toast.
        ConfigRig.idleUntil(() -> hub.getString(R.string.device_restart_tips).equals(ShadowToast.getTextOfLatestToast()));

        // a reset gives the camera back its factory settings (motion detection on)
        ConfigRig.seed(ConfigRig.CAMERA, null, 0, new JSONObject().put("motDetOn", false));
        Tap.on(hub.findViewById(R.id.reset_layout));
        confirm();
        // After the confirmed reset, motDetOn, set false just above, must be back to true.
        ConfigRig.idleUntil(() -> ConfigRig.read(ConfigRig.CAMERA, null, 0).getBoolean("motDetOn"));
    }
}
