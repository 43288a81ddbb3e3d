/*
 * Models a device reached by address and credentials rather than by a cloud id. Its identity
 * string is "ip:port", with targetIP taking the place of ip when it is set. For device type 2, it
 * lazily builds one DirectChannel child per channel and registers each child in AppWorkCore's data
 * cache. The children are inner-class objects, so they read the parent's address, credentials and
 * name when called. settingAttr type 2 updates the credentials and stores them through DBAction on
 * a posted task. Type 1 deletes the stored record, applies the new fields, reconciles the channel
 * list with the new count and inserts the record again.
 */
package com.fenlenia.lsplat.work.data;

import android.text.TextUtils;

import com.fenlenia.lsplat.work.db.DBAction;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BtvDirectDevice extends DeviceItemIml {

    private static final long serialVersionUID = 932648670328221087L;

    private String deviceId;
    private String saveDeviceType;
    private String deviceName;
    private String ip;

    /**
     * When non-empty, it replaces ip in the identity string and in the connection JSON. It is
     * never written to the type 4 JSON or the database calls shown.
     */
    private String targetIP;

    private String port;
    private String user;
    private String password;
    /**
     * The number of DirectChannel children built, numbered from 1.
     */
    private int channelNumber;
    private String time;


    /**
     * Type names stored in saveDeviceType. Only IPC and FISH are tested in this class, and they
     * give device type 1.
     */
    public static final String DVR = "DVR";
    public static final String NVR = "NVR";
    public static final String XVR = "XVR";
    public static final String HVR = "HVR";
    public static final String FISH = "FISH";
    public static final String SN = "SN";
    public static final String IPC = "IPC";

    /**
     * Final, and filled lazily by createChannel or rebuilt in settingAttr type 1; callers get this
     * list itself.
     */
    private final List<DeviceItem> channels = new ArrayList<>();

    public String getTargetIP() {
        return targetIP;
    }

    public void setTargetIP(String targetIP) {
        this.targetIP = targetIP;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getSaveDeviceType() {
        return saveDeviceType;
    }

    public void setSaveDeviceType(String saveDeviceType) {
        this.saveDeviceType = saveDeviceType;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getChannelNumber() {
        return channelNumber;
    }

    public void setChannelNumber(int channelNumber) {
        this.channelNumber = channelNumber;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    @Override
    public String getSerialNumber() {
        // Both the serial number and the action id are the address identity from deviceTagMark.
        return deviceTagMark();
    }

    @Override
    public String getActionId() {
        return deviceTagMark();
    }

    @Override
    public String deviceName() {
        return deviceName;
    }

    @Override
    public int getDeviceType() {
        // IPC or FISH gives 1; any other value, including null, gives 2, and only type 2 gets
        // channel children.
        if (IPC.equals(saveDeviceType) || FISH.equals(saveDeviceType)) {
            return 1;
        }
        return 2;
    }

    @Override
    public String queryDeviceAttr(int type) {

        if (type == 6) {
            return user;
        } else if (type == 1) {
            return "1";
        } else if (type == 2) {

            // The connection JSON for the whole device always uses channel 1; the port is put as
            // the stored string.
            JSONObject conObjParam = new JSONObject();

            try {
                conObjParam.put("channel", 1);
                conObjParam.put("account", user);
                conObjParam.put("password", password);
                conObjParam.put("ip", TextUtils.isEmpty(targetIP) ? ip : targetIP);
                conObjParam.put("port", port);

                conObjParam.put("playbackFileType", 4);
                conObjParam.put("playbackStream", 1);

                return conObjParam.toString();
            } catch (JSONException exception) {

            }

            return "";

        } else if (type == 3) {
            return "1";
        } else if (type == 4) {
            // Uses the same keys that settingAttr type 1 reads back, so the output can be fed into
            // it. targetIP is not included.
            try {
                JSONObject json = new JSONObject();
                json.put("deviceId", getDeviceId());
                json.put("saveDeviceType", getSaveDeviceType());
                json.put("deviceName", getDeviceName());
                json.put("account", getUser());
                json.put("password", getPassword());
                json.put("ip", getIp());
                json.put("port", getPort());
                json.put("channelNumber", getChannelNumber());
                return json.toString();
            } catch (Exception e) {
            }
        }
        return "";
    }

    @Override
    public void setDeviceNameAttr(String name) {
        this.deviceName = name;
    }

    @Override
    public void setDeviceGroupAttr(String name) {

    }

    @Override
    public String groupId() {
        return "-1";
    }

    @Override
    public List<? extends DeviceItem> getChildList() {
        // Built on first request. For type 1, or for a channel count of 0, the list stays empty,
        // and createChannel runs again on each call without adding anything.
        if (channels.size() == 0) {
            createChannel();
        }
        return channels;
    }

    @Override
    public int deviceSource() {
        return 6;
    }

    @Override
    public String deviceTagMark() {
        // For example, port "8000" with an empty targetIP gives ip followed by ":8000".
        String ipStr = TextUtils.isEmpty(targetIP) ? ip : targetIP;
        return ipStr + ":" + port;
    }

    @Override
    public void settingAttr(int type, String param) {
        super.settingAttr(type, param);
        if (type == 2) {
            try {
                JSONObject json = new JSONObject(param);
                if (json.has("account")) {
                    user = json.optString("account");
                }
                if (json.has("password")) {
                    password = json.optString("password");
                }

                // The database row is keyed by ip and port and updated on a task posted through
                // AppCoreIml; the JSON has already been applied in memory by then.
                AppCoreIml.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        DBAction.getInstance().updateDirectDevice(getIp(), getPort(), user, password);
                    }
                }, 1);

            } catch (JSONException e) {

            }
        } else if (type == 1) {
            try {
                // The old record is deleted by the current ip and port before they can change; the
                // insert at the end writes the record under the new values.
                DBAction.getInstance().deleteDirectDevice(ip, port);
                JSONObject json = new JSONObject(param);
                if (json.has("deviceId")) {
                    deviceId = json.optString("deviceId");
                }
                if (json.has("saveDeviceType")) {
                    saveDeviceType = json.optString("saveDeviceType");
                }
                if (json.has("deviceName")) {
                    deviceName = json.optString("deviceName");
                }
                if (json.has("account")) {
                    user = json.optString("account");
                }
                if (json.has("password")) {
                    password = json.optString("password");
                }
                if (json.has("ip")) {
                    ip = json.optString("ip");
                }
                if (json.has("targetIP")) {
                    targetIP = json.optString("targetIP");
                }
                if (json.has("port")) {
                    port = json.optString("port");
                }
                // On a count change, existing channel objects are kept by position, missing ones
                // are created and registered, and extra ones are dropped. For example, 2 to 4
                // keeps channels 1 and 2 and adds 3 and 4. Because the type check runs after
                // saveDeviceType is updated, switching to IPC leaves the list empty.
                if (json.has("channelNumber")) {
                    int cNum = json.optInt("channelNumber");
                    if (channelNumber != cNum) {
                        List<DeviceItem> cacheChannel = new ArrayList<>();
                        cacheChannel.addAll(channels);
                        channels.clear();
                        if (getDeviceType() == 2) {
                            for (int i = 1; i <= cNum; i++) {
                                // 通道号从1开始, 缓存列表下标从0开始
                                if ((i - 1 < cacheChannel.size() && cacheChannel.get(i - 1) != null)) {
                                    channels.add(cacheChannel.get(i - 1));
                                } else {
                                    DirectChannel channel = new DirectChannel(i);
                                    channels.add(channel);
                                    AppWorkCore.getInstance().getDataCache().addDeviceToMap(channel);
                                }
                            }
                        }
                    }
                    channelNumber = cNum;
                }

                DBAction.getInstance().insertDirectDevice(this);

            } catch (Exception e) {

            }
        }
    }

    /**
     * Appends without clearing, so it relies on getChildList calling it only when the list is
     * empty.
     */
    public void createChannel() {
        if (getDeviceType() == 2) {
            for (int i = 1; i <= channelNumber; i++) {
                DirectChannel channel = new DirectChannel(i);
                channels.add(channel);
                AppWorkCore.getInstance().getDataCache().addDeviceToMap(channel);
            }
        }
    }

    /**
     * A non-static inner class, so changes to the parent's credentials or address show up in every
     * channel without copying.
     */
    class DirectChannel extends DeviceItemIml {

        private static final long serialVersionUID = 3006707232528770114L;

        private int channel;

        DirectChannel(int c) {
            channel = c;
        }

        @Override
        public String getSerialNumber() {
            return deviceTagMark();
        }

        @Override
        public String getActionId() {
            return deviceTagMark();
        }

        @Override
        public String deviceName() {
            // The parent's name plus "_" and the channel, for example "Hall_3".
            return deviceName + "_" + channel;
        }

        @Override
        public String queryDeviceAttr(int type) {
            if (type == 6) {
                return user;
            } else if (type == 1) {
                return "";
            } else if (type == 2) {
                JSONObject conObjParam = new JSONObject();
                try {
                    // Same connection JSON as the parent's, but with this channel's number and the
                    // parent's name added.
                    conObjParam.put("channel", channel);
                    conObjParam.put("account", user);
                    conObjParam.put("password", password);
                    conObjParam.put("ip", TextUtils.isEmpty(targetIP) ? ip : targetIP);
                    conObjParam.put("port", port);

                    conObjParam.put("playbackFileType", 4);
                    conObjParam.put("playbackStream", 1);
                    conObjParam.put("name", BtvDirectDevice.this.deviceName());

                    return conObjParam.toString();
                } catch (JSONException exception) {

                }

                return "";

            } else if (type == 3) {
                return "1";
            }
            return "";
        }

        @Override
        public void setDeviceNameAttr(String name) {

        }

        @Override
        public void settingAttr(int type, String param) {
            super.settingAttr(type, param);
            if (type == 2) {
                // A credential change on any channel is forwarded to the parent, so it applies to
                // the whole device and is stored once.
                BtvDirectDevice.this.settingAttr(type, param);
            }
        }

        @Override
        public void setDeviceGroupAttr(String groupId) {

        }

        @Override
        public String groupId() {
            return "-1";
        }

        @Override
        public List<? extends DeviceItem> getChildList() {
            return null;
        }

        @Override
        public int deviceSource() {
            return 6;
        }

        @Override
        public int getDeviceType() {
            return 3;
        }

        @Override
        public String deviceTagMark() {
            // The parent's identity plus "_" and the channel, for example an address ending in
            // ":8000_2".
            return BtvDirectDevice.this.deviceTagMark() + "_" + channel;
        }
    }

}
