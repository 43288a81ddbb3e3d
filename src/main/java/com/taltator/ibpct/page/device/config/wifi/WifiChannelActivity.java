/*
 * Shows the settings entry screen for one channel of a Wi-Fi device and routes the user to its
 * sub-screens. onCreate reads the device mark, id and channel from the intent. initView then wires
 * the click handlers, and initViewModel builds the channel configuration on a background thread
 * from cached database rows before handing it to the UI thread. showContent renders the name,
 * online state, model, sound and light status from that configuration, and runs again whenever the
 * view model delivers new config text. Reboot and rename call deviceConfig.setting with
 * isWaitSettingBack set, so only results that follow one of these requests are acted on by the
 * setting observer.
 */
package com.taltator.ibpct.page.device.config.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.taltator.ibpct.R;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.fenlenia.lsplat.work.data.model.wifi.WifiNvrChannelConfig;
import com.fenlenia.lsplat.lsbtvapp.dialog.EditValueDialogFragment;
import com.taltator.ibpct.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.taltator.ibpct.model.Repository;
import com.taltator.ibpct.model.room.AppDatabase;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.DeviceConfig;
import com.taltator.ibpct.model.room.entity.DeviceInfo;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.ImageSettingImageAdjustmentActivity;

import java.nio.charset.StandardCharsets;
import java.util.List;

public class WifiChannelActivity extends HsBaseActivity {
    /**
     * Intent extra keys written by start and read back in onCreate; both sides must use these same
     * constants.
     */
    private static final String DEVICE_MARK_KEY = "device_mark";
    private static final String DEVICE_ID_KEY = "device_id_k";
    private static final String DEVICE_CHANNEL_KEY = "device_ch_ky";

    /**
     * Filled from the intent. The mark is passed on only to the cloud storage screen, while
     * deviceId and channel select the cached config rows and the device queries.
     */
    private String deviceMask = "";
    private String deviceId = "";
    /**
     * One-based channel number, default 1. initViewModel hands channel - 1 to the config
     * constructor but queries the database with channel unchanged, so channel 1 becomes index 0.
     */
    private int channel = 1;

    private ImageView channelImageView;
    private ImageView onlineStatusImageView;
    private TextView channelNameTextView;
    private TextView serialNumberTextView;

    private TextView channelNumberTextView;
    private View osdSettingsLayout;
    private View videoSettingsLayout;
    private View imageSettingsLayout;
    /**
     * Null until the background load in initViewModel posts it to the UI thread, and it stays null
     * when no bound device row is found. Handlers that read it check for null, while the
     * navigation handlers pass it on as it is.
     */
    private IDeviceConfig deviceConfig = null;

    /**
     * Set just before a reboot or rename request and cleared by the setting and reboot observers,
     * so setting results that arrive with no pending request are ignored.
     */
    private boolean isWaitSettingBack = false;

    private EditValueDialogFragment channelNameEditValueDialogFragment;

    private WarningDialogFragment rebootWarningDialogFragment;

    private View alarmLayout;
    private View cloudStorageLayout;
    private View cloudTitleView;

    private View soundLayout;
    private TextView soundStatusTextView;

    private View lightLayout;
    private TextView lightStatusTextView;

    private View buildDefensesLayout;

    private DeviceConfigViewModel deviceConfigViewModel;

    /**
     * Launches the screen with the three values onCreate expects; onCreate reads them only when
     * the device mark extra is present.
     */
    public static void start(Context context, String deviceMark, String deviceId, int channel) {
        Intent intent = new Intent(context, WifiChannelActivity.class);
        intent.putExtra(DEVICE_MARK_KEY, deviceMark);
        intent.putExtra(DEVICE_ID_KEY, deviceId);
        intent.putExtra(DEVICE_CHANNEL_KEY, channel);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_wifi_channel);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.devices_setting);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        Intent intent = getIntent();
        // Without the mark extra the defaults stay in place: empty mark and id, and channel 1.
        if (intent.hasExtra(DEVICE_MARK_KEY)) {
            deviceMask = intent.getStringExtra(DEVICE_MARK_KEY);
            deviceId = intent.getStringExtra(DEVICE_ID_KEY);
            channel = intent.getIntExtra(DEVICE_CHANNEL_KEY, 1);
        }
        // Views must be bound before initViewModel runs, because the showContent it posts writes
        // to them.
        initView();
        initViewModel();
    }

    private void initView() {
        channelImageView = findViewById(R.id.channel_img);
        onlineStatusImageView = findViewById(R.id.online_status);
        channelNameTextView = findViewById(R.id.channel_name_text);
        serialNumberTextView = findViewById(R.id.dev_no);

        channelNumberTextView = findViewById(R.id.channel_no);
        osdSettingsLayout = findViewById(R.id.osd_setting_layout);
        videoSettingsLayout = findViewById(R.id.video_setting_layout);
        imageSettingsLayout = findViewById(R.id.image_setting_layout);
        alarmLayout = findViewById(R.id.alarm_setting_layout);
        cloudStorageLayout = findViewById(R.id.cloud_storage_layout);
        soundLayout = findViewById(R.id.sound_setting_layout);
        soundStatusTextView = findViewById(R.id.sound_status);
        lightLayout = findViewById(R.id.light_setting_layout);
        lightStatusTextView = findViewById(R.id.light_status);
        buildDefensesLayout = findViewById(R.id.build_defense_layout);
        cloudTitleView = findViewById(R.id.cloud_title);
        // Each navigation handler first stores the current config, the device id and the channel
        // in the view model, then starts its screen. deviceConfig may still be null here if the
        // background load has not finished.
        soundLayout.setOnClickListener(view -> {
            deviceConfigViewModel.setDeviceConfig(deviceConfig);
            deviceConfigViewModel.setDeviceId(deviceId, channel);
            WifiSoundSettingActivity.start(requireActivity());
        });
        lightLayout.setOnClickListener(view -> {
            deviceConfigViewModel.setDeviceConfig(deviceConfig);
            deviceConfigViewModel.setDeviceId(deviceId, channel);
            WifiChannelLightActivity.start(requireActivity());
        });

        findViewById(R.id.restart_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog and its listener are created once and reused. The listener reads
                // deviceConfig when the user confirms, so a config that loaded after the first
                // click is still used.
                if (rebootWarningDialogFragment == null) {
                    rebootWarningDialogFragment = new WarningDialogFragment("", getString(R.string.sure_reboot));
                    rebootWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                        @Override
                        public void onWarningDialogSure() {
                            rebootWarningDialogFragment.dismiss();
                            if (deviceConfig == null) {
                                return;
                            }
                            // Loading stays visible until one of the observers in initViewModel
                            // dismisses it.
                            showLoading();
                            isWaitSettingBack = true;
                            deviceConfig.setting(1073741840, "");
                        }
                    });
                }
                rebootWarningDialogFragment.show(getSupportFragmentManager(), "reboot");
            }
        });

        findViewById(R.id.channel_info_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renaming needs a loaded config; with none the tap does nothing.
                if (deviceConfig == null) {
                    return;
                }
                String channelName = channelNameTextView.getText().toString();
                // The dialog is built only once, so its hint keeps the name shown at the first
                // tap, while setDefaultEditName below refreshes the prefilled text on every tap.
                if (channelNameEditValueDialogFragment == null) {
                    channelNameEditValueDialogFragment = new EditValueDialogFragment();
                    channelNameEditValueDialogFragment.setMaxInputLength(32);
                    channelNameEditValueDialogFragment.setLengthByByte(true);
                    channelNameEditValueDialogFragment.setTitle(getString(R.string.channel_name_tx));
                    channelNameEditValueDialogFragment.setEditTextHint(channelName);
                    channelNameEditValueDialogFragment.setListener(new EditValueDialogFragment.EditValueListener() {
                        @Override
                        public boolean onEditValue(String value) {
                            // An unchanged name sends nothing and returns true. A changed name is
                            // measured in UTF-8 bytes, not characters: ten ASCII letters are 10
                            // bytes and pass, while eleven CJK characters are 33 bytes and are
                            // rejected with false before any request is sent.
                            if (!TextUtils.equals(channelNameTextView.getText().toString(), value)) {
                                if (value.getBytes(StandardCharsets.UTF_8).length > 32) {
                                    showMessage(R.string.rtspInputError);
                                    return false;
                                }

                                showLoading();
                                isWaitSettingBack = true;
                                // Uses the same key that showContent reads the channel name,
                                // online flag and model from, with the new name as the value.
                                deviceConfig.setting(-2147483525, value);
                            }
                            return true;
                        }
                    });
                }
                channelNameEditValueDialogFragment.setDefaultEditName(channelName);
                channelNameEditValueDialogFragment.show(getSupportFragmentManager(), "edit_name");
            }
        });

        osdSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceId(deviceId, channel);
                WifiChannelOsdActivity.start(WifiChannelActivity.this);
            }
        });
        imageSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceId(deviceId, channel);
                ImageSettingImageAdjustmentActivity.start(WifiChannelActivity.this);
            }
        });

        videoSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceId(deviceId, channel);
                WifiChannelRecordSettingActivity.start(WifiChannelActivity.this);
            }
        });

        alarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceId(deviceId, channel);
                WifiChannelDetectionActivity.start(WifiChannelActivity.this);
            }
        });

        buildDefensesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceId(deviceId, channel);
                WifiChannelDefensesActivity.start(WifiChannelActivity.this);
            }
        });


        cloudStorageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceId(deviceId, channel);
                Repository.getInstance().toStartCloudDeviceActivity(requireContext(), deviceMask);
            }
        });
    }

    /**
     * Rebuilds the visible status from deviceConfig each time it is called. The serial line is
     * always written; the rest is written only when a config exists.
     */
    private void showContent() {
        serialNumberTextView.setText(getString(R.string.serial_number) + ": " + deviceId);
        if (deviceConfig != null) {
            // Cloud storage stays enabled only when bit value 2 of this capability is set. Without
            // it, the row's parent and the cloud title are hidden.
            cloudStorageLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741838)));
            if (!isCanShow(deviceConfig.isEnable(1073741838))) {
                ((View) cloudStorageLayout.getParent()).setVisibility(View.GONE);
                cloudTitleView.setVisibility(View.GONE);
            }

            String onlineStr = deviceConfig.querySubAttr(-2147483525, "online");
            // Level 2 for "1", and level 1 for anything else, including a missing attribute.
            onlineStatusImageView.setImageLevel(TextUtils.equals(onlineStr, "1") ? 2 : 1);

            String channelName = deviceConfig.querySubAttr(-2147483525, "");
            channelNameTextView.setText(channelName);

            String model = deviceConfig.querySubAttr(-2147483525, "model");
            channelNumberTextView.setText(getString(R.string.dev_model) + ": " + model);

            // "1" shows the open label; any other value, or none, shows the other label.
            String soundStr = deviceConfig.querySubAttr(-2147483511, "enable");
            if (TextUtils.equals(soundStr, "1")) {
                soundStatusTextView.setText(R.string.dev_channel_open);
            } else {
                soundStatusTextView.setText(R.string.dev_channel_osd_rotate0);
            }

            String lightStr = deviceConfig.querySubAttr(-2147483510, "model");
            // The light model string indexes this array, so "0", "1" and "2" pick the three
            // labels. A non-number or an index outside 0 to 2 throws, is caught, and leaves the
            // previous text in place.
            int lights[] = new int[]{R.string.dev_channel_full_color, R.string.dev_channel_infrared,R.string.dev_channel_smart};
            try {
                int light = Integer.parseInt(lightStr);
                lightStatusTextView.setText(lights[light]);
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Test single bits of a capability value: isCanSetting checks bit value 4 and isCanShow checks
     * bit value 2. For example, 6 passes both, while 4 passes only isCanSetting.
     */
    private boolean isCanSetting(int enable) {
        return (enable & 4) != 0;
    }

    private boolean isCanShow(int enable) {
        return (enable & 2) != 0;
    }

    private void initViewModel() {
        // The view model comes from the factory instance, and the observers below are bound to
        // this activity's lifecycle.
        deviceConfigViewModel = new ViewModelProvider(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceConfigViewModel.class);

        // load cached config from the database, then refresh from the device if needed
        new Thread(() -> {
            AppDatabase appDatabase = AppDatabaseIml.getInstance().getAppDatabase();
            // Only a device bound to the current login user is loaded. With no such row,
            // deviceConfig stays null and no refresh is requested.
            DeviceInfo deviceInfo = appDatabase.deviceDao().queryBindDevice(Repository.getInstance().getCurrentLoginUserId(), deviceId);
            if (deviceInfo != null) {
                WifiNvrChannelConfig newConfig = new WifiNvrChannelConfig(true, deviceId, channel - 1, "", deviceInfo.getLocalUser(), deviceInfo.getPassword(), 0, true, null);
                // The capability row is parsed before the other cached rows for this device and
                // channel; null rows are skipped.
                DeviceConfig cacheConfigInfo = appDatabase.deviceConfigDao().query2(deviceId, channel, "/api/system/device-capabilities");
                if (cacheConfigInfo != null) {
                    newConfig.parse(cacheConfigInfo.getData());
                }
                List<DeviceConfig> cacheConfigs = appDatabase.deviceConfigDao().query2(deviceId, channel);
                if (cacheConfigs != null) {
                    for (DeviceConfig cacheConfig : cacheConfigs) {
                        if (cacheConfig != null) {
                            newConfig.parse(cacheConfig.getData());
                        }
                    }
                }
                // showContent touches views, so it is posted to the UI thread, with the config that
                // device replies are parsed into there.
                runOnUiThread(() -> {
                    deviceConfig = newConfig;
                    showContent();

                });
                // The device is asked for fresh data only when the cached data leaves bit value 2
                // of this capability unset. A cache that sets it is shown as it is.
                if (!isCanShow(newConfig.isEnable(1073741825))) {
                    showLoading();
                    newConfig.refresh();
                    newConfig.refresh("/api/system/capability");
                    newConfig.refresh("/api/channel/online-status");
                    newConfig.refresh("/api/channel/channel-name");
                    newConfig.refresh("/api/channel/camera-info");
                    newConfig.refresh("/api/channel/channel-audio-info");
                    newConfig.refresh("/api/channel/channel-light-info");
                }
            }
        }).start();

        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String configInfo) {
                // Every delivery dismisses loading, but text is parsed only once deviceConfig has
                // been assigned; empty text changes nothing.
                dismissLoading();
                if (!TextUtils.isEmpty(configInfo)) {
                    if (deviceConfig != null) {
                        deviceConfig.parse(configInfo);
                        showContent();
                    }
                }
            }
        });

        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                dismissLoading();
                // Acts only on a result that follows a request from this screen. Bit values 1 and
                // 4 together, e.g. 5, trigger a fresh read of the base config, the name and the
                // camera info, with loading shown again. A value of 1 alone, 4 alone or 0 only
                // dismisses loading.
                if (integer != null && isWaitSettingBack) {
                    isWaitSettingBack = false;
                    if ((integer & 1) > 0) {
                        if (deviceConfig != null && (integer & 4) > 0) {
                            showLoading();
                            deviceConfig.refresh();
                            deviceConfig.refresh("/api/channel/channel-name");
                            deviceConfig.refresh("/api/channel/camera-info");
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
                // Any delivery clears the pending flag. A true value shows the restart message and
                // is then reset to false, so an observer that later receives the last value gets
                // false rather than true.
                dismissLoading();
                isWaitSettingBack = false;
                if (aBoolean != null && aBoolean) {
                    showMessage(R.string.device_restart_tips);

                    deviceConfigViewModel.getDeviceRebootLiveData().setValue(false);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Drops the config's cached data when the screen is destroyed; nothing is cleared if the
        // load never produced a config.
        super.onDestroy();
        if (deviceConfig != null) {
            deviceConfig.clearCache();
        }
    }
}
