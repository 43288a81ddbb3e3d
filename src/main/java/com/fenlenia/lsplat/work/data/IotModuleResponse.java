/*
 * Handles two IoT commands. Logout clears the data cache and posts 404 responses for two other
 * commands. The device list arrives in pages: each handle call adds one page to the DeviceList
 * kept in the fields. Once the count of received entries reaches the reported total, channels are
 * attached to their gateways, the top-level list is stored in the data cache and success is
 * posted. A page numbered 1, or a missing accumulator, restarts accumulation.
 */
package com.fenlenia.lsplat.work.data;

import android.text.TextUtils;

import com.fenlenia.lsplat.iot.IotCmd;
import com.fenlenia.lsplat.own.OwnCmd;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class IotModuleResponse implements IModuleResponse {

    /**
     * Kept between calls so pages accumulate; cleared after a complete list is published.
     */
    private DeviceList deviceList = null;
    /**
     * Counts every raw entry received, including entries skipped for an empty deviceName, so it
     * can match the server's "total".
     */
    private int totalLength = 0;

    @Override
    public boolean isMyCmd(int cmd) {
        return cmd == IotCmd.LV_IOT_LOGIN_OUT
                || cmd == IotCmd.LV_IOT_GET_DEVICE_LIST;
    }

    @Override
    public void handle(int cmd, int code, String json, int ignored) {
        if (cmd == IotCmd.LV_IOT_LOGIN_OUT) {
            //登出的提前处理
            AppWorkCore.getInstance().getDataCache().clear();
            AppWorkCore.getInstance().postResponse(20001, 404, "");
            AppWorkCore.getInstance().postResponse(OwnCmd.REQUEST_USER_INFO, 404, "");
        } else if (cmd == IotCmd.LV_IOT_GET_DEVICE_LIST) {
            // On an error code an empty list is stored and nothing is posted; pages already
            // accumulated stay until a page 1 arrives.
            if (code != 0) {
                AppWorkCore.getInstance().getDataCache().setIotDeviceList(new ArrayList<>());
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int totalSize = jsonObject.optInt("total");

                    int pageNo = jsonObject.optInt("pageNo");
                    if (pageNo == 1 || deviceList == null) {
                        deviceList = new DeviceList();
                        totalLength = 0;
                    }

                    JSONArray array = jsonObject.optJSONArray("data");
                    // A missing "data" array throws here and lands in the catch, which publishes
                    // an empty list.
                    int length = array.length();
                    totalLength += length;
                    if (length > 0) {
                        for (int i = 0; i < length; i++) {
                            JSONObject object = array.optJSONObject(i);
                            String deviceName = object.optString("deviceName");
                            if (!TextUtils.isEmpty(deviceName)) {
                                // Channels are kept out of the top-level list and reach the result
                                // only through their gateway in handleChannel.
                                if (deviceName.contains("_")) {
                                    IotDevice iotDevice = IotDevice.parse(object);
                                    if (iotDevice != null) {
                                        deviceList.iotDeviceMap.put(iotDevice.getIotId(), iotDevice);
                                        deviceList.iotDeviceChannelList.add(iotDevice);
                                    }
                                } else {
                                    IotDevice iotDevice = IotDevice.parse(object);
                                    if (iotDevice != null) {
                                        deviceList.iotDeviceList.add(iotDevice);
                                        deviceList.iotDeviceMap.put(iotDevice.getIotId(), iotDevice);
                                        if ("GATEWAY".equals(iotDevice.getNodeType())) {
                                            deviceList.iotDeviceMapNVR.put(iotDevice.getDeviceName(), iotDevice);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Example: a total of 25 sent in pages of 20 and 5. The first call stops at 20
                    // and waits; the second reaches 25 and publishes. A total of 0 with an empty
                    // page publishes an empty list at once.
                    if (totalLength == totalSize) {
                        AppWorkCore.getInstance().getDataCache().setIotDeviceList(handleChannel(deviceList));
                        deviceList = null;
                        totalLength = 0;
                        AppWorkCore.getInstance().postResponse(cmd, 0, "");
                    }
                } catch (Exception e) {
                    // Parse failures still post code 0, with the exception message as payload.
                    AppWorkCore.getInstance().getDataCache().setIotDeviceList(new ArrayList<>());
                    AppWorkCore.getInstance().postResponse(cmd, 0, e.getMessage());
                }
            }
        }
    }

    private List<IotDevice> handleChannel(DeviceList deviceList) {
        // hasDevice looks only at top-level devices, so a list made only of channels yields an
        // empty result.
        if (deviceList == null || !deviceList.hasDevice()) {
            return new ArrayList<>();
        }

        if (deviceList.iotDeviceChannelList.size() == 0) {
            return deviceList.iotDeviceList;
        }

        //首先将通道分配到对应的NVR上
        for (IotDevice iotDevice : deviceList.iotDeviceChannelList) {
            if (iotDevice != null) {
                String channelName = iotDevice.getDeviceName();
                if (!TextUtils.isEmpty(channelName)) {
                    try {
                        String nvrName = channelName.split("_")[0];
                        IotDevice theNVR = deviceList.iotDeviceMapNVR.get(nvrName);
                        if (theNVR != null) {
                            if (theNVR.getChildList() == null) {
                                theNVR.setChildList(new ArrayList<>());
                            }
                            theNVR.getChildDevice().add(iotDevice);
                        }
                    } catch (Exception e) {
                    }
                }
            }
        }

        //NVR通道按照状态和编号进行排序
        for (Map.Entry<String, IotDevice> iotDeviceEntry : deviceList.iotDeviceMapNVR.entrySet()) {
            try {
                if (iotDeviceEntry.getValue().getChildDevice() != null) {
                    // Sorting uses IotDevice.compareTo: by status first, then by numeric channel
                    // number.
                    Collections.sort(iotDeviceEntry.getValue().getChildDevice());
                }
            } catch (Exception e) {
            }
        }

        // Returns the same list object that deviceList holds, with the gateways' child lists
        // filled in place.
        return deviceList.iotDeviceList;
    }

    class DeviceList {
        Map<String, Object> iotDeviceMap = new HashMap<>();//key为设备和通道的iotId
        List<IotDevice> iotDeviceList = new ArrayList<>();//不含通道的设备集合
        List<IotDevice> iotDeviceChannelList = new ArrayList<>();//用于NVR和通道对应
        Map<String, IotDevice> iotDeviceMapNVR = new HashMap<>();//用于查找NVR，key为NVR的设备名

        public boolean hasDevice() {
            return iotDeviceList.size() > 0;
        }
    }
}
