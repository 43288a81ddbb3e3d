/*
 * Sends a set command and then a get command through AppWorkCore.exec, and checks that the OSD
 * name written by the first comes back in the second's reply. Each request is a JSON envelope with
 * device id, credentials, channel 1 and an httpSDKParam block carrying the URL, the action and the
 * data. Replies arrive as local broadcasts on TO_UI_ACTION and are collected by a receiver the
 * test registers. exec waits for the first reply, then checks that it carries the same cmd and a
 * code of 0.
 */
package com.fenlenia.lsplat.work.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenlenia.lsplat.work.HsCmd;
import com.talroria.appbaselib.iml.AppCoreIml;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A device setting set and read back through AppWorkCore (100004 / 100005), BVDeviceConfigWork and the
 * device SDK's stand-in NVR.
 */
@RunWith(RobolectricTestRunner.class)
public class BVDeviceConfigWorkTest {
    /**
     * A concurrent list, because it is cleared and read by the polling loop while the receiver
     * appends to it.
     */
    private final List<Intent> replies = new CopyOnWriteArrayList<>();

    private Intent exec(int cmd, String action, JSONObject data) throws Exception {
        // The cmd string follows the command number: DEVICE_SETTING_CMD sends cmd_set_param, and
        // any other command sends cmd_get_param.
        JSONObject request = new JSONObject().put("cmd", cmd == HsCmd.DEVICE_SETTING_CMD ? "cmd_set_param" : "cmd_get_param")
                .put("device_id", "2000000000001").put("channel", 1)
                .put("dev_username", "admin").put("dev_passwd", "admin123")
                .put("httpSDKParam", new JSONObject().put("url", "/api/channel/osd").put("action", action).put("data", data));
        // Cleared so that replies.get(0) is this command's reply and not the previous one.
        replies.clear();
        AppWorkCore.getInstance().exec(cmd, request.toString());
        // Polls up to 250 times, 20 ms apart (about 5 seconds), idling the main looper each time
        // so a broadcast sent from another thread gets delivered. If nothing arrives,
        // replies.get(0) throws.
        for (int i = 0; i < 250 && replies.isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(cmd, replies.get(0).getIntExtra(AppCoreIml.RESPONSE_CMD_KEY, 0));
        assertEquals(0, replies.get(0).getIntExtra(AppCoreIml.RESPONSE_CODE_KEY, -1));
        return replies.get(0);
    }

    @Test
    public void aSettingSetOnTheDeviceIsReadBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppWorkCore.getInstance().init(app);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                replies.add(intent);
            }
        }, new IntentFilter(AppWorkCore.TO_UI_ACTION));

        // The set writes name "Gate"; the get below sends empty data and expects the stored values
        // back.
        exec(HsCmd.DEVICE_SETTING_CMD, "set", new JSONObject().put("name", "Gate").put("show_name", 1));
        Intent reply = exec(HsCmd.GET_DEVICE_INFO_CMD, "get", new JSONObject());

        // The reply data is a JSON string whose httpSDKParam.data holds the OSD settings.
        JSONObject osd = new JSONObject(reply.getStringExtra(AppCoreIml.RESPONSE_DATA_KEY))
                .getJSONObject("httpSDKParam").getJSONObject("data");
        assertEquals("Gate", osd.optString("name"));
        // The work puts the command's channel into the data of a channel setting
        assertEquals(1, osd.optInt("channel"));
    }
}
