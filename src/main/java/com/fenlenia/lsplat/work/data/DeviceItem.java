package com.fenlenia.lsplat.work.data;

import com.fenlenia.lsplat.work.data.model.IDeviceConfig;

import java.io.Serializable;
import java.util.List;

/**
 * One entry of the device list: a cloud device, an IoT device, a locally stored device or one of
 * their channels. The screens read everything through these members.
 * <p>
 * deviceSource() bits: 1 IoT cloud, 2 own (BTV) protocol, 4 stored by address, 8 stored by serial
 * number, 32 bound to the account.
 * getDeviceType(): 1 single camera, 2 recorder with channels, 3 a recorder's channel.
 * queryDeviceAttr codes: 1 channel number, 2 connection JSON, 3 online ("1"), 4 stored record
 * JSON, 5 cloud service (""/"0" none, "1" active, "2" expired), 6 device user, 7 capability JSON
 * (empty for the old presentation), 9 VR ("1"), 10 cloud permission ("1"), 11 own cloud storage
 * ("1"), 12 bind type ("2" Wi-Fi recorder kit).
 */
public interface DeviceItem extends Serializable {

    String getSerialNumber();

    String getActionId();

    String deviceName();

    int deviceSource();

    List<? extends DeviceItem> getChildList();

    int getDeviceType();

    String queryDeviceAttr(int type);

    void settingAttr(int type, String param);

    void setDeviceGroupAttr(String groupId);

    void setDeviceNameAttr(String name);

    IDeviceConfig getDeviceConfig();

    String groupId();

    String deviceTagMark();
}
