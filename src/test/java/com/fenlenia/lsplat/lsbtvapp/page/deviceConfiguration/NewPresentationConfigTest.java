/*
 * Robolectric tests that walk the camera, recorder and channel configuration pages by tapping rows
 * and switches. Before a page opens, a test seeds the device's JSON parts with ConfigRig.seedApi,
 * keyed by device, channel index and API path. It then waits on view state with
 * ConfigRig.idleUntil and reads the same paths back with ConfigRig.readApi to check what the page
 * wrote. Private helpers open common routes (camera hub, camera storage, channel hub, channel
 * alarms, recorder video plan), send input (pickNext, swipeLeft, drag) and read views (text,
 * rowTitle, editText, chosen, color). setUp must finish loading the device list into the app
 * database before any hub starts; tearDown unbinds the repository's receiver before stopping the
 * rig.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AlertDialog;
import android.app.Application;
import android.media.AudioRecord;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.Tap;
import com.fenlenia.lsplat.lsbtvapp.page.device.DevicesTestAccess;
import com.fenlenia.lsplat.lsbtvapp.page.home.HomeDeviceConfigFragment;
import com.fenlenia.lsplat.lsbtvapp.page.home.MainActivity;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.taltator.ibpct.R;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.page.device.config.AudioAlarmActivity;
import com.taltator.ibpct.page.device.config.AudioDetectionActivity;
import com.taltator.ibpct.page.device.config.ChannelLinkConfigActivity;
import com.taltator.ibpct.page.device.config.ChannelVideoLostActivity;
import com.taltator.ibpct.page.device.config.DeviceAudioSettingActivity;
import com.taltator.ibpct.page.device.config.DeviceImageSettingActivity;
import com.taltator.ibpct.page.device.config.GeneralAlarmAlarmInputActivity;
import com.taltator.ibpct.page.device.config.ImageSettingBacklightActivity;
import com.taltator.ibpct.page.device.config.DetectionAreaOutOfBoundsDetectionActivity;
import com.taltator.ibpct.page.device.config.DeviceAlarmServerActivity;
import com.taltator.ibpct.page.device.config.DeviceGeneralAlarmActivity;
import com.taltator.ibpct.page.device.config.DeviceLinkageConfigurationActivity;
import com.taltator.ibpct.page.device.config.DeviceOSDSettingActivity;
import com.taltator.ibpct.page.device.config.DeviceSmartAlarmActivity;
import com.taltator.ibpct.page.device.config.IPCDeviceConfigurationActivity;
import com.taltator.ibpct.page.device.config.IPCLinkConfigAllActivity;
import com.taltator.ibpct.page.device.config.LightAlarmLinkageActivity;
import com.taltator.ibpct.page.device.config.NewChannelConfigActivity;
import com.taltator.ibpct.page.device.config.NewNvrConfigActivity;
import com.taltator.ibpct.page.device.config.NewNvrDiskConfigActivity;
import com.taltator.ibpct.page.device.config.NvrChannelAlarmActivity;
import com.taltator.ibpct.page.device.config.ResourceAllocationActivity;
import com.taltator.ibpct.page.device.config.SmartAlarmOutOfBoundsDetectionActivity;
import com.taltator.ibpct.page.device.config.SoundAlarmLinkageRecordBeepActivity;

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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

/**
 * The device configuration of com.taltator.ibpct, which the app opens for devices of the
 * new presentation (their hubs are read from the app's device database), on the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewPresentationConfigTest {
    /**
     * The path of the camera's on-screen-display part, shared by the seeding, the save and the
     * read-back in the hubs test.
     */
    private static final String OSD = "/api/image/osd";
    private ConfigRig rig;

    @Before
    public void setUp() throws Exception {
        // The rig is built first, because the repository and the device list below reach devices
        // through it.
        rig = new ConfigRig(true);
        // The repository is initialised with the application before the device list is loaded,
        // since the view model's getAllDevice goes through it.
        Repository.getInstance().init(RuntimeEnvironment.getApplication());
        // This starts loading the device list; the wait that follows blocks until the camera is
        // bound for the current user.
        CustomViewModelFactory.getInstanceViewModel().create(DeviceListViewModel.class).getAllDevice();
        // The device list reaches the app's database (Room refuses the main thread).
        ConfigRig.idleUntil(() -> Executors.newSingleThreadExecutor().submit(() -> AppDatabaseIml.getInstance()
                .getAppDatabase().deviceDao().queryBindDevice(Repository.getInstance().getCurrentLoginUserId(),
                        ConfigRig.CAMERA) != null).get());
    }

    @After
    public void tearDown() {
        // The receiver is unbound while the rig is still running, and only then is the rig
        // stopped.
        Repository.getInstance().unbindReceiver();
        rig.stop();
    }

    /**
     * The camera hub once it has loaded: it reads every part of the camera, and a reply still on its
     * way would end the loading of a page opened from it before the page's own read is in.
     */
    private static IPCDeviceConfigurationActivity cameraHub() throws Exception {
        // This starts the imported camera hub with both the tag mark and the camera id, unlike the
        // app's own hub, which takes only the tag mark.
        IPCDeviceConfigurationActivity.start(ConfigRig.host(), ConfigRig.device(ConfigRig.CAMERA).deviceTagMark(),
                ConfigRig.CAMERA);
        IPCDeviceConfigurationActivity hub = ConfigRig.follow(IPCDeviceConfigurationActivity.class);
        // The on-screen-display row is enabled only once the hub's reads are in.
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.osd_setting_layout).isEnabled());
        // answered is called before returning, so a caller opens its next page with no hub reply
        // still pending.
        ConfigRig.answered();
        return hub;
    }

    /** The camera hub's storage page (the app's own), opened by a tap once its record plan row is enabled. */
    private static IPCDeviceLocalStorageActivity cameraStorage() throws Exception {
        IPCDeviceConfigurationActivity hub = cameraHub();
        // The storage row may enable after the on-screen-display row, so the helper waits for it
        // separately.
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.local_storage_layout).isEnabled());
        Tap.on(hub.findViewById(R.id.local_storage_layout));
        IPCDeviceLocalStorageActivity storage = ConfigRig.follow(IPCDeviceLocalStorageActivity.class);
        // The helper returns only after the record plan row is enabled and the loading indicator
        // is gone, so a caller's first tap is not swallowed by the load.
        ConfigRig.idleUntil(() -> storage.findViewById(R.id.video_plan_layout).isEnabled() && !storage.isLoadingShowing());
        return storage;
    }

    /**
     * The camera, recorder and channel hubs open with their device and lead to their pages;
     * the recorder's shows its name.
     */
    @Test
    public void theHubsOpenForACameraARecorderAndAChannel() throws Exception {
        // The seeded part has the time off and the text on with "Gate", so switching the time on
        // must leave the text as it is.
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, OSD, new JSONObject().put("timeEnable", false).put("textEnable", true)
                .put("weekEnable", false).put("dateFormat", 0).put("position", 0).put("text", "Gate").put("weekLanguage", 0));
        IPCDeviceConfigurationActivity hub = cameraHub();
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.osd_setting_layout).isEnabled());
        hub.findViewById(R.id.osd_setting_layout).performClick();
        DeviceOSDSettingActivity osd = ConfigRig.follow(DeviceOSDSettingActivity.class);
        TextView text = osd.findViewById(R.id.osd_text_state);
        ConfigRig.idleUntil(() -> "Gate".equals(text.getText().toString()) && !osd.isLoadingShowing());
        ((CompoundButton) osd.findViewById(R.id.display_time)).performClick();
        osd.getCustomTitleView().getTitleRightContentTextView().performClick();
        // The write has landed once timeEnable is true; the next line confirms the text was sent
        // back unchanged.
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, OSD).getBoolean("timeEnable"));
        assertEquals("Gate", ConfigRig.readApi(ConfigRig.CAMERA, 0, OSD).getString("text"));

        // The recorder's device-info part is seeded with a name, which the recorder hub must show
        // in its channel name field.
        ConfigRig.seedApi(ConfigRig.RECORDER, 0, "/api/system/device-info", new JSONObject().put("name", "Yard NVR"));
        // This recorder hub is started with the device id alone; the tests further down start the
        // app's own recorder hub with a tag mark.
        NewNvrConfigActivity.start(ConfigRig.host(), ConfigRig.RECORDER);
        NewNvrConfigActivity recorder = ConfigRig.follow(NewNvrConfigActivity.class);
        ConfigRig.idleUntil(() -> ((TextView) recorder.findViewById(R.id.dev_no)).getText().toString().contains(ConfigRig.RECORDER));
        // The name and the end of loading are awaited together, so the storage tap below does not
        // land while a read is still running.
        ConfigRig.idleUntil(() -> "Yard NVR".contentEquals(((TextView) recorder.findViewById(R.id.channel_name_text)).getText())
                && !recorder.isLoadingShowing());
        Tap.on(recorder.findViewById(R.id.local_storage_layout));
        ConfigRig.follow(NewNvrDiskConfigActivity.class);

        DeviceItem channel = ConfigRig.device(ConfigRig.RECORDER).getChildList().get(0);
        // The channel number comes from the first child's attribute 1, parsed as an integer and
        // passed with the recorder id.
        NewChannelConfigActivity.start(ConfigRig.host(), channel.deviceTagMark(), ConfigRig.RECORDER,
                Integer.parseInt(channel.queryDeviceAttr(1)));
        NewChannelConfigActivity channelHub = ConfigRig.follow(NewChannelConfigActivity.class);
        ConfigRig.idleUntil(() -> ((TextView) channelHub.findViewById(R.id.dev_no)).getText().toString().contains(ConfigRig.RECORDER));
        // The alarm row becomes enabled before loading ends, so both conditions are checked before
        // tapping.
        ConfigRig.idleUntil(() -> channelHub.findViewById(R.id.alarm_setting_layout).isEnabled() && !channelHub.isLoadingShowing());
        Tap.on(channelHub.findViewById(R.id.alarm_setting_layout));
        NvrChannelAlarmActivity alarms = ConfigRig.follow(NvrChannelAlarmActivity.class);
        ConfigRig.idleUntil(() -> !alarms.isLoadingShowing());
        Tap.on(alarms.findViewById(R.id.sound_detection_layout));
        // Following AudioDetectionActivity only proves that the channel alarm page's sound row
        // opens it.
        ConfigRig.follow(AudioDetectionActivity.class);
    }

    /**
     * The camera's linkage page: its flash row opens the light alarm linkage, whose rows are
     * labelled.
     */
    @Test
    public void theFlashRowOpensTheLightAlarmLinkage() throws Exception {
        IPCDeviceConfigurationActivity hub = cameraHub();
        // Both the row and the finished load are awaited, so the tap on the linkage row is not
        // lost to the hub's load.
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.osd_setting_layout).isEnabled() && !hub.isLoadingShowing());
        Tap.on(hub.findViewById(R.id.linkage_configuration_layout));
        DeviceLinkageConfigurationActivity linkage = ConfigRig.follow(DeviceLinkageConfigurationActivity.class);
        ConfigRig.idleUntil(() -> linkage.findViewById(R.id.flash_alarm_linkage_layout).isEnabled() && !linkage.isLoadingShowing());
        Tap.on(linkage.findViewById(R.id.flash_alarm_linkage_layout));
        LightAlarmLinkageActivity light = ConfigRig.follow(LightAlarmLinkageActivity.class);
        ViewGroup warm = light.findViewById(R.id.warm_alarm_linkage_layout);
        // The warm row's first child is its label, and it must hold the warm light linkage string.
        assertEquals(light.getString(R.string.warm_light_alarm_linkage), ((TextView) warm.getChildAt(0)).getText().toString());
        // A height above zero shows the warm row was laid out as visible, not collapsed.
        assertTrue(warm.getHeight() > 0);
    }

    /**
     * The camera's alarm sound, shown as the device holds it and switched on.
     */
    @Test
    public void theAlarmSoundIsSwitchedOn() throws Exception {
        // Every option in this part has its own current value: the language index is 1, the delay
        // index is 1 into [5, 10], and the play count is 2 within 1 to 5.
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
        // The delay's current index 1 selects 10 from [5, 10], which the page shows with an S
        // suffix as "10S".
        ConfigRig.idleUntil(() -> "10S".equals(((TextView) sound.findViewById(R.id.delay_time_state)).getText().toString()));
        // The play count is shown as its plain current value, 2.
        assertEquals("2", ((TextView) sound.findViewById(R.id.play_time_state)).getText().toString());
        CompoundButton on = sound.findViewById(R.id.sound_alarm_switch);
        assertFalse(on.isChecked());

        // The switch writes as soon as it is clicked, with no save from the title.
        on.performClick();
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, alarmSound).getBoolean("enable"));
        // The delay index stays 1, so the page sent the whole part back with only enable changed.
        assertEquals(1, ConfigRig.readApi(ConfigRig.CAMERA, 0, alarmSound).getJSONObject("delay").getInt("current"));
    }

    /** A beep recorded again right after stopping: the first recording lets the microphone go. */
    @Test
    public void aBeepRecordedAgainAtOnceRecordsOnce() throws Exception {
        // Every fake microphone read blocks on this latch, which keeps the first recording's
        // thread busy until the test releases it.
        CountDownLatch held = new CountDownLatch(1);
        // The list collects each AudioRecord the provider sees, in creation order; the test polls
        // its size while recordings start.
        List<AudioRecord> mics = new CopyOnWriteArrayList<>();
        ShadowAudioRecord.setSourceProvider(mic -> {
            mics.add(mic);
            return new ShadowAudioRecord.AudioRecordSource() {
                @Override
                public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                    try {
                        held.await();
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return -1;
                    }
                    return size;
                }
            };
        });
        // The RECORD_AUDIO permission is granted before the page opens, so recording starts
        // instead of asking for permission.
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        IPCDeviceConfigurationActivity hub = cameraHub();
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.audio_alarm_layout).isEnabled());
        hub.findViewById(R.id.audio_alarm_layout).performClick();
        AudioAlarmActivity sound = ConfigRig.follow(AudioAlarmActivity.class);
        ConfigRig.idleUntil(() -> sound.findViewById(R.id.record_a_beep).isEnabled() && !sound.isLoadingShowing());
        Tap.on(sound.findViewById(R.id.record_a_beep));
        View record = ConfigRig.follow(SoundAlarmLinkageRecordBeepActivity.class).findViewById(R.id.record_beep_record);
        // The first tap starts recording, and the wait for one microphone confirms that the
        // recorder was created.
        Tap.on(record);
        ConfigRig.idleUntil(() -> mics.size() == 1);
        // These taps stop and then restart recording while the first recording's read is still
        // blocked on the latch. The second microphone therefore exists before the first one has
        // stopped.
        Tap.on(record);
        Tap.on(record);
        ConfigRig.idleUntil(() -> mics.size() == 2);
        // Releasing the latch lets the first recording's read return; the first microphone must
        // then reach RECORDSTATE_STOPPED while the second keeps recording.
        held.countDown();
        ConfigRig.idleUntil(() -> mics.get(0).getRecordingState() == AudioRecord.RECORDSTATE_STOPPED);
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, mics.get(1).getRecordingState());
        // The last tap stops the second recording, and clearSource removes the provider before the
        // next test runs.
        Tap.on(record);
        ShadowAudioRecord.clearSource();
    }

    /**
     * Line crossing switched on, its direction and area saved, and an e-mail sent when it
     * goes off (the camera's linkage page).
     */
    @Test
    public void lineCrossingIsSwitchedOnWithItsAreaAndLinkage() throws Exception {
        String lineCrossing = "/api/event/line-crossing";
        // Each of the 7 days holds a single period from 00:00 to 24:00.
        JSONArray week = new JSONArray();
        for (int day = 0; day < 7; day++) {
            week.put(new JSONArray().put(new JSONArray().put("00:00").put("24:00")));
        }
        // Intrusion is seeded off alongside line crossing, so the smart alarm page opens with both
        // parts present.
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, "/api/event/intrusion", new JSONObject().put("enable", false));
        // Direction 0 is shown as "A<->B". The line is seeded from (10,10) to (50,50), so the
        // edit-all step further down is visible as x2 changing from 50 to 100.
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
        // The switch is checked only after the area row is enabled, which means the part has
        // loaded.
        ConfigRig.idleUntil(() -> line.findViewById(R.id.detection_area).isEnabled());
        assertFalse(on.isChecked());
        on.performClick();
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, lineCrossing).getBoolean("enable"));

        line.findViewById(R.id.detection_area).performClick();
        DetectionAreaOutOfBoundsDetectionActivity area = ConfigRig.follow(DetectionAreaOutOfBoundsDetectionActivity.class);
        ConfigRig.idleUntil(() -> "A<->B".equals(((TextView) area.findViewById(R.id.direction)).getText().toString()));
        // The direction button writes direction 1 straight away, before any save from the title.
        area.findViewById(R.id.edit_2b_land).performClick();
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, lineCrossing).getInt("direction") == 1);
        // Edit-all resets the line to the whole picture; after the title save, x2 is 100.
        area.findViewById(R.id.edit_all).performClick();
        area.getCustomTitleView().getTitleRightContentTextView().performClick();
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, lineCrossing).getJSONArray("area").getJSONObject(0).getInt("x2") == 100);

        line.findViewById(R.id.linkage_configuration).performClick();
        IPCLinkConfigAllActivity linkage = ConfigRig.follow(IPCLinkConfigAllActivity.class);
        CompoundButton email = linkage.findViewById(R.id.email_go);
        // The idle lets the linkage page load, so the checkbox shows the device's state before it
        // is asserted off.
        ConfigRig.idle();
        assertFalse(email.isChecked());
        email.performClick();
        // The e-mail switch writes into linkage.smtpAlarm.enable in the line-crossing part, not
        // into a separate part.
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, lineCrossing).getJSONObject("linkage")
                .getJSONObject("smtpAlarm").getBoolean("enable"));
    }

    /**
     * The AI resource allocation, its mode shown and the target box switched on.
     */
    @Test
    public void theAiResourceAllocationDrawsTargetBoxes() throws Exception {
        String detection = "/api/system/smart-object-detection";
        // trackBox starts at 0. algorithmType has current code 2 in the array [1, 2], so the
        // current mode is the array's second row, shown as face.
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
        // Switching the box writes trackBox 1 into the detection part.
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, detection).getInt("trackBox") == 1);

        // The mode list opens at the current mode (face, the second row); confirming it after the
        // restart warning keeps the device on face (its code, not the row). The page sends its
        // whole part, so the box the device is told off again shows when that write has arrived.
        ConfigRig.idleUntil(() -> !allocation.isLoadingShowing());
        // trackBox is set back to 0 on the device only, so the later read-back of 1 can only come
        // from the mode confirmation's write of the whole part.
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, detection, new JSONObject().put("trackBox", 0));
        allocation.findViewById(R.id.revoke_detect_mode_layout).performClick();
        ConfigRig.idle();
        // The mode wheel is the dialog fragment tagged "raoptions"; its sure button confirms the
        // row it currently shows.
        DialogFragment modes = (DialogFragment) allocation.getSupportFragmentManager().findFragmentByTag("raoptions");
        modes.getDialog().findViewById(R.id.sure).performClick();
        ConfigRig.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Once trackBox is 1 again, the write has arrived; algorithmType.current stays 2, the code
        // and not the row index 1.
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, detection).getInt("trackBox") == 1);
        assertEquals(2, ConfigRig.readApi(ConfigRig.CAMERA, 0, detection).getJSONObject("algorithmType").getInt("current"));
    }

    /**
     * A recorder's disks, their space shown and loop recording switched on.
     */
    @Test
    public void theRecorderRecordsOverItsDisksInALoop() throws Exception {
        String disks = "/api/storage/disk-manager";
        // Both card capacities are seeded as 0 and the delete rule as index 0 of [0, 7]; with zero
        // capacity, the capacity text ends in "-/-".
        ConfigRig.seedApi(ConfigRig.RECORDER, 0, disks, new JSONObject().put("loop", false).put("tfCardAvlCap", 0)
                .put("tfCardTotalCap", 0).put("deleteRule", new JSONObject().put("current", 0).put("array", new JSONArray().put(0).put(7))));
        NewNvrConfigActivity.start(ConfigRig.host(), ConfigRig.RECORDER);
        NewNvrConfigActivity recorder = ConfigRig.follow(NewNvrConfigActivity.class);
        recorder.findViewById(R.id.local_storage_layout).performClick();
        NewNvrDiskConfigActivity disk = ConfigRig.follow(NewNvrDiskConfigActivity.class);
        CompoundButton loop = disk.findViewById(R.id.loop_recording_switch);
        // The loop switch is enabled only once the disk part has loaded, so the capacity and
        // switch checks see loaded values.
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
        // The part is seeded with an empty address and port 0, so turning the switch on alone must
        // fail validation.
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, server, new JSONObject().put("enable", false).put("address", "").put("port", 0));
        // Motion detection is seeded on for the general alarm page, which the test passes through
        // to reach the server row.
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
        // The first save only shows a toast, and the checks that follow show the part on the
        // device was written only after the second save.
        assertEquals(page.getString(R.string.alarm_server_input_error), ShadowToast.getTextOfLatestToast());

        ((EditText) page.findViewById(R.id.ip_addr)).setText("alarms.example");
        ((EditText) page.findViewById(R.id.port_value)).setText("7001");
        page.getCustomTitleView().getTitleRightContentTextView().performClick();
        // With the address and port 7001 filled in, the save writes enable true together with both
        // fields.
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, server).getBoolean("enable"));
        assertEquals("alarms.example", ConfigRig.readApi(ConfigRig.CAMERA, 0, server).getString("address"));
        assertEquals(7001, ConfigRig.readApi(ConfigRig.CAMERA, 0, server).getInt("port"));
    }

    /**
     * From the app's home: its configuration page lists the devices, and the camera's row
     * opens the camera hub of this tree.
     */
    @Test
    public void theConfigurationPageOpensTheCameraHub() throws Exception {
        // setup() takes MainActivity through create, start and resume, and the idle lets its
        // start-up work run.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ConfigRig.idle();
        main.findViewById(R.id.equipment_configuration).performClick();
        ConfigRig.idle();
        Fragment page = null;
        // The configuration page is whichever HomeDeviceConfigFragment the fragment manager holds
        // after the tap; if there are several, the last one wins.
        for (Fragment shown : main.getSupportFragmentManager().getFragments()) {
            if (shown instanceof HomeDeviceConfigFragment) {
                page = shown;
            }
        }
        RecyclerView list = page.requireView().findViewById(R.id.device_recyclerView);
        // The default group (both devices) opened, then the camera's row.
        DevicesTestAccess.row(list, "2/2").performClick();
        // This finds the camera's row by the camera id in its text and taps it.
        DevicesTestAccess.row(list, ConfigRig.CAMERA).performClick();
        IPCDeviceConfigurationActivity hub = ConfigRig.follow(IPCDeviceConfigurationActivity.class);
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.osd_setting_layout).isEnabled());
    }

    /**
     * Reads a TextView's current text as a String, used for every label check in the tests below.
     */
    private static String text(android.app.Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /**
     * The camera's video settings (from its hub) keep a resolution saved on the device.
     */
    @Test
    public void theCamerasVideoSettingsAreKept() throws Exception {
        String encode = "/api/video/video-encode";
        // resolution.current 0 selects "1920x1080" from its array, and the frame rate is 25 with a
        // maximum of 30.
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, encode, new JSONObject()
                .put("resolution", new JSONObject().put("current", 0).put("array", new JSONArray().put("1920x1080").put("1280x720")))
                .put("frameRate", new JSONObject().put("current", 25).put("max", 30)));
        IPCDeviceConfigurationActivity hub = cameraHub();
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.video_setting_layout).isEnabled());
        hub.findViewById(R.id.video_setting_layout).performClick();
        DeviceVideoSettingActivity video = ConfigRig.follow(DeviceVideoSettingActivity.class);
        ConfigRig.idleUntil(() -> "1920x1080".equals(text(video, R.id.resolution)));
        // Option 1 of the resolution array is "1280x720"; the title's right text then saves it.
        video.onOption(1, -2147483635);
        video.getCustomTitleView().getTitleRightContentTextView().performClick();
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, encode).getJSONObject("resolution").getInt("current") == 1);
        // The frame rate is still 25, so saving the resolution kept the other field of the part.
        assertEquals(25, ConfigRig.readApi(ConfigRig.CAMERA, 0, encode).getJSONObject("frameRate").getInt("current"));

        // The page is finished and opened again from the hub, so the values shown next come from a
        // fresh read of the device.
        video.finish();
        hub.findViewById(R.id.video_setting_layout).performClick();
        DeviceVideoSettingActivity again = ConfigRig.follow(DeviceVideoSettingActivity.class);
        // The reopened page shows the saved resolution and the frame rate with an "fps" suffix, so
        // 25 is shown as "25fps".
        ConfigRig.idleUntil(() -> "1280x720".equals(text(again, R.id.resolution)) && "25fps".equals(text(again, R.id.frame_rate)));
    }

    /**
     * A camera with a capability set on the app's own hub: its storage page opens the
     * record plan, its overwrite switch and advanced pre-record time are kept on the device.
     */
    @Test
    public void theCamerasStorageSettingsAreKept() throws Exception {
        String disks = "/api/storage/disk-manager";
        String property = "/api/storage/storage-property";
        // Cards of 32 and 16 are seeded with loop off, and pre-record is "5S" among ["0S", "5S",
        // "10S"] with a delay of "30S".
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, disks, new JSONObject().put("loop", false).put("tfCardTotalCap", 32)
                .put("tfCardAvlCap", 16).put("deleteRule", new JSONObject().put("current", 0)));
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, "/api/storage/regular-record-property", new JSONObject().put("enable", true));
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, property, new JSONObject()
                .put("preRecordTime", new JSONObject().put("current", "5S").put("array", new JSONArray().put("0S").put("5S").put("10S")))
                .put("delay", new JSONObject().put("current", "30S").put("array", new JSONArray().put("10S").put("30S"))));
        // This test uses the app's own camera hub, started with the tag mark alone, instead of the
        // imported hub.
        com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.IPCDeviceConfigurationActivity.start(ConfigRig.host(),
                ConfigRig.device(ConfigRig.CAMERA).deviceTagMark());
        android.app.Activity hub = ConfigRig.follow(com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.IPCDeviceConfigurationActivity.class);
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.local_storage_layout).isEnabled());
        hub.findViewById(R.id.local_storage_layout).performClick();
        IPCDeviceLocalStorageActivity storage = ConfigRig.follow(IPCDeviceLocalStorageActivity.class);
        ConfigRig.idleUntil(() -> storage.findViewById(R.id.video_plan_layout).isEnabled());
        // The cruise coverage row switches loop recording, which the disk part shows as loop true.
        storage.findViewById(R.id.cruise_coverage).performClick();
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, disks).getBoolean("loop"));

        storage.findViewById(R.id.advanced_configuration_layout).performClick();
        LocalStorageAdvancedConfigurationActivity advanced = ConfigRig.follow(LocalStorageAdvancedConfigurationActivity.class);
        ConfigRig.idleUntil(() -> "5S".equals(text(advanced, R.id.pre_recorded_time_state)));
        // Option index 2 of the pre-record array is "10S", and the page writes it without a title
        // save.
        advanced.onOption(2, -2147483545);
        ConfigRig.idleUntil(() -> "10S".equals(ConfigRig.readApi(ConfigRig.CAMERA, 0, property).getJSONObject("preRecordTime").getString("current")));
        // The delay is still "30S", so only pre-record changed in the storage-property part.
        assertEquals("30S", ConfigRig.readApi(ConfigRig.CAMERA, 0, property).getJSONObject("delay").getString("current"));

        advanced.finish();
        storage.findViewById(R.id.advanced_configuration_layout).performClick();
        LocalStorageAdvancedConfigurationActivity again = ConfigRig.follow(LocalStorageAdvancedConfigurationActivity.class);
        // The reopened advanced page reads "10S" back from the device.
        ConfigRig.idleUntil(() -> "10S".equals(text(again, R.id.pre_recorded_time_state)));
    }

    /**
     * A recorder with a capability set (its hub as the live page opens it) shows its
     * clock, and keeps its loop recording and a period added to Monday's record plan.
     */
    @Test
    public void theRecordersTimeLoopAndRecordPlanAreKept() throws Exception {
        String disks = "/api/storage/disk-manager";
        String plan = "/api/storage/regular-record-property";
        // The recorder's system time is seeded with NTP off; the time page must show it starting
        // with the seeded date and hour.
        ConfigRig.seedApi(ConfigRig.RECORDER, 0, "/api/system/system-time", new JSONObject()
                .put("time", "2024-05-01 08:00:00").put("timeZone", 60).put("ntpEnable", false));
        ConfigRig.seedApi(ConfigRig.RECORDER, 0, disks, new JSONObject().put("loop", false)
                .put("deleteRule", new JSONObject().put("current", 0).put("array", new JSONArray().put(0).put(7))));
        JSONArray week = new JSONArray();
        for (int day = 0; day < 7; day++) {
            // Each day gets one period encoded as [start minute, end minute, type]. [0, 60, 0]
            // covers 00:00 to 01:00 with type 0.
            week.put(new JSONObject().put("hourScope", new JSONArray().put(new JSONArray().put(0).put(60).put(0))));
        }
        // Recording is on, with record types [0, 1], so the save must keep the two-entry array
        // intact.
        ConfigRig.seedApi(ConfigRig.RECORDER, 0, plan, new JSONObject().put("enable", true).put("dayScope", week)
                .put("recordType", new JSONObject().put("current", 0).put("array", new JSONArray().put(0).put(1))));
        com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.NewNvrConfigActivity.start(ConfigRig.host(),
                ConfigRig.device(ConfigRig.RECORDER).deviceTagMark());
        android.app.Activity hub = ConfigRig.follow(com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.NewNvrConfigActivity.class);
        hub.findViewById(R.id.time_setting_layout).performClick();
        NvrTimeActivity time = ConfigRig.follow(NvrTimeActivity.class);
        // Only the prefix up to the minutes is compared, so seconds that advance while the page
        // runs do not fail the check.
        ConfigRig.idleUntil(() -> text(time, R.id.time_text).startsWith("2024-05-01 08:00:"));

        hub.findViewById(R.id.local_storage_layout).performClick();
        android.app.Activity disk = ConfigRig.follow(com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.NewNvrDiskConfigActivity.class);
        ConfigRig.idleUntil(() -> disk.findViewById(R.id.loop_recording_switch).isEnabled());
        disk.findViewById(R.id.loop_recording_switch).performClick();
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.RECORDER, 0, disks).getBoolean("loop"));
        // The plan row is enabled once the disk page has loaded; it is awaited after the loop
        // write so that tap does not race the load.
        ConfigRig.idleUntil(() -> disk.findViewById(R.id.video_plan_layout).isEnabled());
        disk.findViewById(R.id.video_plan_layout).performClick();
        NvrLocalStorageVideoPlanActivity planPage = ConfigRig.follow(NvrLocalStorageVideoPlanActivity.class);
        ConfigRig.idleUntil(() -> !planPage.isLoadingShowing());
        Tap.on(planPage.findViewById(R.id.mon_time_view));
        RecordPlanTimeSettingActivity monday = ConfigRig.follow(RecordPlanTimeSettingActivity.class);
        monday.findViewById(R.id.add_time).performClick();
        EditPlanTimeActivity edit = ConfigRig.follow(EditPlanTimeActivity.class);
        edit.findViewById(R.id.record_time_layout).performClick();
        ConfigRig.idle();
        // The arguments select 08:00 to 12:00, with 0 as the last argument. In minutes that is
        // 8×60 = 480 and 12×60 = 720, the period [480, 720, 0].
        edit.onSelectTime(8, 0, 12, 0, 0);
        edit.getCustomTitleView().getTitleRightContentTextView().performClick();
        // The edit page's result intent is handed to the Monday page by hand, because Robolectric
        // does not route setResult back to the caller.
        org.robolectric.Shadows.shadowOf(monday).receiveResult(edit.getIntent(), android.app.Activity.RESULT_OK,
                org.robolectric.Shadows.shadowOf(edit).getResultIntent());
        // Monday is dayScope entry 1. Its list keeps the seeded [0, 60, 0] first and the new [480,
        // 720, 0] second.
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.RECORDER, 0, plan).getJSONArray("dayScope").getJSONObject(1)
                .getJSONArray("hourScope").toString().startsWith("[[0,60,0],[480,720,0]"));
        JSONObject saved = ConfigRig.readApi(ConfigRig.RECORDER, 0, plan);
        // Entry 0 is still only the seeded period, so adding to Monday did not spread to other
        // days.
        assertEquals("[[0,60,0]]", saved.getJSONArray("dayScope").getJSONObject(0).getJSONArray("hourScope").toString());
        assertTrue(saved.getBoolean("enable"));
        assertEquals(2, saved.getJSONObject("recordType").getJSONArray("array").length());

        monday.finish();
        // The plan page's Monday row reopens the day list, which must contain the added 08:00 to
        // 12:00 row.
        planPage.findViewById(R.id.mon_time_view).performClick();
        RecyclerView periods = ConfigRig.follow(RecordPlanTimeSettingActivity.class).findViewById(R.id.recyclerview);
        DevicesTestAccess.row(periods, "08:00-12:00");
        disk.finish();
        hub.findViewById(R.id.local_storage_layout).performClick();
        CompoundButton loop = ConfigRig.follow(com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.NewNvrDiskConfigActivity.class)
                .findViewById(R.id.loop_recording_switch);
        // The disk page reopened from the hub reads loop back as on.
        ConfigRig.idleUntil(loop::isChecked);
    }

    /**
     * The backlight page switches strong-light suppression on and saves its value,
     * leaving the other picture values and motion detection as they are.
     */
    @Test
    public void theBacklightChangesOnlyItsOwnSettings() throws Exception {
        String image = "/api/image/image-param";
        // level is copied through toString into highlightLevel, so setting its current to 20
        // leaves backlightLevel at 10.
        JSONObject level = new JSONObject().put("min", 0).put("max", 100).put("current", 10);
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, image, new JSONObject()
                .put("backlight", new JSONObject().put("current", 0).put("array", new JSONArray().put(0).put(1)))
                .put("highlight", new JSONObject().put("enable", false)).put("backlightLevel", level)
                .put("highlightLevel", new JSONObject(level.toString()).put("current", 20)));
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, "/api/event/motion", new JSONObject().put("enable", true));
        IPCDeviceConfigurationActivity hub = cameraHub();
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.image_setting_layout).isEnabled());
        hub.findViewById(R.id.image_setting_layout).performClick();
        DeviceImageSettingActivity images = ConfigRig.follow(DeviceImageSettingActivity.class);
        images.findViewById(R.id.backlight).performClick();
        ImageSettingBacklightActivity light = ConfigRig.follow(ImageSettingBacklightActivity.class);
        CompoundButton strong = light.findViewById(R.id.strong_light_suppression);
        // The switch enables once the part has loaded, and it starts off because highlight.enable
        // was seeded false.
        ConfigRig.idleUntil(strong::isEnabled);
        assertFalse(strong.isChecked());
        strong.performClick();
        EditText first = light.findViewById(R.id.strong_light_suppression_value);
        first.setText("40");
        // IME_ACTION_DONE hands the typed 40 to the page, as the keyboard's Done key would, before
        // the title save.
        first.onEditorAction(EditorInfo.IME_ACTION_DONE);
        light.getCustomTitleView().getTitleRightContentTextView().performClick();
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, image).getJSONObject("highlight").getBoolean("enable"));
        JSONObject saved = ConfigRig.readApi(ConfigRig.CAMERA, 0, image);
        // The value typed under strong light suppression is saved as backlightLevel 40, while
        // highlightLevel keeps 20 and backlight.current keeps 0.
        assertEquals(40, saved.getJSONObject("backlightLevel").getInt("current"));
        assertEquals(20, saved.getJSONObject("highlightLevel").getInt("current"));
        assertEquals(0, saved.getJSONObject("backlight").getInt("current"));
        // The motion part is a separate path, and it is still enabled after the picture save.
        assertTrue(ConfigRig.readApi(ConfigRig.CAMERA, 0, "/api/event/motion").getBoolean("enable"));

        light.finish();
        images.findViewById(R.id.backlight).performClick();
        ImageSettingBacklightActivity again = ConfigRig.follow(ImageSettingBacklightActivity.class);
        ConfigRig.idleUntil(() -> ((CompoundButton) again.findViewById(R.id.strong_light_suppression)).isChecked()
                && "40".equals(text(again, R.id.strong_light_suppression_value)));
        // The value's seek bar, moved by a user, is saved too.
        SeekBar bar = again.findViewById(R.id.strong_light_suppression_seekbar);
        // Calling the listener with fromUser true is how a user drag reports; a setProgress call
        // would report fromUser false, and the page could ignore it.
        org.robolectric.Shadows.shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 70, true);
        Tap.on(again.getCustomTitleView().getTitleRightContentTextView());
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, image).getJSONObject("backlightLevel").getInt("current") == 70);
    }

    /** The camera's general alarms, opened from its hub. */
    private static DeviceGeneralAlarmActivity generalAlarms() throws Exception {
        // Motion is seeded on, so the general alarm page's rows have loaded data before any test
        // taps them.
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, "/api/event/motion", new JSONObject().put("enable", true));
        IPCDeviceConfigurationActivity hub = cameraHub();
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.alarm_setting_layout).isEnabled());
        hub.findViewById(R.id.alarm_setting_layout).performClick();
        // The helper returns as soon as the alarm page is followed; callers wait for the specific
        // row they need.
        return ConfigRig.follow(DeviceGeneralAlarmActivity.class);
    }

    /**
     * The alarm input is switched on alone (opening its page changes nothing) and shows
     * so again.
     */
    @Test
    public void theAlarmInputIsSwitchedOn() throws Exception {
        String alarmIn = "/api/event/alarm-in";
        // Alarm input starts off, with type 0 shown as "open always".
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, alarmIn, new JSONObject().put("enable", false).put("type", 0));
        DeviceGeneralAlarmActivity alarms = generalAlarms();
        ConfigRig.idleUntil(() -> alarms.findViewById(R.id.alarm_input_layout).isEnabled());
        alarms.findViewById(R.id.alarm_input_layout).performClick();
        GeneralAlarmAlarmInputActivity input = ConfigRig.follow(GeneralAlarmAlarmInputActivity.class);
        ConfigRig.idleUntil(() -> !input.isLoadingShowing());
        assertEquals(input.getString(R.string.open_always), text(input, R.id.alarm_type_state));
        CompoundButton on = input.findViewById(R.id.alarm_input);
        assertFalse(on.isChecked());
        // Opening the page wrote nothing, so enable is still false on the device before the switch
        // is clicked.
        assertFalse(ConfigRig.readApi(ConfigRig.CAMERA, 0, alarmIn).getBoolean("enable"));
        on.performClick();
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, alarmIn).getBoolean("enable"));
        // type stays 0 after switching, so only enable changed.
        assertEquals(0, ConfigRig.readApi(ConfigRig.CAMERA, 0, alarmIn).getInt("type"));

        input.finish();
        alarms.findViewById(R.id.alarm_input_layout).performClick();
        GeneralAlarmAlarmInputActivity again = ConfigRig.follow(GeneralAlarmAlarmInputActivity.class);
        ConfigRig.idleUntil(() -> ((CompoundButton) again.findViewById(R.id.alarm_input)).isChecked());
    }

    /**
     * The audio exception threshold is that of the detection type that is on.
     */
    @Test
    public void theAudioExceptionThresholdIsThatOfItsType() throws Exception {
        String audio = "/api/event/audio-detection";
        // The maxVolume entry is a copy of sudden with enable false and threshold 50, so the two
        // entries do not share one JSONObject.
        JSONObject sudden = new JSONObject().put("enable", true).put("thresold", 20).put("thresoldMin", 10).put("thresoldMax", 90);
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, audio, new JSONObject().put("enable", true).put("sudden", sudden)
                .put("maxVolume", new JSONObject(sudden.toString()).put("enable", false).put("thresold", 50)));
        DeviceGeneralAlarmActivity alarms = generalAlarms();
        ConfigRig.idleUntil(() -> alarms.findViewById(R.id.sound_detection_layout).isEnabled());
        alarms.findViewById(R.id.sound_detection_layout).performClick();
        AudioDetectionActivity page = ConfigRig.follow(AudioDetectionActivity.class);
        // Only sudden is enabled, so the threshold field shows sudden's 20.
        ConfigRig.idleUntil(() -> "20".equals(text(page, R.id.difference_range)));
        SeekBar bar = page.findViewById(R.id.difference_range_seekbar);
        bar.setProgress(30);
        // The page saves when tracking stops. Progress 30 plus thresoldMin 10 gives the 40
        // expected in sudden.thresold.
        org.robolectric.Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, audio).getJSONObject("sudden").getInt("thresold") == 40);
        JSONObject saved = ConfigRig.readApi(ConfigRig.CAMERA, 0, audio);
        // maxVolume keeps 50, and the part has no top-level thresold; the value went only into the
        // enabled type's entry.
        assertEquals(50, saved.getJSONObject("maxVolume").getInt("thresold"));
        assertFalse(saved.has("thresold"));

        page.finish();
        alarms.findViewById(R.id.sound_detection_layout).performClick();
        AudioDetectionActivity again = ConfigRig.follow(AudioDetectionActivity.class);
        // The reopened page shows 40, the threshold it reads back for sudden.
        ConfigRig.idleUntil(() -> "40".equals(text(again, R.id.difference_range)));
    }

    /**
     * The flash linkage of the general alarm (type 0) is switched on in its own key and
     * shows so again.
     */
    @Test
    public void theFlashLinkageKeepsItsOwnSwitch() throws Exception {
        String schedule = "/api/event/alarm-schedule";
        // The alarm schedule is seeded with no lightAlarm entry at all, only warmEnable false.
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, schedule, new JSONObject().put("enable", true)
                .put("linkage", new JSONObject().put("warmEnable", false)));
        IPCDeviceConfigurationActivity hub = cameraHub();
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.alarm_setting_layout).isEnabled());
        hub.findViewById(R.id.linkage_configuration_layout).performClick();
        DeviceLinkageConfigurationActivity linkage = ConfigRig.follow(DeviceLinkageConfigurationActivity.class);
        ConfigRig.idleUntil(() -> !linkage.isLoadingShowing());
        linkage.findViewById(R.id.flash_alarm_linkage_layout).performClick();
        LightAlarmLinkageActivity light = ConfigRig.follow(LightAlarmLinkageActivity.class);
        CompoundButton flash = light.findViewById(R.id.flash_alarm_linkage_switch);
        ConfigRig.idleUntil(() -> flash.isEnabled() && !light.isLoadingShowing());
        assertFalse(flash.isChecked());
        flash.performClick();
        ConfigRig.idleUntil(() -> {
            // optJSONObject returns null until the page has written lightAlarm, so the poll checks
            // for null before reading enable.
            JSONObject flashOn = ConfigRig.readApi(ConfigRig.CAMERA, 0, schedule).getJSONObject("linkage").optJSONObject("lightAlarm");
            return flashOn != null && flashOn.getBoolean("enable");
        });
        JSONObject saved = ConfigRig.readApi(ConfigRig.CAMERA, 0, schedule);
        // warmEnable is unchanged, and the top-level enable is still true after the flash write.
        assertFalse(saved.getJSONObject("linkage").getBoolean("warmEnable"));
        assertTrue(saved.getBoolean("enable"));

        light.finish();
        linkage.findViewById(R.id.flash_alarm_linkage_layout).performClick();
        LightAlarmLinkageActivity again = ConfigRig.follow(LightAlarmLinkageActivity.class);
        ConfigRig.idleUntil(() -> ((CompoundButton) again.findViewById(R.id.flash_alarm_linkage_switch)).isChecked());
    }

    /** The recorder's first channel's hub (this tree's), once it has loaded. */
    private static NewChannelConfigActivity channelHub() throws Exception {
        // The first child's attribute 1 is its channel number, passed as an int with the recorder
        // id.
        DeviceItem channel = ConfigRig.device(ConfigRig.RECORDER).getChildList().get(0);
        NewChannelConfigActivity.start(ConfigRig.host(), channel.deviceTagMark(), ConfigRig.RECORDER,
                Integer.parseInt(channel.queryDeviceAttr(1)));
        NewChannelConfigActivity hub = ConfigRig.follow(NewChannelConfigActivity.class);
        // Both the alarm row and the end of loading are awaited, and answered then lets replies
        // still on their way arrive before callers tap.
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.alarm_setting_layout).isEnabled() && !hub.isLoadingShowing());
        ConfigRig.answered();
        return hub;
    }

    /** The channel's alarms, opened from its hub. */
    private static NvrChannelAlarmActivity channelAlarms() throws Exception {
        Tap.on(channelHub().findViewById(R.id.alarm_setting_layout));
        NvrChannelAlarmActivity alarms = ConfigRig.follow(NvrChannelAlarmActivity.class);
        // The helper returns only once the alarm page has finished loading, so a caller's row taps
        // are not lost.
        ConfigRig.idleUntil(() -> !alarms.isLoadingShowing());
        return alarms;
    }

    /** Turns the options wheel shown under the tag one row on and confirms it. */
    private static void pickNext(androidx.fragment.app.FragmentActivity page, String tag) throws Exception {
        // The fragment is committed after the row tap, and its dialog is created later, so each is
        // awaited in turn.
        ConfigRig.idleUntil(() -> page.getSupportFragmentManager().findFragmentByTag(tag) != null);
        DialogFragment wheel = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag(tag);
        ConfigRig.idleUntil(() -> wheel.getDialog() != null);
        RecyclerView list = wheel.getDialog().findViewById(R.id.options_list);
        // Scrolling by one row's height moves the wheel from the current entry to the next. For
        // example, delays [5, 10, 30] at 10 move to 30.
        list.scrollBy(0, list.getChildAt(0).getHeight());
        ConfigRig.idle();
        // The sure button confirms whichever entry the wheel now shows.
        Tap.on(wheel.getDialog().findViewById(R.id.sure));
    }

    /** The recorder hub's disk page's "Video plan", opened by taps. */
    private static android.app.Activity recorderVideoPlan() throws Exception {
        NewNvrConfigActivity.start(ConfigRig.host(), ConfigRig.RECORDER);
        NewNvrConfigActivity recorder = ConfigRig.follow(NewNvrConfigActivity.class);
        // The hub's storage row is tapped only after loading ends, so the tap opens the disk page.
        ConfigRig.idleUntil(() -> recorder.findViewById(R.id.local_storage_layout).isEnabled() && !recorder.isLoadingShowing());
        Tap.on(recorder.findViewById(R.id.local_storage_layout));
        NewNvrDiskConfigActivity disk = ConfigRig.follow(NewNvrDiskConfigActivity.class);
        ConfigRig.idleUntil(() -> disk.findViewById(R.id.video_plan_layout).isEnabled() && !disk.isLoadingShowing());
        Tap.on(disk.findViewById(R.id.video_plan_layout));
        // This is the imported plan page; the test of the recorder's time and loop uses a
        // RecordPlanTimeSettingActivity from this package instead.
        return ConfigRig.follow(com.taltator.ibpct.page.device.config.NvrLocalStorageVideoPlanActivity.class);
    }

    /** The title of the row that holds the view (the row's tap target on the channel alarm pages). */
    private static View rowTitle(android.app.Activity page, int id) {
        // The first child of the view's parent is the row's title; a tap on it opens the row's
        // chooser.
        return ((ViewGroup) page.findViewById(id).getParent()).getChildAt(0);
    }

    private static EditText editText(View view) {
        // Depth-first search: each child is searched in order and the first EditText found is
        // returned. For a view that is not a ViewGroup, the loop does not run.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = editText(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        // With no EditText below, the view itself is returned if it is an EditText, and null
        // otherwise.
        return view instanceof EditText ? (EditText) view : null;
    }

    /**
     * A recorder channel's alarm input is switched on and shows the device's week, which
     * is set to the whole day; it shows the device's alarm type, and the whole day reads
     * back as all day.
     */
    @Test
    public void theChannelsAlarmInputIsSwitchedOnForTheWholeDay() throws Exception {
        String alarmIn = "/api/event/alarm-in";
        // Every day is seeded 08:00 to 12:00, so the page shows a custom period rather than all
        // day.
        JSONArray week = new JSONArray();
        for (int day = 0; day < 7; day++) {
            week.put(new JSONArray().put(new JSONArray().put("08:00").put("12:00")));
        }
        ConfigRig.seedApi(ConfigRig.RECORDER, 0, alarmIn, new JSONObject().put("enable", false).put("schedule", week));
        NvrChannelAlarmActivity alarms = channelAlarms();
        Tap.on(alarms.findViewById(R.id.alarm_input));
        ChannelVideoLostActivity input = ConfigRig.follow(ChannelVideoLostActivity.class);
        CompoundButton on = input.findViewById(R.id.motion_detection);
        ConfigRig.idleUntil(() -> on.isEnabled() && !input.isLoadingShowing());
        assertEquals(input.getString(R.string.custom_time_period), text(input, R.id.detection_period));
        assertEquals("Normally open", text(input, R.id.alarm_type));
        Tap.on(rowTitle(input, R.id.alarm_type));
        // The alarm type wheel, tagged "type_set_expo", goes one row on: alarm_type.current goes
        // from 0 to 1, and the label goes from "Normally open" to "Normally closed".
        pickNext(input, "type_set_expo");
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.RECORDER, 0, alarmIn).getJSONObject("alarm_type").getInt("current") == 1);
        // Loading is awaited after the type write, so the switch click below is not lost.
        ConfigRig.idleUntil(() -> "Normally closed".equals(text(input, R.id.alarm_type)) && !input.isLoadingShowing());
        assertFalse(on.isChecked());
        on.performClick();
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.RECORDER, 0, alarmIn).getBoolean("enable"));

        ConfigRig.idleUntil(() -> !input.isLoadingShowing());
        Tap.on(rowTitle(input, R.id.detection_period));
        AlarmInputDetectionPeriodActivity period = ConfigRig.follow(AlarmInputDetectionPeriodActivity.class);
        ConfigRig.idleUntil(() -> !period.isLoadingShowing());
        // The all-day row writes each day as 00:00 to 23:59; the check reads the seventh day,
        // entry 6.
        Tap.on(period.findViewById(R.id.all_day_detection_layout));
        ConfigRig.idleUntil(() -> "[[\"00:00\",\"23:59\"]]".equals(ConfigRig.readApi(ConfigRig.RECORDER, 0, alarmIn)
                .getJSONArray("schedule").get(6).toString()));
        // enable stays true, so the schedule write kept the switch set earlier.
        assertTrue(ConfigRig.readApi(ConfigRig.RECORDER, 0, alarmIn).getBoolean("enable"));
        // both pages read the whole day back as all day
        ConfigRig.idleUntil(() -> !period.isLoadingShowing());
        // After the write's read-back, the all-day check mark is visible.
        assertEquals(View.VISIBLE, period.findViewById(R.id.all_day_detection_state).getVisibility());
        // Going back refreshes the input page's period label to the all-day string.
        ConfigRig.back(period);
        ConfigRig.idleUntil(() -> input.getString(R.string.all_day_detection).equals(text(input, R.id.detection_period)));
    }

    /**
     * A recorder channel's alarm output keeps a delay picked on its wheel (the device's
     * delays) and shows it when opened again.
     */
    @Test
    public void theChannelsAlarmOutputKeepsAPickedDelay() throws Exception {
        String alarmOut = "/api/event/alarm-out";
        // delay_time is 10 among [5, 10, 30], shown as "10S", and the output is enabled.
        ConfigRig.seedApi(ConfigRig.RECORDER, 0, alarmOut, new JSONObject().put("enable", true)
                .put("delay_time", new JSONObject().put("current", 10).put("array", new JSONArray().put(5).put(10).put(30))));
        NvrChannelAlarmActivity alarms = channelAlarms();
        Tap.on(alarms.findViewById(R.id.alarm_output));
        ChannelVideoLostActivity output = ConfigRig.follow(ChannelVideoLostActivity.class);
        ConfigRig.idleUntil(() -> "10S".equals(text(output, R.id.detection_period)) && !output.isLoadingShowing());
        assertTrue(((CompoundButton) output.findViewById(R.id.motion_detection)).isChecked());
        Tap.on(rowTitle(output, R.id.detection_period));
        pickNext(output, "type_set_expo");
        // One row on from 10 is 30, which is written to delay_time.current.
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.RECORDER, 0, alarmOut).getJSONObject("delay_time").getInt("current") == 30);

        // Loading is awaited before finishing, so the reopened page reads the saved 30.
        ConfigRig.idleUntil(() -> !output.isLoadingShowing());
        output.finish();
        Tap.on(alarms.findViewById(R.id.alarm_output));
        ChannelVideoLostActivity again = ConfigRig.follow(ChannelVideoLostActivity.class);
        ConfigRig.idleUntil(() -> "30S".equals(text(again, R.id.detection_period)));
    }

    /**
     * The detection type chosen on the audio detection page is the chosen entry's (of
     * those the device has), and the threshold then set is that type's.
     */
    @Test
    public void theChosenAudioDetectionTypeTakesTheThreshold() throws Exception {
        String audio = "/api/event/audio-detection";
        JSONObject sudden = new JSONObject().put("enable", true).put("thresold", 20).put("thresoldMin", 10).put("thresoldMax", 90);
        // Recorder channel 0 is seeded the way the camera is in the threshold test: sudden on at
        // 20, maxVolume off at 50, both bounded 10 to 90.
        ConfigRig.seedApi(ConfigRig.RECORDER, 0, audio, new JSONObject().put("enable", true).put("sudden", sudden)
                .put("maxVolume", new JSONObject(sudden.toString()).put("enable", false).put("thresold", 50)));
        NvrChannelAlarmActivity alarms = channelAlarms();
        ConfigRig.idleUntil(() -> alarms.findViewById(R.id.sound_detection_layout).isEnabled());
        Tap.on(alarms.findViewById(R.id.sound_detection_layout));
        AudioDetectionActivity page = ConfigRig.follow(AudioDetectionActivity.class);
        ConfigRig.idleUntil(() -> "20".equals(text(page, R.id.difference_range)) && !page.isLoadingShowing());
        Tap.on(page.findViewById(R.id.detection_type_layout));
        // The type wheel, tagged "type_d", goes one row on, from sudden to maxVolume; maxVolume is
        // enabled and sudden disabled.
        pickNext(page, "type_d");
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.RECORDER, 0, audio).getJSONObject("maxVolume").getBoolean("enable"));
        assertFalse(ConfigRig.readApi(ConfigRig.RECORDER, 0, audio).getJSONObject("sudden").getBoolean("enable"));
        // The label switches to the threshold string, and the field shows maxVolume's 50.
        ConfigRig.idleUntil(() -> page.getString(R.string.threshold_value).equals(text(page, R.id.detection_period_type))
                && "50".equals(text(page, R.id.difference_range)) && !page.isLoadingShowing());

        SeekBar bar = page.findViewById(R.id.difference_range_seekbar);
        bar.setProgress(60);
        // Progress 60 plus thresoldMin 10 is saved as 70 in maxVolume; sudden keeps 20.
        org.robolectric.Shadows.shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.RECORDER, 0, audio).getJSONObject("maxVolume").getInt("thresold") == 70);
        assertEquals(20, ConfigRig.readApi(ConfigRig.RECORDER, 0, audio).getJSONObject("sudden").getInt("thresold"));
    }

    /**
     * The channel hub shows the channel's name, renames it on the device, and offers the
     * privacy mask of an online channel.
     */
    @Test
    public void theChannelHubShowsAndRenamesItsChannel() throws Exception {
        // The channel name is read from the device before the hub opens, and the hub must show
        // exactly that name.
        String held = ConfigRig.readApi(ConfigRig.RECORDER, 0, "/api/channel/channel-name").getString("name");
        NewChannelConfigActivity hub = channelHub();
        TextView name = hub.findViewById(R.id.channel_name_text);
        assertEquals(held, name.getText().toString());
        // The privacy mask row is enabled for this channel.
        assertTrue(hub.findViewById(R.id.privacy_mask_layout).isEnabled());
        Tap.on(hub.findViewById(R.id.channel_info_view));
        // The rename dialog fragment, tagged "edit_name", is committed and shown later, so the
        // wait checks the fragment, its dialog and its showing state.
        ConfigRig.idleUntil(() -> {
            DialogFragment edit = (DialogFragment) hub.getSupportFragmentManager().findFragmentByTag("edit_name");
            return edit != null && edit.getDialog() != null && edit.getDialog().isShowing();
        });
        AlertDialog dialog = (AlertDialog) ((DialogFragment) hub.getSupportFragmentManager().findFragmentByTag("edit_name")).getDialog();
        // The dialog's field is found by searching its decor view, since the test has no id for
        // it.
        editText(dialog.getWindow().getDecorView()).setText("Porch");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The name is first awaited on the device, then in the hub's label once the hub reads it
        // back.
        ConfigRig.idleUntil(() -> "Porch".equals(ConfigRig.readApi(ConfigRig.RECORDER, 0, "/api/channel/channel-name").getString("name")));
        ConfigRig.idleUntil(() -> "Porch".equals(name.getText().toString()));
    }

    /**
     * The flash of a channel's audio detection (its sound and light linkage) is switched
     * on and shows so when opened again.
     */
    @Test
    public void theChannelsAudioDetectionFlashIsSwitchedOn() throws Exception {
        String audio = "/api/event/audio-detection";
        // The audio detection part holds only linkage.lightAlarm off, so the flash switch starts
        // unchecked.
        ConfigRig.seedApi(ConfigRig.RECORDER, 0, audio, new JSONObject().put("linkage", new JSONObject()
                .put("lightAlarm", new JSONObject().put("enable", false))));
        NvrChannelAlarmActivity alarms = channelAlarms();
        ConfigRig.idleUntil(() -> alarms.findViewById(R.id.sound_detection_layout).isEnabled());
        Tap.on(alarms.findViewById(R.id.sound_detection_layout));
        AudioDetectionActivity page = ConfigRig.follow(AudioDetectionActivity.class);
        ConfigRig.idleUntil(() -> !page.isLoadingShowing());
        Tap.on(page.findViewById(R.id.linkage_configuration));
        ChannelLinkConfigActivity linkage = ConfigRig.follow(ChannelLinkConfigActivity.class);
        ConfigRig.idleUntil(() -> !linkage.isLoadingShowing());
        Tap.on(linkage.findViewById(R.id.link_sound_light));
        LightAlarmLinkageActivity light = ConfigRig.follow(LightAlarmLinkageActivity.class);
        CompoundButton flash = light.findViewById(R.id.flash_alarm_linkage_switch);
        ConfigRig.idleUntil(() -> flash.isEnabled() && !light.isLoadingShowing());
        assertFalse(flash.isChecked());
        flash.performClick();
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.RECORDER, 0, audio).getJSONObject("linkage")
                .getJSONObject("lightAlarm").getBoolean("enable"));
        // Loading is awaited after the write, so the assertion sees the switch state after the
        // read-back.
        ConfigRig.idleUntil(() -> !light.isLoadingShowing());
        assertTrue(flash.isChecked());

        light.finish();
        Tap.on(linkage.findViewById(R.id.link_sound_light));
        LightAlarmLinkageActivity again = ConfigRig.follow(LightAlarmLinkageActivity.class);
        ConfigRig.idleUntil(() -> ((CompoundButton) again.findViewById(R.id.flash_alarm_linkage_switch)).isChecked());
    }

    /**
     * The recorder hub lists the device's display resolutions and keeps one picked.
     */
    @Test
    public void theRecordersResolutionIsPicked() throws Exception {
        String display = "/api/system/display";
        // The display resolution is stored as a string, "1920x1080", among two entries, so the
        // wheel moves to "1280x720".
        ConfigRig.seedApi(ConfigRig.RECORDER, 0, display, new JSONObject().put("resolution", new JSONObject()
                .put("current", "1920x1080").put("array", new JSONArray().put("1920x1080").put("1280x720"))));
        NewNvrConfigActivity.start(ConfigRig.host(), ConfigRig.RECORDER);
        NewNvrConfigActivity recorder = ConfigRig.follow(NewNvrConfigActivity.class);
        ConfigRig.idleUntil(() -> "1920x1080".equals(text(recorder, R.id.resolution_value)) && !recorder.isLoadingShowing());
        // Replies still pending from the hub are let in before the tap, so the wheel opens on the
        // loaded value.
        ConfigRig.answered();
        Tap.on(rowTitle(recorder, R.id.resolution_value));
        pickNext(recorder, "resolution");
        // A resolution change first shows a warning fragment tagged "resolution_warn"; nothing is
        // written until its positive button is clicked.
        ConfigRig.idleUntil(() -> recorder.getSupportFragmentManager().findFragmentByTag("resolution_warn") != null);
        ConfigRig.idle();
        ((AlertDialog) ((DialogFragment) recorder.getSupportFragmentManager().findFragmentByTag("resolution_warn")).getDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ConfigRig.idleUntil(() -> "1280x720".equals(ConfigRig.readApi(ConfigRig.RECORDER, 0, display)
                .getJSONObject("resolution").getString("current")));
        // After the write, the hub's label shows the new resolution.
        ConfigRig.idleUntil(() -> "1280x720".equals(text(recorder, R.id.resolution_value)));
    }

    /**
     * The light alarm linkage of the app's own pages (a camera with a capability set on
     * the app's hub) shows its flash on as the device holds it and switches it off.
     */
    @Test
    public void theAppsOwnFlashRowIsSwitchedOff() throws Exception {
        String schedule = "/api/event/alarm-schedule";
        // The flash is seeded on, so the app's own page must show the switch checked before the
        // click turns it off.
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, schedule, new JSONObject().put("enable", true)
                .put("linkage", new JSONObject().put("lightAlarm", new JSONObject().put("enable", true))));
        // This is the app's own camera hub, started with the tag mark only, and its own linkage
        // and light pages follow.
        com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.IPCDeviceConfigurationActivity.start(ConfigRig.host(),
                ConfigRig.device(ConfigRig.CAMERA).deviceTagMark());
        android.app.Activity hub = ConfigRig.follow(com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.IPCDeviceConfigurationActivity.class);
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.linkage_configuration_layout).isEnabled());
        Tap.on(hub.findViewById(R.id.linkage_configuration_layout));
        com.fenlenia.lsplat.lsbtvapp.HsBaseActivity linkage = ConfigRig.follow(
                com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.DeviceLinkageConfigurationActivity.class);
        ConfigRig.idleUntil(() -> linkage.findViewById(R.id.flash_alarm_linkage_layout).isEnabled() && !linkage.isLoadingShowing());
        Tap.on(linkage.findViewById(R.id.flash_alarm_linkage_layout));
        android.app.Activity light = ConfigRig.follow(com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.LightAlarmLinkageActivity.class);
        CompoundButton flash = light.findViewById(R.id.flash_alarm_linkage_switch);
        // Waiting for a checked switch shows the page read lightAlarm.enable true from the device.
        ConfigRig.idleUntil(() -> flash.isEnabled() && flash.isChecked());
        flash.performClick();
        ConfigRig.idleUntil(() -> !ConfigRig.readApi(ConfigRig.CAMERA, 0, schedule).getJSONObject("linkage")
                .getJSONObject("lightAlarm").getBoolean("enable"));
    }

    /**
     * The recorder's own record plan page (its disk page's "Video plan") lists the plan,
     * and recording switched off is saved.
     */
    @Test
    public void theRecordersOwnRecordPlanPageListsAndSavesThePlan() throws Exception {
        String plan = "/api/storage/regular-record-property";
        JSONArray week = new JSONArray();
        for (int day = 0; day < 7; day++) {
            // Each day holds the whole-day period [0, 1440, 0]; 1440 minutes is 24:00.
            week.put(new JSONObject().put("hourScope", new JSONArray().put(new JSONArray().put(0).put(1440).put(0))));
        }
        ConfigRig.seedApi(ConfigRig.RECORDER, 0, plan, new JSONObject().put("enable", true).put("dayScope", week));
        android.app.Activity planPage = recorderVideoPlan();
        CompoundButton on = planPage.findViewById(R.id.enable_recording_state);
        // Recording must show on and enabled before the Monday row is opened.
        ConfigRig.idleUntil(() -> on.isEnabled() && on.isChecked());
        Tap.on(planPage.findViewById(R.id.mon_time_view));
        RecyclerView periods = ConfigRig.follow(com.taltator.ibpct.page.device.config.RecordPlanTimeSettingActivity.class)
                .findViewById(R.id.recyclerview);
        ConfigRig.idle();
        // The whole-day period must appear as "00:00-24:00" in Monday's list.
        DevicesTestAccess.row(periods, "00:00-24:00");
        // The plan page's switch is still on screen behind the day page; clicking it writes enable
        // false.
        on.performClick();
        ConfigRig.idleUntil(() -> !ConfigRig.readApi(ConfigRig.RECORDER, 0, plan).getBoolean("enable"));
    }

    /**
     * On the recorder's plan day page a period is added, its time and type edited, and it
     * is deleted by a swipe and its Delete, each reaching the device.
     */
    @Test
    public void aPlanDaysPeriodIsAddedEditedAndSwipedAway() throws Exception {
        String plan = "/api/storage/regular-record-property";
        android.app.Activity planPage = recorderVideoPlan();
        ConfigRig.idleUntil(() -> planPage.findViewById(R.id.enable_recording_state).isEnabled());
        Tap.on(planPage.findViewById(R.id.mon_time_view));
        com.taltator.ibpct.page.device.config.RecordPlanTimeSettingActivity day =
                ConfigRig.follow(com.taltator.ibpct.page.device.config.RecordPlanTimeSettingActivity.class);
        RecyclerView periods = day.findViewById(R.id.recyclerview);
        // added 08:00-12:00, then edited to 09:00-13:00 of the second type
        for (int step = 0; step < 2; step++) {
            // The loop counter is copied into an effectively final variable for the lambda.
            int added = step;
            // Step 0 needs at least one row; step 1 needs at least two, so the period added in
            // step 0 is in row 1.
            ConfigRig.idleUntil(() -> !day.isLoadingShowing() && periods.getChildCount() > added);
            // Step 0 adds a period. Step 1 opens row 1's menu to edit that period, since row 0 is
            // the device's whole-day period.
            Tap.on(step == 0 ? day.findViewById(R.id.add_time) : periods.getChildAt(1).findViewById(R.id.item_main_menu));
            com.taltator.ibpct.page.device.config.EditPlanTimeActivity edit =
                    ConfigRig.follow(com.taltator.ibpct.page.device.config.EditPlanTimeActivity.class);
            RecyclerView types = edit.findViewById(R.id.recyclerview);
            // The type list must have at least two rows, because step 1 taps the second.
            ConfigRig.idleUntil(() -> !edit.isLoadingShowing() && types.getChildCount() > 1);
            Tap.on(edit.findViewById(R.id.record_time_layout));
            // Step 0 selects 08:00 to 12:00, stored as 480 to 720. Step 1 selects 09:00 to 13:00,
            // stored as 540 to 780.
            edit.onSelectTime(8 + step, 0, 12 + step, 0, 0);
            // The row tapped is the step's index, so step 0 saves type 0 and step 1 saves type 1,
            // the last value of the period.
            Tap.on(types.getChildAt(step));
            Tap.on(edit.getCustomTitleView().getTitleRightContentTextView());
            // The result is delivered to the day page by hand, then the edit page is taken back.
            org.robolectric.Shadows.shadowOf(day).receiveResult(edit.getIntent(), android.app.Activity.RESULT_OK,
                    org.robolectric.Shadows.shadowOf(edit).getResultIntent());
            ConfigRig.back(edit);
            // Monday is dayScope entry 1. After step 0 its second period is [480, 720, 0]; after
            // step 1 it is [540, 780, 1].
            String saved = step == 0 ? "[[0,1440,0],[480,720,0]," : "[[0,1440,0],[540,780,1],";
            ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.RECORDER, 0, plan).getJSONArray("dayScope")
                    .getJSONObject(1).getJSONArray("hourScope").toString().startsWith(saved));
        }
        // Row 1 must show the edited period before the swipe, so the swipe targets the edited row.
        ConfigRig.idleUntil(() -> !day.isLoadingShowing() && periods.getChildCount() > 1 && "09:00-13:00".contentEquals(
                ((TextView) periods.getChildAt(1).findViewById(R.id.time_value)).getText()));
        View row = periods.getChildAt(1);
        // The swipe opens the row's menu, which reveals its Delete button.
        swipeLeft(row.findViewById(R.id.swipe_menu));
        Tap.on(row.findViewById(R.id.delete_item));
        // The deleted period is written back as [0, 0, 0] in its place, not removed from the list.
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.RECORDER, 0, plan).getJSONArray("dayScope")
                .getJSONObject(1).getJSONArray("hourScope").toString().startsWith("[[0,1440,0],[0,0,0]"));
    }

    /**
     * On the camera hub's record plan Monday (the app's own day page) a period is added,
     * edited and deleted, each reaching the device and read back when the day is opened again.
     */
    @Test
    public void theCamerasPlanDayKeepsAnAddedEditedAndDeletedPeriod() throws Exception {
        IPCDeviceLocalStorageActivity storage = cameraStorage();
        Tap.on(storage.findViewById(R.id.video_plan_layout));
        RecordPlanActivity plan = ConfigRig.follow(RecordPlanActivity.class);
        // shown holds the rows expected before each step, each followed by a space: first the
        // whole day, then the added 18:00 to 22:00, then the edited 19:00 to 23:00, and the whole
        // day again after the delete.
        String[] shown = {"00:00-24:00 ", "00:00-24:00 18:00-22:00 ", "00:00-24:00 19:00-23:00 ", "00:00-24:00 "};
        // saved holds the minute lists after each step: 18:00 to 22:00 is 1080 to 1320, 19:00 to
        // 23:00 is 1140 to 1380, and a deletion leaves [0, 0, 0].
        String[] saved = {"[[0,1440,0],[1080,1320,0],", "[[0,1440,0],[1140,1380,0],", "[[0,1440,0],[0,0,0]"};
        // The loop has no end condition; it runs four passes and returns at step 3, after checking
        // that the reopened day shows only the whole day.
        for (int step = 0; ; step++) {
            Tap.on(plan.findViewById(R.id.mon_time_view));
            RecordPlanTimeSettingActivity day = ConfigRig.follow(RecordPlanTimeSettingActivity.class);
            RecyclerView periods = day.findViewById(R.id.recyclerview);
            ConfigRig.idleUntil(() -> !day.isLoadingShowing() && periods.getChildCount() > 0);
            String rows = "";
            for (int i = 0; i < periods.getChildCount(); i++) {
                // Rows whose swipe menu is hidden are skipped, which is how the deleted [0, 0, 0]
                // period drops out of shown[3].
                rows += periods.getChildAt(i).findViewById(R.id.swipe_menu).isShown()
                        ? ((TextView) periods.getChildAt(i).findViewById(R.id.time_value)).getText() + " " : "";
            }
            assertEquals(shown[step], rows);
            View row = periods.getChildAt(1);
            if (step == 3) {
                return;
            } else if (step == 2) {
                swipeLeft(row.findViewById(R.id.swipe_menu));
                Tap.on(row.findViewById(R.id.delete_item));
            } else {
                // added 18:00-22:00, then edited to 19:00-23:00
                Tap.on(step == 0 ? day.findViewById(R.id.add_time) : row.findViewById(R.id.item_main_menu));
                EditPlanTimeActivity edit = ConfigRig.follow(EditPlanTimeActivity.class);
                ConfigRig.idleUntil(() -> !edit.isLoadingShowing());
                Tap.on(edit.findViewById(R.id.record_time_layout));
                // Step 0 selects 18:00 to 22:00 and step 1 selects 19:00 to 23:00, each with type
                // 0.
                edit.onSelectTime(18 + step, 0, 22 + step, 0, 0);
                Tap.on(edit.getCustomTitleView().getTitleRightContentTextView());
                ConfigRig.close(edit);
            }
            String kept = saved[step];
            ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, "/api/storage/regular-record-property")
                    .getJSONArray("dayScope").getJSONObject(1).getJSONArray("hourScope").toString().startsWith(kept) && !day.isLoadingShowing());
            // The day page is closed and reopened on the next pass, so each check reads the plan
            // back from the device.
            ConfigRig.close(day);
        }
    }

    /**
     * The camera hub's storage page (the app's own) shows recording on in its record plan
     * and the pre-record time of its advanced page, as the device holds them.
     */
    @Test
    public void theCameraHubsStoragePagesShowTheDevicesValues() throws Exception {
        // Recording is seeded on and pre-record is "5S", the only entry in its array.
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, "/api/storage/regular-record-property", new JSONObject().put("enable", true));
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, "/api/storage/storage-property", new JSONObject()
                .put("preRecordTime", new JSONObject().put("current", "5S").put("array", new JSONArray().put("5S"))));
        IPCDeviceLocalStorageActivity storage = cameraStorage();
        Tap.on(storage.findViewById(R.id.video_plan_layout));
        RecordPlanActivity plan = ConfigRig.follow(RecordPlanActivity.class);
        ConfigRig.idleUntil(() -> ((CompoundButton) plan.findViewById(R.id.enable_recording_state)).isChecked());
        // Going back returns to the storage page, whose advanced row is then opened.
        ConfigRig.back(plan);
        Tap.on(storage.findViewById(R.id.advanced_configuration_layout));
        LocalStorageAdvancedConfigurationActivity advanced = ConfigRig.follow(LocalStorageAdvancedConfigurationActivity.class);
        ConfigRig.idleUntil(() -> "5S".equals(text(advanced, R.id.pre_recorded_time_state)));
    }

    /**
     * From the camera hub's smart alarms, the app's own intrusion, loitering and car
     * pages switch their alarm on and save its area.
     */
    @Test
    public void theSmartAlarmPagesOfTheAppSwitchAndSaveTheirAreas() throws Exception {
        IPCDeviceConfigurationActivity hub = cameraHub();
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.smart_alarm_layout).isEnabled());
        // These arrays are indexed in parallel: the smart alarm row, the API path, the alarm page
        // class and the area page class for intrusion, loitering and vehicles.
        int[] rows = {R.id.area_intrusion_detection, R.id.loitering_detection, R.id.car_detection};
        String[] urls = {"/api/event/intrusion", "/api/event/loitering", "/api/event/vehicle"};
        Class<?>[] pages = {SmartAlarmAreaIntrusionDetectionActivity.class, SmartAlarmLoiteringDetectionActivity.class,
                SmartAlarmCarDetectionActivity.class};
        Class<?>[] areas = {DetectionAreaAreaIntrusionDetectionActivity.class, DetectionAreaLoiteringDetectionActivity.class,
                DetectionAreaCarDetectionActivityActivity.class};
        for (int i = 0; i < rows.length; i++) {
            String url = urls[i];
            // Each part is seeded off with an empty area, so the switch starts unchecked and
            // edit-all leaves exactly one area.
            ConfigRig.seedApi(ConfigRig.CAMERA, 0, url, new JSONObject().put("enable", false).put("sensitivity", 50)
                    .put("time", 5).put("scale", 100).put("area", new JSONArray()));
            Tap.on(hub.findViewById(R.id.smart_alarm_layout));
            DeviceSmartAlarmActivity smart = ConfigRig.follow(DeviceSmartAlarmActivity.class);
            ConfigRig.idleUntil(() -> !smart.isLoadingShowing());
            Tap.on(smart.findViewById(rows[i]));
            // The Class<?> entry is cast to Class<Activity>, so follow accepts it; the page is
            // then used through its shared base class.
            BaseSmartAlarmActivity page = (BaseSmartAlarmActivity) ConfigRig.follow((Class<android.app.Activity>) pages[i]);
            ConfigRig.idleUntil(() -> page.getMySwitchView().isEnabled() && !page.isLoadingShowing());
            assertFalse(page.getMySwitchView().isChecked());
            Tap.on(page.getMySwitchView());
            // The switch writes enable as soon as it is tapped, before any area change.
            ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, url).getBoolean("enable"));
            ConfigRig.idleUntil(() -> !page.isLoadingShowing());
            Tap.on(page.getAreaView());
            BaseSmartAlarmAreaActivity area = (BaseSmartAlarmAreaActivity) ConfigRig.follow((Class<android.app.Activity>) areas[i]);
            Tap.on(area.findViewById(R.id.edit_all));
            Tap.on(area.getCustomTitleView().getTitleRightContentTextView());
            // Edit-all saves one area spanning the whole width, so its x2 is 100.
            ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, url).getJSONArray("area").length() == 1);
            assertEquals(100, ConfigRig.readApi(ConfigRig.CAMERA, 0, url).getJSONArray("area").getJSONObject(0).getInt("x2"));
            // The three pages are taken back in reverse order, so the next pass taps the hub's
            // smart alarm row again.
            ConfigRig.back(area);
            ConfigRig.back(page);
            ConfigRig.back(smart);
        }
    }

    /**
     * The app's own car area page shows the camera's target frame switch (the camera
     * keeps it as true or false) and switches it on.
     */
    @Test
    public void theAppsCarAreaPageSwitchesTheTargetFrameOn() throws Exception {
        IPCDeviceConfigurationActivity hub = cameraHub();
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.smart_alarm_layout).isEnabled());
        Tap.on(hub.findViewById(R.id.smart_alarm_layout));
        DeviceSmartAlarmActivity smart = ConfigRig.follow(DeviceSmartAlarmActivity.class);
        ConfigRig.idleUntil(() -> !smart.isLoadingShowing());
        Tap.on(smart.findViewById(R.id.car_detection));
        SmartAlarmCarDetectionActivity page = ConfigRig.follow(SmartAlarmCarDetectionActivity.class);
        ConfigRig.idleUntil(() -> page.getMySwitchView().isEnabled() && !page.isLoadingShowing());
        Tap.on(page.getAreaView());
        DetectionAreaCarDetectionActivityActivity area = ConfigRig.follow(DetectionAreaCarDetectionActivityActivity.class);
        CompoundButton frame = area.findViewById(R.id.car_frame);
        ConfigRig.idleUntil(() -> !area.isLoadingShowing());
        // The target frame starts off; the tap must write boxEnable true to the vehicle part.
        assertFalse(frame.isChecked());
        Tap.on(frame);
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, "/api/event/vehicle").getBoolean("boxEnable"));
        ConfigRig.idleUntil(() -> !area.isLoadingShowing());
        // After the read-back, the switch is both checked and still shown.
        assertTrue(frame.isChecked() && frame.isShown());
    }

    /** A white balance mode that the page has no name for still opens the list of modes. */
    @Test
    public void aWhiteBalanceModeWithoutANameOpensTheModes() throws Exception {
        // The current white balance is 3, the last of four entries, a code the page has no name
        // for.
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, "/api/image/image-param", new JSONObject().put("whiteBalance",
                new JSONObject().put("current", 3).put("array", new JSONArray().put(0).put(1).put(2).put(3))));
        IPCDeviceConfigurationActivity hub = cameraHub();
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.image_setting_layout).isEnabled());
        Tap.on(hub.findViewById(R.id.image_setting_layout));
        DeviceImageSettingActivity images = ConfigRig.follow(DeviceImageSettingActivity.class);
        ConfigRig.idleUntil(() -> images.findViewById(R.id.white_balance).isEnabled() && !images.isLoadingShowing());
        Tap.on(images.findViewById(R.id.white_balance));
        ImageSettingWhiteBalanceActivity balance = ConfigRig.follow(ImageSettingWhiteBalanceActivity.class);
        ConfigRig.idleUntil(() -> !balance.isLoadingShowing());
        Tap.on(balance.findViewById(R.id.white_balance));
        // The mode list is the fragment tagged "white_balan"; its showing dialog proves that the
        // tap opened it.
        ConfigRig.idleUntil(() -> balance.getSupportFragmentManager().findFragmentByTag("white_balan") != null);
        DialogFragment modes = (DialogFragment) balance.getSupportFragmentManager().findFragmentByTag("white_balan");
        assertTrue(modes.getDialog().isShowing());
        // The list is dismissed so the dialog is not left open.
        modes.dismiss();
    }

    /**
     * The app's own picture pages that the camera hub's image settings open each save a
     * changed value, and the reopened page shows it.
     */
    @Test
    public void theAppsPicturePagesSaveAndShowTheirValues() throws Exception {
        String image = "/api/image/image-param";
        // level and choice are shared by several keys; whiteBalance is a copy, so its current of 2
        // leaves mirror and noiseReduction at 0.
        JSONObject level = new JSONObject().put("min", 0).put("max", 100).put("current", 50);
        JSONObject choice = new JSONObject().put("current", 0).put("array", new JSONArray().put(0).put(1).put(2));
        // dayNightStart 360 is 6 × 60 minutes, shown as "06:00"; dayNightEnd 1080 is 18:00.
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, image, new JSONObject().put("brightness", level).put("redGain", level)
                .put("whiteBalance", new JSONObject(choice.toString()).put("current", 2)).put("mirror", choice).put("noiseReduction", choice)
                .put("dayNightMode", new JSONObject().put("current", 3).put("array", new JSONArray().put(0).put(1).put(2).put(3))).put("dayNightStart", 360).put("dayNightEnd", 1080));
        IPCDeviceConfigurationActivity hub = cameraHub();
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.image_setting_layout).isEnabled());
        Tap.on(hub.findViewById(R.id.image_setting_layout));
        DeviceImageSettingActivity images = ConfigRig.follow(DeviceImageSettingActivity.class);
        ConfigRig.idleUntil(() -> images.findViewById(R.id.image_adjustment).isEnabled() && !images.isLoadingShowing());
        Tap.on(images.findViewById(R.id.image_adjustment));
        ImageSettingImageAdjustmentActivity adjustment = ConfigRig.follow(ImageSettingImageAdjustmentActivity.class);
        EditText brightness = adjustment.findViewById(R.id.brightness);
        ConfigRig.idleUntil(() -> "50".equals(brightness.getText().toString()) && !adjustment.isLoadingShowing());
        brightness.setText("80");
        // Done hands the typed 80 to the page before the title saves it.
        brightness.onEditorAction(EditorInfo.IME_ACTION_DONE);
        Tap.on(adjustment.getCustomTitleView().getTitleRightContentTextView());
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, image).getJSONObject("brightness").getInt("current") == 80);
        ConfigRig.back(adjustment);
        Tap.on(images.findViewById(R.id.image_adjustment));
        ImageSettingImageAdjustmentActivity again = ConfigRig.follow(ImageSettingImageAdjustmentActivity.class);
        ConfigRig.idleUntil(() -> "80".equals(text(again, R.id.brightness)));
        ConfigRig.back(again);

        Tap.on(images.findViewById(R.id.white_balance));
        ImageSettingWhiteBalanceActivity balance = ConfigRig.follow(ImageSettingWhiteBalanceActivity.class);
        SeekBar red = balance.findViewById(R.id.red_gain_seekbar);
        ConfigRig.idleUntil(() -> "50".equals(text(balance, R.id.red_gain)) && !balance.isLoadingShowing());
        // The red gain listener is called with fromUser true, as a user drag reports, with 60; the
        // save writes redGain.current 60.
        org.robolectric.Shadows.shadowOf(red).getOnSeekBarChangeListener().onProgressChanged(red, 60, true);
        Tap.on(balance.getCustomTitleView().getTitleRightContentTextView());
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, image).getJSONObject("redGain").getInt("current") == 60);
        ConfigRig.back(balance);
        Tap.on(images.findViewById(R.id.white_balance));
        ImageSettingWhiteBalanceActivity balanceAgain = ConfigRig.follow(ImageSettingWhiteBalanceActivity.class);
        ConfigRig.idleUntil(() -> "60".equals(text(balanceAgain, R.id.red_gain)));
        ConfigRig.back(balanceAgain);

        Tap.on(images.findViewById(R.id.video_adjustment));
        ImageSettingVideoAdjustmentActivity video = ConfigRig.follow(ImageSettingVideoAdjustmentActivity.class);
        ConfigRig.idleUntil(() -> !text(video, R.id.mirror_state).isEmpty() && !video.isLoadingShowing());
        // Mirror option 2 is chosen, and the label it produces is captured, so the reopened page
        // is compared with the same text whatever the label string is.
        video.onOption(2, -2147483595);
        String mirror = text(video, R.id.mirror_state);
        Tap.on(video.getCustomTitleView().getTitleRightContentTextView());
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, image).getJSONObject("mirror").getInt("current") == 2);
        ConfigRig.back(video);
        Tap.on(images.findViewById(R.id.video_adjustment));
        ImageSettingVideoAdjustmentActivity videoAgain = ConfigRig.follow(ImageSettingVideoAdjustmentActivity.class);
        ConfigRig.idleUntil(() -> mirror.equals(text(videoAgain, R.id.mirror_state)));
        ConfigRig.back(videoAgain);

        Tap.on(images.findViewById(R.id.image_enhancement));
        ImageSettingImageEnhancementActivity enhancement = ConfigRig.follow(ImageSettingImageEnhancementActivity.class);
        ConfigRig.idleUntil(() -> !text(enhancement, R.id.digital_noise_reduction_state).isEmpty() && !enhancement.isLoadingShowing());
        // Noise reduction option 1 is chosen, and its label is captured for the same comparison
        // after reopening.
        enhancement.onOption(1, -2147483591);
        String noise = text(enhancement, R.id.digital_noise_reduction_state);
        Tap.on(enhancement.getCustomTitleView().getTitleRightContentTextView());
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, image).getJSONObject("noiseReduction").getInt("current") == 1);
        ConfigRig.back(enhancement);
        Tap.on(images.findViewById(R.id.image_enhancement));
        ImageSettingImageEnhancementActivity enhancementAgain = ConfigRig.follow(ImageSettingImageEnhancementActivity.class);
        ConfigRig.idleUntil(() -> noise.equals(text(enhancementAgain, R.id.digital_noise_reduction_state)));
        ConfigRig.back(enhancementAgain);

        Tap.on(images.findViewById(R.id.day_and_night_mode));
        ImageSettingDayAndNightModeActivity dayNight = ConfigRig.follow(ImageSettingDayAndNightModeActivity.class);
        ConfigRig.idleUntil(() -> "06:00".equals(text(dayNight, R.id.start_time_value)));
        ((ViewGroup) dayNight.findViewById(R.id.start_time)).getChildAt(0).performClick();
        ConfigRig.idle();
        com.fenlenia.lsplat.lsbtvapp.dialog.SelectHourMinDialogFragment start = (com.fenlenia.lsplat.lsbtvapp.dialog.SelectHourMinDialogFragment)
                dayNight.getSupportFragmentManager().findFragmentByTag("start_time");
        // Setting 7:30 and confirming writes 7 × 60 + 30 = 450 minutes to dayNightStart, which the
        // reopened page shows as "07:30".
        start.setInitTime(7, 30);
        start.getView().findViewById(R.id.sure).performClick();
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, image).getInt("dayNightStart") == 450);
        ConfigRig.back(dayNight);
        Tap.on(images.findViewById(R.id.day_and_night_mode));
        ImageSettingDayAndNightModeActivity dayNightAgain = ConfigRig.follow(ImageSettingDayAndNightModeActivity.class);
        ConfigRig.idleUntil(() -> "07:30".equals(text(dayNightAgain, R.id.start_time_value)));
    }

    /**
     * The app's own motion page (from the camera's general alarms) shows and switches
     * motion detection, not the backlight's value that its code is in the hub's numbering; its area
     * shows the device's grid and keeps a cell tapped on.
     */
    @Test
    public void theAppsMotionPageSwitchesMotionDetection() throws Exception {
        String image = "/api/image/image-param";
        String grid = "/api/channel/detection-channel-param";
        // highlightLevel is seeded at 20, so the motion switch can be shown to leave it untouched.
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, image, new JSONObject()
                .put("highlightLevel", new JSONObject().put("min", 0).put("max", 100).put("current", 20)));
        // The grid has 18 row masks. Every row is "0" except the last, which is "2", the second
        // bit, so only that row's second cell is on.
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, grid, new JSONObject().put("area", new JSONArray("['0','0','0','0','0','0',"
                + "'0','0','0','0','0','0','0','0','0','0','0','2']")));
        DeviceGeneralAlarmActivity alarms = generalAlarms();
        ConfigRig.idleUntil(() -> alarms.findViewById(R.id.motion_detection_layout).isEnabled() && !alarms.isLoadingShowing());
        Tap.on(alarms.findViewById(R.id.motion_detection_layout));
        GeneralAlarmMotionDetectionActivity motion = ConfigRig.follow(GeneralAlarmMotionDetectionActivity.class);
        CompoundButton on = motion.findViewById(R.id.motion_detection);
        // Motion detection starts on, from the value generalAlarms seeded.
        ConfigRig.idleUntil(() -> on.isEnabled() && on.isChecked() && !motion.isLoadingShowing());
        Tap.on(on);
        // Tapping turns motion off on the device, and highlightLevel stays at 20.
        ConfigRig.idleUntil(() -> !ConfigRig.readApi(ConfigRig.CAMERA, 0, "/api/event/motion").getBoolean("enable"));
        assertEquals(20, ConfigRig.readApi(ConfigRig.CAMERA, 0, image).getJSONObject("highlightLevel").getInt("current"));
        ConfigRig.idleUntil(() -> motion.findViewById(R.id.detection_area_layout).isEnabled() && !motion.isLoadingShowing());
        // Round 0 checks the seeded grid, taps the first cell and saves. Round 1 reopens the page
        // and checks that the cell was kept.
        for (int round = 0; round < 2; round++) {
            Tap.on(motion.findViewById(R.id.detection_area_layout));
            MotionDetectionAreaActivity area = ConfigRig.follow(MotionDetectionAreaActivity.class);
            RecyclerView cells = area.findViewById(R.id.area_grid);
            ConfigRig.idleUntil(() -> {
                // Each poll advances the main looper by 100 ms, so delayed posts that fill the
                // grid get to run.
                org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                return cells.getChildCount() > 0;
            });
            // the last row's mask 2 shows its second cell on; the first row's first cell is on once tapped
            assertEquals(chosen(area), color(cells.getChildAt(17 * 22 + 1)));
            // The first cell is clear in round 0 and shows the chosen colour in round 1, after the
            // tap was saved.
            assertEquals(round == 0 ? 0 : chosen(area), color(cells.getChildAt(0)));
            if (round == 0) {
                Tap.on(cells.getChildAt(0));
                Tap.on(area.getCustomTitleView().getTitleRightContentTextView());
                // Tapping the first cell of the first row sets that row's mask to "1", the lowest
                // bit.
                ConfigRig.idleUntil(() -> "1".equals(ConfigRig.readApi(ConfigRig.CAMERA, 0, grid).getJSONArray("area").getString(0)));
            }
            ConfigRig.back(area);
        }
        // its period row opens the motion part's week, set here to all day
        ConfigRig.idleUntil(() -> motion.findViewById(R.id.detection_period_layout).isEnabled() && !motion.isLoadingShowing());
        Tap.on(motion.findViewById(R.id.detection_period_layout));
        AlarmInputDetectionPeriodActivity period = ConfigRig.follow(AlarmInputDetectionPeriodActivity.class);
        ConfigRig.idleUntil(() -> !period.isLoadingShowing());
        Tap.on(period.findViewById(R.id.all_day_detection_layout));
        ConfigRig.idleUntil(() -> "[[\"00:00\",\"23:59\"]]".equals(ConfigRig.readApi(ConfigRig.CAMERA, 0, "/api/event/motion")
                .getJSONArray("schedule").get(6).toString()));
    }

    private static int chosen(android.app.Activity page) {
        // The colour of a chosen cell, read from the app resources, so the check does not rely on
        // a fixed value.
        return page.getResources().getColor(R.color.area_choose, null);
    }

    /** The colour a cell of the motion area shows (0 when clear). */
    private static int color(View cell) {
        android.graphics.drawable.Drawable shown = cell.findViewById(R.id.alpha_image).getBackground();
        // A background other than a ColorDrawable counts as 0, so clear cells compare equal to 0.
        return shown instanceof android.graphics.drawable.ColorDrawable ? ((android.graphics.drawable.ColorDrawable) shown).getColor() : 0;
    }

    /**
     * On the camera hub's private mask page a finger drawing a mask over the picture
     * saves it on the device.
     */
    @Test
    public void aPrivateMaskDrawnByFingerIsSaved() throws Exception {
        String mask = "/api/event/privacy-masking";
        IPCDeviceConfigurationActivity hub = cameraHub();
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.privacy_mask_layout).isEnabled());
        Tap.on(hub.findViewById(R.id.privacy_mask_layout));
        PrivateMaskActivity page = ConfigRig.follow(PrivateMaskActivity.class);
        ConfigRig.idleUntil(() -> !page.isLoadingShowing());
        // The drag runs from a quarter to three quarters of the picture, which the device stores
        // as an area from 25 to 75.
        drag(page.findViewById(R.id.play_area));
        Tap.on(page.getCustomTitleView().getTitleRightContentTextView());
        // optBoolean returns false until the write carries save, so the poll ends only on a saved
        // part.
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, mask).optBoolean("save"));
        JSONObject drawn = ConfigRig.readApi(ConfigRig.CAMERA, 0, mask).getJSONArray("area").getJSONObject(0);
        assertEquals(25, drawn.getInt("x1"));
        assertEquals(75, drawn.getInt("y2"));
    }

    /**
     * The app's video cover area page, from a recorder channel's video cover alarm,
     * saves an area drawn by finger.
     */
    @Test
    public void aVideoCoverAreaDrawnByFingerIsSaved() throws Exception {
        DeviceItem channel = ConfigRig.device(ConfigRig.RECORDER).getChildList().get(0);
        // The channel's number minus 1 is its index in the API; the seed uses the index, and the
        // hub is started with the number.
        int index = Integer.parseInt(channel.queryDeviceAttr(1)) - 1;
        ConfigRig.seedApi(ConfigRig.RECORDER, index, "/api/event/video-cover", new JSONObject().put("enable", true)
                .put("scale", 100).put("area", new JSONArray()));
        NewChannelConfigActivity.start(ConfigRig.host(), channel.deviceTagMark(), ConfigRig.RECORDER, index + 1);
        NewChannelConfigActivity hub = ConfigRig.follow(NewChannelConfigActivity.class);
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.alarm_setting_layout).isEnabled() && !hub.isLoadingShowing());
        Tap.on(hub.findViewById(R.id.alarm_setting_layout));
        NvrChannelAlarmActivity alarms = ConfigRig.follow(NvrChannelAlarmActivity.class);
        ConfigRig.idleUntil(() -> !alarms.isLoadingShowing());
        Tap.on(alarms.findViewById(R.id.video_occlusion));
        android.app.Activity cover = ConfigRig.follow(com.taltator.ibpct.page.device.config.ChannelVideoLostActivity.class);
        // The imported ChannelVideoLostActivity opens for the cover alarm, and its area row leads
        // to the app's area page.
        ConfigRig.idleUntil(() -> !((com.taltator.ibpct.page.device.config.ChannelVideoLostActivity) cover).isLoadingShowing());
        cover.findViewById(R.id.detection_area_layout).performClick();
        VideoCoverAreaActivity area = ConfigRig.follow(VideoCoverAreaActivity.class);
        ConfigRig.idleUntil(() -> !area.isLoadingShowing());
        drag(area.findViewById(R.id.play_area));
        Tap.on(area.getCustomTitleView().getTitleRightContentTextView());
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.RECORDER, index, "/api/event/video-cover").optBoolean("save"));
        // The drag starts a quarter into the picture, so x1 is 25.
        assertEquals(25, ConfigRig.readApi(ConfigRig.RECORDER, index, "/api/event/video-cover").getJSONArray("area")
                .getJSONObject(0).getInt("x1"));
    }

    /**
     * A finger swiping a row from its right edge to its middle.
     */
    private static void swipeLeft(View row) {
        int[] at = new int[2];
        // Coordinates are window-relative, because the events are dispatched to the root view.
        row.getLocationInWindow(at);
        long now = android.os.SystemClock.uptimeMillis();
        float y = at[1] + row.getHeight() / 2f;
        // The finger starts 10 px inside the right edge, moves to 60 px inside, then to the
        // middle, and lifts at the middle.
        float[] xs = {at[0] + row.getWidth() - 10, at[0] + row.getWidth() - 60, at[0] + row.getWidth() / 2f, at[0] + row.getWidth() / 2f};
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
                android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        for (int step = 0; step < xs.length; step++) {
            // Every event shares the down time, and each is 50 ms after the one before.
            android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now + step * 50, actions[step], xs[step], y, 0);
            row.getRootView().dispatchTouchEvent(event);
            event.recycle();
        }
        // Idling the main looper for 500 ms lets the menu finish opening before Delete is tapped.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    }

    /**
     * A finger dragged over the picture from a quarter to three quarters of its width and height.
     */
    private static void drag(View picture) {
        int[] at = new int[2];
        picture.getLocationInWindow(at);
        View root = picture.getRootView();
        long now = android.os.SystemClock.uptimeMillis();
        float x = at[0] + picture.getWidth() / 4f;
        float y = at[1] + picture.getHeight() / 4f;
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        for (int step = 0; step < 3; step++) {
            // With shift 2, the point is 3x minus 2 times the view's origin: the origin plus three
            // quarters of the width. For a view at 0 that is 400 px wide, the finger goes from 100
            // to 300.
            float shift = step == 0 ? 0 : 2;
            android.view.MotionEvent event = android.view.MotionEvent.obtain(now, now + step * 50, actions[step],
                    x * (1 + shift) - at[0] * shift, y * (1 + shift) - at[1] * shift, 0);
            root.dispatchTouchEvent(event);
            event.recycle();
        }
        // The idle lets the page process the gesture before the save is tapped.
        ConfigRig.idle();
    }

    /**
     * The channel's alarm output opened and closed twice (each page destroyed as on a
     * phone) leaves Sound detection and every row of the channel hub enabled.
     */
    @Test
    public void theChannelHubsRowsStayEnabledAfterItsPagesClose() throws Exception {
        NewChannelConfigActivity hub = channelHub();
        Tap.on(hub.findViewById(R.id.alarm_setting_layout));
        NvrChannelAlarmActivity alarms = ConfigRig.follow(NvrChannelAlarmActivity.class);
        ConfigRig.idleUntil(() -> !alarms.isLoadingShowing());
        // Each round opens the output page and closes it with ConfigRig.close, so the channel
        // alarm page sees two destroyed pages.
        for (int round = 0; round < 2; round++) {
            Tap.on(alarms.findViewById(R.id.alarm_output));
            ChannelVideoLostActivity output = ConfigRig.follow(ChannelVideoLostActivity.class);
            ConfigRig.idleUntil(() -> !output.isLoadingShowing());
            ConfigRig.close(output);
        }
        // Pending replies are let in before the checks, so a row that would be left disabled shows
        // as disabled.
        ConfigRig.answered();
        assertTrue(alarms.findViewById(R.id.sound_detection_layout).isEnabled());
        ConfigRig.close(alarms);
        ConfigRig.answered();
        for (int row : new int[]{R.id.osd_setting_layout, R.id.image_setting_layout, R.id.alarm_setting_layout,
                R.id.smart_alarm_layout, R.id.privacy_mask_layout}) {
            // The resource entry name is the failure message, so a failing assertion names the
            // disabled row.
            assertTrue(hub.getResources().getResourceEntryName(row), hub.findViewById(row).isEnabled());
        }
    }

    /**
     * The camera's video settings opened and closed twice (as on a phone) leave the
     * camera hub's rows enabled.
     */
    @Test
    public void theCameraHubsRowsStayEnabledAfterVideoSettingsClose() throws Exception {
        IPCDeviceConfigurationActivity hub = cameraHub();
        // Each round waits for the hub to finish loading before tapping the video row again.
        for (int round = 0; round < 2; round++) {
            ConfigRig.idleUntil(() -> !hub.isLoadingShowing() && hub.findViewById(R.id.video_setting_layout).isEnabled());
            Tap.on(hub.findViewById(R.id.video_setting_layout));
            DeviceVideoSettingActivity video = ConfigRig.follow(DeviceVideoSettingActivity.class);
            ConfigRig.idleUntil(() -> !video.isLoadingShowing());
            ConfigRig.close(video);
        }
        // answered lets pending replies arrive before all eight rows are checked.
        ConfigRig.answered();
        for (int row : new int[]{R.id.time_setting_layout, R.id.osd_setting_layout, R.id.audio_setting_layout,
                R.id.image_setting_layout, R.id.alarm_setting_layout, R.id.smart_alarm_layout,
                R.id.privacy_mask_layout, R.id.local_storage_layout}) {
            assertTrue(hub.getResources().getResourceEntryName(row), hub.findViewById(row).isEnabled());
        }
    }

    /**
     * The cloud storage row of a channel with the cloud service opens its cloud page.
     */
    @Test
    public void theChannelHubsCloudRowOpensTheCloudPage() throws Exception {
        com.fenlenia.lsplat.live.device.CloudServiceViewModel cloud = new com.fenlenia.lsplat.live.device.CloudServiceViewModel();
        // An empty observer keeps the pay result LiveData observed while the test polls its value.
        cloud.getPayResultLiveData().observeForever(value -> {
        });
        // An exec call to the app core carries the recorder, channel "1" and a pfe_id. The test
        // then waits for the pay result to be true.
        com.talroria.appbaselib.iml.AppCoreIml.getInstance().exec(20048, new JSONObject().put("device_id", ConfigRig.RECORDER)
                .put("channel", "1").put("pfe_id", "4").toString());
        ConfigRig.idleUntil(() -> Boolean.TRUE.equals(cloud.getPayResultLiveData().getValue()));
        // The device list is reloaded and the first channel's attribute 5 is awaited as "1", so
        // the hub opened next sees the reloaded channel.
        CustomViewModelFactory.getInstanceViewModel().create(DeviceListViewModel.class).getAllDevice();
        ConfigRig.idleUntil(() -> "1".equals(ConfigRig.device(ConfigRig.RECORDER).getChildList().get(0).queryDeviceAttr(5)));
        NewChannelConfigActivity hub = channelHub();
        Tap.on(hub.findViewById(R.id.cloud_storage_layout));
        ConfigRig.follow(CloudDeviceActivity.class);
    }

    /**
     * The camera hub's sound page opens its list of input modes when the camera
     * gives its input mode without the list of modes (the page crashed on the missing list).
     */
    @Test
    public void anInputModeWithoutItsListOpensTheModes() throws Exception {
        // The sound part has inputMode.current 1 and no array of modes at all.
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, "/api/video/audio", new JSONObject().put("inputMode", new JSONObject().put("current", 1)));
        IPCDeviceConfigurationActivity hub = cameraHub();
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.audio_setting_layout).isEnabled());
        Tap.on(hub.findViewById(R.id.audio_setting_layout));
        DeviceAudioSettingActivity sound = ConfigRig.follow(DeviceAudioSettingActivity.class);
        ConfigRig.idleUntil(() -> sound.findViewById(R.id.audio_input_fun).isEnabled() && !sound.isLoadingShowing());

        Tap.on(sound.findViewById(R.id.audio_input_fun));
        // The list of modes is the fragment tagged "audio_input", and it must be showing after the
        // tap.
        DialogFragment modes = (DialogFragment) sound.getSupportFragmentManager().findFragmentByTag("audio_input");
        assertTrue(modes.getDialog().isShowing());
        modes.dismiss();
        ConfigRig.idle();
    }

    /**
     * A channel's 32nd alarm output (the sign bit of the device's mask) shows as linked,
     * and its switch unlinks it on the device.
     */
    @Test
    public void theChannelsThirtySecondAlarmOutputShowsLinkedAndIsUnlinked() throws Exception {
        String audio = "/api/event/audio-detection";
        // 1 << 31 sets the sign bit, so the value is 1 | Integer.MIN_VALUE = -2147483647: outputs
        // 1 and 32 are linked.
        ConfigRig.seedApi(ConfigRig.RECORDER, 0, audio, new JSONObject().put("linkage", new JSONObject()
                .put("alarmOutNum", 32).put("linkOutPutValue", 1 | 1 << 31)));
        NvrChannelAlarmActivity alarms = channelAlarms();
        ConfigRig.idleUntil(() -> alarms.findViewById(R.id.sound_detection_layout).isEnabled());
        Tap.on(alarms.findViewById(R.id.sound_detection_layout));
        AudioDetectionActivity page = ConfigRig.follow(AudioDetectionActivity.class);
        ConfigRig.idleUntil(() -> !page.isLoadingShowing());
        Tap.on(page.findViewById(R.id.linkage_configuration));
        ChannelLinkConfigActivity linkage = ConfigRig.follow(ChannelLinkConfigActivity.class);
        ConfigRig.idleUntil(() -> !linkage.isLoadingShowing());
        Tap.on(linkage.findViewById(R.id.output_alarm_linkage));
        com.taltator.ibpct.page.device.config.NewNvrChannelAlarmOutLinkActivity outputs =
                ConfigRig.follow(com.taltator.ibpct.page.device.config.NewNvrChannelAlarmOutLinkActivity.class);
        RecyclerView list = outputs.findViewById(R.id.recyclerview);
        // With alarmOutNum 32, the list holds 32 rows, and row 31 is the 32nd output.
        ConfigRig.idleUntil(() -> list.getAdapter().getItemCount() == 32 && !outputs.isLoadingShowing());
        // Scrolling to position 31 binds that row, so findViewHolderForAdapterPosition does not
        // return null.
        list.scrollToPosition(31);
        ConfigRig.idle();
        CompoundButton last = list.findViewHolderForAdapterPosition(31).itemView.findViewById(R.id.switchview_item);
        assertTrue(last.isChecked());
        Tap.on(last);
        // Unlinking the 32nd output clears the sign bit and leaves 1, which keeps the first output
        // linked.
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.RECORDER, 0, audio).getJSONObject("linkage")
                .getInt("linkOutPutValue") == 1);
    }

    /**
     * A camera whose alarm output holds its time without the list of times: the page shows
     * the time, and a tap on its row opens no list (the page crashed).
     */
    @Test
    public void anAlarmOutputTimeWithoutItsListOpensNoList() throws Exception {
        String alarmOut = "/api/event/alarm-out";
        // The device's time part is read before it is reseeded, so the finally block can write it
        // back whether or not the test passes.
        JSONObject time = ConfigRig.readApi(ConfigRig.CAMERA, 0, alarmOut).getJSONObject("time");
        // The seeded time has current "10" but no array of times.
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, alarmOut, new JSONObject().put("time", new JSONObject().put("current", "10")));
        try {
            IPCDeviceConfigurationActivity hub = cameraHub();
            Tap.on(hub.findViewById(R.id.linkage_configuration_layout));
            DeviceLinkageConfigurationActivity linkage = ConfigRig.follow(DeviceLinkageConfigurationActivity.class);
            ConfigRig.idleUntil(() -> linkage.findViewById(R.id.alarm_output_linkage).isEnabled() && !linkage.isLoadingShowing());
            Tap.on(linkage.findViewById(R.id.alarm_output_linkage));
            com.taltator.ibpct.page.device.config.LinkageConfigurationAlarmOutputActivity output = ConfigRig.follow(
                    com.taltator.ibpct.page.device.config.LinkageConfigurationAlarmOutputActivity.class);
            ConfigRig.idleUntil(() -> "10".equals(text(output, R.id.time_value)) && !output.isLoadingShowing());
            Tap.on(output.findViewById(R.id.time_layout));
            // No "choose_time" fragment after the tap means the page opened no list.
            assertTrue(output.getSupportFragmentManager().findFragmentByTag("choose_time") == null);
        } finally {
            // the stand-in keeps its settings from test to test
            ConfigRig.seedApi(ConfigRig.CAMERA, 0, alarmOut, new JSONObject().put("time", time));
        }
    }
}
