/*
 * Shows a Wi-Fi channel's details on top of the shared device info screen. refresh asks the device
 * for online status, channel name and camera info. updateData then reads the subkeys of attribute
 * 0x8000006F into the status, version and address views. A rename is sent as the raw name string
 * to the same attribute. Names are limited to 32, counted in UTF-8 bytes.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.device.DeviceInfoActivity;

import java.nio.charset.StandardCharsets;

public class WifiChannelInfoActivity extends DeviceInfoActivity {

    private AppCompatTextView wifiDevMACTxt, wifiDevWirelessMACTxt;

    @Override
    public int layoutId() {
        return R.layout.activity_wifi_channel_info;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wifiDevMACTxt = findViewById(R.id.wifiDevMACTxt);
        wifiDevWirelessMACTxt = findViewById(R.id.wifiDevWirelessMACTxt);
    }

    @Override
    public void refresh() {
        super.refresh();
        showLoading();

        // Without a device config nothing is requested. The loading shown above is then not
        // followed by any refresh.
        if (getDeviceConfig() == null) {
            return;
        }
        //在线
        getDeviceConfig().refresh("/api/channel/online-status");
        //名称
        getDeviceConfig().refresh("/api/channel/channel-name");
        getDeviceConfig().refresh("/api/channel/camera-info");
    }


    @Override
    public boolean checkNameInput(String name) {
        final byte[] bytesArray = name.getBytes(StandardCharsets.UTF_8);
        // The larger of the byte and char counts is used. For example, "abc" counts 3, while two
        // Chinese characters count 6 bytes against 2 chars and so count 6.
        final int currentLength = Math.max(bytesArray.length, name.length());
        // A true result means the name is too long, so 33 counted units or more are rejected.
        if (currentLength > nameLengthMax()) {
            return true;
        }
        return false;
    }

    @Override
    public void setDeviceName(String name) {
        super.setDeviceName(name);
        if (getDeviceConfig() != null) {
            showLoading();
            // The name goes to the device as plain text, not wrapped in JSON.
            getDeviceConfig().setting(0x8000006F, name);
        }
    }

    @Override
    public void updateData() {
        super.updateData();
        if (getDeviceConfig() == null) {
            return;
        }
        //在线状态
        String online = getDeviceConfig().querySubAttr(0x8000006F, "online");
        // Only "1" means online; a null or any other answer shows offline with image level 1.
        if (TextUtils.equals(online, "1")) {
            getDeviceStatusTextView().setText(R.string.on_line);
            setImageLevel(getDeviceStatusTextView(), 2, 0);
        } else {
            getDeviceStatusTextView().setText(R.string.off_line);
            setImageLevel(getDeviceStatusTextView(), 1, 0);
        }

        getDeviceNameTextView().setText(getDeviceItem().deviceName());

        String model = getDeviceConfig().querySubAttr(0x8000006F, "model");
        wifiDevMACTxt.setText(model);

        String wirelessMac = getDeviceConfig().querySubAttr(0x8000006F, "wirelessMac");
        wifiDevWirelessMACTxt.setText(wirelessMac);

        String version = getDeviceConfig().querySubAttr(0x8000006F, "firmwareVersion");
        getDeviceVersionTextView().setText(version);

        // The type label is fixed here rather than read from the device.
        getDeviceTypeTextView().setText("Wi-Fi System IPC");
    }

    @Override
    public boolean inputLengthByByte() {
        return true;
    }

    @Override
    public int nameLengthMax() {
        return 32;
    }
}
