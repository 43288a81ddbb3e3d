/*
 * Shows an NVR's local storage usage as a text label and a progress bar, using capacity data read
 * from the device configuration. On create it wires the views and gets DeviceConfigViewModel. It
 * then observes three LiveData streams: config info (parse, then redraw), setting results
 * (optionally refresh) and reboot notices. showContent runs once straight away with whatever
 * config is already held, and again after each parse. When a config is present, the recording rows
 * are disabled; only the storage manager row can be enabled, and it opens
 * NvrStorageManagerActivity.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;

import org.json.JSONObject;

/**
 * NVR 本地存储设置页面
 */
public class NvrLocalStorageActivity extends HsBaseActivity {
    /**
     * Starts the page with no extras, because everything it shows comes from the view model.
     */
    public static void start(Context context) {
        Intent nvrLocalStorageIntent = new Intent(context, NvrLocalStorageActivity.class);
        context.startActivity(nvrLocalStorageIntent);
    }

    private DeviceConfigViewModel deviceConfigViewModel;
    /**
     * Taken once in onCreate from the view model and null-checked at every use, so a null config
     * leaves the page undrawn and ignores refresh results.
     */
    private IDeviceConfig deviceConfig;
    private TextView capacityTextView;
    private ProgressBar capacityProgressbar;
    /**
     * When true, the next setting result is acted on and the flag is cleared; a reboot notice also
     * clears it.
     */
    private boolean isWaitSettingBack = false;
    private View storageManagerView;
    private View recordPlanView;
    private View loopRecordView;
    private Switch loopRecordSwitch;
    private View recordParamsView;
    private View advancedConfigView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_local_storage);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);

        getCustomTitleView().setTitleContent(R.string.local_storage);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        initView();

        deviceConfigViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceConfigViewModel.class);
        deviceConfig = deviceConfigViewModel.getDeviceConfig();
        /**
         * 设备配置信息获取回调,数据获取成功后，刷新配置相关界面
         */
        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(@Nullable String s) {
                // Dismissed on every delivery, including an empty one, so a failed fetch does not
                // leave the loading indicator showing.
                dismissLoading();
                if (!TextUtils.isEmpty(s)) {
                    if (deviceConfig != null) {
                        // Parsing must come before showContent, which reads its attributes from
                        // deviceConfig.
                        deviceConfig.parse(s);
                        showContent();
                    }
                }
            }
        });

        /**
         * 设备配置项设置结果回调，设置成功且需要刷新时重新获取配置
         */
        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(@Nullable Integer integer) {
                dismissLoading();
                if (integer != null) {
                    if (isWaitSettingBack) {
                        isWaitSettingBack = false;
                        // The result is tested as a bit field: a refresh happens only when both
                        // bit 0 and bit 2 are set. For example, 5 (binary 101) refreshes, while 1
                        // or 4 only dismiss loading.
                        if ((integer & 1) > 0) {
                            if (deviceConfig != null && (integer & 4) > 0) {
                                // Re-shown after the dismiss above so the indicator covers the
                                // refresh.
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
            }
        });

        /**
         * 设备reboot回调
         */
        deviceConfigViewModel.getDeviceRebootLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(@Nullable Boolean aBoolean) {
                dismissLoading();
                isWaitSettingBack = false;
                if (aBoolean != null) {
                    if (aBoolean) {
                        showMessage(R.string.device_restart_tips);
                        //恢复标志位
                        deviceConfigViewModel.getDeviceRebootLiveData().setValue(false);
                    }
                }
            }
        });
        // Draws at once from whatever the config already holds, before any LiveData delivery.
        showContent();
    }


    /**
     * Must run before any showContent call, since showContent uses every view field set here.
     */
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
                //存储管理界面
                NvrStorageManagerActivity.start(NvrLocalStorageActivity.this);
            }
        });
    }

    /**
     * 根据设备配置对象展示配置项
     */
    private void showContent() {
        if (deviceConfig != null) {
            // These rows are disabled whenever a config is present, regardless of its content.
            recordPlanView.setEnabled(false);//直接屏蔽这些控件
            loopRecordView.setEnabled(false);
            recordParamsView.setEnabled(false);
            advancedConfigView.setEnabled(false);
            loopRecordSwitch.setEnabled(false);

            // Any non-empty value enables the storage manager row, even if it then fails to parse
            // as JSON; a parse error leaves the label and bar unchanged.
            String capacity = deviceConfig.queryAttr(1073741837, "1");
            //处理sd卡信息等
            if (!TextUtils.isEmpty(capacity)) {
                try {
                    storageManagerView.setEnabled(true);
                    JSONObject capacityJSONObject = new JSONObject(capacity);
                    double tfCardAvlCap = capacityJSONObject.optDouble("tfCardAvlCap");
                    double tfCardTotalCap = capacityJSONObject.optDouble("tfCardTotalCap");
                    StringBuilder sdInfoBuilder = new StringBuilder();
                    sdInfoBuilder.append(getString(R.string.card_active));
                    // A total of zero is shown as "-/-" with an empty bar, and the drawable is
                    // left as it was.
                    if (tfCardTotalCap == 0) {
                        //没有检测到 sd 卡
                        sdInfoBuilder.append("-/-");
                        // setProgress(int, boolean) with animation exists only from API 24 (N);
                        // older versions set it without animation.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            capacityProgressbar.setProgress(0, true);
                        } else {
                            capacityProgressbar.setProgress(0);
                        }
                    } else {
                        sdInfoBuilder.append(Formatter.formatFileSize(this, g2Bytes(tfCardAvlCap)));
                        sdInfoBuilder.append('/');
                        sdInfoBuilder.append(Formatter.formatFileSize(this, g2Bytes(tfCardTotalCap)));
                        // Used percentage, with the cast truncating the free share. Example: 12
                        // free of 64 gives 12/64*100 = 18.75, truncated to 18, so progress is 82.
                        int producess = 100 - (int) (tfCardAvlCap / tfCardTotalCap * 100);
                        // At 80 or above the bar switches to the large-usage drawable. The
                        // drawable is set before the progress so the new value is drawn with it.
                        if (producess >= 80) {
                            capacityProgressbar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.storage_progress_large));
                        } else {
                            capacityProgressbar.setProgressDrawable(ContextCompat.getDrawable(this, R.drawable.send_progress_bg));
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            capacityProgressbar.setProgress(producess, true);
                        } else {
                            capacityProgressbar.setProgress(producess);
                        }
                    }
                    capacityTextView.setText(sdInfoBuilder.toString());

                } catch (Exception e) {
                }
            } else {
                storageManagerView.setEnabled(false);
            }
        }
    }

    /**
     * Multiplies by one million: 2.5 becomes 2,500,000 bytes, which formatFileSize then renders as
     * readable text.
     */
    private long g2Bytes(double g) {
        return (long) (g * 1000000);
    }
}
