package com.fenlenia.lsplat.work.data;

import android.text.TextUtils;

import com.fenlenia.lsplat.iot.IotCmd;
import com.fenlenia.lsplat.work.data.model.DeviceCapability;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the own cloud keeps about an IoT device (the device list, 20063): its group, cloud service
 * end time, own cloud storage flag, nickname and capability set.
 */
public class OwnIotDevice implements Serializable {

    private static final long serialVersionUID = -6094786040380407727L;

    private String iot_id;
    private String cate_id;
    private String nickname;
    private long end_time;
    private int selfCloudStorage;
    private DeviceCapability deviceCapability;

    public String getIot_id() {
        return iot_id;
    }

    public String getCate_id() {
        return cate_id;
    }

    public void setCate_id(String cate_id) {
        this.cate_id = cate_id;
    }

    /**
     * Milliseconds; 0 means the device never had a cloud service.
     */
    public long getEnd_time() {
        return end_time;
    }

    public int getSelfCloudStorage() {
        return selfCloudStorage;
    }

    public DeviceCapability getDeviceCapability() {
        return deviceCapability;
    }

    /**
     * Gives the IoT device the nickname the own cloud holds for it (30001 setDeviceNickName).
     */
    public void setDeviceNickName() {
        if (TextUtils.isEmpty(nickname) || TextUtils.isEmpty(iot_id)) {
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("url", "/uc/setDeviceNickName");
            obj.put("version", "1.0.2");
            obj.put("iotId", iot_id);
            obj.put("nickName", nickname);
            AppCoreIml.getInstance().exec(IotCmd.LV_IOT_HTTP_REQUEST, obj.toString());
        } catch (JSONException ignored) {
        }
    }

    public static OwnIotDevice parse(JSONObject json) {
        if (json == null || TextUtils.isEmpty(json.optString("iot_id"))) {
            return null;
        }
        OwnIotDevice device = new OwnIotDevice();
        device.iot_id = json.optString("iot_id");
        device.cate_id = json.optString("cate_id", "0");
        device.nickname = json.optString("nickname");
        device.end_time = json.optLong("end_time");
        device.selfCloudStorage = json.optInt("self_cloud_storage");
        device.deviceCapability = DeviceCapability.parse(json.optJSONObject("capability_set"));
        return device;
    }
}
