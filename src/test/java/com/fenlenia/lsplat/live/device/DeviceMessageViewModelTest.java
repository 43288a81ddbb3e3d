package com.fenlenia.lsplat.live.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.IntentFilter;
import android.os.Looper;
import android.util.Base64;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.fenlenia.lsplat.BaseLiveData;
import com.fenlenia.lsplat.iot.MyIotReceiver;
import com.fenlenia.lsplat.own.HttpAPI;
import com.fenlenia.lsplat.own.OwnReceiver;
import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.IEventMessage;
import com.fenlenia.stub.server.AccountServer;
import com.fenlenia.stub.server.KnownDevices;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

/**
 * The message filters as the server answers them (device, recorder channel, type, day, page),
 * deleting messages, and an event that is gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceMessageViewModelTest {

    private static final String ACCOUNT = "alarms@mail.example";
    private static final long DAY = 24 * 3600;

    private AccountServer server;
    private DeviceMessageViewModel messages;
    private final List<List<IEventMessage>> pages = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = new AccountServer(0).start();
        server.setKnownDevices(new KnownDevices() {
            @Override
            public boolean isKnown(String serial) {
                return true;
            }

            @Override
            public int channels(String serial) {
                return serial.startsWith("NVR") ? 4 : 1;
            }
        });
        String root = server.url() + "/";
        HttpAPI.ROOT_API = root;
        HttpAPI.loginNew = root + "origin/account/login";
        HttpAPI.Aliluya.BASE_API = root + "aliluya/";
        HsCmd.getInstance().setBvHost(root);
        Application app = RuntimeEnvironment.getApplication();
        AppCoreIml.getInstance().init(app, Base64.encodeToString("{\"btv\":{\"head\":[]}}".getBytes(), Base64.NO_WRAP));
        AppWorkCore.getInstance().init(app);
        shadowOf(Looper.getMainLooper()).idle();
        // The host hands an explicit broadcast also to every receiver whose filter matches, so each
        // request would reach the request receivers twice (notes/KNOWN.md): let them match by class only.
        for (ShadowApplication.Wrapper wrapper : new ArrayList<>(shadowOf(app).getRegisteredReceivers())) {
            if (wrapper.broadcastReceiver instanceof OwnReceiver || wrapper.broadcastReceiver instanceof MyIotReceiver) {
                app.unregisterReceiver(wrapper.broadcastReceiver);
                app.registerReceiver(wrapper.broadcastReceiver, new IntentFilter("no-implicit-delivery"));
            }
        }

        call(20015, new JSONObject().put("username", ACCOUNT));
        call(20014, new JSONObject().put("username", ACCOUNT).put("password", "pw").put("code", server.lastCode(ACCOUNT)).put("country", "DE"));
        call(20001, new JSONObject().put("user_name", ACCOUNT).put("password", "pw"));
        call(20026, new JSONObject().put("device_id", "IPC1").put("device_name", "Door").put("local_user", "admin").put("local_pwd", "1").put("cate_id", "0"));
        call(20026, new JSONObject().put("device_id", "NVR1").put("device_name", "Yard").put("local_user", "admin").put("local_pwd", "1").put("cate_id", "0"));

        messages = new DeviceMessageViewModel();
        messages.getEventMessageLiveData().observeForever(new Observer<List<IEventMessage>>() {
            @Override
            public void onChanged(List<IEventMessage> list) {
                pages.add(list);
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void idleUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no reply in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Sends one command and waits for its reply code. */
    private static int call(final int cmd, JSONObject param) throws Exception {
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
    private static <T> T await(LiveData<T> liveData, Runnable request) throws Exception {
        final List<T> values = new ArrayList<>();
        Observer<T> observer = values::add;
        liveData.observeForever(observer);
        int held = values.size();
        request.run();
        idleUntil(() -> values.size() > held);
        liveData.removeObserver(observer);
        return values.get(values.size() - 1);
    }

    private List<String> page(List<Integer> types, List<Integer> days, List<DeviceItem> devices, int page, int size) throws Exception {
        int before = pages.size();
        messages.requestEventMsg(types, days, devices, page, size, true);
        idleUntil(() -> pages.size() > before);
        List<String> ids = new ArrayList<>();
        for (IEventMessage message : pages.get(pages.size() - 1)) {
            ids.add(message.id());
        }
        return ids;
    }

    private static DeviceItem find(List<DeviceItem> devices, String serial, String channel) {
        for (DeviceItem device : devices) {
            if (device.getSerialNumber().equals(serial)) {
                if (channel == null) {
                    return device;
                }
                for (DeviceItem child : device.getChildList()) {
                    if (child.queryDeviceAttr(1).equals(channel)) {
                        return child;
                    }
                }
            }
        }
        throw new AssertionError(serial + " not listed");
    }

    @Test
    public void theFiltersPickDevicesChannelsTypesAndDays() throws Exception {
        long today = System.currentTimeMillis() / 1000 / DAY * DAY;
        String door = server.addEvent("IPC1", 0, 5, today + 100, null);
        String yard2 = server.addEvent("NVR1", 2, 1, today + 200, null);
        String yard3 = server.addEvent("NVR1", 3, 1, today + 300, null);
        String yard2Before = server.addEvent("NVR1", 2, 1, today - DAY + 400, null);
        DeviceListViewModel deviceList = new DeviceListViewModel();
        List<DeviceItem> devices = await(deviceList.getBtvDeviceListLiveData(), deviceList::getAllDevice);
        List<Integer> none = Collections.emptyList();

        assertEquals(Arrays.asList(yard3, yard2, door, yard2Before), page(none, none, Collections.<DeviceItem>emptyList(), 1, 10));
        assertEquals(Arrays.asList(yard2, yard2Before), page(none, none, Arrays.asList(find(devices, "NVR1", "2")), 1, 10));
        assertEquals(Arrays.asList(yard2, door), page(none, none, Arrays.asList(find(devices, "IPC1", null), find(devices, "NVR1", "2")), 1, 2));
        assertEquals(Collections.singletonList(yard2Before), page(none, none, Arrays.asList(find(devices, "NVR1", "2")), 2, 1));
        assertEquals(Collections.singletonList(door), page(Collections.singletonList(5), none, Collections.<DeviceItem>emptyList(), 1, 10));
        assertEquals(Arrays.asList(yard3, yard2, door), page(none, Collections.singletonList((int) today + 1), Collections.<DeviceItem>emptyList(), 1, 10));
    }

    @Test
    public void deletedMessagesAreGone() throws Exception {
        String first = server.addEvent("IPC1", 0, 1);
        String second = server.addEvent("IPC1", 0, 1);
        List<IEventMessage> all = new ArrayList<>();
        messages.requestEventMsg(Collections.<Integer>emptyList(), Collections.<Integer>emptyList(), Collections.<DeviceItem>emptyList(), 1, 10, false);
        idleUntil(() -> !pages.isEmpty());
        all.addAll(pages.get(0));
        assertEquals(2, all.size());

        assertTrue(await(messages.getDeleteEventInfoLiveData(), () -> messages.deleteEventList(Collections.singletonList(all.get(1)))));
        assertEquals(Collections.singletonList(second), page(Collections.<Integer>emptyList(), Collections.<Integer>emptyList(), Collections.<DeviceItem>emptyList(), 1, 10));

        assertNull(await(messages.getRequestEventInfoLiveData(), () -> messages.requestEventInfo(first)));
        assertEquals("Door", await(messages.getRequestEventInfoLiveData(), () -> messages.requestEventInfo(second)).name());
    }
}
