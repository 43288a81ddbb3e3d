/*
 * Adapts a DeviceItem to the HSDevice interface, from which the player reads connection and
 * playback parameters. The constructor branches on bit 1 of deviceSource. When the bit is clear,
 * channel, account, password, ip, port, file type and stream are parsed from the JSON in attribute
 * 2. When it is set, only the playback file type is chosen, based on whether attribute 7 is
 * present. Once an ip is known, the getters return ip:port instead of the item's serial or action
 * id, and the playback times prefer positive values held by StatusDataManager. The constructor,
 * parseData and newProtocol all write playbackFileType, so whichever runs last decides what the
 * player gets.
 */
package com.fenlenia.lsplat.player;

import android.text.TextUtils;

import com.fenlenia.lsplat.work.StatusDataManager;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.IotDevice;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * vr和普通播放器都用到的设备实现类
 */
public class DeviceIml implements HSDevice {
    private DeviceItem deviceItem;
    private int playType;
    private boolean isPlayback = false;
    /**
     * Starts at 4 but is overwritten by the constructor, parseData or newProtocol before the
     * player reads it.
     */
    private int playbackFileType = 4;
    private int channel;
    private String account;
    private String password;
    private String ip;
    private int port;
    /**
     * Replaced by the JSON "playbackStream" value only when playType is 2; otherwise stays 1 or
     * whatever setPlayerPlayStream set.
     */
    private int playStream = 1;

    private long playbackPlayTime = 0;
    private long playbackStartTime = 0;
    private long playbackEndTime = 0;
    private String name = "";
    private boolean isVrPlayer = false;

    public void setPlaybackPlayTime(long playbackPlayTime) {
        this.playbackPlayTime = playbackPlayTime;
    }

    public void setPlaybackStartTime(long playbackStartTime) {
        this.playbackStartTime = playbackStartTime;
    }

    public void setPlaybackEndTime(long playbackEndTime) {
        this.playbackEndTime = playbackEndTime;
    }

    public void setVrPlayer(boolean vrPlayer) {
        isVrPlayer = vrPlayer;
    }

    public void setPlayback(boolean playback) {
        isPlayback = playback;
    }

    public DeviceItem getDeviceItem() {
        return deviceItem;
    }

    public DeviceIml(DeviceItem item, int playType) {
        this.deviceItem = item;
        this.playType = playType;

        // With the source bit clear, parseData runs after 4 is assigned, so a parsed JSON object
        // replaces that 4 with its "playbackFileType", or 0 when the key is absent.
        if ((deviceItem.deviceSource() & 1) == 0) {
            this.playbackFileType = 4;
            parseData();
        } else {
            // Same test as hasCapability: a non-empty attribute 7 selects 255, otherwise 2.
            if(!TextUtils.isEmpty(deviceItem.queryDeviceAttr(7))){
                this.playbackFileType = 255;
            } else {
                this.playbackFileType = 2;
            }
        }
    }

    //设备或通道名称
    @Override
    public String deviceNickName() {
        String deviceNickName = deviceItem.deviceName();
        //带通道名称时拼接通道名称
        if (!TextUtils.isEmpty(name) && (deviceItem.getDeviceType() & 2) > 0) {
            deviceNickName = name + "," + deviceItem.deviceName();
        }

        return deviceNickName;
    }

    //播放器的设备类型，不同格式对应不同设备
    @Override
    public int hsPlayerDeviceType() {
        // The VR player always reports type 9, whatever the item's own type.
        if (isVrPlayer) {
            return 9;
        }
        return deviceItem.getDeviceType();
    }

    @Override
    public int hsPlayerDevicePlatform() {
        if ((deviceItem.deviceSource() & 1) != 0) {
            return 2;
        }
        return 1;
    }

    @Override
    public String hsPlayerDeviceSerialNumber() {
        // An empty or null ip falls back to the item's serial; otherwise, e.g., ip "host" with
        // port 80 gives "host:80".
        if (TextUtils.isEmpty(ip)) {
            return deviceItem.getSerialNumber();
        } else {
            return ip + ":" + port;
        }
    }

    @Override
    public String hsPlayerDevicePlatformId() {
        if (TextUtils.isEmpty(ip)) {
            return deviceItem.getActionId();
        } else {
            return ip + ":" + port;
        }
    }

    @Override
    public int hsPlayerDeviceChannel() {
        return channel;
    }

    @Override
    public String hsPlayerDeviceAccount() {
        return  account;
    }

    @Override
    public String hsPlayerDevicePassword() {
        return password;
    }

    @Override
    public String hsPlayerDeviceIP() {
        return ip;
    }

    @Override
    public int hsPlayerDevicePort() {
        return port;
    }

    @Override
    public int hsPlayerPlaybackFileType() {
        return getPlaybackFileType();
    }

    @Override
    public int hsPlayerStream() {
        int dType = deviceItem.getDeviceType();
        // During playback on type 1 devices, 0x10000 is added to the stream, e.g. stream 1 becomes
        // 65537.
        return (isPlayback && dType == 1) ? playStream + 0x10000 : playStream;
    }

    @Override
    public String hsPlayerDeviceNvrPlatformId() {
        if ((deviceItem.deviceSource() & 1) != 0) {
            // The lookup key is the serial number, which is ip:port when an ip was parsed. If no
            // cached IotDevice matches, the result falls back to hsPlayerDevicePlatformId.
            IotDevice iotDevice = AppWorkCore.getInstance().getDataCache().queryIotDevice(hsPlayerDeviceSerialNumber());
            if (iotDevice != null) {
                return iotDevice.getActionId();
            }
        }
        return hsPlayerDevicePlatformId();
    }

    @Override
    public long hsPlaybackPlayTime() {
        // A positive value in StatusDataManager wins. Zero or negative falls back to the locally
        // set time; the start and end getters follow the same rule.
        long playTime = StatusDataManager.getInstance().getPlayTime();
        if (playTime > 0) {
            return playTime;
        } else {
            return playbackPlayTime;
        }
    }

    @Override
    public long hsPlaybackStartTime() {
        long startTime = StatusDataManager.getInstance().getStartTime();
        if (startTime > 0) {
            return startTime;
        } else {
            return playbackStartTime;
        }
    }

    @Override
    public long hsPlaybackEndTime() {
        long endTime = StatusDataManager.getInstance().getEndTime();
        if (endTime > 0) {
            return endTime;
        } else {
            return playbackEndTime;
        }
    }

    @Override
    public int hsPlaybackTimeZone() {
        //获取时区
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        // The result is in seconds and includes daylight saving, e.g. UTC+8 with no DST gives
        // 28800000 ms / 1000 = 28800.
        return (zoneOffset + dstOffset) / 1000;
    }

    @Override
    public String hsPlaybackEventId() {
        return "";
    }

    int getRealPlaybackFileType() {
        int playbackFileType = getPlaybackFileType();
        // Type 4 is reported as 8 for devices with the source bit set; the stored field is left
        // unchanged.
        if (playbackFileType == 4 && (deviceItem.deviceSource() & 1) > 0) {
            playbackFileType = 8;
        }
        return playbackFileType;
    }

    void setPlayerPlaybackFileType(int subtype) {
        newProtocol(subtype);
    }

    //将回放文件类型转换为播放器使用的类型
    private void newProtocol(int fileType) {
        // Codes outside 0 to 12 keep the default 4. Codes 0, 9 and 12 depend on the source bit,
        // e.g. 9 gives 16 for source-bit devices and 1024 otherwise.
        int type = 4;
        switch (fileType) {
            case 0:
                if ((deviceItem.deviceSource() & 1) > 0) {
                    type = 255;
                } else {
                    type = 4;
                }
                break;
            case 1:
                type = 1;
                break;
            case 2:
                type = 2;
                break;
            case 3:
                type = 256;
                break;
            case 4:
                type = 64;
                break;
            case 5:
                type = 8192;
                break;
            case 6:
                type = 16384;
                break;
            case 7:
                type = 512;
                break;
            case 8:
                type = 128;
                break;
            case 9:
                if ((deviceItem.deviceSource() & 1) > 0) {
                    type = 16;
                } else {
                    type = 1024;
                }
                break;
            case 11:
                type = 2048;
                break;
            case 12:
                if ((deviceItem.deviceSource() & 1) > 0) {
                    type = 4;
                } else {
                    type = 8;
                }
                break;
            case 10:
                type = 4096;
                break;
        }
        // Overwrites any value from the constructor or parseData, and applies no IPC restriction.
        playbackFileType = type;
    }

    private int getPlaybackFileType() {
        return playbackFileType;
    }

    private void setPlaybackFileType(int playbackFileType) {
        //IPC只保留类型1和4，其余按4处理
        if (isIPC()) {
            if (playbackFileType != 1 && playbackFileType != 4) {
                playbackFileType = 4;
            }
        }
        // Apart from the IPC rule, 3 becomes 4 for every device type.
        if (playbackFileType == 3) {
            playbackFileType = 4;
        }
        this.playbackFileType = playbackFileType;
    }

    private boolean isIPC() {
        int devType = deviceItem.getDeviceType();
        // IPC here means device type 1 or 17.
        return devType == 1 || devType == 17;
    }

    public void setPlayerPlayStream(int stream) {
        this.playStream = stream;
    }

    /**
     * 修改设备密码
     *
     * @param password 最新的密码
     */
    public void changePassword(String password) {
        this.password = password;
    }

    //设备参数发生了变化，需要更新
    public void updateDeviceParams() {
        if (deviceItem != null) {
            //非场景的设备需要重新解析参数
            if ((deviceItem.deviceSource() & 1) == 0) {
                // Source-bit devices are never parsed, so their fields stay unchanged on update.
                parseData();
            }
        }
    }

    //检测是否存在能力集
    public boolean hasCapability() {
        return !TextUtils.isEmpty(deviceItem.queryDeviceAttr(7));
    }

    public IDeviceConfig getDeviceConfig() {
        return deviceItem.getDeviceConfig();
    }

    void parseData() {
        //解析设备详情信息
        String deviceInfo = deviceItem.queryDeviceAttr(2);
        // If the JSON is malformed, the exception is swallowed before any field is assigned, so
        // all previous values remain.
        try {
            JSONObject object = new JSONObject(deviceInfo);
            // Only name survives a missing key. The other fields reset to 0 or "" when absent,
            // e.g. a missing "ip" makes the serial getters fall back to the item's serial.
            if (object.has("name")) {
                name = object.optString("name");
            }

            channel = object.optInt("channel");
            account = object.optString("account");
            password = object.optString("password");
            ip = object.optString("ip");
            port = object.optInt("port");
            // Takes the raw JSON value without the newProtocol mapping.
            playbackFileType = object.optInt("playbackFileType");
            if (playType == 2) {
                playStream = object.optInt("playbackStream");
            }
        } catch (JSONException ignored) {
        }
    }
}
