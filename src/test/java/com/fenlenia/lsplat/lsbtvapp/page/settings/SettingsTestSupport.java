package com.fenlenia.lsplat.lsbtvapp.page.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.MD5Util;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.TestSoApplication;
import com.fenlenia.lsplat.own.HttpAPI;
import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.stub.server.AccountServer;
import com.google.firebase.FirebaseApp;
import com.talroria.appbaselib.iml.AppCoreIml;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The set-up the gallery and settings tests share: the replacement server with the app pointed at
 * it, the app's request layer, an account logged in through the app, and the screens the app
 * starts created as the system would.
 */
public final class SettingsTestSupport {

    public static AccountServer server;

    private SettingsTestSupport() {
    }

    public static void start() throws Exception {
        server = new AccountServer(0).start();
        String root = server.url() + "/";
        HttpAPI.ROOT_API = root;
        HttpAPI.loginNew = root + "origin/account/login";
        HttpAPI.Aliluya.BASE_API = root + "aliluya/";
        HsCmd.getInstance().setBvHost(root);
        AppWorkCore.fcmUuid = "test-installation";
        AppWorkCore.fcmToken = "test-token";
        Application app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
        TestSoApplication.serveIcon(app);
        // FileProvider keeps the folders of the first test's application for the whole run
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        Field shared = CustomViewModelFactory.class.getDeclaredField("sInstance");
        shared.setAccessible(true);
        shared.set(null, null);
        String appKey = Base64.encodeToString("{\"btv\":{\"head\":[]}}".getBytes(), Base64.NO_WRAP);
        AppCoreIml.getInstance().init(app, appKey);
        AppWorkCore.getInstance().init(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void stop() {
        server.stop();
    }

    /** Registers the account on the server and logs in through the app's login view model. */
    public static void login(String account) throws Exception {
        post("as/account/getRegisterCode", new JSONObject().put("username", account));
        post("as/account/register", new JSONObject().put("username", account)
                .put("password", MD5Util.getMD5Encoding("secret1")).put("code", server.lastCode(account)).put("country", "DE"));
        LoginViewModel login = CustomViewModelFactory.getInstanceViewModel().create(LoginViewModel.class);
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

    /** Runs the main looper until the condition holds; requests and the database run on the app's threads. */
    public static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Creates the activity that the given context started last, as the system would. */
    public static <T extends Activity> T follow(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Lays the screen out at a phone's size, so that its lists bind their rows. */
    public static void layOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Presses a button of the alert that a dialog fragment shows under the tag. */
    public static void press(FragmentManager manager, String tag, int which) {
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) manager.findFragmentByTag(tag);
        if (dialog == null) {
            throw new AssertionError("no dialog " + tag);
        }
        ((AlertDialog) dialog.getDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static final int SURE = DialogInterface.BUTTON_POSITIVE;
}
