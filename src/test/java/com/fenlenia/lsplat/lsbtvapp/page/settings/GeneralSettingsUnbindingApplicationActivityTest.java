/*
 * Runs the unbind request screen end to end against the server of DevicesTestAccess. setUp binds
 * the shared serial to one account through DeviceBindViewModel, then logs in a second account, so
 * the device already belongs to someone else when the screen opens. The test fills the form and
 * takes the serial from the scan screen's result. It checks that submitting is held back until the
 * agreement is ticked and a photo is present. It then supplies a photo through the camera intent
 * and finally looks in the owner's mail on the server for the serial.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.fenlenia.lsplat.live.device.DeviceBindViewModel;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.device.DevicesTestAccess;
import com.fenlenia.lsplat.lsbtvapp.page.device.ScanAddDeviceActivity;
import com.fenlenia.lsplat.lsbtvapp.utils.photo.InternalToolsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * A user asks the owner of a device bound to another account to unbind it,
 * with the device's code scanned, their name and a photo; the owner gets the request by mail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeneralSettingsUnbindingApplicationActivityTest {

    @Before
    public void setUp() throws Exception {
        // The server and app are started before either login.
        DevicesTestAccess.start();
        DevicesTestAccess.login("owner2@mail.example");
        DeviceBindViewModel bind = new DeviceBindViewModel();
        bind.getBindStatusLiveData().observeForever(value -> { });
        // The wait below ends once any bind status is set, whether or not it reports success.
        bind.bindDevice(DevicesTestAccess.SERIAL, "Theirs", "admin", "admin123", "", "0");
        DevicesTestAccess.idleUntil(() -> bind.getBindStatusLiveData().getValue() != null);
        // Logging in the second account after the bind is what makes the device bound elsewhere
        // for the screen under test.
        DevicesTestAccess.login("buyer@mail.example");
    }

    @After
    public void tearDown() throws Exception {
        DevicesTestAccess.stop();
    }

    @Test
    public void applyToUnbindADeviceBoundElsewhere() throws Exception {
        GeneralSettingsUnbindingApplicationActivity apply = Robolectric.buildActivity(GeneralSettingsUnbindingApplicationActivity.class).setup().get();
        ((EditText) apply.findViewById(R.id.user_account)).setText("buyer@mail.example");
        ((EditText) apply.findViewById(R.id.user_name)).setText("Robin Buyer");
        // The scan button starts ScanAddDeviceActivity for a result.
        apply.findViewById(R.id.serial_number_scan).performClick();
        ScanAddDeviceActivity scan = DevicesTestAccess.follow(apply, ScanAddDeviceActivity.class);
        // The picture carries the text device_id= followed by the serial, which the scan screen
        // reads from the code.
        DevicesTestAccess.scanPicture(scan, "device_id=" + DevicesTestAccess.SERIAL);
        DevicesTestAccess.idleUntil(scan::isFinishing);
        // Robolectric does not pass results between activities on its own, so the scan screen's
        // result code and intent are handed back against the intent the request screen started.
        shadowOf(apply).receiveResult(shadowOf(apply).getNextStartedActivityForResult().intent,
                shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());
        assertEquals(DevicesTestAccess.SERIAL, ((TextView) apply.findViewById(R.id.serial_number)).getText().toString());

        apply.findViewById(R.id.submit_apply).performClick();
        // With the agreement unticked, submitting does not finish the screen.
        assertFalse(apply.isFinishing());
        apply.findViewById(R.id.check_agree).performClick();
        apply.findViewById(R.id.submit_apply).performClick();
        // With the agreement ticked but no photo, the screen asks for one by toast instead of
        // sending.
        assertEquals(apply.getString(R.string.ls_please_upload_photo), ShadowToast.getTextOfLatestToast());

        apply.findViewById(R.id.advice_camera_layout).performClick();
        InternalToolsActivity tools = DevicesTestAccess.follow(apply, InternalToolsActivity.class);
        // The tools screen starts the system camera for a result; the test plays the camera by
        // returning the file Uri of a photo it writes itself.
        Intent camera = shadowOf(tools).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        // ImageIO runs on the test JVM, so a real 64 by 48 JPEG can be written without Android's
        // encoders.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        shadowOf(tools).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The reset image button showing marks the photo as taken.
        DevicesTestAccess.idleUntil(() -> apply.findViewById(R.id.reset_image).isShown());

        apply.findViewById(R.id.submit_apply).performClick();
        // A successful submission finishes the screen, after which the mail to the owner is
        // checked.
        DevicesTestAccess.idleUntil(apply::isFinishing);
        assertTrue(DevicesTestAccess.mails("owner2@mail.example").toString().contains(DevicesTestAccess.SERIAL));
    }
}
