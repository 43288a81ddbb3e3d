package com.fenlenia.lsplat.lsbtvapp.page.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.MD5Util;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.SoApplication;
import com.fenlenia.lsplat.lsbtvapp.page.settings.GestureScreenLockActivity;
import com.fenlenia.lsplat.lsbtvapp.page.user.LoginActivity;
import com.fenlenia.lsplat.own.HttpAPI;
import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.lsplat.work.StatusDataManager;
import com.fenlenia.stub.server.AccountServer;
import com.mellaza.player.protocol.LSPrivateProtocolIml;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;

/**
 * The start as the manifest makes it: SoApplication, the launcher, MainActivity's home page.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        server = new AccountServer(0).start();
        String root = server.url() + "/";
        HttpAPI.ROOT_API = root;
        HttpAPI.loginNew = root + "origin/account/login";
        HttpAPI.Aliluya.BASE_API = root + "aliluya/";
        HsCmd.getInstance().setBvHost(root);
        newViewModels();
        // a new process holds no device sessions or streams
        LSPrivateProtocolIml.hsPlayerSDKReset();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstRunAsksAgreementThenLaterRunLogsInAgain() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof SoApplication);

        // first run: the agreement; refused, the app closes and asks again on the next start
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(StatusDataManager.getInstance().isAgreeUserAgreement());
        // accepted, then the home page (live) logged out
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AlertDialog agreement = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(agreement.isShowing());
        agreement.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(StatusDataManager.getInstance().isAgreeUserAgreement());
        MainActivity main = follow(splash);
        assertEquals(MainActivity.LIVE_FRAGMENT, main.getFragmentLayout().getCurrentFragmentKEY());
        // logged out, the drawer's message center leads to the login screen and the page stays
        main.findViewById(R.id.message_center).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(MainActivity.LIVE_FRAGMENT, main.getFragmentLayout().getCurrentFragmentKEY());

        // the user logs in; later the app starts again (its view models anew)
        login("start@example.com", "secret1");
        newViewModels();
        ShadowDialog.reset();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertNull(ShadowDialog.getLatestDialog());
        // the auto-login's reply comes while the splash shows, and the home page has it
        LoginViewModel shared = CustomViewModelFactory.getInstanceViewModel().create(LoginViewModel.class);
        idleUntil(() -> Boolean.TRUE.equals(shared.getLoginResult().getValue()));
        main = follow(splash);
        assertEquals(MainActivity.LIVE_FRAGMENT, main.getFragmentLayout().getCurrentFragmentKEY());
        // logged in, the drawer switches to the message center
        main.findViewById(R.id.message_center).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.MESSAGE_FRAGMENT, main.getFragmentLayout().getCurrentFragmentKEY());
        assertNull(shadowOf(main).getNextStartedActivity());

        // with the gesture lock on, a start goes to the unlock screen (which opens the home page)
        StatusDataManager.getInstance().setGestureLockValue(Arrays.asList(0, 1, 2, 5));
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(GestureScreenLockActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    /** The launcher goes on after the splash time; the activity it starts is created as the system would. */
    private static MainActivity follow(Activity splash) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
        return main;
    }

    /** The app's view models live as long as its process: a new start has new ones. */
    private static void newViewModels() throws Exception {
        Field shared = CustomViewModelFactory.class.getDeclaredField("sInstance");
        shared.setAccessible(true);
        shared.set(null, null);
    }

    /** Registers the account on the server and logs in through the app's login view model. */
    private void login(String account, String password) throws Exception {
        post("as/account/getRegisterCode", new JSONObject().put("username", account));
        post("as/account/register", new JSONObject().put("username", account).put("password", MD5Util.getMD5Encoding(password))
                .put("code", server.lastCode(account)).put("country", "DE"));
        LoginViewModel login = new LoginViewModel();
        login.getLoginResult().observeForever(value -> { });
        login.login(account, password, true, true);
        idleUntil(() -> Boolean.TRUE.equals(login.getLoginResult().getValue()));
    }

    private void post(String path, JSONObject param) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/" + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JSONObject().put("param", param).toString().getBytes(StandardCharsets.UTF_8));
        }
        connection.getInputStream().close();
    }

    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not reached in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
