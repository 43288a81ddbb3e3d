/*
 * Drives the scan screen under Robolectric: a picture or a text is handed to ScanAddDeviceActivity
 * through DevicesTestSupport.scanPicture, and the test then follows the activity it starts or the
 * dialog it shows. The first test binds serial 1000000000001 on one account and reads the QR
 * bitmap from ShareMenuActivity. picture() turns that bitmap into a BufferedImage, which a second
 * account then scans. DevicesTestSupport also handles logins, following started intents and the
 * idleUntil polling. setUp starts the support before any test logs in, and tearDown stops it.
 * device() finds the bound row by serial in the list view model's current value.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import static com.fenlenia.lsplat.lsbtvapp.page.device.DevicesTestSupport.SERIAL;
import static com.fenlenia.lsplat.lsbtvapp.page.device.DevicesTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceBindViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.Tap;
import com.fenlenia.lsplat.work.data.DeviceItem;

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
import java.util.List;

/**
 * Codes scanned from pictures: a device's code opens the add-by-serial screen with its serial
 * (and the camera is added with its device password), and the share code that the owner's phone shows
 * binds the shared device to the scanning account.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScanAddDeviceActivityTest {

    @Before
    public void setUp() throws Exception {
        // start() comes first so that every login, bind and scan of the test runs after it.
        DevicesTestSupport.start();
        // The camera permission is granted for all tests; theTorchWithoutTheCameraDoesNothing
        // denies it again on its own.
        DevicesTestSupport.grantCamera();
    }

    @After
    public void tearDown() throws Exception {
        // Each test gets its own start and stop pair, so nothing from one test is found by the
        // next.
        DevicesTestSupport.stop();
    }

    @Test
    public void aDeviceCodeAndAShareCodeFromPictures() throws Exception {
        // The sharing account logs in first, because only the owner of the bound device can
        // produce the share code that the scanning account reads later.
        DevicesTestSupport.login("sharer@mail.example");
        DeviceBindViewModel bind = new DeviceBindViewModel();
        // The LiveData is observed forever, as a screen would observe it, so the bind reply
        // reaches it before its value is polled.
        bind.getBindStatusLiveData().observeForever(value -> { });
        // Binds the same serial that device() looks for, named Porch, with device account admin
        // and password admin123; the last two arguments are passed as they stand.
        bind.bindDevice("1000000000001", "Porch", "admin", "admin123", "", "0");
        // Any non-null status ends the wait; success is not checked here, and the list poll below
        // is what proves the bind.
        idleUntil(() -> bind.getBindStatusLiveData().getValue() != null);
        DeviceListViewModel devices = CustomViewModelFactory.getInstanceViewModel().create(DeviceListViewModel.class);
        devices.getBtvDeviceListLiveData().observeForever(value -> { });
        devices.getGroup();
        // getGroup() is requested once, and getAllDevice is handed to idleUntil with the
        // condition; the wait ends when device() finds the serial.
        idleUntil(devices::getAllDevice, () -> device(devices) != null);
        // The share menu is built directly with the device's tag mark under the extra device_mark,
        // with no device info screen in between.
        ShareMenuActivity menu = Robolectric.buildActivity(ShareMenuActivity.class,
                new android.content.Intent().putExtra("device_mark", device(devices).deviceTagMark())).setup().get();
        ImageView qr = menu.findViewById(R.id.qr_code);
        // The QR image is set asynchronously, so the test waits until the ImageView has a drawable
        // before it reads its bitmap.
        idleUntil(() -> qr.getDrawable() != null);
        // scanPicture takes either a text or a BufferedImage; the shown code is copied into the
        // image form here so it can be scanned as pixels.
        BufferedImage shown = picture(((BitmapDrawable) qr.getDrawable()).getBitmap());

        // The second account takes over; the captured image is plain pixels and does not depend on
        // who is logged in.
        DevicesTestSupport.login("scanner@mail.example");
        ScanAddDeviceActivity scan = Robolectric.buildActivity(ScanAddDeviceActivity.class).setup().get();
        // A text of the form device_id=<serial> must make the scanner start AddDeviceBySNActivity
        // with the serial filled into serial_number.
        DevicesTestSupport.scanPicture(scan, "device_id=" + SERIAL);
        AddDeviceBySNActivity add = DevicesTestSupport.follow(scan, AddDeviceBySNActivity.class);
        assertEquals(SERIAL, ((EditText) add.findViewById(R.id.serial_number)).getText().toString());

        // A new scanner is built because the first one has already started the add screen.
        ScanAddDeviceActivity scanShare = Robolectric.buildActivity(ScanAddDeviceActivity.class).setup().get();
        DevicesTestSupport.scanPicture(scanShare, shown);
        // A share code first asks for a name in a dialog tagged edit_name, which
        // DeviceInfoActivityTest.dialog looks up by that tag.
        AlertDialog name = DeviceInfoActivityTest.dialog(scanShare, "edit_name");
        DeviceInfoActivityTest.find(name.getWindow().getDecorView(), EditText.class).setText("Neighbour");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The scanner finishes once the share is taken; then the list must show the serial under
        // the name typed into the dialog.
        idleUntil(scanShare::isFinishing);
        idleUntil(devices::getAllDevice, () -> device(devices) != null && "Neighbour".equals(device(devices).deviceName()));
    }

    /**
     * The QR code of the stand-in camera opens its serial; the camera refuses a wrong device
     * password (the bind is dropped) and takes its own, and the camera is bound.
     */
    @Test
    public void aCameraIsAddedByItsCodeWithItsDevicePassword() throws Exception {
        // A separate account, so the camera is not bound yet when this test adds it.
        DevicesTestSupport.login("qr@mail.example");
        ScanAddDeviceActivity scan = Robolectric.buildActivity(ScanAddDeviceActivity.class).setup().get();
        // The same device_id text as in the first test leads to the add-by-serial screen.
        DevicesTestSupport.scanPicture(scan, "device_id=" + SERIAL);
        AddDeviceBySNActivity add = DevicesTestSupport.follow(scan, AddDeviceBySNActivity.class);
        // The form is filled only after device_code_layout turns GONE, that is, once the screen
        // shows no device code field for this serial.
        idleUntil(() -> add.findViewById(R.id.device_code_layout).getVisibility() == android.view.View.GONE);
        ((EditText) add.findViewById(R.id.device_name)).setText("Porch");
        ((EditText) add.findViewById(R.id.device_account)).setText("admin");
        ((EditText) add.findViewById(R.id.device_password)).setText("admin12");
        // admin12 is one character short of the device password admin123, so this bind must fail.
        Tap.on(add.findViewById(R.id.to_bind));
        // The refusal shows up only as the bind_password_error toast; the next line checks that
        // the screen stays open for another try.
        idleUntil(() -> add.getString(R.string.bind_password_error).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(add.isFinishing());

        ((EditText) add.findViewById(R.id.device_password)).setText("admin123");
        // With the right password the same button binds, and the add screen finishes.
        Tap.on(add.findViewById(R.id.to_bind));
        idleUntil(add::isFinishing);
        // A view model from the shared factory reads the account's list, where the serial must
        // appear named Porch.
        DeviceListViewModel devices = CustomViewModelFactory.getInstanceViewModel().create(DeviceListViewModel.class);
        devices.getBtvDeviceListLiveData().observeForever(value -> { });
        idleUntil(devices::getAllDevice, () -> device(devices) != null && "Porch".equals(device(devices).deviceName()));
    }

    /** A code that names a token but is no share code: the wait ends and the scanner stays. */
    @Test
    public void aTokenCodeThatIsNoShareCodeEndsTheWait() throws Exception {
        DevicesTestSupport.login("token@mail.example");
        ScanAddDeviceActivity scan = Robolectric.buildActivity(ScanAddDeviceActivity.class).setup().get();
        // The address carries a token parameter; the test expects the scanner to ask for a name as
        // it does for a share code, and the request it then sends is not accepted.
        DevicesTestSupport.scanPicture(scan, "https://shop.example/order?token=4711");
        AlertDialog name = DeviceInfoActivityTest.dialog(scan, "edit_name");
        DeviceInfoActivityTest.find(name.getWindow().getDecorView(), EditText.class).setText("Neighbour");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A hidden loading view means the request has come back; unlike an accepted share, the
        // scanner must still be open.
        idleUntil(() -> !scan.isLoadingShowing());
        assertFalse(scan.isFinishing());
    }

    /** An old share code of three fields goes to the server with the name; one it never gave is refused. */
    @Test
    public void anOldShareCodeIsSentWithTheName() throws Exception {
        DevicesTestSupport.login("old@mail.example");
        ScanAddDeviceActivity scan = Robolectric.buildActivity(ScanAddDeviceActivity.class).setup().get();
        // Three semicolon-separated fields are taken as an old share code; after a name is given,
        // the server must answer with its refusal.
        DevicesTestSupport.scanPicture(scan, "4f2a9c;sharer;1700000000");
        AlertDialog name = DeviceInfoActivityTest.dialog(scan, "edit_name");
        DeviceInfoActivityTest.find(name.getWindow().getDecorView(), EditText.class).setText("Neighbour");
        name.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // String.valueOf turns a missing toast into the text null, which fails startsWith, so the
        // wait goes on until the refusal is shown.
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("This share code is not valid"));
        assertFalse(scan.isFinishing());
    }

    @Test
    public void aPictureWithoutACodeIsReported() throws Exception {
        // No account is logged in; a new 200 by 200 TYPE_INT_RGB image is all black and holds no
        // code, so the scanner must show scan_add_error.
        ScanAddDeviceActivity scan = Robolectric.buildActivity(ScanAddDeviceActivity.class).setup().get();
        DevicesTestSupport.scanPicture(scan, new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB));
        idleUntil(() -> scan.getString(R.string.scan_add_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Without the camera (refused), the torch button does nothing and the screen stays. */
    @Test
    public void theTorchWithoutTheCameraDoesNothing() throws Exception {
        // Denying CAMERA after setUp granted it leaves the scanner without the camera permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ScanAddDeviceActivity scan = Robolectric.buildActivity(ScanAddDeviceActivity.class).setup().get();
        idleUntil(() -> true);
        // A click on flash_switch without the camera must neither throw nor close the screen.
        scan.findViewById(R.id.flash_switch).performClick();
        assertFalse(scan.isFinishing());
    }

    /**
     * Copies pixel by pixel, column by column; getPixel returns ARGB, and the mask 0xFFFFFF drops
     * the alpha byte, so an opaque white 0xFFFFFFFF becomes 0xFFFFFF in the RGB image.
     */
    private static BufferedImage picture(Bitmap bitmap) {
        BufferedImage image = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                image.setRGB(x, y, bitmap.getPixel(x, y) & 0xFFFFFF);
            }
        }
        return image;
    }

    /**
     * Returns the first row with serial 1000000000001 from the list's current value, or null while
     * the list is unset or lacks it; callers poll it until it is not null.
     */
    private static DeviceItem device(DeviceListViewModel devices) {
        List<DeviceItem> list = devices.getBtvDeviceListLiveData().getValue();
        if (list != null) {
            for (DeviceItem item : list) {
                if ("1000000000001".equals(item.getSerialNumber())) {
                    return item;
                }
            }
        }
        return null;
    }
}
