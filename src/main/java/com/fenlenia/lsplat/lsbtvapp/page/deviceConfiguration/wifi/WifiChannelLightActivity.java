/*
 * Lets the user pick one of three picture modes and marks the mode the device reports.
 * initActivityView hides all three check marks, then each row's tap raises the loading state, sets
 * isWaitSettingBack and sends a JSON object whose "model" field is 0, 1 or 2 under one fixed
 * config key. showContent reads that key's "model" sub-attribute back and shows only the matching
 * mark. The order of views in showContent's array must therefore match the numbers the click
 * handlers send.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.BaseConfigActivity;

import org.json.JSONObject;

/**
 * 设备配置-夜视模式
 */
public class WifiChannelLightActivity extends BaseConfigActivity {

    /**
     * Each *View field is a tappable row, and the *StatusView field after it is that row's check
     * mark, which showContent toggles.
     */
    private View fullColorView;
    private View fullColorStatusView;
    private View infraredModeView;
    private View infraredModeStatusView;
    private View smartColorView;
    private View smartColorStatusView;

    /**
     * No extras are passed, so the screen's content depends only on deviceConfig.
     */
    public static void start(Context context) {
        context.startActivity(new Intent(context, WifiChannelLightActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getCustomTitleView().setTitleContent(R.string.dev_channel_light_setting);
    }

    @Override
    public int layoutId() {
        return R.layout.activity_wifi_channel_light;
    }

    @Override
    public void initActivityView() {
        fullColorView = findViewById(R.id.full_color);
        fullColorStatusView = findViewById(R.id.select_status);
        infraredModeView = findViewById(R.id.infrared_mode);
        infraredModeStatusView = findViewById(R.id.infrared_select_status);
        smartColorView = findViewById(R.id.smart_mode);
        smartColorStatusView = findViewById(R.id.smart_select_status);

        // All marks start hidden, so none appears selected before showContent has parsed a value.
        fullColorStatusView.setVisibility(View.GONE);
        infraredModeStatusView.setVisibility(View.GONE);
        smartColorStatusView.setVisibility(View.GONE);

        fullColorView.setOnClickListener(view -> {
            // Taps that arrive while deviceConfig is still null are ignored, and no loading state
            // is raised for them.
            if (null == deviceConfig) return;
            try {
                showLoading();
                // The loading state and flag are set before the send; if put or setting throws,
                // the catch only prints and they stay set.
                isWaitSettingBack = true;
                JSONObject jsonObject = new JSONObject();
                // Model 0 maps to views[0], fullColorStatusView, in showContent.
                jsonObject.put("model", 0);
                deviceConfig.setting(-2147483522, jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        infraredModeView.setOnClickListener(view -> {
            if (null == deviceConfig) return;
            try {
                showLoading();
                isWaitSettingBack = true;
                JSONObject jsonObject = new JSONObject();
                // Model 1 maps to views[1], infraredModeStatusView.
                jsonObject.put("model", 1);
                deviceConfig.setting(-2147483522, jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });

        smartColorView.setOnClickListener(view -> {
            if (null == deviceConfig) return;
            try {
                showLoading();
                isWaitSettingBack = true;
                JSONObject jsonObject = new JSONObject();
                // Model 2 maps to views[2], smartColorStatusView.
                jsonObject.put("model", 2);
                deviceConfig.setting(-2147483522, jsonObject.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/channel/channel-light-info";
    }

    @Override
    public void showContent() {
        if (deviceConfig != null) {
            // The value comes back as a string; for example "1" parses to 1, which shows
            // infraredModeStatusView and hides the other two.
            String modelStr = deviceConfig.querySubAttr(-2147483522, "model");
            View[] views = new View[3];
            views[0] = fullColorStatusView;
            views[1] = infraredModeStatusView;
            views[2] = smartColorStatusView;
            try {
                // A null or non-numeric string throws here and leaves every mark as it was; a
                // number outside 0..2 hides all three.
                int model = Integer.parseInt(modelStr);
                for (int i = 0; i < views.length; i++) {
                    views[i].setVisibility(i == model ? View.VISIBLE : View.GONE);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }

        }
    }
}
