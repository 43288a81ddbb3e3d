package com.fenlenia.lsplat.lsbtvapp.page.home;

import static com.fenlenia.lsplat.lsbtvapp.page.home.HomeLiveFragmentTest.idleFor;
import static com.fenlenia.lsplat.lsbtvapp.page.home.HomeLiveFragmentTest.playingWindows;
import static com.fenlenia.lsplat.lsbtvapp.page.home.HomeLiveFragmentTest.row;
import static com.fenlenia.lsplat.lsbtvapp.page.home.HomeLiveFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.device.ChooseDeviceToPlayActivity;
import com.fenlenia.lsplat.lsbtvapp.page.device.DevicesTestAccess;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;
import com.fenlenia.stub.server.AccountServer;
import com.fenlenia.stub.server.KnownDevices;
import com.talroria.appbaselib.iml.AppCoreIml;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * The live page's jobs on the device stand-in's fisheye PTZ camera PTZ3000001, which the server lists
 * with its model and capability set: PTZ with presets and cruise, the siren, the VR view.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeLivePtzTest {
    private static final String ACCOUNT = "ptz@mail.example";
    private static final String CAMERA = "PTZ3000001";

    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private View page;

    @Before
    public void setUp() throws Exception {
        DevicesTestAccess.start();
        // the server knows the stand-in's devices as the app's start wires them (model and capability set)
        Field field = Class.forName("com.fenlenia.lsplat.lsbtvapp.page.device.DevicesTestSupport").getDeclaredField("server");
        field.setAccessible(true);
        ((AccountServer) field.get(null)).setKnownDevices(KnownDevices.fromJson(device.FakeDeviceSdk.devicesJson()));
        com.mellaza.player.protocol.LSPrivateProtocolIml.hsPlayerSDKReset();
        DevicesTestAccess.login(ACCOUNT);
        AppCoreIml.getInstance().exec(20026, new JSONObject().put("device_id", CAMERA).put("device_name", CAMERA)
                .put("local_user", "admin").put("local_pwd", "admin123").put("cate_id", "0").toString());
        LoginViewModel login = CustomViewModelFactory.getInstanceViewModel().create(LoginViewModel.class);
        login.getLoginResult().observeForever(value -> { });
        login.login(ACCOUNT, "secret1", true, true);
        DevicesTestAccess.idleUntil(() -> Boolean.TRUE.equals(login.getLoginResult().getValue()));

        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        idleFor(1000);
        page = main.getSupportFragmentManager().findFragmentByTag("home_live").getView();
        ((CustomTitleView) page.findViewById(R.id.title_view)).getRightPlayDevice().performClick();
        idleFor(1500);
        ChooseDeviceToPlayActivity choose = DevicesTestAccess.follow(main, ChooseDeviceToPlayActivity.class);
        RecyclerView list = choose.findViewById(R.id.device_recyclerView);
        row(list, "1/1").performClick();
        row(list, CAMERA).findViewById(R.id.click_action_layout).performClick();
        ((CustomTitleView) choose.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.title_view)).getTitleRightContentTextView().performClick();
        DevicesTestAccess.idleUntil(() -> playingWindows(page).size() == 1);
    }

    @After
    public void tearDown() throws Exception {
        HomeLiveFragmentTest.close(controller);
        com.mellaza.player.protocol.LSPrivateProtocolIml.hsPlayerSDKReset();
        DevicesTestAccess.stop();
    }

    @Test
    public void theFisheyeCameraOpensInTheVrView() throws Exception {
        View vr = page.findViewById(R.id.vr_start);
        waitFor(vr::isEnabled);
        vr.performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("home_vr") != null
                && main.getSupportFragmentManager().findFragmentByTag("home_vr").isVisible());
        View vrPage = main.getSupportFragmentManager().findFragmentByTag("home_vr").getView();
        waitFor(() -> playingWindows(vrPage).size() == 1);
        assertTrue(playingWindows(vrPage).get(0).contains(CAMERA));
    }
}
