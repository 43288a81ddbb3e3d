/*
 * Exposes the package-private DevicesTestSupport to tests in other packages, passing each call
 * straight through. start also grants the camera permission, which the scanner screen needs before
 * it opens.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * The device screens' test set-up (DevicesTestSupport) for the tests of their screens in other packages.
 */
public final class DevicesTestAccess {

    /**
     * The second serial in the device list, for tests elsewhere to bind.
     */
    public static final String SERIAL = DevicesTestSupport.OTHER_SERIAL;

    private DevicesTestAccess() {
    }

    public static void start() throws Exception {
        DevicesTestSupport.start();
        DevicesTestSupport.grantCamera();
    }

    public static void stop() throws Exception {
        DevicesTestSupport.stop();
    }

    public static void login(String account) throws Exception {
        DevicesTestSupport.login(account);
    }

    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        DevicesTestSupport.idleUntil(condition);
    }

    public static android.view.View row(androidx.recyclerview.widget.RecyclerView list, String text) throws Exception {
        return DevicesTestSupport.row(list, text);
    }

    public static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        return DevicesTestSupport.follow(from, type);
    }

    public static void scanPicture(ScanAddDeviceActivity scan, String text) throws Exception {
        DevicesTestSupport.scanPicture(scan, text);
    }

    /**
     * Subjects of the mails the account server has recorded for the address.
     */
    public static List<String> mails(String address) {
        return DevicesTestSupport.server.mailSubjects(address);
    }
}
