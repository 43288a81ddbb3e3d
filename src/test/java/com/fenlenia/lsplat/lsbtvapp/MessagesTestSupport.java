package com.fenlenia.lsplat.lsbtvapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.fenlenia.lsplat.BaseLiveData;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.MD5Util;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.own.HttpAPI;
import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.stub.server.AccountServer;
import com.fenlenia.stub.server.KnownDevices;
import com.google.firebase.FirebaseApp;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import device.FakeDeviceSdk;

/**
 * The set-up the messages tests share: the replacement server (knowing the device stand-in's
 * devices) with the app pointed at it, the app's request layer, an account with devices.
 */
public final class MessagesTestSupport {

    public static AccountServer server;

    private MessagesTestSupport() {
    }

    public static void start() throws Exception {
        server = new AccountServer(0).start();
        server.setKnownDevices(new KnownDevices() {
            @Override
            public boolean isKnown(String serial) {
                return FakeDeviceSdk.isKnown(serial);
            }

            @Override
            public int channels(String serial) {
                return FakeDeviceSdk.channels(serial);
            }
        });
        String root = server.url() + "/";
        HttpAPI.ROOT_API = root;
        HttpAPI.loginNew = root + "origin/account/login";
        HttpAPI.Aliluya.BASE_API = root + "aliluya/";
        HsCmd.getInstance().setBvHost(root);
        Application app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
        Field shared = CustomViewModelFactory.class.getDeclaredField("sInstance");
        shared.setAccessible(true);
        shared.set(null, null);
        AppCoreIml.getInstance().init(app, Base64.encodeToString("{\"btv\":{\"head\":[]}}".getBytes(), Base64.NO_WRAP));
        AppWorkCore.getInstance().init(app);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void stop() {
        server.stop();
    }

    /** Registers the account, logs in and binds the stand-in's camera and recorder. */
    public static void loginWithDevices(String account) throws Exception {
        call(OwnCmd.REQUEST_SEND_REGISTER_EMAIL_CODE, new JSONObject().put("username", account));
        call(OwnCmd.REQUEST_REGISTER, new JSONObject().put("username", account).put("password", MD5Util.getMD5Encoding("pw"))
                .put("code", server.lastCode(account)).put("country", "DE"));
        // the app's own log-in, whose result the home screen reads
        LoginViewModel login = CustomViewModelFactory.getInstanceViewModel().create(LoginViewModel.class);
        login.getLoginResult().observeForever(value -> { });
        login.login(account, "pw", true, true);
        idleUntil(() -> Boolean.TRUE.equals(login.getLoginResult().getValue()));
        call(OwnCmd.REQUEST_BIND_DEVICE, new JSONObject().put("device_id", "1000000000001").put("device_name", "Door").put("local_user", "admin")
                .put("local_pwd", "admin123").put("cate_id", "0"));
        call(OwnCmd.REQUEST_BIND_DEVICE, new JSONObject().put("device_id", "2000000000001").put("device_name", "Yard").put("local_user", "admin")
                .put("local_pwd", "admin123").put("cate_id", "0"));
        // The device cache lives as long as the process, and home screens that earlier tests left open
        // load it on this log-in (their login status hears every reply): a new start has not loaded it yet.
        AppWorkCore.getInstance().getDataCache().requestUpdateDeviceList();
    }

    /** Sends one command through the app's request layer and waits for its reply code. */
    public static int call(final int cmd, JSONObject param) throws Exception {
        final int[] code = {Integer.MIN_VALUE};
        BaseLiveData<Integer> reply = new BaseLiveData<Integer>() {
            @Override
            public void onResponse(int replyCmd, int replyCode, String data) {
                if (replyCmd == cmd && code[0] == Integer.MIN_VALUE) {
                    code[0] = replyCode;
                }
            }
        };
        Observer<Integer> none = value -> { };
        reply.observeForever(none);
        AppCoreIml.getInstance().exec(cmd, param.toString(), cmd);
        idleUntil(() -> code[0] != Integer.MIN_VALUE);
        reply.removeObserver(none);
        return code[0];
    }

    /** Runs the request and waits for the value it brings (a value held before does not count). */
    public static <T> T await(LiveData<T> liveData, Runnable request) throws Exception {
        final List<T> values = new ArrayList<>();
        Observer<T> observer = values::add;
        liveData.observeForever(observer);
        int held = values.size();
        request.run();
        idleUntil(() -> values.size() > held);
        liveData.removeObserver(observer);
        return values.get(values.size() - 1);
    }

    /** Runs the main looper until the condition holds; requests run on the app's own threads. */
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

    /** Creates the activity that the given one started last, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not started: " + type.getSimpleName() + ", got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
