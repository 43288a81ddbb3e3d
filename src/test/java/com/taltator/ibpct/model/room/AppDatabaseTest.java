/*
 * Builds an in-memory Room AppDatabase for each test, with main-thread queries allowed and both
 * executors running inline, so writes and LiveData updates happen on the test thread when the main
 * looper idles. One test stores a bound device, channels of two devices and a capability. It reads
 * them back by user and device, both directly and as LiveData, and sees the LiveData become null
 * after the tables are cleared. The other checks that the config cache keeps one row per device,
 * channel and URL, listed oldest first.
 */
package com.taltator.ibpct.model.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.room.Room;

import com.taltator.ibpct.model.room.dao.DeviceConfigDao;
import com.taltator.ibpct.model.room.dao.DeviceListDao;
import com.taltator.ibpct.model.room.entity.BindDeviceInfo;
import com.taltator.ibpct.model.room.entity.ChannelInfo;
import com.taltator.ibpct.model.room.entity.DeviceCapability;
import com.taltator.ibpct.model.room.entity.DeviceConfig;
import com.taltator.ibpct.model.room.entity.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

/**
 * Round trips through the Room database of the device configuration screens, in memory.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppDatabaseTest {

    private AppDatabase appDatabase;

    @Before
    public void setUp() {
        // Runnable::run executors keep Room's queries and invalidation on the calling thread, so
        // idling the main looper is enough to see updates.
        appDatabase = Room.inMemoryDatabaseBuilder(RuntimeEnvironment.getApplication(), AppDatabase.class)
                .allowMainThreadQueries()
                .setQueryExecutor(Runnable::run)
                .setTransactionExecutor(Runnable::run)
                .build();
    }

    @After
    public void tearDown() {
        // Closed after each test; since the database is in memory, nothing carries over.
        appDatabase.close();
    }

    @Test
    public void boundDeviceComesBackWithItsChannelsAndCapability() {
        DeviceListDao dao = appDatabase.deviceDao();
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setDeviceId("SN100");
        deviceInfo.setUserId("user1");
        deviceInfo.setDeviceModel("NVR_4");
        deviceInfo.setPassword("secret");
        dao.insert(deviceInfo);
        // Channels are inserted out of order and include one for SN200; only SN100's two must come
        // back with the device.
        dao.insertAllChannel(Arrays.asList(channel("SN100", 2), channel("SN100", 1), channel("SN200", 1)));
        DeviceCapability capability = new DeviceCapability();
        capability.setDeviceId("SN100");
        capability.setMpb(1);
        dao.insertDeviceCapability(capability);

        assertEquals("secret", dao.queryBindDevice("user1", "SN100").getPassword());
        // The user id is part of the lookup, so user2 finds nothing for the same device.
        assertNull(dao.queryBindDevice("user2", "SN100"));
        LiveData<BindDeviceInfo> bindDevice = dao.liveDataBindDevice("user1", "SN100");
        LiveData<DeviceCapability> capabilityLiveData = dao.queryDeviceCapability("SN100");
        // LiveData queries run only while observed; these empty observers start them, and idle()
        // then delivers the values.
        bindDevice.observeForever(value -> { });
        capabilityLiveData.observeForever(value -> { });
        shadowOf(Looper.getMainLooper()).idle();
        List<ChannelInfo> channels = bindDevice.getValue().channelInfoList;
        assertEquals(2, channels.size());
        assertEquals(1, capabilityLiveData.getValue().getMpb());

        // the LiveData follow the tables
        dao.clearAll();
        // With both tables cleared, the observed LiveData must turn null after the next idle.
        dao.deleteAllDeviceCapability();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(bindDevice.getValue());
        assertNull(capabilityLiveData.getValue());
    }

    @Test
    public void deviceConfigCacheKeepsOneRowPerUrlOldestFirst() {
        DeviceConfigDao dao = appDatabase.deviceConfigDao();
        dao.insert(config("/api/system/general", "{\"a\":1}", 200));
        dao.insert(config("/api/system/device-info", "{\"b\":1}", 100));
        // This second insert for the general URL replaces the first, leaving data {"a":2} and time
        // 300.
        dao.insert(config("/api/system/general", "{\"a\":2}", 300));

        // Sorted by time ascending: device-info at 100 comes before general at 300.
        List<DeviceConfig> configs = dao.query2("SN100", 0);
        assertEquals(2, configs.size());
        assertEquals("{\"b\":1}", configs.get(0).getData());
        assertEquals("{\"a\":2}", configs.get(1).getData());
        assertEquals(300, dao.query2("SN100", 0, "/api/system/general").getTime());
        // Channel 1 has no rows, since config() always uses channel 0.
        assertNull(dao.query2("SN100", 1, "/api/system/general"));
    }

    /**
     * Every channel gets user1, the same user as the stored device.
     */
    private static ChannelInfo channel(String deviceId, int channel) {
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.deviceId = deviceId;
        channelInfo.channel = channel;
        channelInfo.setUserId("user1");
        return channelInfo;
    }

    private static DeviceConfig config(String url, String data, long time) {
        DeviceConfig config = new DeviceConfig();
        config.setDeviceId("SN100");
        config.setChannel(0);
        config.setUrl(url);
        config.setData(data);
        config.setTime(time);
        return config;
    }
}
