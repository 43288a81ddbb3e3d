/*
 * Shows the settings page for one Wi-Fi NVR, whose id comes through start(), and sends each entry
 * either to a sub-page or to a device command. onCreate reads the id and binds the views and click
 * handlers. initViewModel then loads the bound device and its stored configuration on a worker
 * thread and hands the finished config to the UI thread. Commands go out through
 * deviceConfig.setting. Replies come back through three LiveData streams on the view model, whose
 * observers clear the loading view and redraw. isWaitSettingBack is raised before each command so
 * the setting observer acts only on replies to this page's own requests.
 */
package com.taltator.ibpct.page.device.config.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.taltator.ibpct.R;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.taltator.ibpct.device.wifi.WifiNvrConfig;
import com.fenlenia.lsplat.lsbtvapp.dialog.EditValueDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.taltator.ibpct.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.DeviceConfig;
import com.taltator.ibpct.model.room.entity.DeviceInfo;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import com.taltator.ibpct.page.device.config.NewNvrDiskConfigActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.NvrTimeActivity;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.json.JSONObject;

public class WifiNvrConfigActivity extends HsBaseActivity {

    /**
     * Intent extra key that start() writes and onCreate reads to carry the device id.
     */
    private static final String DEVICE_MARK_KEY = "device_mark";
    /**
     * Stays empty when the page opens without the extra, and the database lookup then runs with an
     * empty id.
     */
    private String deviceId = "";
    private DeviceConfigViewModel deviceConfigViewModel;
    /**
     * Null until the worker thread in initViewModel finds the bound device. The handlers that send
     * commands check it first, while the sub-page entries pass it on as it is.
     */
    private IDeviceConfig deviceConfig = null;

    private TextView channelNameTextView;
    private TextView serialNumberTextView;
    private TextView channelNumberTextView;
    private ImageView onlineStatusImageView;
    private TextView resolutionTextView;
    private ImageView channelImageView;
    /**
     * Set just before a command is sent and cleared by the setting and reboot observers; while it
     * is false, a setting reply only dismisses the loading view.
     */
    private boolean isWaitSettingBack = false;
    /**
     * Built on the first tap and reused afterwards, so its listener reads the current fields each
     * time it fires.
     */
    private EditValueDialogFragment channelNameEditValueDialogFragment;

    private View timeSettingView;
    private View localDiskSettingView;
    private WarningDialogFragment rebootWarningDialogFragment;
    private View rebootView;
    private View alarmFrequencyLayout;
    private TextView alarmFrequencyText;
    private ListOptionsDialogFragment alarmRateOptionsDialogFragment;
    private ListOptionsDialogFragment listOptionsDialogFragment;

    public static void start(Context context, String devId) {
        Intent intent = new Intent(context, WifiNvrConfigActivity.class);
        intent.putExtra(DEVICE_MARK_KEY, devId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_wifi_nvr_config);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.devices_setting);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        Intent intent = getIntent();
        if (intent.hasExtra(DEVICE_MARK_KEY)) {
            deviceId = intent.getStringExtra(DEVICE_MARK_KEY);
        }

        // Views must be bound before initViewModel runs, because its worker thread and observers
        // write into them.
        initView();
        initViewModel();
    }

    private void initView() {
        channelImageView = findViewById(R.id.channel_img);
        onlineStatusImageView = findViewById(R.id.online_status);
        channelNameTextView = findViewById(R.id.channel_name_text);
        serialNumberTextView = findViewById(R.id.dev_no);
        channelNumberTextView = findViewById(R.id.channel_no);
        resolutionTextView = findViewById(R.id.resolution_value);
        timeSettingView = findViewById(R.id.time_setting_layout);
        localDiskSettingView = findViewById(R.id.local_storage_layout);
        rebootView = findViewById(R.id.restart_device);
        alarmFrequencyLayout = findViewById(R.id.alarm_frequency_layout);
        alarmFrequencyText = findViewById(R.id.alarm_frequency_text);

        // Like every sub-page entry here, this stores the config and id on the view model before
        // starting the next page; if loading has not finished, deviceConfig is null and null is
        // what gets stored.
        findViewById(R.id.reset_layout).setOnClickListener(v -> { // 恢复出厂设置
            deviceConfigViewModel.setDeviceConfig(deviceConfig);
            deviceConfigViewModel.setDeviceId(deviceId, 1);
            WifiResetDevActivity.start(requireActivity());
        });
        findViewById(R.id.channel_info_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is nothing to rename until the config has loaded.
                if (deviceConfig == null) {
                    return;
                }
                String chanName = channelNameTextView.getText().toString();
                if (channelNameEditValueDialogFragment == null) {
                    channelNameEditValueDialogFragment = new EditValueDialogFragment();
                    channelNameEditValueDialogFragment.setMaxInputLength(31);
                    channelNameEditValueDialogFragment.setLengthByByte(true);
                    channelNameEditValueDialogFragment.setTitle(getString(R.string.device_name));
                    channelNameEditValueDialogFragment.setEditTextHint(chanName);
                    channelNameEditValueDialogFragment.setListener(new EditValueDialogFragment.EditValueListener() {
                        @Override
                        public boolean onEditValue(String editValue) {
                            if (!TextUtils.equals(channelNameTextView.getText().toString(), editValue)) {
                                // The larger of the UTF-8 byte count and the char count must stay
                                // within 31, the same limit set as the maximum input. For example,
                                // "camera" counts 6, while eleven Chinese characters take 33 bytes
                                // and are rejected.
                                if (Math.max(editValue.getBytes(StandardCharsets.UTF_8).length, editValue.length()) > 31) {
                                    showMessage(R.string.rtspInputError);
                                    return false;
                                }
                                // The loading view stays up until the setting observer receives
                                // the reply.
                                showLoading();
                                isWaitSettingBack = true;
                                // 设置设备名称
                                deviceConfig.setting(-2147483520, editValue);
                            }
                            return true;
                        }
                    });
                }
                // Refreshed on every open, unlike the hint, which is set only when the dialog is
                // first built, so the field starts with the name now on screen.
                channelNameEditValueDialogFragment.setDefaultEditName(chanName);
                channelNameEditValueDialogFragment.show(getSupportFragmentManager(), "edit_name");
            }
        });
        ((ViewGroup) resolutionTextView.getParent()).getChildAt(0).setOnClickListener(new View.OnClickListener() { // 用户/云账号
            @Override
            public void onClick(View view) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceId(deviceId, 1);
                AccountManagerActivity.start(requireActivity());
            }
        });
        timeSettingView.setOnClickListener(new View.OnClickListener() { // 时间设置
            @Override
            public void onClick(View view) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceId(deviceId, 1);
                NvrTimeActivity.startWifi(WifiNvrConfigActivity.this);
            }
        });
        localDiskSettingView.setOnClickListener(new View.OnClickListener() { // 本地存储
            @Override
            public void onClick(View view) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceId(deviceId, 1);
                NewNvrDiskConfigActivity.startWifiNvr(WifiNvrConfigActivity.this);
            }
        });
        alarmFrequencyLayout.setOnClickListener(new View.OnClickListener() { // 网络信息
            @Override
            public void onClick(View view) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceId(deviceId, 1);
                WifiNetInfoActivity.start(requireActivity());
            }
        });
        rebootView.setOnClickListener(new View.OnClickListener() { // 重启设备
            @Override
            public void onClick(View view) {
                // The dialog is built once, and its listener checks deviceConfig only at the
                // moment the user confirms.
                if (rebootWarningDialogFragment == null) {
                    rebootWarningDialogFragment = new WarningDialogFragment("", getString(R.string.sure_reboot));
                    rebootWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                        @Override
                        public void onWarningDialogSure() {
                            rebootWarningDialogFragment.dismiss();
                            if (deviceConfig == null) {
                                return;
                            }
                            showLoading();
                            isWaitSettingBack = true;
                            // 重启命令
                            deviceConfig.setting(1073741840, "");
                            // The page does not wait for a reply: after 3000 ms it clears the
                            // loading view, shows the restart tip and closes.
                            rebootView.postDelayed(() -> {
                                dismissLoading();
                                showMessage(R.string.device_restart_tips);
                                finish();
                            }, 3000);
                        }
                    });
                }
                rebootWarningDialogFragment.show(getSupportFragmentManager(), "reboot");
            }
        });
    }

    /**
     * Redraws from deviceConfig; the serial line always shows deviceId, even before any config
     * exists.
     */
    private void showContent() {
        serialNumberTextView.setText(getString(R.string.serial_number) + ": " + deviceId);
        if (deviceConfig != null) {
            // The reply is read as a JSON object. optString gives an empty string for a missing
            // key, and text that cannot be parsed, an empty result included, leaves the name and
            // model lines as they were.
            String devInfo = deviceConfig.querySubAttr(-2147483520, "");
            try {
                JSONObject jsonObject = new JSONObject(devInfo);
                String name = jsonObject.optString("name");
                channelNameTextView.setText(name);
                String devType = jsonObject.optString("devType");
                channelNumberTextView.setText(getString(R.string.dev_model) + ": " + devType);
            } catch (Exception e) {
            }
        }
    }

    private void initViewModel() {
        deviceConfigViewModel = new ViewModelProvider(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceConfigViewModel.class);
        // Database work stays off the UI thread. The config is filled here and handed to deviceConfig
        // on the UI thread, where device replies are parsed into it.
        new Thread(() -> {
            AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
            // Only a device bound to the logged-in user is loaded. If none is found the thread
            // ends, deviceConfig stays null and the page keeps its layout defaults.
            DeviceInfo deviceInfo = appDatabase.deviceDao().queryBindDevice(Repository.getInstance().getCurrentLoginUserId(), deviceId);
            if (deviceInfo != null) {
                WifiNvrConfig newConfig = new WifiNvrConfig(deviceId, 0, deviceInfo.getLocalUser(), deviceInfo.getPassword(), "", 0, true);
                List<DeviceConfig> configs = appDatabase.deviceConfigDao().query2(deviceId, 0);
                if (configs != null) {
                    // Each stored record for this device is passed to parse in query order, and
                    // null entries are skipped.
                    for (DeviceConfig config : configs) {
                        if (config != null) {
                            newConfig.parse(config.getData());
                        }
                    }
                }
                runOnUiThread(() -> {
                    deviceConfig = newConfig;
                    String status = deviceInfo.getDeviceStatus();
                    // A status of "1" selects image level 2; any other value, null included,
                    // selects level 1.
                    onlineStatusImageView.setImageLevel(TextUtils.equals(status, "1") ? 2 : 1);
                    showContent();
                });
                // Only bit 2 of the returned flags is tested. A value of 6 has it and skips the
                // refresh, while 4 lacks it and triggers the three refresh requests below.
                int enableFlag = newConfig.isEnable(1073741825);
                if (!isCanShow(enableFlag)) {
                    // The refresh calls run on this worker thread; only the loading view is posted
                    // to the UI thread.
                    runOnUiThread(() -> showLoading());
                    newConfig.refresh();
                    newConfig.refresh("/api/system/general");
                    newConfig.refresh("/api/system/device-info");
                }
            }
        }).start();

        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String url) {
                // Every emission, empty or not, clears the loading view. A non-empty reply is
                // parsed into the config and redrawn, but it is dropped while the config is still
                // null.
                dismissLoading();
                if (!TextUtils.isEmpty(url)) {
                    if (deviceConfig != null) {
                        deviceConfig.parse(url);
                        showContent();
                    }
                }
            }
        });

        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer result) {
                dismissLoading();
                if (result != null) {
                    // A reply that arrives with no command pending is ignored once the loading
                    // view has been cleared.
                    if (!isWaitSettingBack) {
                        return;
                    }
                    isWaitSettingBack = false;
                    // A reply of 5 has both bit 1 and bit 4 set, so the config is refreshed under
                    // a new loading view; a reply of 1 or 4 alone only clears it.
                    if ((result & 1) > 0) {
                        if (deviceConfig != null && (result & 4) > 0) {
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
            public void onChanged(Boolean result) {
                dismissLoading();
                isWaitSettingBack = false;
                if (result != null && result) {
                    showMessage(R.string.device_restart_tips);
                    // Setting the value back to false stops a stale true, such as the last value
                    // LiveData redelivers to a new observer, from showing the tip again; the false
                    // that then arrives here only clears loading.
                    deviceConfigViewModel.getDeviceRebootLiveData().setValue(false);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The config is null if the device never loaded, and then there is no cache to clear.
        if (deviceConfig != null) {
            deviceConfig.clearCache();
        }
    }

    private boolean isCanSetting(int result) {
        return (result & 4) != 0;
    }

    private boolean isCanShow(int result) {
        return (result & 2) != 0;
    }
}
