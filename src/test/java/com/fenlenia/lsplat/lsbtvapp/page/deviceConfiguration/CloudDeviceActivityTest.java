/*
 * Checks the camera's cloud page reached from IPCDeviceConfigurationActivity, with ConfigRig
 * supplying the backend, device lookup, activity following and idling. The test first runs
 * AppCoreIml command 20048 with pfe_id 4 for channel 1 and waits for a true pay result. It then
 * requests the device list until the camera's attribute 5 reads 1, so the configuration screen
 * opens on a device that already has its service. On the cloud page, renewing shows the
 * cloud_service_tips dialog, and its confirm button opens CloudPackageActivity, which shows the
 * current package.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.CloudServiceViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.talroria.appbaselib.iml.AppCoreIml;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * From a device's configuration: the camera's cloud page shows its service state, and
 * renewing goes through the cloud tips to the camera's plans.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloudDeviceActivityTest {
    /**
     * Created for each test in setUp and stopped in tearDown.
     */
    private ConfigRig rig;

    @Before
    public void setUp() throws Exception {
        rig = new ConfigRig();
    }

    @After
    public void tearDown() {
        rig.stop();
    }

    @Test
    public void aCamerasCloudStateShowsAndRenewingOpensItsPlans() throws Exception {
        // the camera's first-free event plan, used as the plans screen does
        CloudServiceViewModel cloud = new CloudServiceViewModel();
        // The pay result is observed forever, so the reply to the command below is set there and
        // can be polled.
        cloud.getPayResultLiveData().observeForever(value -> {
        });
        AppCoreIml.getInstance().exec(20048, new JSONObject().put("device_id", ConfigRig.CAMERA).put("channel", "1")
                .put("pfe_id", "4").toString());
        ConfigRig.idleUntil(() -> Boolean.TRUE.equals(cloud.getPayResultLiveData().getValue()));
        DeviceListViewModel devices = CustomViewModelFactory.getInstanceViewModel().create(DeviceListViewModel.class);
        devices.getAllDevice();
        // Waits until the list reply carries attribute 5 as 1 for the camera; opening the
        // configuration sooner would show the device before its service.
        ConfigRig.idleUntil(() -> "1".equals(ConfigRig.device(ConfigRig.CAMERA).queryDeviceAttr(5)));

        IPCDeviceConfigurationActivity.start(ConfigRig.host(), ConfigRig.device(ConfigRig.CAMERA).deviceTagMark());
        IPCDeviceConfigurationActivity hub = ConfigRig.follow(IPCDeviceConfigurationActivity.class);
        hub.findViewById(R.id.cloud_storage_layout).performClick();
        CloudDeviceActivity page = ConfigRig.follow(CloudDeviceActivity.class);
        // The page's name line shows the serial, which is the camera's name here.
        assertEquals(ConfigRig.CAMERA, ((TextView) page.findViewById(R.id.device_name)).getText().toString());
        assertEquals("Service active", ((TextView) page.findViewById(R.id.service_status)).getText().toString());
        TextView renew = page.findViewById(R.id.activate_now_big);
        assertEquals("Renew now", renew.getText().toString());

        renew.performClick();
        ConfigRig.idle();
        // The tips dialog is a DialogFragment of the page's support manager, tagged
        // cloud_service_tips; ConfigRig.idle() above lets it commit.
        DialogFragment tips = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("cloud_service_tips");
        tips.getDialog().findViewById(R.id.confirm).performClick();
        CloudPackageActivity plans = ConfigRig.follow(CloudPackageActivity.class);
        ConfigRig.idleUntil(() -> !plans.isLoadingShowing()
                && "7-day event recording, 1 month".contentEquals(((TextView) plans.findViewById(R.id.current_package)).getText()));
    }
}
