/*
 * Lets the user pick one of three image light modes for a Wi-Fi device channel and marks the
 * current one. Each of the three rows sends {"model": n} under code -2147483510, with n being 0, 1
 * or 2. The three status views form a parallel array indexed by the same n. The marks are hidden
 * at start and change only in showContent, from the model the device reports, never directly from
 * a click.
 */
package com.taltator.ibpct.page.device.config.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taltator.ibpct.R;
import com.taltator.ibpct.page.device.config.BaseConfigActivity;

import org.json.JSONObject;

/**
 * Wi-fi设备图像信号灯控制
 */
public class WifiChannelLightActivity extends BaseConfigActivity {
    private View fullColorView,fullColorStatusView;
    private View infraredModeView,infraredModeStatusView;
    private View smartColorView,smartColorStatusView;


    public static void start(Context activity){
        activity.startActivity(new Intent(activity,WifiChannelLightActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getCustomTitleView().setTitleContent(R.string.dev_channel_light_setting);
    }

    @Override
    public int layoutId() {
        return R.layout.myls_activity_wifi_channel_light;
    }

    @Override
    public void initActivityView() {
        fullColorView = findViewById(R.id.full_color);
        fullColorStatusView = findViewById(R.id.select_status);
        infraredModeView = findViewById(R.id.infrared_mode);
        infraredModeStatusView = findViewById(R.id.infrared_select_status);
        smartColorView = findViewById(R.id.smart_mode);
        smartColorStatusView = findViewById(R.id.smart_select_status);

        // All marks start hidden, so with no deviceConfig or an unreadable reply none is shown.
        fullColorStatusView.setVisibility(View.GONE);
        infraredModeStatusView.setVisibility(View.GONE);
        smartColorStatusView.setVisibility(View.GONE);

        // Only the request is sent here; the mark moves only when showContent runs again.
        fullColorView.setOnClickListener((View v) -> {
            if (null == deviceConfig) return;
            try {
                showLoading();
                isWaitSettingBack = true;
                JSONObject json = new JSONObject();
                json.put("model", 0);
                deviceConfig.setting(-2147483510, json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        infraredModeView.setOnClickListener((View v) -> {
            if (null == deviceConfig) return;
            try {
                showLoading();
                isWaitSettingBack = true;
                JSONObject json = new JSONObject();
                json.put("model", 1);
                deviceConfig.setting(-2147483510, json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
        smartColorView.setOnClickListener((View v) -> {
            if (null == deviceConfig) return;
            try {
                showLoading();
                isWaitSettingBack = true;
                JSONObject json = new JSONObject();
                json.put("model", 2);
                deviceConfig.setting(-2147483510, json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void showContent() {
        if (null != deviceConfig) {
            // The model reply is parsed as an integer. A non-numeric or null reply throws into the
            // catch and leaves the marks as they were.
            String model = deviceConfig.querySubAttr(-2147483510, "model");
            View[] views = new View[]{fullColorStatusView, infraredModeStatusView, smartColorStatusView};
            try {
                int m = Integer.parseInt(model);
                // Only the mark at index m is shown; for example, m = 1 shows only the infrared
                // mark, and a value outside 0 to 2 hides all three.
                for (int i = 0; i < 3; i++) {
                    views[i].setVisibility(i == m ? View.VISIBLE : View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/channel/channel-light-info";
    }
}
