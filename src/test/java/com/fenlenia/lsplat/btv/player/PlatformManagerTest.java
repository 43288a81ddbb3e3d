/*
 * A Robolectric test that logs in to a device through PlatformManager.testDeviceStatus and checks
 * the response code for a wrong and a right password. login turns the asynchronous listener into a
 * blocking call with a latch: success stores the bean and releases the latch, while error only
 * releases it. An error therefore makes login return null. Each call waits at most 5 seconds.
 */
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
 * Device login through the device SDK (its stand-in camera 1000000000001 holds admin / admin123).
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformManagerTest {
    private static final String CAMERA = "1000000000001";

    /**
     * Builds the JSON command for channel 0 with user admin; only the command name and the
     * password vary between calls.
     */
    private static JSONObject command(String cmd, String password) throws Exception {
        return new JSONObject().put("cmd", cmd).put("device_id", CAMERA).put("channel_id", 0).put("channel", 0)
                .put("dev_username", "admin").put("dev_passwd", password);
    }

    private static JniResponseBean login(JSONObject command) throws Exception {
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
                // No bean is stored here, so login returns null after an error callback.
                done.countDown();
            }
        };
        PlatformManager.getInstance().testDeviceStatus(CAMERA, command.toString(), false, listener);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return reply.get();
    }

    @Test
    public void deviceLoginTakesOnlyTheDevicePassword() throws Exception {
        // A getResponseCode of 402 can only come from a success callback, so a wrong password is
        // reported through success with code 402, not through error; the right password gives 0.
        assertEquals(402, login(command("cmd_set_param", "admin")).getResponseCode());
        assertEquals(0, login(command("cmd_set_param", "admin123")).getResponseCode());
    }
}
