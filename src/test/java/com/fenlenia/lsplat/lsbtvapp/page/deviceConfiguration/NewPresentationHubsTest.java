package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Job 1 of issue 17: a new-presentation camera, recorder and channel open the hubs of
 * com.taltator.ibpct (as the device-config page and the live view start them), which read the
 * device and open their pages.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewPresentationHubsTest {
    private static final String OSD = "/api/image/osd";
    private ConfigRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new ConfigRig(true);
        Repository.getInstance().init(RuntimeEnvironment.getApplication());
        CustomViewModelFactory.getInstanceViewModel().create(DeviceListViewModel.class).getAllDevice();
        // The app keeps the list in its database (Room refuses the main thread).
        ConfigRig.idleUntil(() -> java.util.concurrent.Executors.newSingleThreadExecutor().submit(() -> AppDatabaseIml
                .getInstance().getAppDatabase().deviceDao().queryBindDevice(Repository.getInstance().getCurrentLoginUserId(),
                        ConfigRig.CAMERA) != null).get());
    }

    @After
    public void tearDown() {
        Repository.getInstance().unbindReceiver();
        rig.stop();
    }

    @Test
    public void theCameraHubOpensItsOsdPage() throws Exception {
        ConfigRig.seedApi(ConfigRig.CAMERA, 0, OSD, new JSONObject().put("timeEnable", false).put("textEnable", true)
                .put("weekEnable", false).put("dateFormat", 0).put("position", 0).put("text", "Gate").put("weekLanguage", 0));
        com.taltator.ibpct.page.device.config.IPCDeviceConfigurationActivity.start(ConfigRig.host(),
                ConfigRig.device(ConfigRig.CAMERA).deviceTagMark(), ConfigRig.CAMERA);
        com.taltator.ibpct.page.device.config.IPCDeviceConfigurationActivity hub =
                ConfigRig.follow(com.taltator.ibpct.page.device.config.IPCDeviceConfigurationActivity.class);
        ConfigRig.idleUntil(() -> hub.findViewById(R.id.osd_setting_layout).isEnabled());
        hub.findViewById(R.id.osd_setting_layout).performClick();
        com.taltator.ibpct.page.device.config.DeviceOSDSettingActivity osd =
                ConfigRig.follow(com.taltator.ibpct.page.device.config.DeviceOSDSettingActivity.class);
        TextView text = osd.findViewById(R.id.osd_text_state);
        ConfigRig.idleUntil(() -> "Gate".equals(text.getText().toString()));
        ((CompoundButton) osd.findViewById(R.id.display_time)).performClick();
        osd.getCustomTitleView().getTitleRightContentTextView().performClick();
        ConfigRig.idleUntil(() -> ConfigRig.readApi(ConfigRig.CAMERA, 0, OSD).getBoolean("timeEnable"));
        assertEquals("Gate", ConfigRig.readApi(ConfigRig.CAMERA, 0, OSD).getString("text"));
    }
}
