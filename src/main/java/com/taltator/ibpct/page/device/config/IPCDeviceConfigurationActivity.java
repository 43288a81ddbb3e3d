/*
 * Shows the settings menu for one camera, identified by a mark and an id passed in the launch
 * intent. onCreate binds every row and its click handler first. It then loads the bound device's
 * record and cached config rows from the Room database on a background thread, builds a config
 * object and posts it to the UI thread, where showContent enables or hides rows according to flag
 * bits stored per key. Most rows copy that config and the device id into a DeviceConfigViewModel
 * and open a sub-page. Factory reset, reboot, the image-push switch and the alarm-interval picker
 * instead send a setting through the config itself. Results come back through three LiveData
 * observers on the view model, which clear the loading indicator, merge fresh config data or
 * refresh again after a successful setting.
 */
package com.taltator.ibpct.page.device.config;

import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.DeviceTimeSettingActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.DeviceVideoSettingActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.PrivateMaskActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.IPCDeviceLocalStorageActivity;
import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.taltator.ibpct.R;
import com.taltator.ibpct.device.BVNewConfigInfo;
import com.fenlenia.lsplat.work.data.DeviceItemIml;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.taltator.ibpct.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.DeviceConfig;
import com.taltator.ibpct.model.room.entity.DeviceInfo;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * IPC设备配置
 */
public class IPCDeviceConfigurationActivity extends HsBaseActivity {

    /**
     * Both values come from the launch intent and stay "" when it lacks the mark extra; deviceId
     * is also the key for the database lookups in initViewModel.
     */
    private String deviceMark = "";
    private String deviceId = "";

    /**
     * Extra keys written by start() and read back in onCreate; a caller building its own Intent
     * must use the same keys.
     */
    private static final String DEVICE_MARK_KEY = "device_mark";
    private static final String DEVICE_ID_KEY = "device_id_k";

    // 时间设置
    private View timeSettingLayout;
    // OSD设置
    private View osdSettingsLayout;
    // 视频设置
    private View videoSettingsLayout;
    // 音频设置
    private View audioSettingsLayout;
    // 图像设置
    private View imageSettingsLayout;
    // 报警设置
    private View alarmLayout;
    // 智能报警设置
    private View smartAlarmLayout;
    // 隐私遮蔽
    private View privacyMaskLayout;
    // 联动配置
    private View linkageConfigurationLayout;
    // 报警图片推送
    private View alarmPushImageLayoutView;
    // 音频报警
    private View audioAlarmLayoutView;
    // 异常检测
    private View revokeDetectLayoutView;
    // 资源分配
    private View resourceAllocationLayoutView;
    // 报警图片推送
    private Switch alarmPushMap;
    // 报警间隔
    private View alarmFrequencyLayout;
    // 报警间隔显示
    private TextView alarmFrequencyText;
    // 本地存储
    private View localStorageLayout;
    // 云录
    private View cloudStorageLayout;
    // 恢复出厂设置
    private View resetLayout;
    // 重启
    private TextView restartDevice;

    /**
     * Null until the background load in initViewModel posts its config to the UI thread. Reset,
     * reboot, the switch and the interval picker check for null first. The sub-page rows pass it
     * on even while it is still null.
     */
    private IDeviceConfig deviceConfig = null;
    private ListOptionsDialogFragment alarmRateOptionsDialogFragment;
    /**
     * Set to true just before a setting whose result should be handled (factory reset, image-push
     * switch, alarm interval). The setting observer acts on a result only while it is true and
     * then clears it, and the reboot observer clears it too. Reboot itself never sets it.
     */
    private boolean isWaitSettingBack = false;
    private WarningDialogFragment factoryResetWarningDialogFragment;
    private WarningDialogFragment rebootWarningDialogFragment;

    /**
     * Launch helper; both values go in as extras under the keys that onCreate reads.
     */
    public static void start(Context context, String deviceMark, String deviceId) {
        Intent intent = new Intent(context, IPCDeviceConfigurationActivity.class);
        intent.putExtra(DEVICE_MARK_KEY, deviceMark);
        intent.putExtra(DEVICE_ID_KEY, deviceId);
        context.startActivity(intent);
    }

    private DeviceConfigViewModel deviceConfigViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_ipc_device_configuration);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.devices_setting);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        Intent intent = getIntent();
        // deviceId is read only inside this check, so an intent carrying only the id extra leaves
        // both fields "".
        if (intent.hasExtra(DEVICE_MARK_KEY)) {
            deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);
            deviceId = intent.getStringExtra(DEVICE_ID_KEY);
        }
        // Views must be bound before initViewModel, because the background load ends by posting
        // showContent, which touches every row.
        initView();
        initViewModel();
    }

    private void initView() {
        timeSettingLayout = findViewById(R.id.time_setting_layout);
        osdSettingsLayout = findViewById(R.id.osd_setting_layout);
        videoSettingsLayout = findViewById(R.id.video_setting_layout);
        audioSettingsLayout = findViewById(R.id.audio_setting_layout);
        imageSettingsLayout = findViewById(R.id.image_setting_layout);
        alarmLayout = findViewById(R.id.alarm_setting_layout);
        smartAlarmLayout = findViewById(R.id.smart_alarm_layout);
        privacyMaskLayout = findViewById(R.id.privacy_mask_layout);
        linkageConfigurationLayout = findViewById(R.id.linkage_configuration_layout);
        alarmFrequencyLayout = findViewById(R.id.alarm_frequency_layout);
        localStorageLayout = findViewById(R.id.local_storage_layout);
        cloudStorageLayout = findViewById(R.id.cloud_storage_layout);
        resetLayout = findViewById(R.id.reset_layout);
        alarmPushMap = findViewById(R.id.alarm_push_map);
        restartDevice = findViewById(R.id.restart_device);
        alarmFrequencyText = findViewById(R.id.alarm_frequency_text);
        alarmPushImageLayoutView = findViewById(R.id.alarm_push_layout);
        audioAlarmLayoutView = findViewById(R.id.audio_alarm_layout);
        revokeDetectLayoutView = findViewById(R.id.revoke_detect_layout);
        resourceAllocationLayoutView = findViewById(R.id.resource_allocation_layout);
        // Each sub-page row follows the same pattern: copy the config loaded at click time,
        // possibly null, and the device id into the view model, then open the page.
        // deviceConfigViewModel is assigned later in initViewModel, which works because these
        // lambdas run only on a click after onCreate.
        resourceAllocationLayoutView.setOnClickListener(view -> {
            deviceConfigViewModel.setDeviceConfig(deviceConfig);
            deviceConfigViewModel.setDeviceId(deviceId, 1);
            ResourceAllocationActivity.start(requireActivity());
        });
        revokeDetectLayoutView.setOnClickListener(view -> {
            deviceConfigViewModel.setDeviceConfig(deviceConfig);
            deviceConfigViewModel.setDeviceId(deviceId, 1);
            RevokeDetectSettingActivity.start(requireActivity());
        });
        audioAlarmLayoutView.setOnClickListener(view -> {
            deviceConfigViewModel.setDeviceConfig(deviceConfig);
            deviceConfigViewModel.setDeviceId(deviceId, 1);
            AudioAlarmActivity.start(requireActivity());
        });
        linkageConfigurationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceId(deviceId, 1);
                DeviceLinkageConfigurationActivity.start(IPCDeviceConfigurationActivity.this);
            }
        });
        privacyMaskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceId(deviceId, 1);
                PrivateMaskActivity.start(IPCDeviceConfigurationActivity.this);
            }
        });
        smartAlarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceId(deviceId, 1);
                DeviceSmartAlarmActivity.start(IPCDeviceConfigurationActivity.this);
            }
        });
        cloudStorageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cloud storage is the only row that skips the view model; it is opened through
                // Repository using the device mark.
                Repository.getInstance().toStartCloudDeviceActivity(requireContext(), deviceMark);
            }
        });
        videoSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceId(deviceId, 1);
                DeviceVideoSettingActivity.start(IPCDeviceConfigurationActivity.this);
            }
        });
        audioSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceId(deviceId, 1);
                DeviceAudioSettingActivity.start(IPCDeviceConfigurationActivity.this);
            }
        });
        timeSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceId(deviceId, 1);
                DeviceTimeSettingActivity.start(IPCDeviceConfigurationActivity.this);
            }
        });
        osdSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceId(deviceId, 1);
                DeviceOSDSettingActivity.start(IPCDeviceConfigurationActivity.this);
            }
        });
        imageSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceId(deviceId, 1);
                DeviceImageSettingActivity.start(IPCDeviceConfigurationActivity.this);
            }
        });
        alarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceId(deviceId, 1);
                DeviceGeneralAlarmActivity.start(IPCDeviceConfigurationActivity.this);
            }
        });
        localStorageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceId(deviceId, 1);
                IPCDeviceLocalStorageActivity.start(IPCDeviceConfigurationActivity.this);
            }
        });
        resetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The warning dialog is built once and reused. Its listener reads the deviceConfig
                // field when confirmed, so it uses whatever config is loaded at that moment.
                if (factoryResetWarningDialogFragment == null) {
                    factoryResetWarningDialogFragment = new WarningDialogFragment("", getString(R.string.device_reset_tips));
                    factoryResetWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                        @Override
                        public void onWarningDialogSure() {
                            factoryResetWarningDialogFragment.dismiss();
                            // Confirming before the config has loaded only closes the dialog; no
                            // request is sent and no loading indicator is shown.
                            if (deviceConfig == null) return;
                            showLoading();
                            // With the flag set, the setting observer can clear the loading
                            // indicator, or refresh the config when the result asks for it.
                            isWaitSettingBack = true;
                            // 恢复出厂设置
                            deviceConfig.setting(1073741839, "");
                        }
                    });
                }
                factoryResetWarningDialogFragment.show(getSupportFragmentManager(), "factory_reset");
            }
        });
        restartDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same lazily built, reused dialog as factory reset, but reboot does not set
                // isWaitSettingBack, so a setting result only dismisses the loading indicator.
                if (rebootWarningDialogFragment == null) {
                    rebootWarningDialogFragment = new WarningDialogFragment("", getString(R.string.sure_reboot));
                    rebootWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                        @Override
                        public void onWarningDialogSure() {
                            rebootWarningDialogFragment.dismiss();
                            if (deviceConfig == null) return;
                            showLoading();
                            // 重启
                            deviceConfig.setting(1073741840, "");
                            // The page shows its message and closes 2000 ms after the request,
                            // whatever the result; the switch view is used only as a handler for
                            // the delayed post.
                            restartDevice.postDelayed(() -> {
                                showMessage(R.string.device_will_be_restarted);
                                finish();
                            }, 2000);
                        }
                    });
                }
                rebootWarningDialogFragment.show(getSupportFragmentManager(), "reboot");
            }
        });
        alarmPushMap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This listener also fires when showContent calls setChecked, so every check below
                // must let that call pass without sending anything.
                if (deviceConfig == null) return;
                // The key's flags need the settable bit: with flags 6 (6 & 4 = 4) the toggle
                // proceeds, with flags 2 (2 & 4 = 0) it sends nothing.
                if (!isCanSetting(deviceConfig.isEnable(1073741835))) {
                    return;
                }
                // When showContent moves the switch to the stored value, isChecked equals
                // pushImageStatus(), and this return keeps that redraw from sending the same value
                // back to the device.
                if (isChecked == pushImageStatus()) {
                    return;
                }
                showLoading();
                isWaitSettingBack = true;
                // "1" for on and "0" for off, matching pushImageStatus, which treats only "1" as
                // on.
                deviceConfig.setting(1073741835, isChecked ? "1" : "0");
            }
        });
        alarmFrequencyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig == null) return;
                if (!isCanSetting(deviceConfig.isEnable(1073741836))) {
                    return;
                }
                // Built once and reused. The listener reads the deviceConfig field on each
                // selection, so it writes to the config loaded at that moment.
                if (alarmRateOptionsDialogFragment == null) {
                    alarmRateOptionsDialogFragment = new ListOptionsDialogFragment();
                    alarmRateOptionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int option, int requestCode) {
                            showLoading();
                            isWaitSettingBack = true;
                            // The option the dialog delivers is sent as its decimal string, for
                            // example 10 becomes "10".
                            deviceConfig.setting(1073741836, String.valueOf(option));
                        }
                    });
                }
                // The options arrive as a JSON array string. "[0,5,10]" yields [5,10], because
                // only a 0 in the first position is dropped, so "[5,0]" stays [5,0]. An empty or
                // unparsable string leaves the list empty.
                String options = deviceConfig.queryAttr(1073741836, "1");
                List<Integer> optionsList = new ArrayList<>();
                if (!TextUtils.isEmpty(options)) {
                    try {
                        JSONArray jsonArray = new JSONArray(options);
                        for (int index = 0; index < jsonArray.length(); index++) {
                            int value = jsonArray.optInt(index);
                            if (index == 0&&value==0) continue;
                            optionsList.add(value);
                        }
                    } catch (Exception e) {
                    }
                }
                // Parsed as an int: "10" gives 10, while an empty or non-numeric value keeps 0.
                String currentOption = deviceConfig.queryAttr(1073741836, "");
                int optIndex = 0;
                try {
                    optIndex = Integer.parseInt(currentOption);
                } catch (Exception e) {
                }
                alarmRateOptionsDialogFragment.setOptionsList(optionsList, optIndex);
                alarmRateOptionsDialogFragment.show(getSupportFragmentManager(), "sw_alarm_rate");
            }
        });

    }

    /**
     * Runs after the initial load and after every config update, so it must be safe to repeat.
     * Each row's enabled state is the show bit of its key's flags. The three sub-menu rows read
     * their flags through isSubMenuEnable with their own keys.
     */
    private void showContent() {
        if (deviceConfig == null) return;
        timeSettingLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741826)));
        osdSettingsLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741827)));
        videoSettingsLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741828)));
        audioSettingsLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741829)));
        imageSettingsLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741830)));
        alarmLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741831)));
        smartAlarmLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741832)));
        privacyMaskLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741833)));
        alarmPushImageLayoutView.setEnabled(isCanShow(deviceConfig.isEnable(1073741835)));
        alarmPushMap.setEnabled(isCanShow(deviceConfig.isEnable(1073741835)));
        alarmFrequencyLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741836)));
        localStorageLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741837)));
        cloudStorageLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741838)));
        resetLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741839)));
        restartDevice.setEnabled(isCanShow(deviceConfig.isEnable(1073741840)));
        audioAlarmLayoutView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483534)));
        revokeDetectLayoutView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483531)));
        resourceAllocationLayoutView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483532)));
        ((View) revokeDetectLayoutView.getParent()).setVisibility(isCanShow(deviceConfig.isSubMenuEnable(-2147483531)) ? View.VISIBLE : View.GONE);
        // The cloud storage row is also taken out of the layout when its show bit is clear. This
        // method only ever sets it to GONE.
        if (!isCanShow(deviceConfig.isEnable(1073741838))) {
            cloudStorageLayout.setVisibility(View.GONE);
        }
        // Changing the checked state here fires the switch listener, whose equality check stops a
        // setting from being sent.
        alarmPushMap.setChecked(pushImageStatus());
        // The stored interval is shown with a "min" suffix, e.g. "5" becomes "5min", and an empty
        // value shows just "min".
        alarmFrequencyText.setText(deviceConfig.queryAttr(1073741836, "") + "min");
        ((View) alarmPushImageLayoutView.getParent()).setVisibility(View.GONE);
        ((View) alarmFrequencyLayout.getParent()).setVisibility(View.GONE);
    }

    /**
     * Only the exact string "1" counts as on; a null config or any other value gives false.
     */
    private boolean pushImageStatus() {
        if (deviceConfig == null) return false;
        return TextUtils.equals("1", deviceConfig.queryAttr(1073741835, ""));
    }

    private void initViewModel() {
        // The database reads run on a plain background thread. Only the field assignment,
        // showContent and the loading indicator are posted back to the UI thread.
        new Thread(() -> {
            AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
            // Looks the device up under the current login user. If it is not bound to that user
            // nothing is loaded and deviceConfig stays null, so the observers ignore incoming
            // config data.
            DeviceInfo deviceInfo = appDatabase.deviceDao().queryBindDevice(Repository.getInstance().getCurrentLoginUserId(), deviceId);
            if (deviceInfo != null) {
                // The config is built from the stored local user and password of the bound device,
                // and cloud support comes from its cloud-storage field.
                BVNewConfigInfo newConfig = new BVNewConfigInfo(deviceId, 0, deviceInfo.getLocalUser(), deviceInfo.getPassword(), "", 0, true);
                newConfig.setSupportCloudService(DeviceItemIml.hasCloudService(deviceInfo.getUseCloudStorage()));
                // Key 1073741835, the one pushImageStatus reads, is seeded with "1" before the
                // cached rows are parsed.
                newConfig.setting(1073741835, "1");
                List<DeviceConfig> deviceConfigs = appDatabase.deviceConfigDao().query2(deviceId, 0);
                if (deviceConfigs != null) {
                    for (DeviceConfig config : deviceConfigs) {
                        if (config == null) continue;
                        // Cached rows are parsed in the order query2 returns them, and null
                        // entries are skipped.
                        newConfig.parse(config.getData());
                    }
                }
                // deviceConfig is only assigned on the UI thread, the same thread as the click
                // handlers and observers that read it.
                runOnUiThread(() -> {
                    deviceConfig = newConfig;
                    showContent();
                });
                // 缓存配置不完整时从设备重新拉取
                if (!isCanShow(newConfig.isEnable(1073741825))) {
                    runOnUiThread(() -> showLoading());
                    newConfig.refresh();
                    newConfig.refresh("/api/system/system-time");
                    newConfig.refresh("/api/system/capability");
                }
            }
        }).start();
        // Created after the loading thread starts; that thread never touches the view model.
        deviceConfigViewModel = new ViewModelProvider(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceConfigViewModel.class);
        // The app's own pages it opens find the device (its picture, the motion area) by its mark.
        deviceConfigViewModel.setDeviceMark(deviceMark);
        // New config data is merged into the current config and the rows are redrawn. Data
        // arriving before the background load has assigned deviceConfig is dropped, apart from
        // clearing the loading indicator.
        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String data) {
                dismissLoading();
                if (TextUtils.isEmpty(data) || deviceConfig == null) return;
                deviceConfig.parse(data);
                showContent();
            }
        });
        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                dismissLoading();
                if (integer == null) return;
                // Results are acted on only while a handled setting is pending; otherwise the
                // indicator is just cleared. Examples: 5 has bit 1 and bit 4 set, so the config is
                // refreshed; 1 only dismisses; 4 lacks bit 1, so it only dismisses.
                if (isWaitSettingBack) {
                    isWaitSettingBack = false;
                    // 位1: 设置成功；位4: 需要刷新
                    if ((integer & 1) > 0) {
                        if (deviceConfig != null && (integer & 4) > 0) {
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
                if (aBoolean != null && aBoolean) {
                    showMessage(R.string.device_restart_tips);
                    // Resetting to false keeps a re-attached observer, which LiveData hands the
                    // latest value, from showing the message again. The false value itself reaches
                    // this observer and only clears the loading state.
                    deviceConfigViewModel.getDeviceRebootLiveData().setValue(false);
                }
            }
        });
    }

    // 位4: 可设置
    private boolean isCanSetting(int settingVal) {
        // Tests the bit with value 4: flags 6 give 6 & 4 = 4, so true; flags 2 give 0, so false.
        return (settingVal & 4) != 0;
    }

    // 位2: 可显示
    private boolean isCanShow(int settingVal) {
        // Tests the bit with value 2: flags 2 or 6 give true, flags 4 give 4 & 2 = 0, so false.
        return (settingVal & 2) != 0;
    }


}
