package com.fenlenia.lsplat.btv.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Device login and device settings through the device SDK (its stand-in camera IPC1000001 holds
 * admin / admin123).
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformManagerTest {
    private static final String CAMERA = "IPC1000001";

    private static JSONObject command(String cmd, String password) throws Exception {
        return new JSONObject().put("cmd", cmd).put("device_id", CAMERA).put("channel_id", 0).put("channel", 0)
                .put("dev_username", "admin").put("dev_passwd", password);
    }

    private static JniResponseBean send(boolean loginAgain, JSONObject command) throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<JniResponseBean> reply = new AtomicReference<>();
        PlatformManager.DeviceSettingListener listener = new PlatformManager.DeviceSettingListener() {
            @Override
            public void success(JniResponseBean bean) {
                reply.set(bean);
                done.countDown();
            }

            @Override
            public void error(int errorCode) {
                done.countDown();
            }
        };
        if (loginAgain) {
            PlatformManager.getInstance().testDeviceStatus(CAMERA, command.toString(), false, listener);
        } else {
            PlatformManager.getInstance().deviceSettingRequest(false, CAMERA, command.toString(), listener);
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return reply.get();
    }

    @Test
    public void deviceLoginTakesOnlyTheDevicePassword() throws Exception {
        assertEquals(402, send(true, command("cmd_set_param", "admin")).getResponseCode());
        assertEquals(0, send(true, command("cmd_set_param", "admin123")).getResponseCode());
    }

    @Test
    public void aSettingSetOnTheDeviceIsReadBack() throws Exception {
        JSONObject set = command("cmd_set_param", "admin123").put("cmd_type", "channel_info").put("channel_name", "Door");
        assertEquals(0, send(false, set).getResponseCode());

        JSONObject get = command("cmd_get_param", "admin123").put("cmd_type", "channel_info");
        JniResponseBean reply = send(false, get);
        assertEquals("get_param", reply.getType());
        assertEquals("Door", new JSONObject(reply.getJsonData()).optString("channel_name"));
    }
}
