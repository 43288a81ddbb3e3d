package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.taltator.ibpct.R;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.page.device.config.AudioAlarmActivity;
import com.taltator.ibpct.page.device.config.DetectionAreaOutOfBoundsDetectionActivity;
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
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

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
     * Job 1: the camera, recorder and channel hubs open with their device and lead to their pages.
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

        NewNvrConfigActivity.start(ConfigRig.host(), ConfigRig.RECORDER);
        NewNvrConfigActivity recorder = ConfigRig.follow(NewNvrConfigActivity.class);
        ConfigRig.idleUntil(() -> ((TextView) recorder.findViewById(R.id.dev_no)).getText().toString().contains(ConfigRig.RECORDER));
        recorder.findViewById(R.id.local_storage_layout).performClick();
        ConfigRig.follow(NewNvrDiskConfigActivity.class);

        DeviceItem channel = ConfigRig.device(ConfigRig.RECORDER).getChildList().get(0);
        NewChannelConfigActivity.start(ConfigRig.host(), channel.deviceTagMark(), ConfigRig.RECORDER,
                Integer.parseInt(channel.queryDeviceAttr(1)));
        NewChannelConfigActivity channelHub = ConfigRig.follow(NewChannelConfigActivity.class);
        ConfigRig.idleUntil(() -> ((TextView) channelHub.findViewById(R.id.dev_no)).getText().toString().contains(ConfigRig.RECORDER));
    }
}
