package com.fenlenia.lsplat.lsbtvapp.page.device;

import static com.fenlenia.lsplat.lsbtvapp.page.device.DevicesTestSupport.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenlenia.lsplat.lsbtvapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 9 (reset): the QR code a device shows is scanned from a picture and the device's new password,
 * made by the account server, is shown.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResetDevicePasswordActivityTest {

    @Before
    public void setUp() throws Exception {
        DevicesTestSupport.start();
        DevicesTestSupport.login("reset@mail.example");
        DevicesTestSupport.grantCamera();
    }

    @After
    public void tearDown() throws Exception {
        DevicesTestSupport.stop();
    }

    @Test
    public void theScannedDeviceCodeGivesANewPassword() throws Exception {
        ResetDevicePasswordActivity reset = Robolectric.buildActivity(ResetDevicePasswordActivity.class).setup().get();
        reset.findViewById(R.id.scan_qr_code).performClick();
        ScanAddDeviceActivity scan = DevicesTestSupport.follow(reset, ScanAddDeviceActivity.class);
        DevicesTestSupport.scanPicture(scan, "device_id=1000000000001");
        idleUntil(scan::isFinishing);
        shadowOf(reset).receiveResult(shadowOf(reset).getNextStartedActivityForResult().intent,
                shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        AlertDialog dialog = DeviceInfoActivityTest.dialog(reset, "reset_tips");
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        assertTrue(message, message.startsWith(reset.getString(R.string.reset_dev_pwd_tips) + "\n")
                && message.length() > reset.getString(R.string.reset_dev_pwd_tips).length() + 1);
    }
}
