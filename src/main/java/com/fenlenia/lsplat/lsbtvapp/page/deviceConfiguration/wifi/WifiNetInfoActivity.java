/*
 * Read-only screen that shows the wired interface's address settings. onCreate sets colours, the
 * layout and the title, binds five text views and then calls initViewModel. showContent queries
 * deviceConfig for the eth0 interface and copies the ip, netMask, gateway, dns1 and dns2 fields
 * into those views. Nothing is written back to the device.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.BaseDeviceConfigActivity;

import org.json.JSONObject;

/**
 * 设备配置-网络信息界面
 */
public class WifiNetInfoActivity extends BaseDeviceConfigActivity {
    private TextView ipTextView;
    private TextView subMaskTextView;
    private TextView gatewayTextView;
    private TextView mainDnsTextView;
    private TextView backupDnsTextView;


    public static void start(Context context) {
        Intent intent = new Intent(context, WifiNetInfoActivity.class);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));

        super.onCreate(savedInstanceState);

        // The layout must be set before initView, because findViewById returns null without it.
        setContentView(R.layout.activity_wifi_net_info);

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.dev_network);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        initView();
        // initView runs first, so the text views are bound before initViewModel is called.
        initViewModel();
    }

    private void initView() {
        ipTextView = findViewById(R.id.ip_addr);
        subMaskTextView = findViewById(R.id.sub_mask);
        gatewayTextView = findViewById(R.id.gateway);
        mainDnsTextView = findViewById(R.id.main_dns);
        backupDnsTextView = findViewById(R.id.backup_dns);
    }

    @Override
    public void showContent() {
        // Without a deviceConfig the labels keep their layout defaults.
        if (null == deviceConfig) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // Uses the same interface-selection query as the NVR detail screen's wired MAC lookup.
            jsonObject.put("type","eth0");

            String netInfos = deviceConfig.querySubAttr(-2147483525, jsonObject.toString());
            if (!TextUtils.isEmpty(netInfos)) {
                try {
                    JSONObject netInfo = new JSONObject(netInfos);
                    // optString returns an empty string for a missing key, so an absent field
                    // blanks its label instead of throwing.
                    ipTextView.setText(netInfo.optString("ip"));
                    subMaskTextView.setText(netInfo.optString("netMask"));
                    gatewayTextView.setText(netInfo.optString("gateway"));
                    mainDnsTextView.setText(netInfo.optString("dns1"));
                    backupDnsTextView.setText(netInfo.optString("dns2"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public String deviceConfigUrl() {
        // The same network-interfaces path that the NVR detail screen refreshes.
        return "/api/network/interfaces";
    }
}
