/*
 * Shows two reset actions for the device, a simple recovery and a factory restore, each behind a
 * confirmation dialog. Confirming sends the action name as the value of one shared setting id,
 * shows loading and sets isWaitSettingBack. settingCallback then reports the outcome and closes
 * the page only on success. The page draws nothing from the loaded config, so showContent is
 * empty, and its config comes from the /api/system/default endpoint.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.BaseDeviceConfigActivity;

public class WifiResetDevActivity extends BaseDeviceConfigActivity {
    public static void start(Context context){
        context.startActivity(new Intent(context,WifiResetDevActivity.class));
    }
    /**
     * Both dialogs are built on the first tap and reused afterwards, so each confirm listener is
     * attached once.
     */
    private WarningDialogFragment simpleRecoveryWarningDialogFragment;
    private WarningDialogFragment restoreFactoryWarningDialogFragment;

    @Override
    public void showContent() {

    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_reset_dev);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.dev_network);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
        initViewModel();
    }

    private void initView(){
        findViewById(R.id.simple).setOnClickListener(view->{
            if(simpleRecoveryWarningDialogFragment == null){
                simpleRecoveryWarningDialogFragment = new WarningDialogFragment("",getString(R.string.dev_simple_recovery_sure));
                simpleRecoveryWarningDialogFragment.setWarningDialogListener(() -> {
                    // The check runs at confirm time, not at tap time. If no config has loaded
                    // yet, confirming sends nothing and no loading indicator appears.
                    if(deviceConfig!=null){
                        showLoading();
                        isWaitSettingBack = true;
                        deviceConfig.setting(-2147483524,"simple_recovery");
                    }
                });
            }
            simpleRecoveryWarningDialogFragment.show(getSupportFragmentManager(),"simple_warning");
        });

        findViewById(R.id.restore_factory).setOnClickListener(view->{
            if(restoreFactoryWarningDialogFragment == null){
                restoreFactoryWarningDialogFragment = new WarningDialogFragment("",getString(R.string.dev_restore_factory_sure));
                restoreFactoryWarningDialogFragment.setWarningDialogListener(() -> {
                    if(deviceConfig!=null){
                        showLoading();
                        isWaitSettingBack = true;
                        // This uses the same setting id as the simple recovery; only the value
                        // string tells the device which reset to run.
                        deviceConfig.setting(-2147483524,"restore_factory");
                    }
                });
            }
            restoreFactoryWarningDialogFragment.show(getSupportFragmentManager(),"restore_factory");
        });
    }

    @Override
    public void settingCallback(boolean state) {
        super.settingCallback(state);
        // On failure the page stays open so the user can confirm again.
        if(state){
            showMessage(R.string.set_success);
            finish();
        }else{
            showMessage(R.string.operateFaile);
        }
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
