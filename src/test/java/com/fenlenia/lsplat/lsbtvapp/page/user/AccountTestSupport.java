package com.fenlenia.lsplat.lsbtvapp.page.user;

import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.MD5Util;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.Tap;
import com.fenlenia.lsplat.own.HttpAPI;
import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.stub.server.AccountServer;
import com.google.firebase.FirebaseApp;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The set-up the account screens' tests share: the replacement server with the app pointed at it, the app's
 * request layer, accounts registered on the server and logged in through the app's login view model.
 */
final class AccountTestSupport {

    static AccountServer server;
    private static final List<Activity> screens = new ArrayList<>();

    private AccountTestSupport() {
    }

    static void start() throws Exception {
        server = new AccountServer(0).start();
        String root = server.url() + "/";
        HttpAPI.ROOT_API = root;
        HttpAPI.loginNew = root + "origin/account/login";
        HttpAPI.Aliluya.BASE_API = root + "aliluya/";
        HsCmd.getInstance().setBvHost(root);
        AppWorkCore.fcmUuid = "test-installation";
        AppWorkCore.fcmToken = "test-token";
        Application app = RuntimeEnvironment.getApplication();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                screens.add(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
        FirebaseApp.initializeApp(app);
        String appKey = Base64.encodeToString("{\"btv\":{\"head\":[]}}".getBytes(), Base64.NO_WRAP);
        AppCoreIml.getInstance().init(app, appKey);
        AppWorkCore.getInstance().init(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void stop() throws Exception {
        server.stop();
        // The test's screens close, so their view models stop listening for replies, and the view models the app
        // keeps for its lifetime go with the test's application.
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).isDestroyed()) {
                InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(screens.get(i));
            }
        }
        screens.clear();
        Field shared = CustomViewModelFactory.class.getDeclaredField("sInstance");
        shared.setAccessible(true);
        shared.set(null, null);
    }

    /** Registers the account on the server. */
    static void register(String account, String password) throws Exception {
        register(account, password, "DE");
    }

    /** Registers the account on the server with the given country ("" for none). */
    static void register(String account, String password, String country) throws Exception {
        post("as/account/getRegisterCode", new JSONObject().put("username", account));
        post("as/account/register", new JSONObject().put("username", account).put("password", MD5Util.getMD5Encoding(password))
                .put("code", server.lastCode(account)).put("country", country));
    }

    /** The country the server holds for the account, as its login reply gives it. */
    static String countryOnServer(String account, String password) throws Exception {
        return post("origin/account/login", new JSONObject().put("user_name", account)
                .put("password", MD5Util.getMD5Encoding(password))).getJSONObject("data").getString("ali_country");
    }

    /** Registers the account and logs in through the login view model the screens share. */
    static LoginViewModel login(String account, String password) throws Exception {
        register(account, password);
        LoginViewModel login = CustomViewModelFactory.getInstanceViewModel().create(LoginViewModel.class);
        login.login(account, password, true, true);
        idleUntil(() -> AppWorkCore.getInstance().getDataCache().isLogin());
        return login;
    }

    private static JSONObject post(String path, JSONObject param) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/" + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JSONObject().put("param", param).toString().getBytes(StandardCharsets.UTF_8));
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next());
        }
    }

    /** Runs the main looper until the condition holds; requests run on the app's own threads. */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Creates the activity that the given one started last, as the system would. */
    /** A user's tap on a button whose words show: their colour is not the one of the button's face. */
    static void tap(View view) {
        Drawable face = view.getBackground().getCurrent();
        int color = face instanceof ColorDrawable ? ((ColorDrawable) face).getColor()
                : ((GradientDrawable) face).getColor().getDefaultColor();
        assertNotEquals(((TextView) view).getText() + " can be read", color, ((TextView) view).getCurrentTextColor());
        Tap.on(view);
    }

    static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
