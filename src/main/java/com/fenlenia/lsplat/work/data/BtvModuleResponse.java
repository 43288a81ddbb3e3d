/*
 * Handles replies to the three device-list commands that isMyCmd accepts. handle reads the reply's
 * "data" array and turns each entry into that command's item type. It hands the resulting list to
 * AppWorkCore's CoreDataCache, and only then posts the reply on through postResponse, so a screen
 * reacting to the reply finds the cache already filled.
 */
package com.fenlenia.lsplat.work.data;

import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.work.data.model.CloudDeviceBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fills the data cache from the own cloud's device lists before the screens get the reply: the
 * bound devices (20006), the IoT devices' own info (20063) and the cloud devices (20044). The
 * screens then read the lists from the cache.
 */
public class BtvModuleResponse implements IModuleResponse {

    @Override
    public boolean isMyCmd(int cmd) {
        return cmd == OwnCmd.REQUEST_ALL_DEVICE_LIST || cmd == OwnCmd.ALILUYA_REQUEST_DEVICE_LIST || cmd == OwnCmd.REQUEST_GET_ALL_CLOUD_DEVICE_LIST;
    }

    @Override
    public void handle(int cmd, int code, String json, int realCmd) {
        CoreDataCache dataCache = AppWorkCore.getInstance().getDataCache();
        JSONArray array = null;
        // A failed reply, a missing "data" array or unparsable text all leave the array empty, so
        // the cache still receives an empty list for that command.
        if (code == 0) {
            try {
                array = new JSONObject(json).optJSONArray("data");
            } catch (Exception e) {
                // Replies whose text is not a JSON object are passed on with code 10006 instead of
                // 0.
                code = 10006;
            }
        }
        if (array == null) {
            array = new JSONArray();
        }
        if (cmd == OwnCmd.REQUEST_ALL_DEVICE_LIST) {
            List<BtvDevice> deviceList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                BtvDevice device = BtvDevice.parse(array.optJSONObject(i));
                if (device != null) {
                    deviceList.add(device);
                    dataCache.addDeviceToMap(device);
                    if (device.getChildList() != null) {
                        // Each recorder's channels go into the device map next to the recorder
                        // itself, so a map lookup can find a channel directly.
                        for (DeviceItem channel : device.getChildList()) {
                            dataCache.addDeviceToMap(channel);
                        }
                    }
                }
            }
            dataCache.setBindDeviceList(deviceList, CoreDataCache.DEVICE_LOAD_BTV_BIND_DEVICE);
        } else if (cmd == OwnCmd.ALILUYA_REQUEST_DEVICE_LIST) {
            List<OwnIotDevice> ownList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                OwnIotDevice device = OwnIotDevice.parse(array.optJSONObject(i));
                if (device != null) {
                    ownList.add(device);
                }
            }
            dataCache.setOwnIotDevice(ownList);
        } else {
            // Any other command reaching this branch is the cloud-device list, because isMyCmd
            // lets through only three commands.
            List<CloudDeviceBean> cloudList = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                CloudDeviceBean bean = CloudDeviceBean.parse(array.optJSONObject(i));
                if (bean != null) {
                    cloudList.add(bean);
                }
            }
            dataCache.setCloudDeviceBeenList(cloudList);
        }
        AppWorkCore.getInstance().postResponse(cmd, code, json);
    }
}
