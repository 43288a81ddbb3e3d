package com.taltator.ibpct.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.DeviceConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

/**
 * A device request sent through Repository runs as DeviceSDKWork in WorkManager, against the
 * device SDK's stand-in camera 1000000000001 (admin / admin123); a read reply is cached in Room. The app
 * starts as on a phone: its application sets up the Repository, the manifest's provider WorkManager.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSDKWorkTest {
    private static final String CAMERA = "1000000000001";

    private final Set<UUID> finished = new HashSet<>();

    @Test
    public void deviceReplyIsReturnedAndCachedAndARefusalFails() throws Exception {
        Repository.getInstance().sendData2Device(CAMERA, request("admin123").toString());
        WorkInfo workInfo = waitForFinished();
        assertEquals(WorkInfo.State.SUCCEEDED, workInfo.getState());
        String reply = workInfo.getOutputData().getString("ret_key");
        assertEquals("get_param", new JSONObject(reply).optString("type"));
        DeviceConfig cached = Repository.getInstance().getExecutorService().submit(() ->
                AppDatabaseIml.getInstance().getAppDatabase().deviceConfigDao()
                        .query2(CAMERA, 0, DeviceSDKWork.OLD_VERSION_CHANNEL_DEF_URL)).get();
        assertEquals(reply, cached.getData());

        // a wrong device password: the work fails with the device's code 402 and caches nothing
        Repository.getInstance().sendData2Device(CAMERA, request("wrong").put("cmd_type", "device_info").toString(), true);
        workInfo = waitForFinished();
        assertEquals(WorkInfo.State.FAILED, workInfo.getState());
        assertEquals(402, workInfo.getOutputData().getInt("ret_key", 0));
        assertNull(Repository.getInstance().getExecutorService().submit(() ->
                AppDatabaseIml.getInstance().getAppDatabase().deviceConfigDao()
                        .query2(CAMERA, 0, DeviceSDKWork.OLD_VERSION_DEVICE_DEF_URL)).get());
    }

    private static JSONObject request(String password) throws Exception {
        return new JSONObject().put("cmd", "cmd_get_param").put("cmd_type", "channel_info")
                .put("device_id", CAMERA).put("channel", 0)
                .put("dev_username", "admin").put("dev_passwd", password);
    }

    /** The next DeviceSDKWork to finish; WorkManager starts workers on the main thread. */
    private WorkInfo waitForFinished() throws Exception {
        WorkManager workManager = WorkManager.getInstance(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (WorkInfo info : workManager.getWorkInfosByTag(DeviceSDKWork.class.getName()).get()) {
                if (info.getState().isFinished() && finished.add(info.getId())) {
                    return info;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("DeviceSDKWork did not finish");
    }
}
