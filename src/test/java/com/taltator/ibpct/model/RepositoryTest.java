/*
 * Posts device-list replies through AppWorkCore.postResponse and checks what Repository's receiver
 * writes to the Room device tables. A reply with one recorder of two channels fills in the bound
 * device, its channel count and per-channel capability, and sets the current login user id. An
 * empty list then removes those rows and clears the user id. The write happens on another thread
 * and Room refuses main-thread queries, so every read goes through Repository's executor, and
 * waitFor retries until its query gives a non-null value.
 */
package com.taltator.ibpct.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.dao.DeviceListDao;
import com.taltator.ibpct.model.room.entity.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.Callable;

/**
 * The device list reply (20006) that Repository's receiver writes into the Room device tables.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RepositoryTest {

    @Test
    public void deviceListReplyRewritesTheDeviceTables() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        AppWorkCore.getInstance().init(application);
        Repository.getInstance().init(application);
        DeviceListDao dao = AppDatabaseIml.getInstance().getAppDatabase().deviceDao();

        AppWorkCore.getInstance().postResponse(OwnCmd.REQUEST_ALL_DEVICE_LIST, 0, "{\"code\":0,\"msg\":\"ok\",\"data\":[{\"device_id\":\"SN100\","
                + "\"user_id\":\"u7\",\"device_model\":\"NVR_2\",\"channelList\":[{\"device_id\":\"SN100\",\"channel\":1},"
                + "{\"device_id\":\"SN100\",\"channel\":2}],\"capability_set\":{\"mpb\":1,"
                + "\"channel_capability_set\":[{\"channel\":2,\"ptz_enable\":1}]}}]}");
        // Polls until the bound device row for u7 and SN100 exists.
        DeviceInfo deviceInfo = waitFor(() -> dao.queryBindDevice("u7", "SN100"));
        assertEquals(2, deviceInfo.getChannelNum());
        assertEquals("u7", Repository.getInstance().getCurrentLoginUserId());
        // The capability for channel 2 comes from channel_capability_set, where ptz_enable is 1.
        assertEquals(1, (int) inBackground(() -> dao.queryChannelCapability2("SN100", 2).getPtzEnable()));

        // an empty list: the account has no devices left
        AppWorkCore.getInstance().postResponse(OwnCmd.REQUEST_ALL_DEVICE_LIST, 0, "{\"code\":0,\"msg\":\"ok\",\"data\":[]}");
        // Returns TRUE once the device capability row is gone, so waitFor's non-null check here
        // waits for a deletion rather than for a row.
        waitFor(() -> dao.queryDeviceCapability2("SN100") == null ? Boolean.TRUE : null);
        assertNull(inBackground(() -> dao.queryBindDevice("u7", "SN100")));
        assertEquals("", Repository.getInstance().getCurrentLoginUserId());
    }

    /** Room refuses queries on the main thread, which the test runs on. */
    private static <T> T inBackground(Callable<T> query) throws Exception {
        return Repository.getInstance().getExecutorService().submit(query).get();
    }

    /** Delivers the broadcast, then waits for the receiver's thread to write. */
    private static <T> T waitFor(Callable<T> query) throws Exception {
        // Up to 100 tries, 50 ms apart (about 5 seconds); after that, one last query must give a
        // non-null value.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = inBackground(query);
            if (value != null) {
                return value;
            }
            Thread.sleep(50);
        }
        T value = inBackground(query);
        assertNotNull(value);
        return value;
    }
}
