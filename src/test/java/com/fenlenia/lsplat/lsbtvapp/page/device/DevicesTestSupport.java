package com.fenlenia.lsplat.lsbtvapp.page.device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.MD5Util;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.own.HttpAPI;
import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.stub.server.AccountServer;
import com.fenlenia.stub.server.KnownDevices;
import com.talroria.appbaselib.iml.AppCoreIml;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.google.firebase.FirebaseApp;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import device.FakeDeviceSdk;

/**
 * The set-up the device screens' tests share: the replacement server (knowing the device stand-in's devices)
 * with the app pointed at it, the app's request layer, accounts made and logged in through the app.
 */
final class DevicesTestSupport {

    /** The device stand-in's camera on this LAN, and its recorder (which the unbinding tests bind). */
    static final String SERIAL = "1000000000001";
    static final String OTHER_SERIAL = "2000000000001";

    static AccountServer server;

    private DevicesTestSupport() {
    }

    static void start() throws Exception {
        server = new AccountServer(0).start();
        server.setKnownDevices(KnownDevices.fromJson(FakeDeviceSdk.devicesJson()));
        String root = server.url() + "/";
        HttpAPI.ROOT_API = root;
        HttpAPI.loginNew = root + "origin/account/login";
        HttpAPI.Aliluya.BASE_API = root + "aliluya/";
        HsCmd.getInstance().setBvHost(root);
        AppWorkCore.fcmUuid = "test-installation";
        AppWorkCore.fcmToken = "test-token";
        Application app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
        // The scanner's scan line restarts its animation when it ends; Robolectric's stand-in animation
        // runner would then keep the main looper busy for ever. Real view animations only move on drawing.
        ShadowView.setUseRealViewAnimations(true);
        // A new application in each test: the view models the app keeps for its lifetime start anew too.
        Field shared = CustomViewModelFactory.class.getDeclaredField("sInstance");
        shared.setAccessible(true);
        shared.set(null, null);
        String appKey = Base64.encodeToString("{\"btv\":{\"head\":[]}}".getBytes(), Base64.NO_WRAP);
        AppCoreIml.getInstance().init(app, appKey);
        AppWorkCore.getInstance().init(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void stop() throws Exception {
        ShadowView.setUseRealViewAnimations(false);
        // The file provider keeps the folders of the application it first served; the next test has others.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((java.util.Map<?, ?>) cache.get(null)).clear();
        server.stop();
    }

    /** Registers the account on the server and logs in through the app's login view model. */
    static void login(String account) throws Exception {
        post("as/account/getRegisterCode", new JSONObject().put("username", account));
        post("as/account/register", new JSONObject().put("username", account).put("password", MD5Util.getMD5Encoding("secret1"))
                .put("code", server.lastCode(account)).put("country", "DE"));
        LoginViewModel login = new LoginViewModel();
        login.getLoginResult().observeForever(value -> { });
        login.login(account, "secret1", true, true);
        idleUntil(() -> Boolean.TRUE.equals(login.getLoginResult().getValue()));
    }

    private static void post(String path, JSONObject param) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/" + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JSONObject().put("param", param).toString().getBytes(StandardCharsets.UTF_8));
        }
        connection.getInputStream().close();
    }

    /** Runs the main looper until the condition holds; requests run on the app's own threads. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        idleUntil(null, condition);
    }

    /** The same, running refresh (a reload as the screens do it) first and then every half second. */
    static void idleUntil(Runnable refresh, Callable<Boolean> condition) throws Exception {
        long start = System.currentTimeMillis();
        long last = 0;
        while (!condition.call()) {
            long now = System.currentTimeMillis();
            if (now > start + 15000) {
                throw new AssertionError("not reached in time");
            }
            if (refresh != null && now - last >= 500) {
                last = now;
                refresh.run();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * On the scanner screen, picks a picture of a QR code holding text from the album, as the user does.
     * Needs the camera permission granted before the screen opens (grantCamera).
     */
    static void scanPicture(ScanAddDeviceActivity scan, String text) throws Exception {
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 400, 400);
        BufferedImage image = new BufferedImage(400, 400, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xFFFFFF);
            }
        }
        scanPicture(scan, image);
    }

    /** The same with a picture, such as a screenshot of a QR code that another phone shows. */
    static void scanPicture(ScanAddDeviceActivity scan, BufferedImage image) throws Exception {
        File picture = File.createTempFile("qrcode", ".png");
        ImageIO.write(image, "png", picture);
        shadowOf(Looper.getMainLooper()).idle();
        scan.findViewById(R.id.to_gallery).performClick();
        Intent pick = shadowOf(scan).getNextStartedActivityForResult().intent;
        shadowOf(scan).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    /** The row of the list that shows the text, laid out as on the screen. */
    static View row(RecyclerView list, String text) throws Exception {
        View[] found = new View[1];
        idleUntil(() -> {
            list.measure(0, 0);
            list.layout(0, 0, 1080, 4000);
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView) {
            return text.contentEquals(((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    static void grantCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    /** Creates the activity of the given type that the given one starts next, as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        final Intent[] found = new Intent[1];
        idleUntil(() -> {
            Intent intent;
            while ((intent = shadowOf(from).getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                    found[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return Robolectric.buildActivity(type, found[0]).setup().get();
    }
}
