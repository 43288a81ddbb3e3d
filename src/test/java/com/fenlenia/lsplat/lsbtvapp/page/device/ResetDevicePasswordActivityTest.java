/*
 * Follows a device password reset from the app's side. The camera is bound to a new account and
 * put into reset so it yields a code. That code is scanned from a generated picture on the scanner
 * the reset screen opens. The dialog then shows the new password after a fixed tip line, and the
 * test reads it off and plays the camera from the live page's chooser until one window plays.
 * tearDown sets the camera's password back to "admin123" using the password read, so later tests
 * can bind it as before.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import static com.fenlenia.lsplat.lsbtvapp.page.device.DevicesTestSupport.idleUntil;
import static com.fenlenia.lsplat.lsbtvapp.page.home.HomeLiveFragmentTest.idleFor;
import static com.fenlenia.lsplat.lsbtvapp.page.home.HomeLiveFragmentTest.playingWindows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceBindViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.Tap;
import com.fenlenia.lsplat.lsbtvapp.page.home.MainActivity;
import com.fenlenia.lsplat.lsbtvapp.view.CustomTitleView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import device.FakeDeviceSdk;

/**
 * The QR code the camera shows when its password is reset is scanned from a picture, the
 * device's new password, made by the account server, is shown, and the camera plays on the live page with
 * the password the server now gives for it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResetDevicePasswordActivityTest {
    private static final String CAMERA = "1000000000001";
    /**
     * The password read from the reset dialog, which tearDown uses as the camera's current one.
     */
    private String password;

    @Before
    public void setUp() throws Exception {
        DevicesTestSupport.start();
        com.mellaza.player.protocol.LSPrivateProtocolIml.hsPlayerSDKReset();
        DevicesTestSupport.login("reset@mail.example");
        // Granted before the scanner screen opens, which needs it.
        DevicesTestSupport.grantCamera();
    }

    @After
    public void tearDown() throws Exception {
        // the camera takes its old password back, as its owner would set it
        FakeDeviceSdk.hsPlayerSendCmdIml(CAMERA, new JSONObject().put("cmd", "cmd_set_param").put("dev_username", "admin")
                .put("dev_passwd", password).put("new_passwd", "admin123").toString(), 0);
        DevicesTestSupport.stop();
    }

    @Test
    public void theScannedDeviceCodeGivesANewPasswordTheCameraPlaysWith() throws Exception {
        DeviceBindViewModel bind = new DeviceBindViewModel();
        bind.getBindStatusLiveData().observeForever(value -> { });
        bind.bindDevice(CAMERA, "Porch", "admin", "admin123", "", "0");
        idleUntil(() -> Boolean.TRUE.equals(bind.getBindStatusLiveData().getValue()));
        LoginViewModel login = CustomViewModelFactory.getInstanceViewModel().create(LoginViewModel.class);
        login.getLoginResult().observeForever(value -> { });
        login.login("reset@mail.example", "secret1", true, true);
        idleUntil(() -> Boolean.TRUE.equals(login.getLoginResult().getValue()));
        // the camera's reset key: it takes a new password and shows this code
        String code = FakeDeviceSdk.startPasswordReset(CAMERA);

        ResetDevicePasswordActivity reset = Robolectric.buildActivity(ResetDevicePasswordActivity.class).setup().get();
        reset.findViewById(R.id.scan_qr_code).performClick();
        ScanAddDeviceActivity scan = DevicesTestSupport.follow(reset, ScanAddDeviceActivity.class);
        // Feeds the code as a picture picked from the album; the scanner finishes once it has
        // decoded it.
        DevicesTestSupport.scanPicture(scan, code);
        idleUntil(scan::isFinishing);
        // The scanner's result is handed to the reset screen by hand, as Robolectric does not pass
        // it between activities.
        shadowOf(reset).receiveResult(shadowOf(reset).getNextStartedActivityForResult().intent,
                shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        AlertDialog dialog = DeviceInfoActivityTest.dialog(reset, "reset_tips");
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        String tips = reset.getString(R.string.reset_dev_pwd_tips) + "\n";
        // The message must be the tip text, a newline, then a non-empty password. For a tip "T",
        // "T\nabc" gives the password "abc".
        assertTrue(message, message.startsWith(tips) && message.length() > tips.length());
        password = message.substring(tips.length());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(1000);
        View page = controller.get().getSupportFragmentManager().findFragmentByTag("home_live").getView();
        // The title's play-device icon on the home live page opens the device chooser.
        Tap.on(((CustomTitleView) page.findViewById(R.id.title_view)).getRightPlayDevice());
        idleFor(1500);
        ChooseDeviceToPlayActivity choose = DevicesTestSupport.follow(controller.get(), ChooseDeviceToPlayActivity.class);
        RecyclerView list = choose.findViewById(R.id.device_recyclerView);
        // Expands the group whose count reads "1/1" (the one bound camera), then picks the
        // camera's row by its action layout.
        DevicesTestSupport.row(list, "1/1").performClick();
        DevicesTestSupport.row(list, "Porch").findViewById(R.id.click_action_layout).performClick();
        ((CustomTitleView) choose.getSupportFragmentManager().getFragments().get(0).getView()
                .findViewById(R.id.title_view)).getTitleRightContentTextView().performClick();
        // One playing window means the camera accepted the password the server now gives for it.
        idleUntil(() -> playingWindows(page).size() == 1);
        // Takes the main activity through pause, stop and destroy before tearDown runs.
        controller.pause().stop().destroy();
    }
}
