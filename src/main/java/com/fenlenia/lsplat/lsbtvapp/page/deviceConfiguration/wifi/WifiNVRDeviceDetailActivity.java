/*
 * Device-detail screen for a Wi-Fi NVR, built on DeviceInfoActivity. refresh asks deviceConfig to
 * reload the device-info and network-interfaces endpoints. updateData reads the cached results to
 * fill the wired and wireless MAC labels and the software version, and sets a fixed type label.
 * setDeviceName writes the new name under the same attribute key that updateData reads device info
 * from. Names are limited to 32, counted in UTF-8 bytes.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.widget.AppCompatTextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.device.DeviceInfoActivity;

import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * 设备详情, Wi-Fi NVR 设备详情
 */
public class WifiNVRDeviceDetailActivity extends DeviceInfoActivity {
    /**
     * Labels for the wired (eth0) and wireless (wlan0) MAC addresses, bound in onCreate after
     * super.onCreate returns.
     */
    private AppCompatTextView wifiDevMACTxt;
    private AppCompatTextView wifiDevWirelessMACTxt;
    @Override
    public int layoutId() {
        return R.layout.activity_wifi_nvrdevice_detail;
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
        if (getDeviceConfig() == null) {
            return;
        }
        // One loading indicator is shown for both reload requests, which are issued back to back.
        showLoading();
        getDeviceConfig().refresh("/api/system/device-info");
        getDeviceConfig().refresh("/api/network/interfaces");
    }

    @Override
    public boolean checkNameInput(String name) {
        // Returns true when the name is too long. Because UTF-8 never uses fewer bytes than
        // characters, the byte count decides. Example: 11 Chinese characters are 33 bytes, which
        // exceeds 32, so the name is rejected.
        return Math.max(name.getBytes(StandardCharsets.UTF_8).length, name.length()) > nameLengthMax();
    }

    @Override
    public void setDeviceName(String name) {
        super.setDeviceName(name);
        if (getDeviceConfig() != null) {
            showLoading();
            // Uses the same attribute key that updateData later reads the software version from.
            getDeviceConfig().setting(-2147483532, name);
        }
    }

    @Override
    public void updateData() {
        super.updateData();
        if (getDeviceConfig() == null) {
            return;
        }
        try {
            // The query argument selects the interface by type, here the wired one.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type","eth0");

            String netInfos = getDeviceConfig().querySubAttr(-2147483525, jsonObject.toString());
            if (!TextUtils.isEmpty(netInfos)) {
                try {
                    JSONObject netInfo = new JSONObject(netInfos);
                    // The inner catch covers bad reply JSON and the outer catch covers building
                    // the query. In either case the label keeps its previous text.
                    wifiDevMACTxt.setText(netInfo.optString("mac"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type","wlan0");
            String wNetInfos = getDeviceConfig().querySubAttr(-2147483525, jsonObject.toString());
            if (!TextUtils.isEmpty(wNetInfos)) {
                try {
                    JSONObject netInfo = new JSONObject(wNetInfos);
                    wifiDevWirelessMACTxt.setText(netInfo.optString("mac"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Any failure here, including an empty or unparseable result, is ignored and the version
        // label keeps its previous text.
        String deviceInfo_json = getDeviceConfig().querySubAttr(-2147483532, "");
        try {
            JSONObject jsonObject = new JSONObject(deviceInfo_json);
            String softwareVersion = jsonObject.optString("softwareVersion");
            getDeviceVersionTextView().setText(softwareVersion);
        } catch (Exception ignored) {

        }
        // The type label is fixed and does not depend on any query result.
        getDeviceTypeTextView().setText("Wi-Fi System NVR");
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
