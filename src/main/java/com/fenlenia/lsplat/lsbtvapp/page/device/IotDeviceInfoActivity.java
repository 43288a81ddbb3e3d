/*
 * Extends the device info screen with IoT firmware handling by observing three view model streams:
 * the firmware query result, upgrade progress and upgrade completion. The firmware JSON is parsed
 * in showVersionInfo, which enables the version row and shows a new-version tip when the status is
 * TO_BE_UPGRADED. The firmware is queried after the device query completes, and again after a
 * successful upgrade, but only when the group id is not "1". startUpgrade shows loading and asks
 * the view model to upgrade. Progress values then drive an overlay with a circular indicator, and
 * a negative value or completion hides it.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.lifecycle.Observer;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.fenlenia.lsplat.lsbtvapp.R;

import org.json.JSONObject;

/**
 * @description : Iot Device
 */
public class IotDeviceInfoActivity extends DeviceInfoActivity {

    /**
     * Raw JSON from the last firmware query; while it is null or empty, showVersionInfo treats the
     * device as having no firmware info.
     */
    private String iotFirmwareInfo;

    /**
     * Overlay views are looked up after super.onCreate, so the content view set by the parent must
     * already hold these ids.
     */
    private View upgradeLayoutView;
    private CircularProgressIndicator upgradeProgressView;
    private AppCompatTextView upgradeProgressTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        upgradeLayoutView = findViewById(R.id.upgrade_loading);
        upgradeProgressView = findViewById(R.id.upgrade_progress_value);
        upgradeProgressTextView = findViewById(R.id.upgrade_progress_text);
        // iot firmware
        getDeviceConfigViewModel().getIotFirmware().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Clears the loading started by queryDeviceComplete or the upgrade-complete path,
                // caches the result and redraws the version row.
                dismissLoading();
                iotFirmwareInfo = s;
                showVersionInfo();
            }
        });
        // upgrade complete
        getDeviceConfigViewModel().getUpgradeCompleteLiveData().observe(IotDeviceInfoActivity.this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean b) {
                dismissLoading();
                IotDeviceInfoActivity.this.animationDismissView(upgradeLayoutView);
                // Only an explicit false counts as failure; true and null both take the success
                // branch.
                if (Boolean.FALSE.equals(b)) {
                    showMessage(R.string.operateFaile);
                } else {
                    showMessage(R.string.finish);
                    // Re-queries firmware after success so the new-version tip reflects the
                    // upgraded state, with the same group check as queryDeviceComplete.
                    if (getDeviceItem() != null && !TextUtils.equals("1", getDeviceItem().groupId())) {
                        showLoading();
                        getDeviceConfigViewModel().queryIotUpgradeFirmware(getDeviceItem().getActionId());
                    }
                }
            }
        });
        // iot upgrade
        getDeviceConfigViewModel().getUpgradeProcessLiveData().observe(IotDeviceInfoActivity.this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Zero and up updates the overlay; any negative value hides it. For example, 42
                // sets the indicator to 42 and the text to the upgrade string followed by "...42".
                if (integer >= 0) {
                    // Shows the overlay only on the first progress tick, so the show animation is
                    // not replayed for each value, and ends the loading started by startUpgrade.
                    if (upgradeLayoutView.getVisibility() != View.VISIBLE) {
                        dismissLoading();
                        IotDeviceInfoActivity.this.animationShowView(upgradeLayoutView);
                    }
                    // The animated setProgress overload exists only from API 24.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        upgradeProgressView.setProgress(integer, true);
                    } else {
                        upgradeProgressView.setProgress(integer);
                    }
                    upgradeProgressTextView.setText(getString(R.string.upgrade_ing) + "..." + integer);
                } else {
                    dismissLoading();
                    IotDeviceInfoActivity.this.animationDismissView(upgradeLayoutView);
                }
            }
        });
    }

    private void showVersionInfo() {
        // A parsable JSON enables the row, and the tip shows only for status "TO_BE_UPGRADED". A
        // missing status gives "" from optString, which hides the tip. On a parse failure the row
        // is disabled and the tip visibility is left as it was.
        if (!TextUtils.isEmpty(iotFirmwareInfo)) {
            try {
                JSONObject jsonObject = new JSONObject(iotFirmwareInfo);
                String status = jsonObject.optString("status");
                boolean isHad = TextUtils.equals("TO_BE_UPGRADED", status);
                getVersionLayoutView().setEnabled(true);
                getNewVersionTipsView().setVisibility(isHad ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                getVersionLayoutView().setEnabled(false);
            }
        } else {
            getVersionLayoutView().setEnabled(false);
            getNewVersionTipsView().setVisibility(View.GONE);
        }
    }

    @Override
    public void updateData() {
        super.updateData();
        // Re-applies the cached firmware state whenever the parent refreshes data, without a new
        // query.
        showVersionInfo();
    }

    @Override
    public void queryDeviceComplete() {
        super.queryDeviceComplete();
        // 判断分组是否要查看
        if (getDeviceItem() != null && !TextUtils.equals("1", getDeviceItem().groupId())) {
            // Loading stays up until the firmware observer receives a result.
            showLoading();
            getDeviceConfigViewModel().queryIotUpgradeFirmware(getDeviceItem().getActionId());
        }
    }

    @Override
    public void startUpgrade() {
        super.startUpgrade();
        // Loading stays until the first non-negative progress value or the completion result.
        showLoading();
        getDeviceConfigViewModel().toIotUpgrade(getDeviceItem().getActionId());
    }
}
