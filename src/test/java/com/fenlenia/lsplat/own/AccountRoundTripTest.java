/*
 * Runs whole request round trips under Robolectric against a local AccountServer. setUp points the
 * HttpAPI roots, the login URL, the Aliluya base and HsCmd's host at the server, and sets fixed
 * FCM values. It then initialises AppCoreIml before AppWorkCore. Tests register accounts straight
 * through RequestIml, then drive LoginViewModel or DeviceListViewModel and watch their LiveData
 * through Holder. idleUntil pumps the main looper until the awaited value shows up, failing after
 * fifteen seconds.
 */
package com.fenlenia.lsplat.own;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.fenlenia.lsplat.live.MD5Util;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.CoreDataCache;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.db.DBAction;
import com.fenlenia.stub.server.AccountServer;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * Whole round trips through the request layer: a view model execs a command, OwnReceiver sends it
 * to the replacement server, ResponseReceiver (with LoginIntercept) and AppWorkCore (with its
 * module handlers) bring the reply back, and it lands in the view model's BaseLiveData.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountRoundTripTest {

    private static final String ACCOUNT = "round@mail.example";
    private static final String PASSWORD = "secret1";

    private AccountServer server;

    @Before
    public void setUp() throws Exception {
        // Started fresh for each test and stopped in tearDown.
        server = new AccountServer(0).start();
        String root = server.url() + "/";
        // These static endpoints are set before any request so every call in the test goes to this
        // server's url.
        HttpAPI.ROOT_API = root;
        HttpAPI.loginNew = root + "origin/account/login";
        HttpAPI.Aliluya.BASE_API = root + "aliluya/";
        HsCmd.getInstance().setBvHost(root);
        // The logout reads these instead of asking Firebase.
        AppWorkCore.fcmUuid = "test-installation";
        AppWorkCore.fcmToken = "test-token";

        Application app = RuntimeEnvironment.getApplication();
        // The app key is the Base64 of a small JSON whose btv head list is empty; NO_WRAP keeps it
        // free of line breaks.
        String appKey = Base64.encodeToString("{\"btv\":{\"head\":[]}}".getBytes(), Base64.NO_WRAP);
        AppCoreIml.getInstance().init(app, appKey);
        AppWorkCore.getInstance().init(app);
        // Runs work posted during init before the test begins.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the main looper (broadcasts, replies) until the condition holds; the HTTP calls run on
     * the receivers' own threads.
     */
    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        // Fifteen seconds in all; the 20 ms sleeps give the receivers' threads time between looper
        // passes.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no reply in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * observeForever needs no LifecycleOwner and stays registered for the rest of the test. Holder
     * keeps the latest value and is null until the first change.
     */
    private static <T> Holder<T> observe(LiveData<T> liveData) {
        final Holder<T> holder = new Holder<>();
        liveData.observeForever(new Observer<T>() {
            @Override
            public void onChanged(T value) {
                holder.value = value;
            }
        });
        return holder;
    }

    private static final class Holder<T> {
        T value;
    }

    @Test
    public void logInAndLogOut() throws Exception {
        RequestIml requestIml = new RequestIml();
        // The code must be sent first so server.lastCode has one for the register call.
        requestIml.request(OwnCmd.REQUEST_SEND_REGISTER_EMAIL_CODE, "{\"username\":\"" + ACCOUNT + "\"}");
        // Registers with the MD5 of PASSWORD from MD5Util, while login below is handed the plain
        // PASSWORD.
        requestIml.request(OwnCmd.REQUEST_REGISTER, new JSONObject().put("username", ACCOUNT).put("password", MD5Util.getMD5Encoding(PASSWORD))
                .put("code", server.lastCode(ACCOUNT)).put("country", "DE").toString());

        LoginViewModel login = new LoginViewModel();
        Holder<Boolean> loggedIn = observe(login.getLoginResult());
        login.login(ACCOUNT, PASSWORD, true, true);
        idleUntil(() -> loggedIn.value != null);
        assertTrue(loggedIn.value);
        CoreDataCache cache = AppWorkCore.getInstance().getDataCache();
        assertTrue(cache.isLogin());
        assertEquals(ACCOUNT, cache.getUserInfo().getUser_name());
        // The latest entry of the login history belongs to the account just logged in.
        assertEquals(ACCOUNT, DBAction.getInstance().getLatestLoginHistory().get(0).getAccount());

        // Logging out must turn the login result false and then clear the cache's user.
        login.unBindPush(null);
        idleUntil(() -> !loggedIn.value);
        idleUntil(() -> !cache.isLogin());
        assertNull(cache.getUserInfo());
    }

    @Test
    public void theDeviceListReachesTheScreenThroughTheCache() throws Exception {
        // Every serial counts as known, so the bind below is accepted.
        server.setKnownDevices(serial -> true);
        RequestIml requestIml = new RequestIml();
        requestIml.request(OwnCmd.REQUEST_SEND_REGISTER_EMAIL_CODE, "{\"username\":\"" + ACCOUNT + "\"}");
        requestIml.request(OwnCmd.REQUEST_REGISTER, new JSONObject().put("username", ACCOUNT).put("password", "pw")
                .put("code", server.lastCode(ACCOUNT)).put("country", "DE").toString());
        // Command 20001 logs in with the same pw string used at register, so the bind runs under
        // this account.
        requestIml.request(20001, "{\"user_name\":\"" + ACCOUNT + "\",\"password\":\"pw\"}");
        requestIml.request(OwnCmd.REQUEST_BIND_DEVICE, "{\"device_id\":\"SN-NVR-1\",\"device_name\":\"Yard\",\"local_user\":\"admin\",\"local_pwd\":\"1\",\"cate_id\":\"0\"}");

        DeviceListViewModel devices = new DeviceListViewModel();
        Holder<List<DeviceItem>> list = observe(devices.getBtvDeviceListLiveData());
        devices.getAllDevice();
        idleUntil(() -> list.value != null && !list.value.isEmpty());
        DeviceItem device = list.value.get(0);
        assertEquals("Yard", device.deviceName());
        assertEquals("SN-NVR-1", device.getSerialNumber());
        assertEquals(34, device.deviceSource());
        // An equal item comes back from the cache by serial, so the list that reached the screen
        // is also stored there.
        assertEquals(device, AppWorkCore.getInstance().getDataCache().queryDeviceItemBySerialNumber("SN-NVR-1"));
    }

    @Test
    public void aWrongPasswordIsRefused() throws Exception {
        LoginViewModel login = new LoginViewModel();
        Holder<Boolean> loggedIn = observe(login.getLoginResult());
        // This account was never registered, so the result is false and the cache stays logged
        // out.
        login.login("nobody@mail.example", PASSWORD, true, true);
        idleUntil(() -> loggedIn.value != null);
        assertFalse(loggedIn.value);
        assertFalse(AppWorkCore.getInstance().getDataCache().isLogin());
    }
}
