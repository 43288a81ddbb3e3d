package com.fenlenia.lsplat.work.data;

import android.text.TextUtils;

import com.fenlenia.lsplat.work.data.model.BVChannelConfigInfo;
import com.fenlenia.lsplat.work.data.model.BVNVRConfigInfo;
import com.fenlenia.lsplat.work.data.model.ChannelNewConfigInfo;
import com.fenlenia.lsplat.work.data.model.DeviceCapability;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.fenlenia.lsplat.work.data.model.wifi.WifiNvrChannelConfig;
import com.taltator.ibpct.device.wifi.WifiNvrConfig;

import java.lang.reflect.Constructor;

import org.json.JSONObject;

/**
 * Base of the devices that are reached through the device SDK. The configuration object is built
 * on first use from the connection data (attribute 2): a device with a capability set (attribute
 * 7) gets the new channel configuration (a Wi-Fi kit's recorder its own, WifiNvrConfig), the
 * others the old IPC, recorder or channel one.
 */
public abstract class DeviceItemIml implements DeviceItem {

    private static final long serialVersionUID = -2760188306474581129L;

    private transient IDeviceConfig deviceConfig;

    @Override
    public void settingAttr(int type, String param) {
        // A new capability set or new credentials need a new configuration object.
        if (type == 2 || type == 7) {
            deviceConfig = null;
        }
    }

    /**
     * The capability set behind attribute 7, for the new configuration; null when unknown.
     */
    protected DeviceCapability getCapability() {
        return null;
    }

    @Override
    public IDeviceConfig getDeviceConfig() {
        if (deviceConfig == null) {
            try {
                deviceConfig = createDeviceConfig();
            } catch (Exception e) {
                deviceConfig = null;
            }
        }
        return deviceConfig;
    }

    /**
     * Whether a cloud-service status (attribute 5, or a stored device's) names a service: anything
     * but empty or "0".
     */
    public static boolean hasCloudService(String status) {
        return !TextUtils.isEmpty(status) && !"0".equals(status);
    }

    private IDeviceConfig createDeviceConfig() throws Exception {
        JSONObject connect = new JSONObject(queryDeviceAttr(2));
        String user = connect.optString("account");
        String password = connect.optString("password");
        String ip = connect.optString("ip");
        int port = connect.optInt("port");
        int channel = connect.optInt("channel", 1);
        boolean online = TextUtils.equals("1", queryDeviceAttr(3));
        boolean cloud = hasCloudService(queryDeviceAttr(5));
        String capability = queryDeviceAttr(7);
        int deviceType = getDeviceType();

        if (!TextUtils.isEmpty(capability) && deviceType == 2 && TextUtils.equals("2", queryDeviceAttr(12))) {
            return new WifiNvrConfig(getSerialNumber(), 0, user, password, ip, port, true);
        }
        if (!TextUtils.isEmpty(capability)) {
            DeviceCapability deviceCapability = getCapability();
            // The new presentation counts channels from 0; the user of a device in this list is its
            // administrator.
            int channelIndex = deviceType == 3 ? channel - 1 : 0;
            if (TextUtils.equals("2", queryDeviceAttr(12))) {
                return new WifiNvrChannelConfig(online, getSerialNumber(), channelIndex, ip, user, password, port, true, deviceCapability);
            }
            ChannelNewConfigInfo config = new ChannelNewConfigInfo(online, getSerialNumber(), channelIndex, ip, user, password, port, true, deviceCapability);
            config.setSupportCloudService(cloud);
            return config;
        }

        if (deviceType == 3) {
            return new BVChannelConfigInfo(getSerialNumber(), channel - 1, user, password, ip, port, cloud);
        } else if (deviceType == 2) {
            return new BVNVRConfigInfo(getSerialNumber(), user, password, ip, port, cloud);
        }
        // The IPC configuration class is package-private in the model package.
        Class<?> aClass = Class.forName("com.fenlenia.lsplat.work.data.model.BVIPCConfigInfo");
        Constructor<?> constructor = aClass.getDeclaredConstructor(String.class, String.class, String.class, String.class, int.class, boolean.class);
        constructor.setAccessible(true);
        return (IDeviceConfig) constructor.newInstance(getSerialNumber(), user, password, ip, port, cloud);
    }
}
