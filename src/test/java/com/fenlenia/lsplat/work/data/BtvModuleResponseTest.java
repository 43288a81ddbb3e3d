/*
 * Feeds device-list replies straight into AppWorkCore.handleResponse and checks two things: the
 * code broadcast to the screens and the device cache that results. The receiver registered before
 * each test keeps only the response codes for REQUEST_ALL_DEVICE_LIST, in arrival order, so
 * codes.toString() shows the sequence of replies. One test parses a recorder with two channels and
 * checks the type, attributes and connection JSON stored for a channel. The other shows that an
 * unreadable reply after a good one empties the cached list and is broadcast with a different
 * code.
 */
package com.fenlenia.lsplat.work.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlenia.lsplat.own.OwnCmd;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/**
 * The device list reply on its way through AppWorkCore to the screens: a recorder becomes a
 * device with its channels in the cache, and a reply that can't be read empties the list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BtvModuleResponseTest {

    /**
     * Filled by the receiver; each device-list reply adds one entry.
     */
    private final List<Integer> codes = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppWorkCore.getInstance().init(app);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra(AppCoreIml.RESPONSE_CMD_KEY, 0) == OwnCmd.REQUEST_ALL_DEVICE_LIST) {
                    codes.add(intent.getIntExtra(AppCoreIml.RESPONSE_CODE_KEY, -1));
                }
            }
        }, new IntentFilter(AppWorkCore.TO_UI_ACTION));
    }

    private void reply(String data) {
        // Passes code 0 and the HTTP request kind, then idles the main looper so the broadcast
        // reaches the receiver before the assertions.
        AppWorkCore.getInstance().handleResponse(OwnCmd.REQUEST_ALL_DEVICE_LIST, 0, data, OwnCmd.HTTP_REQUEST);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRecorderComesWithItsChannels() throws Exception {
        JSONObject nvr = new JSONObject("{\"device_id\":\"SN1\",\"device_name\":\"Yard\",\"device_model\":\"NVR\","
                + "\"local_user\":\"admin\",\"local_pwd\":\"pw\",\"device_status\":\"1\",\"cate_id\":\"3\","
                + "\"channelList\":[{\"channel\":1,\"channel_status\":\"1\"},{\"channel\":2,\"channel_status\":\"0\"}]}");
        reply(new JSONObject().put("code", 0).put("data", new JSONArray().put(nvr)).toString());

        // One reply gives exactly one broadcast, with code 0.
        assertEquals("[0]", codes.toString());
        List<DeviceItem> list = AppWorkCore.getInstance().getDataCache().getBtvDeviceList();
        assertEquals(1, list.size());
        // The recorder is stored with type 2, and both channelList entries become its children
        // whatever their channel_status.
        assertEquals(2, list.get(0).getDeviceType());
        assertEquals(2, list.get(0).getChildList().size());
        // A channel is found by its mark: device id, an underscore, then the channel number, so
        // "SN1_2" is channel 2.
        DeviceItem channel = AppWorkCore.getInstance().getDataCache().queryDeviceByMark("SN1_2");
        assertEquals(3, channel.getDeviceType());
        // Attribute 3 holds that channel's channel_status "0", and groupId returns the device's
        // cate_id "3".
        assertEquals("0", channel.queryDeviceAttr(3));
        assertEquals("3", channel.groupId());
        // Attribute 2 is a JSON string carrying the channel number, with the device's local_user
        // as account.
        JSONObject connect = new JSONObject(channel.queryDeviceAttr(2));
        assertEquals(2, connect.getInt("channel"));
        assertEquals("admin", connect.getString("account"));
    }

    @Test
    public void aReplyThatCannotBeReadEmptiesTheList() {
        // A device given only an id is still accepted, leaving one entry in the cache.
        reply("{\"code\":0,\"data\":[{\"device_id\":\"SN2\"}]}");
        assertEquals(1, AppWorkCore.getInstance().getDataCache().getBtvDeviceList().size());

        reply("not json");
        // The unreadable reply is still broadcast, as code 10006, after the earlier 0.
        assertEquals("[0, 10006]", codes.toString());
        assertTrue(AppWorkCore.getInstance().getDataCache().getBtvDeviceList().isEmpty());
    }
}
