package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.fenlenia.lsplat.btv.player.PlatformManager;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.MD5Util;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.own.HttpAPI;
import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.stub.server.AccountServer;
import com.fenlenia.stub.server.KnownDevices;
import com.talroria.appbaselib.iml.AppCoreIml;

import com.google.firebase.FirebaseApp;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The config jobs' common start: the server replacement with the device stand-in's devices, an
 * account logged in through LoginViewModel that owns 1000000000001 and 2000000000001, the device list
 * loaded into the view model the config screens share; and reading/writing the stand-in device's
 * own settings through the SDK layer (PlatformManager).
 */
final class ConfigRig {
    static final String CAMERA = "1000000000001";
    static final String RECORDER = "2000000000001";
    private static final String ACCOUNT = "config@mail.example";

    final AccountServer server;
    private static final List<ActivityController<? extends Activity>> opened = new ArrayList<>();

    ConfigRig() throws Exception {
        this(false);
    }

    /**
     * With newPresentation the server gives both devices a capability set, so the app configures
     * them through ChannelNewConfigInfo (the device's JSON API) instead of the old commands.
     */
    ConfigRig(final boolean newPresentation) throws Exception {
        this(newPresentation, false);
    }

    /**
     * With wifiKit the server lists the recorder as the recorder of a Wi-Fi kit (bind type 2).
     */
    ConfigRig(final boolean newPresentation, final boolean wifiKit) throws Exception {
        server = new AccountServer(0).start();
        server.setKnownDevices(new KnownDevices() {
            @Override
            public boolean isKnown(String serial) {
                return device.FakeDeviceSdk.isKnown(serial);
            }

            @Override
            public int channels(String serial) {
                return device.FakeDeviceSdk.channels(serial);
            }

            @Override
            public int bindType(String serial) {
                return wifiKit && channels(serial) > 1 ? 2 : KnownDevices.super.bindType(serial);
            }

            @Override
            public String capability(String serial) {
                return newPresentation ? "{\"device_intercom_enable\":1,\"channel_capability_set\":[{\"channel\":0,"
                        + "\"channel_intercom_enable\":1,\"channel_alert_enable\":1,\"channel_image_config_enable\":1,"
                        + "\"ptz_enable\":0}]}" : null;
            }
        });
        String root = server.url() + "/";
        HttpAPI.ROOT_API = root;
        HttpAPI.loginNew = root + "origin/account/login";
        HttpAPI.Aliluya.BASE_API = root + "aliluya/";
        HsCmd.getInstance().setBvHost(root);
        AppWorkCore.fcmUuid = "test-installation";
        AppWorkCore.fcmToken = "test-token";
        Application app = RuntimeEnvironment.getApplication();
        FirebaseApp.initializeApp(app);
        // A new application in each test: the view models the app keeps for its lifetime start anew.
        Field shared = CustomViewModelFactory.class.getDeclaredField("sInstance");
        shared.setAccessible(true);
        shared.set(null, null);
        AppCoreIml.getInstance().init(app, Base64.encodeToString("{\"btv\":{\"head\":[]}}".getBytes(), Base64.NO_WRAP));
        AppWorkCore.getInstance().init(app);
        idle();

        post("as/account/getRegisterCode", new JSONObject().put("username", ACCOUNT));
        post("as/account/register", new JSONObject().put("username", ACCOUNT).put("password", MD5Util.getMD5Encoding("pw"))
                .put("code", server.lastCode(ACCOUNT)).put("country", "DE"));
        // the app's own log-in view model, whose result the home screen reads
        LoginViewModel login = CustomViewModelFactory.getInstanceViewModel().create(LoginViewModel.class);
        login.getLoginResult().observeForever(value -> {
        });
        login.login(ACCOUNT, "pw", true, true);
        idleUntil(() -> Boolean.TRUE.equals(login.getLoginResult().getValue()));
        AppCoreIml core = AppCoreIml.getInstance();
        for (String serial : new String[]{CAMERA, RECORDER}) {
            core.exec(OwnCmd.REQUEST_BIND_DEVICE, new JSONObject().put("device_id", serial).put("device_name", serial)
                    .put("local_user", "admin").put("local_pwd", "admin123").put("cate_id", "0").toString());
        }
        DeviceListViewModel devices = CustomViewModelFactory.getInstanceViewModel().create(DeviceListViewModel.class);
        // Its replies reach the list only while someone observes it, as the screens do.
        devices.getBtvDeviceListLiveData().observeForever(list -> {
        });
        idleUntil(() -> {
            devices.getAllDevice();
            Thread.sleep(200);
            idle();
            return devices.getBtvDeviceListLiveData().getValue() != null
                    && devices.getBtvDeviceListLiveData().getValue().size() == 2;
        });
    }

    /**
     * Closes the screens the test opened (their view models go with them, as in the app) and the
     * server.
     */
    void stop() {
        opened.clear();
        server.stop();
    }

    private void post(String path, JSONObject param) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.url() + "/" + path).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(new JSONObject().put("param", param).toString().getBytes(StandardCharsets.UTF_8));
        }
        connection.getInputStream().close();
    }

    static DeviceItem device(String serial) {
        List<DeviceItem> list = CustomViewModelFactory.getInstanceViewModel().create(DeviceListViewModel.class)
                .getBtvDeviceListLiveData().getValue();
        for (DeviceItem item : list) {
            if (serial.equals(item.getSerialNumber())) {
                return item;
            }
        }
        throw new AssertionError("no device " + serial);
    }

    /**
     * An activity to start screens from, as the home page does.
     */
    static Activity host() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        opened.add(controller);
        return controller.get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds; replies come from the receivers' threads.
     */
    static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("no reply in time", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(20);
        }
    }

    /**
     * Waits, as a user waits for a screen to finish loading, until the device has answered all that
     * the app asked it so far and the screens have taken the answers (a hub reads many parts, and each
     * reply ends the loading of whatever page shows). The stand-in answers in the order it is asked,
     * so the rig's own question, on a part no screen reads, comes back after them.
     */
    static void answered() throws Exception {
        readApi(CAMERA, 0, "/api/rig/answered");
        idle();
    }

    /**
     * The activity the app started last, created as the system would.
     */
    @SuppressWarnings("unchecked")
    static <A extends Activity> A follow(Class<A> type) throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertTrue(intent.getComponent().getClassName(), type.getName().equals(intent.getComponent().getClassName()));
        ActivityController<A> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        idle();
        return controller.get();
    }

    /**
     * Closes the page as the back key does: the page under it shows (resumes) again.
     */
    static void back(Activity page) {
        page.finish();
        for (int i = opened.size() - 1; i > 0; i--) {
            if (opened.get(i).get() == page) {
                opened.get(i - 1).pause().resume();
            }
        }
        idle();
    }

    /**
     * Closes the page as the back key does on a phone: it pauses, the page under it (stopped, as
     * it was when this page came over it) restarts, gets the result this page set, resumes, then
     * this page stops and is destroyed.
     */
    static void close(Activity page) {
        page.finish();
        for (int i = opened.size() - 1; i > 0; i--) {
            if (opened.get(i).get() == page) {
                opened.get(i).pause();
                opened.get(i - 1).pause().stop().restart();
                if (shadowOf(page).getResultIntent() != null) {
                    shadowOf(opened.get(i - 1).get()).receiveResult(page.getIntent(), shadowOf(page).getResultCode(),
                            shadowOf(page).getResultIntent());
                }
                opened.get(i - 1).resume();
                opened.remove(i).stop().destroy();
            }
        }
        idle();
    }

    /**
     * Sends one command to the stand-in device through the SDK layer and returns its reply data.
     */
    static JSONObject deviceCommand(String serial, JSONObject command) throws Exception {
        command.put("device_id", serial).put("dev_username", "admin").put("dev_passwd", "admin123");
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<JniResponseBean> reply = new AtomicReference<>();
        PlatformManager.getInstance().deviceSettingRequest(false, serial, command.toString(), new PlatformManager.DeviceSettingListener() {
            @Override
            public void success(JniResponseBean bean) {
                reply.set(bean);
                done.countDown();
            }

            @Override
            public void error(int errorCode) {
                done.countDown();
            }
        });
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotNull(reply.get());
        return new JSONObject(reply.get().getJsonData());
    }

    /**
     * Gives the stand-in device settings of the old form (cmd_set_param, fields at the top level).
     */
    static void seed(String serial, String cmdType, int channel, JSONObject settings) throws Exception {
        JSONObject command = new JSONObject(settings.toString()).put("cmd", "cmd_set_param").put("channel", channel)
                .put("channel_id", channel);
        if (cmdType != null) {
            command.put("cmd_type", cmdType);
        }
        deviceCommand(serial, command);
    }

    /**
     * Gives the stand-in device a part of its JSON API (httpSDKParam) as the input of a test.
     */
    static void seedApi(String serial, int channel, String url, JSONObject data) throws Exception {
        deviceCommand(serial, new JSONObject().put("cmd", "cmd_set_param").put("channel", channel)
                .put("httpSDKParam", new JSONObject().put("url", url).put("action", "set").put("data", data)));
    }

    /**
     * A part of the stand-in device's JSON API as it holds it now.
     */
    static JSONObject readApi(String serial, int channel, String url) throws Exception {
        return deviceCommand(serial, new JSONObject().put("cmd", "cmd_get_param").put("channel", channel)
                .put("httpSDKParam", new JSONObject().put("url", url).put("action", "get").put("data", new JSONObject())))
                .getJSONObject("httpSDKParam").getJSONObject("data");
    }

    /**
     * What the stand-in device holds under the old form's cmd_type.
     */
    static JSONObject read(String serial, String cmdType, int channel) throws Exception {
        JSONObject command = new JSONObject().put("cmd", "cmd_get_param").put("channel", channel).put("channel_id", channel);
        if (cmdType != null) {
            command.put("cmd_type", cmdType);
        }
        return deviceCommand(serial, command);
    }
}
