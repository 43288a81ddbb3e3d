package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.Tap;
import com.fenlenia.lsplat.lsbtvapp.page.home.HomeDeviceConfigFragment;
import com.fenlenia.lsplat.lsbtvapp.page.home.MainActivity;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.taltator.ibpct.R;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.page.device.config.AudioAlarmActivity;
import com.taltator.ibpct.page.device.config.DetectionAreaOutOfBoundsDetectionActivity;
import com.taltator.ibpct.page.device.config.DeviceAlarmServerActivity;
import com.taltator.ibpct.page.device.config.DeviceGeneralAlarmActivity;
import com.taltator.ibpct.page.device.config.DeviceOSDSettingActivity;
import com.taltator.ibpct.page.device.config.DeviceSmartAlarmActivity;
import com.taltator.ibpct.page.device.config.IPCDeviceConfigurationActivity;
import com.taltator.ibpct.page.device.config.IPCLinkConfigAllActivity;
import com.taltator.ibpct.page.device.config.NewChannelConfigActivity;
import com.taltator.ibpct.page.device.config.NewNvrConfigActivity;
import com.taltator.ibpct.page.device.config.NewNvrDiskConfigActivity;
import com.taltator.ibpct.page.device.config.ResourceAllocationActivity;
import com.taltator.ibpct.page.device.config.SmartAlarmOutOfBoundsDetectionActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Executors;

/**
 * Issue 17: the device configuration of com.taltator.ibpct, which the app opens for devices of the
 * new presentation (their hubs are read from the app's device database), on the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewPresentationConfigTest {
    private static final String OSD = "/api/image/osd";
    private ConfigRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new ConfigRig(true);
        Repository.getInstance().init(RuntimeEnvironment.getApplication());
        CustomViewModelFactory.getInstanceViewModel().create(DeviceListViewModel.class).getAllDevice();
        // The device list reaches the app's database (Room refuses the main thread).
        ConfigRig.idleUntil(() -> Executors.newSingleThreadExecutor().submit(() -> AppDatabaseIml.getInstance()
                .getAppDatabase().deviceDao().queryBindDevice(Repository.getInstance().getCurrentLoginUserId(),
                        ConfigRig.CAMERA) != null).get());
    }

    @After
    public void tearDown() {
        Repository.getInstance().unbindReceiver();
        rig.stop();
    }

    private static IPCDeviceConfigurationActivity cameraHub() throws Exception {
        IPCDeviceConfigurationActivity.start(ConfigRig.host(), ConfigRig.device(ConfigRig.CAMERA).deviceTagMark(),
                ConfigRig.CAMERA);
        return ConfigRig.follow(IPCDeviceConfigurationActivity.class);
    }

    /**
     * Job 1: the camera, recorder and channel hubs open with their device and lead to their pages;
     * the recorder's shows its name.
     */
    @Test
    public void theHubsOpenForACameraARecorderAndAChannel() throws Exception {
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, OSD, new JSONObject().put("timeEnable", false).put("textEnable", true)
                .put("weekEnable", false).put("dateFormat", 0).put("position", 0).put("text", "Gate").put("weekLanguage", 0));
        IPCDeviceConfigurationActivity hub = cameraHub();
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.osd_setting_layout).isEnabled());
        hub.findViewById(R.id.osd_setting_layout).performClick();
        DeviceOSDSettingActivity osd = ConfigRig.follow(DeviceOSDSettingActivity.class);
        TextView text = osd.findViewById(R.id.osd_text_state);
        ConfigRig.idleUntil(() -> "Gate".equals(text.getText().toString()));
        ((CompoundButton) osd.findViewById(R.id.display_time)).performClick();
        osd.getCustomTitleView().getTitleRightContentTextView().performClick();
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, OSD).getBoolean("timeEnable"));
        assertEquals("Gate", ConfigRig.readApi(ConfigRig.CAMERA, 0, OSD).getString("text"));

        ConfigRig.seedApi(ConfigRig.RECORDER, 0, "/api/system/device-info", new JSONObject().put("name", "Yard NVR"));
        NewNvrConfigActivity.start(ConfigRig.host(), ConfigRig.RECORDER);
        NewNvrConfigActivity recorder = ConfigRig.follow(NewNvrConfigActivity.class);
        ConfigRig.idleUntil(() -> ((TextView) recorder.findViewById(R.id.dev_no)).getText().toString().contains(ConfigRig.RECORDER));
        ConfigRig.idleUntil(() -> "Yard NVR".contentEquals(((TextView) recorder.findViewById(R.id.channel_name_text)).getText()));
        Tap.on(recorder.findViewById(R.id.local_storage_layout));
        ConfigRig.follow(NewNvrDiskConfigActivity.class);

        DeviceItem channel = ConfigRig.device(ConfigRig.RECORDER).getChildList().get(0);
        NewChannelConfigActivity.start(ConfigRig.host(), channel.deviceTagMark(), ConfigRig.RECORDER,
                Integer.parseInt(channel.queryDeviceAttr(1)));
        NewChannelConfigActivity channelHub = ConfigRig.follow(NewChannelConfigActivity.class);
        ConfigRig.idleUntil(() -> ((TextView) channelHub.findViewById(R.id.dev_no)).getText().toString().contains(ConfigRig.RECORDER));
    }

    /**
     * Job 2: the camera's alarm sound, shown as the device holds it and switched on.
     */
    @Test
    public void theAlarmSoundIsSwitchedOn() throws Exception {
        String alarmSound = "/api/video/audio-alarm";
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, alarmSound, new JSONObject().put("enable", false)
                .put("language", new JSONObject().put("current", 1).put("array", new JSONArray().put(0).put(1)))
                .put("audio_type", new JSONObject().put("current", 0).put("array", new JSONArray().put(0)))
                .put("delay", new JSONObject().put("current", 1).put("array", new JSONArray().put(5).put(10)))
                .put("warn", new JSONObject().put("current", 2).put("min", 1).put("max", 5)));
        IPCDeviceConfigurationActivity hub = cameraHub();
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.audio_alarm_layout).isEnabled());
        hub.findViewById(R.id.audio_alarm_layout).performClick();
        AudioAlarmActivity sound = ConfigRig.follow(AudioAlarmActivity.class);
        ConfigRig.idleUntil(() -> "10S".equals(((TextView) sound.findViewById(R.id.delay_time_state)).getText().toString()));
        assertEquals("2", ((TextView) sound.findViewById(R.id.play_time_state)).getText().toString());
        CompoundButton on = sound.findViewById(R.id.sound_alarm_switch);
        assertFalse(on.isChecked());

        on.performClick();
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, alarmSound).getBoolean("enable"));
        assertEquals(1, ConfigRig.readApi(ConfigRig.CAMERA, 0, alarmSound).getJSONObject("delay").getInt("current"));
    }

    /**
     * Job 3: line crossing switched on, its direction and area saved, and an e-mail sent when it
     * goes off (the camera's linkage page).
     */
    @Test
    public void lineCrossingIsSwitchedOnWithItsAreaAndLinkage() throws Exception {
        String lineCrossing = "/api/event/line-crossing";
        JSONArray week = new JSONArray();
        for (int day = 0; day < 7; day++) {
            week.put(new JSONArray().put(new JSONArray().put("00:00").put("24:00")));
        }
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, "/api/event/intrusion", new JSONObject().put("enable", false));
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, lineCrossing, new JSONObject().put("enable", false).put("direction", 0)
                .put("sensitivity", 50).put("humanEnable", true).put("schedule", week)
                .put("area", new JSONArray().put(new JSONObject().put("x1", 10).put("y1", 10).put("x2", 50).put("y2", 50))));
        IPCDeviceConfigurationActivity hub = cameraHub();
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.smart_alarm_layout).isEnabled());
        hub.findViewById(R.id.smart_alarm_layout).performClick();
        DeviceSmartAlarmActivity smart = ConfigRig.follow(DeviceSmartAlarmActivity.class);
        smart.findViewById(R.id.out_of_bounds_detection).performClick();
        SmartAlarmOutOfBoundsDetectionActivity line = ConfigRig.follow(SmartAlarmOutOfBoundsDetectionActivity.class);
        CompoundButton on = line.findViewById(R.id.out_of_bounds_detection_state);
        ConfigRig.idleUntil(() -> line.findViewById(R.id.detection_area).isEnabled());
        assertFalse(on.isChecked());
        on.performClick();
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, lineCrossing).getBoolean("enable"));

        line.findViewById(R.id.detection_area).performClick();
        DetectionAreaOutOfBoundsDetectionActivity area = ConfigRig.follow(DetectionAreaOutOfBoundsDetectionActivity.class);
        ConfigRig.idleUntil(() -> "A<->B".equals(((TextView) area.findViewById(R.id.direction)).getText().toString()));
        area.findViewById(R.id.edit_2b_land).performClick();
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, lineCrossing).getInt("direction") == 1);
        area.findViewById(R.id.edit_all).performClick();
        area.getCustomTitleView().getTitleRightContentTextView().performClick();
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, lineCrossing).getJSONArray("area").getJSONObject(0).getInt("x2") == 100);

        line.findViewById(R.id.linkage_configuration).performClick();
        IPCLinkConfigAllActivity linkage = ConfigRig.follow(IPCLinkConfigAllActivity.class);
        CompoundButton email = linkage.findViewById(R.id.email_go);
        ConfigRig.idle();
        assertFalse(email.isChecked());
        email.performClick();
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, lineCrossing).has("linkage"));
        assertTrue(ConfigRig.readApi(ConfigRig.CAMERA, 0, lineCrossing).getJSONObject("linkage")
                .getJSONObject("smtpAlarm").getBoolean("enable"));
    }

    /**
     * Job 4: the AI resource allocation, its mode shown and the target box switched on.
     */
    @Test
    public void theAiResourceAllocationDrawsTargetBoxes() throws Exception {
        String detection = "/api/system/smart-object-detection";
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, detection, new JSONObject().put("trackBox", 0)
                .put("algorithmType", new JSONObject().put("current", 2).put("array", new JSONArray().put(1).put(2))));
        IPCDeviceConfigurationActivity hub = cameraHub();
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.resource_allocation_layout).isEnabled());
        hub.findViewById(R.id.resource_allocation_layout).performClick();
        ResourceAllocationActivity allocation = ConfigRig.follow(ResourceAllocationActivity.class);
        ConfigRig.idleUntil(() -> allocation.getString(R.string.face)
                .equals(((TextView) allocation.findViewById(R.id.revoke_detect_mode)).getText().toString()));
        CompoundButton box = allocation.findViewById(R.id.target_box_detection_state);
        assertFalse(box.isChecked());
        // The page shows the kept part and reads it anew on entry; a reply to that read after the
        // switch below would end the loading of the switch's write before its own read-back.
        ConfigRig.idleUntil(() -> !allocation.isLoadingShowing());

        box.performClick();
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, detection).getInt("trackBox") == 1);

        // The mode list opens at the current mode (face, the second row); confirming it after the
        // restart warning keeps the device on face (its code, not the row). The page sends its
        // whole part, so the box the device is told off again shows when that write has arrived.
        ConfigRig.idleUntil(() -> !allocation.isLoadingShowing());
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, detection, new JSONObject().put("trackBox", 0));
        allocation.findViewById(R.id.revoke_detect_mode_layout).performClick();
        ConfigRig.idle();
        DialogFragment modes = (DialogFragment) allocation.getSupportFragmentManager().findFragmentByTag("raoptions");
        modes.getDialog().findViewById(R.id.sure).performClick();
        ConfigRig.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, detection).getInt("trackBox") == 1);
        assertEquals(2, ConfigRig.readApi(ConfigRig.CAMERA, 0, detection).getJSONObject("algorithmType").getInt("current"));
    }

    /**
     * Job 4: a recorder's disks, their space shown and loop recording switched on.
     */
    @Test
    public void theRecorderRecordsOverItsDisksInALoop() throws Exception {
        String disks = "/api/storage/disk-manager";
        ConfigRig.seedApi(ConfigRig.RECORDER, 0, disks, new JSONObject().put("loop", false).put("tfCardAvlCap", 0)
                .put("tfCardTotalCap", 0).put("deleteRule", new JSONObject().put("current", 0).put("array", new JSONArray().put(0).put(7))));
        NewNvrConfigActivity.start(ConfigRig.host(), ConfigRig.RECORDER);
        NewNvrConfigActivity recorder = ConfigRig.follow(NewNvrConfigActivity.class);
        recorder.findViewById(R.id.local_storage_layout).performClick();
        NewNvrDiskConfigActivity disk = ConfigRig.follow(NewNvrDiskConfigActivity.class);
        CompoundButton loop = disk.findViewById(R.id.loop_recording_switch);
        ConfigRig.idleUntil(() -> loop.isEnabled());
        assertTrue(((TextView) disk.findViewById(R.id.capacity)).getText().toString().endsWith("-/-"));
        assertFalse(loop.isChecked());

        loop.performClick();
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.RECORDER, 0, disks).getBoolean("loop"));
    }

    /**
     * The alarm server (from the general alarms) is not saved switched on without an address and a
     * port; with them it is.
     */
    @Test
    public void anAlarmServerNeedsItsAddressAndPort() throws Exception {
        String server = "/api/network/alarm-server";
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, server, new JSONObject().put("enable", false).put("address", "").put("port", 0));
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, "/api/event/motion", new JSONObject().put("enable", true));
        IPCDeviceConfigurationActivity hub = cameraHub();
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.alarm_setting_layout).isEnabled());
        hub.findViewById(R.id.alarm_setting_layout).performClick();
        DeviceGeneralAlarmActivity alarms = ConfigRig.follow(DeviceGeneralAlarmActivity.class);
        ConfigRig.idleUntil(() -> alarms.findViewById(R.id.alarm_server_layout).isEnabled());
        alarms.findViewById(R.id.alarm_server_layout).performClick();
        DeviceAlarmServerActivity page = ConfigRig.follow(DeviceAlarmServerActivity.class);
        ConfigRig.idleUntil(() -> !page.isLoadingShowing());
        ((CompoundButton) page.findViewById(R.id.enable_switch)).performClick();
        page.getCustomTitleView().getTitleRightContentTextView().performClick();
        assertEquals(page.getString(R.string.alarm_server_input_error), ShadowToast.getTextOfLatestToast());

        ((EditText) page.findViewById(R.id.ip_addr)).setText("alarms.example");
        ((EditText) page.findViewById(R.id.port_value)).setText("7001");
        page.getCustomTitleView().getTitleRightContentTextView().performClick();
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, server).getBoolean("enable"));
        assertEquals("alarms.example", ConfigRig.readApi(ConfigRig.CAMERA, 0, server).getString("address"));
        assertEquals(7001, ConfigRig.readApi(ConfigRig.CAMERA, 0, server).getInt("port"));
    }

    /**
     * Job 1 from the app's home: its configuration page lists the devices, and the camera's row
     * opens the camera hub of this tree.
     */
    @Test
    public void theConfigurationPageOpensTheCameraHub() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConfigRig.idle();
        main.findViewById(R.id.equipment_configuration).performClick();
        ConfigRig.idle();
        Fragment page = null;
        for (Fragment shown : main.getSupportFragmentManager().getFragments()) {
            if (shown instanceof HomeDeviceConfigFragment) {
                page = shown;
            }
        }
        RecyclerView list = page.requireView().findViewById(R.id.device_recyclerView);
        // The default group (both devices) opened, then the camera's row.
        row(list, "2/2").performClick();
        row(list, ConfigRig.CAMERA).performClick();
        IPCDeviceConfigurationActivity hub = ConfigRig.follow(IPCDeviceConfigurationActivity.class);
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.osd_setting_layout).isEnabled());
    }

    /** The row of the list showing the text, laid out as on screen. */
    private static View row(RecyclerView list, String text) throws Exception {
        View[] found = new View[1];
        ConfigRig.idleUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
                if (shows(list.getChildAt(i), text)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.equals(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (shows(((android.view.ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
