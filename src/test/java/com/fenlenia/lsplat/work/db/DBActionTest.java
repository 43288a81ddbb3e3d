/*
 * Checks DBAction, the singleton over the app's SQLite database, for three kinds of data: login
 * history, directly added devices and play lists kept per play type. Setup initialises AppWorkCore
 * with the application. The direct-device test also reads AppWorkCore's data cache to find the
 * channels that queryDirectDevice produced. The login checks show records replaced by account, and
 * the device and play-list checks show rows removed by address and by device mark.
 */
package com.fenlenia.lsplat.work.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.BtvDirectDevice;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.LoginRecord;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * Round trips through the app's SQLite database.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DBActionTest {

    private final DBAction db = DBAction.getInstance();

    @Before
    public void setUp() {
        AppWorkCore.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /**
     * The user id is the account plus "-id", which is what deleteLoginRecord is given below.
     */
    private static LoginRecord record(String account, String password) {
        LoginRecord record = new LoginRecord();
        record.setAccount(account);
        record.setPassword(password);
        record.setLoginType("account_login");
        record.setUserId(account + "-id");
        return record;
    }

    @Test
    public void loginHistoryKeepsEachAccountOnceNewestFirst() {
        db.insertLoginRecord(record("a@mail.example", "pa"));
        db.insertLoginRecord(record("b@mail.example", "pb"));
        // Saving "a" again with a new password replaces its earlier row and moves it to the front.
        db.insertLoginRecord(record("a@mail.example", "pa2"));

        // The argument caps the count: 3 returns both accounts, and 1 returns only the newest.
        List<LoginRecord> history = db.getLoginHistory(3);
        assertEquals(2, history.size());
        assertEquals("a@mail.example", history.get(0).getAccount());
        assertEquals("pa2", history.get(0).getPassword());
        assertEquals(1, db.getLoginHistory(1).size());

        // Forgetting the password ends the automatic login with the newest account only.
        db.deleteLoginPassword();
        // The newest record, read through getLatestLoginHistory, has an empty password, while "b"
        // at index 1 still has "pb".
        assertEquals("", db.getLatestLoginHistory().get(0).getPassword());
        assertEquals("pb", db.getLoginHistory(3).get(1).getPassword());

        // Deletes by user id rather than by account, leaving only "a".
        db.deleteLoginRecord("b@mail.example-id");
        assertEquals(1, db.getLoginHistory(3).size());
    }

    @Test
    public void directDevicesComeBackWithTheirChannels() {
        db.insertDirectDevice("{\"deviceId\":\"\",\"saveDeviceType\":\"NVR\",\"deviceName\":\"Yard\",\"account\":\"admin\","
                + "\"password\":\"pw\",\"ip\":\"cam.example\",\"port\":\"9000\",\"channelNumber\":4}");
        db.updateDirectDeviceIP("cam.example", "9000", "10.0.0.7");

        List<DeviceItem> devices = db.queryDirectDevice();
        assertEquals(1, devices.size());
        BtvDirectDevice device = (BtvDirectDevice) devices.get(0);
        assertEquals("10.0.0.7:9000", device.deviceTagMark());
        // A channelNumber of 4 gives four children, and each is registered in the cache as the
        // mark plus "_" and its number.
        assertEquals(4, device.getChildList().size());
        assertNotNull(AppWorkCore.getInstance().getDataCache().queryDeviceByMark("10.0.0.7:9000_2"));

        // A second save of the same address replaces the row.
        db.insertDirectDevice("{\"saveDeviceType\":\"IPC\",\"deviceName\":\"Door\",\"ip\":\"cam.example\",\"port\":\"9000\"}");
        assertEquals("Door", db.queryDirectDevice().get(0).deviceName());
        // Deleted with the same ip and port strings used to insert it, after which no direct
        // devices remain.
        db.deleteDirectDevice("cam.example", "9000");
        assertTrue(db.queryDirectDevice().isEmpty());
    }

    @Test
    public void playListsAreKeptPerPlayType() {
        BtvDirectDevice device = new BtvDirectDevice();
        device.setIp("10.0.0.8");
        device.setPort("9000");
        device.setSaveDeviceType("IPC");
        // The last two arguments are play type and position: type 1 at position 2, and type 2 at
        // position 0.
        db.insertPlayList(device, 1, 2);
        db.insertPlayList(device, 2, 0);

        assertEquals("[10.0.0.8:9000@2]", rows(1).toString());
        assertEquals("[10.0.0.8:9000@0]", rows(2).toString());

        // Deleting by device mark removes the rows of both play types.
        db.deleteItemPlayList("10.0.0.8:9000");
        assertTrue(rows(1).isEmpty());
        assertTrue(rows(2).isEmpty());
    }

    /**
     * Turns each row for the given play type into "device_mask@position"; error() does nothing
     * because no failure is expected here.
     */
    private List<String> rows(int playType) {
        return db.queryPlayList(playType, new DBHelper.QueryListener<String>() {
            @Override
            public void error() {
            }

            @Override
            public List<String> queryOk(Cursor cursor) {
                List<String> list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    list.add(cursor.getString(cursor.getColumnIndex("device_mask")) + "@" + cursor.getInt(cursor.getColumnIndex("position")));
                }
                return list;
            }
        });
    }
}
