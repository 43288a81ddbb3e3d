/*
 * Turns one entry of the device list reply into a device item, and turns a recorder's channelList
 * into inner channel items. Each channel reads its device's id, credentials, status, group and
 * capability. queryDeviceAttr answers numbered attribute queries from the parsed fields.
 * settingAttr stores a pushed capability string for type 7 and new credentials for type 2.
 * setLocalSource and the group and name setters change the fields that later queries return.
 */
package com.fenlenia.lsplat.work.data;

import android.text.TextUtils;

import com.fenlenia.lsplat.work.data.model.DeviceCapability;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A device bound to the account on the own cloud, parsed from the device list reply. A recorder
 * carries its channels as children; the device is reached by serial number.
 */
public class BtvDevice extends DeviceItemIml {

    private static final long serialVersionUID = 6244375419807212547L;

    /**
     * A model containing this text makes getDeviceType return 1; any other non-empty model gives
     * 2.
     */
    private static final String IPC_MODEL = "IPC";

    private String deviceId;
    private String cateId;
    private String deviceName;
    private String localUser;
    private String localPwd;
    private String deviceStatus;
    private String deviceModel;
    private String firmwareVersion;
    private String canUseCloudStorage;
    private String useCloudStorage;
    private String useNewCs;
    private int devType;
    private DeviceCapability capability;
    /**
     * Set by settingAttr type 7; queryDeviceAttr type 7 returns it only while capability is null,
     * and it is empty until then.
     */
    private String capabilityCache = "";
    /**
     * 34 for a parsed device and 10 after setLocalSource; every channel reports the same value.
     */
    private int source = 34;
    /**
     * Filled only by parse, and only for type 2 devices; getChildList returns null instead for
     * other types.
     */
    private final List<BtvChannel> channels = new ArrayList<>();

    /**
     * Returns null for a null object or one without a device_id.
     */
    public static BtvDevice parse(JSONObject json) {
        if (json == null || TextUtils.isEmpty(json.optString("device_id"))) {
            return null;
        }
        BtvDevice device = new BtvDevice();
        device.deviceId = json.optString("device_id");
        // A missing cate_id puts the device in group "0".
        device.cateId = json.optString("cate_id", "0");
        device.deviceName = json.optString("device_name");
        device.localUser = json.optString("local_user");
        device.localPwd = json.optString("local_pwd");
        device.deviceStatus = json.optString("device_status");
        device.deviceModel = json.optString("device_model");
        device.firmwareVersion = json.optString("device_firmware_ver");
        device.canUseCloudStorage = json.optString("can_use_cloud_storage");
        device.useCloudStorage = json.optString("use_cloud_storage");
        device.useNewCs = json.optString("use_new_cs");
        device.devType = json.optInt("dev_type");
        device.capability = DeviceCapability.parse(json.optJSONObject("capability_set"));

        JSONArray channelList = json.optJSONArray("channelList");
        // deviceModel is already set above, so getDeviceType works here; a camera that carries a
        // channelList gets no channels.
        if (channelList != null && device.getDeviceType() == 2) {
            for (int i = 0; i < channelList.length(); i++) {
                JSONObject channelJson = channelList.optJSONObject(i);
                if (channelJson != null) {
                    // BtvChannel is an inner class, so it is created through this device; an entry
                    // that is not an object is skipped.
                    device.channels.add(device.new BtvChannel(channelJson));
                }
            }
        }
        return device;
    }

    /**
     * Marks a device kept on the phone by serial number rather than bound to the account; it
     * belongs to the local group ("-1"), as the direct devices do.
     */
    public void setLocalSource() {
        source = 10;
        cateId = "-1";
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    @Override
    public String getSerialNumber() {
        return deviceId;
    }

    @Override
    public String getActionId() {
        return deviceId;
    }

    @Override
    public String deviceName() {
        // An empty or missing name falls back to the serial number.
        return TextUtils.isEmpty(deviceName) ? deviceId : deviceName;
    }

    @Override
    public int deviceSource() {
        return source;
    }

    @Override
    public List<? extends DeviceItem> getChildList() {
        return getDeviceType() == 2 ? channels : null;
    }

    @Override
    public int getDeviceType() {
        // A missing model counts as a camera, as in the device tables.
        if (TextUtils.isEmpty(deviceModel) || deviceModel.contains(IPC_MODEL)) {
            return 1;
        }
        // For example, a model "IPC-C1" returns 1 above, while "NVR16" reaches this line and gives
        // 2.
        return 2;
    }

    @Override
    public String queryDeviceAttr(int type) {
        switch (type) {
            case 1:
                return "1";
            case 2:
                // The device itself connects as channel 1, with file type 4 and stream 1; these
                // are the same defaults a channel uses when its JSON lacks them.
                return connectParam(1, 4, 1, deviceName());
            case 3:
                // Only the exact status "1" gives "1"; anything else, including a missing status,
                // gives "0".
                return "1".equals(deviceStatus) ? "1" : "0";
            case 4:
                return toJson().toString();
            case 5:
                return useCloudStorage;
            case 6:
                return localUser;
            case 7:
                // A device without a capability set keeps what the play list last pushed.
                return capability == null ? capabilityCache : capability.toAttrJson(-1);
            case 9:
                // A null model gives "0" instead of failing.
                return deviceModel != null && deviceModel.contains("FISH") ? "1" : "0";
            case 10:
                return canUseCloudStorage;
            case 11:
                return useNewCs;
            case 12:
                return String.valueOf(devType);
            // Any type not listed, 8 included, gives an empty string.
            default:
                return "";
        }
    }

    /**
     * org.json drops a key whose value is null, so a null localUser or localPwd leaves "account"
     * or "password" out instead of failing.
     */
    private String connectParam(int channel, int fileType, int stream, String name) {
        JSONObject json = new JSONObject();
        try {
            json.put("channel", channel);
            json.put("account", localUser);
            json.put("password", localPwd);
            json.put("playbackFileType", fileType);
            json.put("playbackStream", stream);
            json.put("name", name);
        } catch (JSONException ignored) {
        }
        return json.toString();
    }

    /**
     * Carries the credentials as well; a channel's type 4 query returns this same device JSON.
     */
    JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("device_id", deviceId);
            json.put("device_name", deviceName);
            json.put("local_user", localUser);
            json.put("local_pwd", localPwd);
            json.put("device_model", deviceModel);
            json.put("dev_type", devType);
        } catch (JSONException ignored) {
        }
        return json;
    }

    @Override
    public void settingAttr(int type, String param) {
        // The base class handles the attribute first; the cases below then keep their own copies.
        super.settingAttr(type, param);
        if (type == 7) {
            // A null param is stored as "" so that type 7 queries never return null from the
            // cache.
            capabilityCache = param == null ? "" : param;
        } else if (type == 2) {
            try {
                JSONObject json = new JSONObject(param);
                // Only the keys present overwrite a field; for example, {"account":"admin"}
                // changes the user and keeps the password.
                if (json.has("account")) {
                    localUser = json.optString("account");
                }
                if (json.has("password")) {
                    localPwd = json.optString("password");
                }
            } catch (JSONException ignored) {
            }
        }
    }

    @Override
    protected DeviceCapability getCapability() {
        return capability;
    }

    @Override
    public void setDeviceGroupAttr(String groupId) {
        cateId = groupId;
    }

    @Override
    public void setDeviceNameAttr(String name) {
        deviceName = name;
    }

    @Override
    public String groupId() {
        return cateId;
    }

    @Override
    public String deviceTagMark() {
        return deviceId;
    }

    /**
     * A recorder channel. It reads the credentials and the group of its device, so changes there
     * apply to every channel.
     */
    class BtvChannel extends DeviceItemIml {

        private static final long serialVersionUID = -4290215183339858437L;

        private final int channel;
        private String channelName;
        private final String channelStatus;
        private final int replayDataRate;
        private final int replayVideoType;
        private final String useCloud;
        private String channelCapabilityCache = "";

        BtvChannel(JSONObject json) {
            // Missing values default to channel 1, data rate 1 and video type 4.
            channel = json.optInt("channel", 1);
            channelName = json.optString("channel_name");
            channelStatus = json.optString("channel_status");
            replayDataRate = json.optInt("replay_data_rate", 1);
            replayVideoType = json.optInt("replay_video_type", 4);
            // Read from use_new_cs and returned for both type 5 and type 11.
            useCloud = json.optString("use_new_cs");
        }

        @Override
        public String getSerialNumber() {
            return deviceId;
        }

        @Override
        public String getActionId() {
            return deviceId;
        }

        @Override
        public String deviceName() {
            if (TextUtils.isEmpty(channelName)) {
                // For example, device "Garage" with channel 3 and no channel name gives
                // "Garage_3"; the device part itself falls back to the serial number.
                return BtvDevice.this.deviceName() + "_" + channel;
            }
            return channelName;
        }

        @Override
        public int deviceSource() {
            return source;
        }

        @Override
        public List<? extends DeviceItem> getChildList() {
            return null;
        }

        @Override
        public int getDeviceType() {
            return 3;
        }

        @Override
        public String queryDeviceAttr(int type) {
            switch (type) {
                case 1:
                    return String.valueOf(channel);
                case 2:
                    // Uses the channel's own number, file type and stream, but the device's name.
                    return connectParam(channel, replayVideoType, replayDataRate, BtvDevice.this.deviceName());
                case 3:
                    // The device must report "1", and the channel must not report "0". A missing
                    // channel status counts as online; for example, device "1" with channel ""
                    // gives "1".
                    return "1".equals(deviceStatus) && !"0".equals(channelStatus) ? "1" : "0";
                case 7:
                    // Capability entries count channels from 0.
                    return capability == null ? channelCapabilityCache : capability.toAttrJson(channel - 1);
                case 5:
                case 11:
                    return useCloud;
                default:
                    // Other types are answered by the device; for example, type 4 gives the
                    // device's JSON and type 6 the device's user.
                    return BtvDevice.this.queryDeviceAttr(type);
            }
        }

        @Override
        public void settingAttr(int type, String param) {
            super.settingAttr(type, param);
            if (type == 7) {
                channelCapabilityCache = param == null ? "" : param;
            } else if (type == 2) {
                // Credentials are kept on the device, so a change made through one channel applies
                // to all of its channels.
                BtvDevice.this.settingAttr(type, param);
            }
        }

        @Override
        protected DeviceCapability getCapability() {
            return capability;
        }

        @Override
        public void setDeviceGroupAttr(String groupId) {
        }

        @Override
        public void setDeviceNameAttr(String name) {
            channelName = name;
        }

        @Override
        public String groupId() {
            return cateId;
        }

        @Override
        public String deviceTagMark() {
            // Channels share the serial number, so the channel suffix keeps their tags apart; for
            // example, "ABC123_2".
            return deviceId + "_" + channel;
        }
    }
}
