/*
 * Playback-by-time screen whose device is built entirely from Intent extras. start packs the
 * device id, channel, credentials, capability string, name, time range, IPC flag and event id.
 * getIntentDateParams unpacks them after the parent class reads its own extras. createDeviceIml
 * wraps these values in an anonymous DeviceItem and hands it to DeviceIml with source 2. An event
 * id turns on the real-time display and is exposed as hsPlaybackEventId.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.fenlenia.lsplat.player.DeviceIml;
import com.fenlenia.lsplat.player.HSDevice;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BtvPlaybackTimeActivity extends PlaybackTimeActivity {
    private static final String ACCOUNT_KEY = "account_k";
    private static final String PASSWORD_KEY = "password_k";
    private static final String CHANNEL_KEY = "ch_k";
    private static final String DEVICE_ID_KEY = "device_id_k";
    private static final String CAPABILITY_KEY = "capability_k";
    /**
     * Despite its name, this is the key for the IPC flag.
     */
    private static final String DEVICE_TYPE_IPC = "dev_type_k";
    private static final String EVENT_ID_KEY = "event_id_k";

    private String deviceId;
    private int channel;
    private String account;
    private String password;
    private String capability = "";
    private String eventId = "";
    private boolean isIpc = false;

    public static void start(Context context,
                             String devId,
                             int ch,
                             String account,
                             String password,
                             String capability,
                             String name,
                             long startTime,
                             long endTime,
                             boolean isIpc,
                             String eventId) {
        Intent intent = new Intent(context, BtvPlaybackTimeActivity.class);
        intent.putExtra(DEVICE_ID_KEY, devId);
        intent.putExtra(CHANNEL_KEY, ch);
        intent.putExtra(ACCOUNT_KEY, account);
        intent.putExtra(PASSWORD_KEY, password);
        // The name and the time range use literal keys that are not read anywhere in this class.
        intent.putExtra("dev_nk", name);
        intent.putExtra("start_tk", startTime);
        intent.putExtra("end_tk", endTime);
        intent.putExtra(CAPABILITY_KEY, capability);
        intent.putExtra(DEVICE_TYPE_IPC, isIpc);
        intent.putExtra(EVENT_ID_KEY, eventId);
        context.startActivity(intent);
    }

    @Override
    public void getIntentDateParams(Intent data) {
        // Runs the parent's extraction first. deviceName, used in queryDeviceAttr, is not declared
        // in this class, so it resolves to an inherited field.
        super.getIntentDateParams(data);

        deviceId = data.getStringExtra(DEVICE_ID_KEY);
        channel = data.getIntExtra(CHANNEL_KEY, 0);
        account = data.getStringExtra(ACCOUNT_KEY);
        password = data.getStringExtra(PASSWORD_KEY);
        capability = data.getStringExtra(CAPABILITY_KEY);
        isIpc = data.getBooleanExtra(DEVICE_TYPE_IPC, false);
        eventId = data.getStringExtra(EVENT_ID_KEY);
        // Normalizes a missing capability to "", so queryDeviceAttr(7) never returns null.
        if(capability == null){
            capability = "";
        }
    }

    @Override
    public HSDevice createDeviceIml() {
        DeviceItem deviceItem = new DeviceItem() {
            @Override
            public String deviceName() {
                return "";
            }

            @Override
            public int getDeviceType() {
                // Type 1 for an IPC, 3 otherwise.
                return isIpc ? 1 : 3;
            }

            @Override
            public String groupId() {
                return "1";
            }

            @Override
            public String getActionId() {
                return deviceId;
            }


            @Override
            public String queryDeviceAttr(int i) {
                // Attribute 2 is the connection JSON: name, account, password and channel, plus a
                // blank ip, port 0, a fixed playback file type of 4 and stream 0. If building the
                // JSON fails, it returns "".
                if(i == 2){
                    JSONObject deviceAttr = new JSONObject();
                    try{
                        deviceAttr.put("name", deviceName);
                        deviceAttr.put("account", account);
                        deviceAttr.put("password", password);
                        deviceAttr.put("channel", channel);

                        deviceAttr.put("ip", "");
                        deviceAttr.put("port", 0);
                        deviceAttr.put("playbackFileType", 4);
                        deviceAttr.put("playbackStream", 0);

                        return deviceAttr.toString();
                    }catch (JSONException ignored){}
                    return "";
                }else if(i == 7){
                    return capability;
                }
                return "";
            }

            @Nullable
            @Override
            public String getSerialNumber() {
                return deviceId;
            }

            @Override
            public void setDeviceNameAttr(String s) {

            }

            @Override
            public void setDeviceGroupAttr(String group) {

            }

            @Override
            public int deviceSource() {
                return 2;
            }

            @Override
            public String deviceTagMark() {
                // For example, device "A1" on channel 2 gives "A1_2", so each channel of one
                // device gets its own tag.
                return deviceId + "_" + channel;
            }

            @Nullable
            @Override
            public List<? extends DeviceItem> getChildList() {
                return null;
            }

            @Nullable
            @Override
            public IDeviceConfig getDeviceConfig() {
                return null;
            }

            @Override
            public void settingAttr(int i, String s) {

            }
        };
        // Uses the same source value 2 as deviceSource. The event id is read from the activity
        // each time it is asked for.
        return new DeviceIml(deviceItem, 2){
            @Nullable
            @Override
            public String hsPlaybackEventId() {
                return BtvPlaybackTimeActivity.this.eventId;
            }
        };
    }

    @Override
    public boolean shouldShowRealTime() {
        // Shows real time only when an event id was passed in.
        return !TextUtils.isEmpty(eventId);
    }

    @Override
    public long getToDeviceTime(long zeroTimeStamp) {
        // Hands the timestamp to the device unchanged.
        return zeroTimeStamp ;
    }
}
