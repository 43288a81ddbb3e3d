/*
 * Shows one switch that turns the camera's video cover alarm on or off, and a row that opens its
 * linkage page. Each flip sends "1" or "0" under one option code. showContent reads the same code
 * back, checking the switch only for exactly "1", and enables the switch from the option's
 * isEnable flag through isCanSetting.
 */
package com.taltator.ibpct.page.device.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;
import com.taltator.ibpct.R;

/**
 * The camera's video cover (occlusion) alarm: switched on and off under -2147483571 (the
 * option the general alarm page checks), with its linkage.
 */
public class IPCVideoCoverActivity extends BaseDeviceConfigActivity {

    private static final int ENABLE_OPTIONS = -2147483571;
    private MySwitchView enableSwitchView;

    public static void start(Context context) {
        context.startActivity(new Intent(context, IPCVideoCoverActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_ipcvideo_cover);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.video_occlusion);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        enableSwitchView = findViewById(R.id.enable_switch);
        enableSwitchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig == null) {
                    return;
                }
                showLoading();
                isWaitSettingBack = true;
                // The value sent is a plain string, not JSON.
                deviceConfig.setting(ENABLE_OPTIONS, isChecked ? "1" : "0");
            }
        });
        // The linkage page is given the URL this page reads, so it edits the linkage of this alarm
        // part.
        findViewById(R.id.linkage_configuration_layout).setOnClickListener(v -> IPCLinkConfigAllActivity.start(this, deviceConfigUrl()));
        initViewModel();
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/event/video-cover";
    }

    @Override
    public void showContent() {
        if (deviceConfig == null || enableSwitchView == null) {
            return;
        }
        enableSwitchView.setEnabled(isCanSetting(deviceConfig.isEnable(ENABLE_OPTIONS)));
        enableSwitchView.setCheckedStatus("1".equals(deviceConfig.querySubAttr(ENABLE_OPTIONS, "")));
    }
}
