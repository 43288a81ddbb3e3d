/*
 * Shows local storage capacity for an NVR without the device-config base class. It gets the
 * activity-scoped DeviceConfigViewModel itself, keeps its own deviceConfig and isWaitSettingBack
 * fields, and attaches three observers. New config JSON is parsed into deviceConfig and redrawn,
 * setting results may trigger a refresh, and a reboot result shows a one-time tip. showContent
 * also runs once at the end of onCreate to draw whatever config the view model already holds. It
 * always disables every entry except the storage manager row, whose state depends on the storage
 * info.
 */
package com.taltator.ibpct.page.device.config;

import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.taltator.ibpct.R;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;

import org.json.JSONObject;

public class NvrLocalStorageActivity extends HsBaseActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, NvrLocalStorageActivity.class));
    }

    private TextView capacityTextView;
    private ProgressBar capacityProgressbar;
    private View storageManagerView;
    private View recordPlanView;
    private View loopRecordView;
    private Switch loopRecordSwitch;
    private View recordParamsView;
    private View advancedConfigView;
    private DeviceConfigViewModel deviceConfigViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_nvr_local_storage);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.local_storage);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
        deviceConfigViewModel = new ViewModelProvider(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceConfigViewModel.class);
        // Both fields are filled before the observers are attached, because each observer reads
        // deviceConfig.
        deviceConfig = deviceConfigViewModel.getDeviceConfig();
        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissLoading();
                // An empty payload or a missing config only dismisses loading. Otherwise the
                // config parses the JSON and the screen is redrawn from it.
                if (!TextUtils.isEmpty(s) && deviceConfig != null) {
                    deviceConfig.parse(s);
                    showContent();
                }
            }
        });
        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                dismissLoading();
                // Results are acted on only when isWaitSettingBack is true. The flag is cleared
                // first, so a repeated value is not handled twice.
                if (integer != null && isWaitSettingBack) {
                    isWaitSettingBack = false;
                    // Bits 0 and 2 are tested separately. A value of 5 has both bits, so it shows
                    // loading and refreshes the config. A value of 1 or 4 alone just dismisses
                    // loading, as does any value when deviceConfig is null.
                    if ((integer & 1) > 0) {
                        if (deviceConfig != null && ((integer) & 4) > 0) {
                            showLoading();
                            deviceConfig.refresh();
                        } else {
                            dismissLoading();
                        }
                    } else {
                        dismissLoading();
                    }
                }
            }
        });
        deviceConfigViewModel.getDeviceRebootLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dismissLoading();
                isWaitSettingBack = false;
                if (aBoolean != null && aBoolean) {//重启成功
                    showMessage(R.string.device_restart_tips);
                    // Resetting to false stops the tip from showing again when LiveData delivers
                    // its last value to a new observer, for example after the activity is
                    // recreated.
                    deviceConfigViewModel.getDeviceRebootLiveData().setValue(false);
                }
            }
        });
        // Draws the cached config right away instead of waiting for the next config LiveData
        // emission.
        showContent();
    }

    /**
     * This class extends HsBaseActivity rather than the device-config base, so it declares its own
     * config and wait flag here.
     */
    private IDeviceConfig deviceConfig;
    private boolean isWaitSettingBack = false;

    private void initView() {
        capacityTextView = findViewById(R.id.capacity);
        capacityProgressbar = findViewById(R.id.capacity_progressbar);
        storageManagerView = findViewById(R.id.storage_manager);
        recordPlanView = findViewById(R.id.video_plan_layout);
        loopRecordView = findViewById(R.id.loop_recording_layout);
        loopRecordSwitch = findViewById(R.id.loop_recording_switch);
        recordParamsView = findViewById(R.id.record_params);
        advancedConfigView = findViewById(R.id.advanced_configuration_layout);
        storageManagerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NvrStorageManagerActivity.start(NvrLocalStorageActivity.this);
            }
        });
    }

    private void showContent() {
        if (deviceConfig != null) {
            // These entries are disabled on every render, whatever the config. Only the storage
            // manager row can become enabled.
            recordPlanView.setEnabled(false);
            loopRecordView.setEnabled(false);
            recordParamsView.setEnabled(false);
            advancedConfigView.setEnabled(false);
            loopRecordSwitch.setEnabled(false);
            // Storage info comes from attribute "1". An empty value disables the storage manager
            // row.
            String storageInfoJson = deviceConfig.queryAttr(1073741837, "1");
            if (!TextUtils.isEmpty(storageInfoJson)) {
                try {
                    storageManagerView.setEnabled(true);
                    JSONObject storageInfo = new JSONObject(storageInfoJson);
                    double tfCardAvlCap = storageInfo.optDouble("tfCardAvlCap"); //剩余容量
                    double tfCardTotalCap = storageInfo.optDouble("tfCardTotalCap"); //总共容量
                    StringBuilder builder = new StringBuilder();
                    builder.append(getString(R.string.card_active));
                    // A total of zero shows "-/-" with an empty bar and skips the division below.
                    if (tfCardTotalCap == 0) {
                        builder.append("-/-");
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            capacityProgressbar.setProgress(0, true);
                        } else {
                            capacityProgressbar.setProgress(0);
                        }
                    } else {
                        builder.append(Formatter.formatFileSize(this, g2Bytes(tfCardAvlCap)));
                        builder.append('/');
                        builder.append(Formatter.formatFileSize(this, g2Bytes(tfCardTotalCap)));
                        // Used percentage, truncated: 25 free of 100 gives 75. A value of 80 or
                        // more switches the bar to the storage_progress_large drawable.
                        int progress = 100 - (int) ((tfCardAvlCap / tfCardTotalCap) * 100);
                        if (progress >= 80) {
                            capacityProgressbar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.storage_progress_large));
                        } else {
                            capacityProgressbar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.send_progress_bg));
                        }
                        // The animated overload needs API 24 (N); older devices set the value
                        // without animation.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            capacityProgressbar.setProgress(progress, true);
                        } else {
                            capacityProgressbar.setProgress(progress);
                        }
                    }
                    capacityTextView.setText(builder.toString());
                } catch (Exception ignored) {
                }
            } else {
                storageManagerView.setEnabled(false);
            }
        }
    }

    /**
     * Multiplies by 1,000,000 and truncates, so 2.5 becomes 2,500,000 bytes for Formatter.
     */
    private long g2Bytes(double g) {
        return (long) (g * 1000000);
    }
}
