/*
 * Shows the device's eth0 settings read-only: IP address, subnet mask, gateway and two DNS
 * servers. It sets its own layout in onCreate, binds the five TextViews in initView and then calls
 * initViewModel. showContent queries the interface data with deviceConfig.querySubAttr and writes
 * each JSON field into its TextView.
 */
package com.taltator.ibpct.page.device.config.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.taltator.ibpct.R;
import com.taltator.ibpct.page.device.config.BaseDeviceConfigActivity;

import org.json.JSONObject;

public class WifiNetInfoActivity extends BaseDeviceConfigActivity {


    private TextView ipTextView;
    private TextView subMaskTextView;
    private TextView gatewayTextView;
    private TextView mainDnsTextView;
    private TextView backupDnsTextView;

    public static void start(Context context){
        Intent intent = new Intent(context,WifiNetInfoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status colors are set before super.onCreate runs; the page and title backgrounds are
        // set only after the layout is in place.
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_wifi_net_info);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.dev_network);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        // showContent writes into these TextViews, so they are bound here before initViewModel is
        // called.
        initView();
        initViewModel();
    }

    private void initView(){
        ipTextView = findViewById(R.id.ip_addr);
        subMaskTextView = findViewById(R.id.sub_mask);
        gatewayTextView = findViewById(R.id.gateway);
        mainDnsTextView = findViewById(R.id.main_dns);
        backupDnsTextView = findViewById(R.id.backup_dns);
    }

    @Override
    public void showContent() {
        if (deviceConfig != null){
            try {
                JSONObject jsonPapams = new JSONObject();
                // The query argument is JSON naming the interface, {"type":"eth0"}.
                jsonPapams.put("type","eth0");
                String strJson = deviceConfig.querySubAttr(-2147483513,jsonPapams.toString());
                // An empty reply leaves every field as it was.
                if (!TextUtils.isEmpty(strJson)){
                    try {
                        JSONObject jsonObject = new JSONObject(strJson);
                        // optString returns an empty string for a missing key, so an absent field
                        // shows blank instead of failing.
                        ipTextView.setText(jsonObject.optString("ip"));
                        subMaskTextView.setText(jsonObject.optString("netMask"));
                        gatewayTextView.setText(jsonObject.optString("gateway"));
                        mainDnsTextView.setText(jsonObject.optString("dns1"));
                        backupDnsTextView.setText(jsonObject.optString("dns2"));
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/network/interfaces";
    }
}
