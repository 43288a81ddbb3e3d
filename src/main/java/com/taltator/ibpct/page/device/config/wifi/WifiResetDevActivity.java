/*
 * Offers two ways to reset a Wi-Fi device, each behind its own confirmation dialog. Both
 * confirmations raise isWaitSettingBack and then send the same setting id through the base class's
 * deviceConfig, differing only in the value, "simple_recovery" or "restore_factory".
 * settingCallback reports the outcome, closing the page on success and leaving it open on failure.
 */
package com.taltator.ibpct.page.device.config.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.taltator.ibpct.R;
import com.taltator.ibpct.dialog.WarningDialogFragment;
import com.taltator.ibpct.page.device.config.BaseDeviceConfigActivity;

public class WifiResetDevActivity extends BaseDeviceConfigActivity {

    private WarningDialogFragment simpleRecoveryWarningDialogFragment;
    private WarningDialogFragment restoreFactoryWarningDialogFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, WifiResetDevActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);

        setContentView(R.layout.myls_activity_wifi_reset_dev);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.dev_network);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        initView();
        initViewModel();
    }

    private void initView() {
        findViewById(R.id.simple).setOnClickListener(v -> { // 简单恢复
            // Each dialog is created on the first tap and then reused; its listener reads
            // deviceConfig when the user confirms, so a config that loaded in the meantime is
            // still used.
            if (simpleRecoveryWarningDialogFragment == null) {
                simpleRecoveryWarningDialogFragment = new WarningDialogFragment("", getString(R.string.dev_simple_recovery_sure));
                simpleRecoveryWarningDialogFragment.setWarningDialogListener(() -> {
                    // With no config, confirming sends nothing and the loading view is never
                    // shown.
                    if (deviceConfig != null) {
                        // 重置设备配置
                        int callId = -2147483512;
                        showLoading();
                        isWaitSettingBack = true;
                        deviceConfig.setting(callId, "simple_recovery");
                    }
                });
            }
            simpleRecoveryWarningDialogFragment.show(getSupportFragmentManager(), "simple_warning");
        });

        findViewById(R.id.restore_factory).setOnClickListener(v -> { // 恢复出厂设置
            if (restoreFactoryWarningDialogFragment == null) {
                restoreFactoryWarningDialogFragment = new WarningDialogFragment("", getString(R.string.dev_restore_factory_sure));
                restoreFactoryWarningDialogFragment.setWarningDialogListener(() -> {
                    if (deviceConfig != null) {
                        // 重置设备配置
                        int callId = -2147483512;
                        showLoading();
                        isWaitSettingBack = true;
                        deviceConfig.setting(callId, "restore_factory");
                    }
                });
            }
            restoreFactoryWarningDialogFragment.show(getSupportFragmentManager(), "restore_factory");
        });
    }

    @Override
    public void settingCallback(boolean success) {
        // The base handling runs before the result message is shown.
        super.settingCallback(success);
        if (success) {
            showMessage(R.string.set_success);
            finish();
        } else {
            showMessage(R.string.operateFaile);
        }
    }

    @Override
    public void showContent() {
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/system/default";
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return true;
    }
}
