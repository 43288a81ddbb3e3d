/*
 * Sends a tapped device in the device list to its configuration screen, or shows an offline
 * message. Null items and items whose group id is "1" are ignored. The screen is chosen from the
 * type bit mask, bit 2 of the source flags, whether attribute 7 is set and whether attribute 12
 * equals "2". Screens come from two packages that share class names, so some calls use fully
 * qualified names. isDeviceConfig returns true for this subclass.
 */
package com.fenlenia.lsplat.lsbtvapp.page.home;

import android.text.TextUtils;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.NVRChannelDeviceConfigurationActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.NVRDeviceConfigurationActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi.WifiChannelActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi.WifiNvrConfigActivity;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.taltator.ibpct.page.device.config.IPCDeviceConfigurationActivity;
import com.taltator.ibpct.page.device.config.NewChannelConfigActivity;
import com.taltator.ibpct.page.device.config.NewNvrConfigActivity;

public class HomeDeviceConfigFragment extends HomeDeviceManagerFragment{
    @Override
    public void toDeviceInfo(DeviceItem deviceItem) {
        if (deviceItem == null){
            return;
        }
        // Items in group "1" get no screen and no message.
        if (TextUtils.equals("1",deviceItem.groupId())){
            return;
        }
        // Attribute 3 must be "1" before any screen opens; any other value, including null, falls
        // through to the offline message.
        if (TextUtils.equals(deviceItem.queryDeviceAttr(3),"1")){
            int deviceType = deviceItem.getDeviceType();
            // Bit 0 marks an IPC. For example, type 1 and type 3 both set it, while type 2 does
            // not and takes the non-IPC branch.
            boolean isIPCType = (deviceType & 1) != 0;//IPC
            if (isIPCType){//IPC类型
                // Only the exact value 1 counts as a standalone IPC. Other odd types, such as 3,
                // take the channel path below.
                if (deviceType == 1){
                    //单ipc
                    if ((deviceItem.deviceSource()&2)>0){
                        //是否新的nvr展现方式
                        if (!TextUtils.isEmpty(deviceItem.queryDeviceAttr(7))){
                            // The device's own serial number is passed as the parent SN.
                            String parentSN = deviceItem.getSerialNumber();
                            IPCDeviceConfigurationActivity.start(requireContext(),deviceItem.deviceTagMark(),parentSN);

                        }else {
                            //单ipc
                            com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.IPCDeviceConfigurationActivity.start(requireContext(),deviceItem.deviceTagMark());
                        }
                    }else {
                        com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.IPCDeviceConfigurationActivity.start(requireContext(),deviceItem.deviceTagMark());
                    }

                }else {
                    // A non-empty attribute 7 picks the newer channel screens. Without it, the NVR
                    // channel screen opens.
                    if (!TextUtils.isEmpty(deviceItem.queryDeviceAttr(7))){
                        //channel
                        if (TextUtils.equals(deviceItem.queryDeviceAttr(12),"2")){
                            // Attribute 12 equal to "2" selects the Wi-Fi channel screen, and the
                            // return skips the source check.
                            WifiChannelActivity.start(requireContext(),deviceItem.deviceTagMark());
                            return;
                        }
                        if ((deviceItem.deviceSource()&2)>0){
                            String parentSN = deviceItem.getSerialNumber();
                            // Attribute 1 must hold a decimal integer. Otherwise Integer.valueOf
                            // throws NumberFormatException before any screen opens.
                            int channelId = Integer.valueOf(deviceItem.queryDeviceAttr(1));
                            NewChannelConfigActivity.start(requireContext(),deviceItem.deviceTagMark(),parentSN,channelId);
                        }else {
                            com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.NewChannelConfigActivity.start(requireContext(),deviceItem.deviceTagMark());
                        }
                    }else {
                        NVRChannelDeviceConfigurationActivity.start(requireContext(),deviceItem.deviceTagMark());
                    }
                }
            }else {//非IPC
                // Non-IPC devices follow the same attribute 7 and attribute 12 pattern as
                // channels.
                if (!TextUtils.isEmpty(deviceItem.queryDeviceAttr(7))){
                    //nvr or cloud
                    if (TextUtils.equals(deviceItem.queryDeviceAttr(12),"2")){
                        WifiNvrConfigActivity.start(requireContext(),deviceItem.deviceTagMark());
                        return;
                    }
                    if ((deviceItem.deviceSource()&2)>0){
                        String parentSN = deviceItem.getSerialNumber();
                        // This variant receives only the serial number, not the tag mark.
                        NewNvrConfigActivity.start(requireContext(), parentSN);
                    }else {
                        com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.NewNvrConfigActivity.start(requireContext(), deviceItem.deviceTagMark());
                    }
                }else {
                    NVRDeviceConfigurationActivity.start(requireContext(),deviceItem.deviceTagMark());
                }


            }
        }else {
            // Reached for any device whose attribute 3 is not "1".
            showMessage(R.string.device_offline);
        }

    }

    /**
     * Always returns true in this subclass.
     */
    @Override
    public boolean isDeviceConfig() {
        return true;
    }
}
