/*
 * Shows the settings page for one device or channel, picked by a mark string passed in the launch
 * intent. Two device-list streams are searched for the item whose tag mark matches, either at the
 * top level or among its children. The first match supplies the IDeviceConfig that the screen then
 * reads and writes. Replies to reads come back as text, which is parsed into that config before
 * the view is redrawn. A write sets isWaitSettingBack so that only its own reply is handled. If
 * neither list holds the mark, the lists are requested once more, and a banner ad area is shown or
 * hidden from the app ad-position list.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.ad.APPAdViewModel;
import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.EditValueDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.CloudDeviceActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.ImageSettingImageAdjustmentActivity;
import com.fenlenia.lsplat.work.data.AppAdPosition;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.brilano.sdk.banner.api.ATBannerListener;
import com.brilano.sdk.banner.api.ATBannerView;
import com.brilano.sdk.core.api.ATAdInfo;
import com.brilano.sdk.core.api.AdError;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Relies on HsBaseActivity for the title view, root view, status colors, loading indicator,
 * messages and requireActivity used below.
 */
public class WifiChannelActivity extends HsBaseActivity {
    /**
     * Intent extra key for the mark; start writes it and onCreate reads it.
     */
    private static final String DEVICE_MARK_KEY = "device_mark";

    /**
     * Bit flags kept in status: a list's bit is cleared when that list emits without containing
     * the mark.
     */
    private static final int DEVICE_LOAD_BTV_BIND_DEVICE = 0x2;
    private static final int DEVICE_LOAD_IOT_BIND_DEVICE = 0x4;


    /**
     * Puts the mark in the intent, which is the only way this page learns which device to show.
     */
    public static void start(Context context, String deviceMark) {
        Intent intent = new Intent(context, WifiChannelActivity.class);
        intent.putExtra(DEVICE_MARK_KEY, deviceMark);
        context.startActivity(intent);
    }

    private ImageView channelImageView;
    private ImageView onlineStatusImageView;
    private TextView channelNameTextView;
    private TextView serialNumberTextView;
    private TextView channelNumberTextView;
    private View osdSettingsLayout;
    private View videoSettingsLayout;
    private View imageSettingsLayout;
    private View alarmLayout;
    private View cloudStorageLayout;
    private View soundLayout;
    private View lightLayout;
    private View buildDefensesLayout;

    private TextView lightStatusTextView;
    private TextView soundStatusTextView;
    private WarningDialogFragment rebootWarningDialogFragment;
    private EditValueDialogFragment channelNameEditValueDialogFragment;

    private String deviceMark = "";
    private DeviceItem deviceItem;
    /**
     * Stays null until a list emission finds the device; once set, neither list observer searches
     * again, so one instance serves the whole page lifetime.
     */
    private IDeviceConfig deviceConfig = null;
    private DeviceConfigViewModel deviceConfigViewModel;
    private DeviceListViewModel deviceListViewModel;

    /**
     * Set true just before a write and cleared by the first setting reply that is handled, or by
     * any reboot reply; setting replies that arrive while it is false are ignored.
     */
    private boolean isWaitSettingBack = false;
    /**
     * Starts with both bits set (value 6); updateStatus clears them one by one and acts when both
     * are gone.
     */
    private int status = DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_DEVICE;

    /**
     * Limits the reload of the device lists to one round, so a mark that is never found cannot
     * loop.
     */
    private boolean hasReloadedDeviceList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),
                getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_channel);

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.device_settings);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        Intent intent = getIntent();
        // The mark must be read before initViewModel registers the list observers that compare
        // against it; if the extra is absent the field keeps its empty default.
        if (intent.hasExtra(DEVICE_MARK_KEY)) {
            deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);
        }

        initView();
        initViewModel();

        // These views are looked up after setContentView, because showAD and the ad observer need
        // them.
        adLayoutParentView = findViewById(R.id.ad_layout_parent);
        bannerAdFrameLayout = findViewById(R.id.ad_layout);

        appAdViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(APPAdViewModel.class);
        appAdViewModel.getAppAdLiveData().observe(this, new Observer<List<AppAdPosition>>() {
            @Override
            public void onChanged(List<AppAdPosition> appAdPositions) {
                // The list is replaced on each emission; a null emission is treated as empty,
                // which hides the ad area below.
                appAdPositionList.clear();
                if (appAdPositions != null) {
                    appAdPositionList.addAll(appAdPositions);
                }
                boolean isContainAd1 = false;
                for (AppAdPosition appAdPosition : appAdPositionList) {
                    // The banner loads only when no placement id is held yet. Later emissions that
                    // still list the position, or a duplicate entry in the same list, keep the
                    // current banner instead of adding another.
                    if (TextUtils.equals("100225", appAdPosition.getAs_id())) {
                        if (TextUtils.isEmpty(ad1PlacementId)) {
                            ad1PlacementId = appAdPosition.getPlat_id();
                            showAD(appAdPosition.getPlat_id());
                        }
                        isContainAd1 = true;
                    }
                }
                // When the position is missing, the banner views are removed and the area is
                // hidden. ad1PlacementId is cleared, so a later emission that lists the
                // position again loads a new banner.
                if (!isContainAd1) {
                    ad1PlacementId = "";
                    bannerAdFrameLayout.removeAllViews();
                    adLayoutParentView.setVisibility(View.GONE);
                } else {
                    adLayoutParentView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private APPAdViewModel appAdViewModel;
    private final List<AppAdPosition> appAdPositionList = new ArrayList<>();

    private String ad1PlacementId = "";
    private View adLayoutParentView;
    private FrameLayout bannerAdFrameLayout;

    /**
     * Does nothing when the banner frame was not found in the layout.
     */
    private void showAD(String placementId) {
        if (bannerAdFrameLayout != null) {
            showBannerAd(placementId);
        }
    }

    private void showBannerAd(String placementId) {
        // A new banner view is created and appended on each call; the ad1PlacementId check in the
        // observer keeps the calls to one per placement until the frame is cleared.
        final ATBannerView mBannerView = new ATBannerView(requireActivity());
        mBannerView.setPlacementId(placementId);
        // The banner spans the full screen width in pixels and is 50 dp tall; for example, at
        // density 3.0 it is 150 px high.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = dip2px(50);
        // screen width, height 50
        mBannerView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        bannerAdFrameLayout.addView(mBannerView);
        //ad info callback
        mBannerView.setBannerAdListener(new ATBannerListener() {

            @Override
            public void onBannerLoaded() {
            }

            @Override
            public void onBannerFailed(AdError adError) {
            }

            @Override
            public void onBannerClicked(ATAdInfo entity) {

            }

            @Override
            public void onBannerShow(ATAdInfo entity) {
                //callback when ad shown
                bannerAdFrameLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerClose(ATAdInfo entity) {
                // callback when close ad
                if (mBannerView != null && mBannerView.getParent() != null) {
                    ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
                    bannerAdFrameLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo entity) {

            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                // fail to refresh ad, so hide ad space
                bannerAdFrameLayout.setVisibility(View.GONE);
            }

        });

        // The load starts only after the listener is attached, so the callbacks from this load
        // reach it.
        mBannerView.loadAd();
    }

    /**
     * Convert the unit parameters in dp into pixels
     * according to the display density of the device
     */
    public int dip2px(int dip) {
        final float scale = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive inputs: 50 dp at
        // density 1.75 gives 87.5 + 0.5 = 88.0, so 88 px.
        return (int) (dip * scale + 0.5f);

    }

    /**
     * Binds the rows and wires their clicks; initViewModel runs afterwards and fills in the
     * content.
     */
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

        // Each sub-page row first stores the current config and mark in deviceConfigViewModel,
        // then starts its page; deviceConfig may still be null when the row is tapped.
        soundLayout.setOnClickListener(v -> {
            deviceConfigViewModel.setDeviceConfig(deviceConfig);
            deviceConfigViewModel.setDeviceMark(deviceMark);
            WifiSoundSettingActivity.start(requireActivity());
        });

        lightLayout.setOnClickListener(v -> {
            deviceConfigViewModel.setDeviceConfig(deviceConfig);
            deviceConfigViewModel.setDeviceMark(deviceMark);
            WifiChannelLightActivity.start(requireActivity());
        });

        findViewById(R.id.restart_device).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog and its listener are built once and reused; the listener reads
                // deviceConfig when it is confirmed, so a config found after the first open is
                // still used.
                if (rebootWarningDialogFragment == null) {
                    rebootWarningDialogFragment = new WarningDialogFragment("", getString(R.string.sure_reboot));
                    rebootWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                        @Override
                        public void onWarningDialogSure() {
                            rebootWarningDialogFragment.dismiss();
                            // Confirming before the device is found only closes the dialog and
                            // sends nothing.
                            if (deviceConfig == null) {
                                return;
                            }
                            showLoading();
                            // The flag must be raised before the write, or the setting observer
                            // would drop the reply to it.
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
                if (deviceConfig == null) {
                    return;
                }
                // The name on screen is used as the hint only when the dialog is first built, but
                // as the default text on every open.
                String defaultName = channelNameTextView.getText().toString();
                if (channelNameEditValueDialogFragment == null) {
                    channelNameEditValueDialogFragment = new EditValueDialogFragment();

                    // 将长度为按UTF-8编码的字节数
                    channelNameEditValueDialogFragment.setMaxInputLength(32);
                    channelNameEditValueDialogFragment.setLengthByByte(true);

                    channelNameEditValueDialogFragment.setTitle(getString(R.string.channel_name_tx));
                    channelNameEditValueDialogFragment.setEditTextHint(defaultName);
                    channelNameEditValueDialogFragment.setListener(new EditValueDialogFragment.EditValueListener() {
                        @Override
                        public boolean onEditValue(String value) {
                            // Submitting the unchanged name returns true without sending any
                            // write.
                            if (TextUtils.equals(channelNameTextView.getText().toString(), value)) {
                                return true;
                            } else {
                                // 将长度为按UTF-8编码的字节数
                                if (value.getBytes(StandardCharsets.UTF_8).length > 32) {
                                    showMessage(R.string.rtspInputError);
                                    return false;
                                }
                                showLoading();
                                isWaitSettingBack = true;
                                // The new name is written under the same id that showContent reads
                                // the channel name from; the reply then goes to the setting
                                // observer.
                                deviceConfig.setting(
                                        -2147483537, value);
                                return true;
                            }
                        }
                    });
                }
                channelNameEditValueDialogFragment.setDefaultEditName(defaultName);
                channelNameEditValueDialogFragment.show(getSupportFragmentManager(), "edit_name");
            }
        });
        osdSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                WifiChannelOsdActivity.start(WifiChannelActivity.this);
            }
        });

        imageSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                ImageSettingImageAdjustmentActivity.start(WifiChannelActivity.this);
            }
        });

        videoSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                WifiChannelRecordSettingActivity.start(WifiChannelActivity.this);
            }
        });

        alarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                WifiChannelDetectionActivity.start(WifiChannelActivity.this);
            }
        });

        buildDefensesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                WifiChannelDefensesActivity.start(WifiChannelActivity.this);
            }
        });

        cloudStorageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                CloudDeviceActivity.start(WifiChannelActivity.this, deviceMark);
            }
        });
    }

    /**
     * Fills the page from deviceItem and deviceConfig. It is called when the device is first found
     * and again after each parsed reply, so fields still missing are drawn as null or default
     * values.
     */
    private void showContent() {
        if (deviceItem != null) {
            serialNumberTextView.setText(getString(R.string.serial_number) + ": " + deviceItem.getSerialNumber());
        }
        if (deviceConfig != null) {
            // The cloud storage row is enabled only when bit value 2 is set in the flags returned
            // for that id.
            cloudStorageLayout.setEnabled(
                    isCanShow(deviceConfig.isEnable(
                            1073741838)));
            String onlineStatus = deviceConfig.querySubAttr(
                    -2147483537,
                    "online"
            );
            // Level 2 when the online attribute is exactly "1"; any other value, including null,
            // gives level 1.
            onlineStatusImageView.setImageLevel(TextUtils.equals(onlineStatus, "1") ? 2 : 1);
            String channelName = deviceConfig.querySubAttr(
                    -2147483537,
                    ""
            );
            channelNameTextView.setText(channelName);

            String model = deviceConfig.querySubAttr(
                    -2147483537,
                    "model"
            );
            channelNumberTextView.setText(getString(R.string.dev_model) + ": " + model);

            // Any value other than "1", including null, shows the closed text.
            String isOpenSound = deviceConfig.querySubAttr(
                    -2147483523,
                    "enable"
            );
            if (TextUtils.equals(isOpenSound, "1")) {
                soundStatusTextView.setText(R.string.dev_channel_open);
            } else {
                soundStatusTextView.setText(R.string.close);
            }

            String lightMode = deviceConfig.querySubAttr(
                    -2147483522,
                    "model"
            );
            // The array position is the mode number: 0 is full color, 1 is infrared and 2 is
            // smart.
            int[] lightStatusArray = new int[]{
                    R.string.dev_channel_full_color,
                    R.string.dev_channel_infrared,
                    R.string.dev_channel_smart,
            };
            // A null or non-numeric mode throws NumberFormatException, and a mode such as 3 throws
            // an index error; both are caught and leave the old text in place.
            try {
                int mode = Integer.parseInt(lightMode);
                lightStatusTextView.setText(lightStatusArray[mode]);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Registers all observers with this activity as owner; replies are delivered only while the
     * page is at least started.
     */
    private void initViewModel() {
        deviceListViewModel = ViewModelProviders
                .of(this, CustomViewModelFactory.getInstanceViewModel())
                .get(DeviceListViewModel.class);

        deviceConfigViewModel = ViewModelProviders
                .of(this, CustomViewModelFactory.getInstanceViewModel())
                .get(DeviceConfigViewModel.class);

        // Observed before the device lists, whose first emission sends the reads: the live data
        // hears replies only while it is observed.
        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Loading is dismissed on every reply, even an empty one.
                dismissLoading();
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                // A reply that arrives before the device is found is dropped, not stored.
                if (deviceConfig != null) {
                    deviceConfig.parse(s);
                    showContent();
                }
            }
        });

        // Searches the BTV list for the mark; the IoT observer below repeats the same logic with
        // its own status bit, so the two must be changed together.
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (deviceItems == null) {
                    return;
                }
                // The search runs only while no config is held; once either list has matched,
                // every later emission of both lists is ignored.
                if (deviceConfig == null) {
                    // The top-level item is checked before its children, and the first match wins.
                    // For example, if the mark belongs to a channel of the second device, the
                    // first device and its children are checked, then the second device, then its
                    // children.
                    for (DeviceItem item : deviceItems) {
                        if (TextUtils.equals(deviceMark, item.deviceTagMark())) {
                            deviceItem = item;
                            deviceConfig = item.getDeviceConfig();
                            break;
                        } else {
                            if (item.getChildList() == null) {
                                continue;
                            }
                            boolean isBreak = false;
                            for (DeviceItem channelItem : item.getChildList()) {
                                if (TextUtils.equals(deviceMark, channelItem.deviceTagMark())) {
                                    deviceItem = channelItem;
                                    deviceConfig = channelItem.getDeviceConfig();
                                    isBreak = true;
                                    break;
                                }
                            }
                            if (isBreak) {
                                break;
                            }
                        }
                    }
                    if (deviceConfig != null) {
                        showContent();
                        // When bit value 2 is clear in these flags, loading is shown and a full
                        // refresh plus five endpoint refreshes are sent. Their replies reach the
                        // config-info observer, which dismisses loading; when the bit is set, the
                        // values already shown are kept without a refresh.
                        if (!isCanShow(deviceConfig.isEnable(
                                1073741825))) {
                            showLoading();

                            deviceConfig.refresh();
                            deviceConfig.refresh("/api/channel/online-status");
                            deviceConfig.refresh("/api/channel/channel-name");
                            deviceConfig.refresh("/api/channel/camera-info");
                            deviceConfig.refresh("/api/channel/channel-audio-info");
                            deviceConfig.refresh("/api/channel/channel-light-info");

                        }
                    } else {
                        // A miss clears this list's bit; the reload starts only once the IoT list
                        // has missed as well.
                        updateStatus(DEVICE_LOAD_BTV_BIND_DEVICE);
                    }
                }
            }
        });

        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (deviceItems == null) {
                    return;
                }
                if (deviceConfig == null) {
                    for (DeviceItem item : deviceItems) {
                        if (TextUtils.equals(deviceMark, item.deviceTagMark())) {
                            deviceItem = item;
                            deviceConfig = item.getDeviceConfig();
                            break;
                        } else {
                            if (item.getChildList() == null) {
                                continue;
                            }
                            boolean isBreak = false;
                            for (DeviceItem channelItem : item.getChildList()) {
                                if (TextUtils.equals(deviceMark, channelItem.deviceTagMark())) {
                                    deviceItem = channelItem;
                                    deviceConfig = channelItem.getDeviceConfig();
                                    isBreak = true;
                                    break;
                                }
                            }
                            if (isBreak) {
                                break;
                            }
                        }
                    }
                    if (deviceConfig != null) {
                        showContent();
                        if (!isCanShow(deviceConfig.isEnable(
                                1073741825))) {
                            showLoading();

                            deviceConfig.refresh();
                            deviceConfig.refresh("/api/channel/online-status");
                            deviceConfig.refresh("/api/channel/channel-name");
                            deviceConfig.refresh("/api/channel/camera-info");
                            deviceConfig.refresh("/api/channel/channel-audio-info");
                            deviceConfig.refresh("/api/channel/channel-light-info");

                        }
                    } else {
                        // A miss clears this list's bit; together with a BTV miss it starts the
                        // single reload.
                        updateStatus(DEVICE_LOAD_IOT_BIND_DEVICE);
                    }
                }
            }
        });

        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer flags) {
                // Loading is dismissed even for replies that this page did not ask for.
                dismissLoading();
                if (flags == null) {
                    return;
                }
                if (!isWaitSettingBack) {
                    return;
                }
                isWaitSettingBack = false;
                // Only when both bit values 1 and 4 are set are the name and camera info reloaded.
                // For example, flags 5 triggers the refresh, while 1 or 4 only dismisses loading.
                if ((flags & 1) > 0) {
                    if (deviceConfig != null && (flags & 4) > 0) {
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
        });

        // After a successful reboot the value is reset to false, so the same toast is not shown
        // again for a stale true. That reset calls this observer again, which only dismisses
        // loading and clears the flag.
        deviceConfigViewModel.getDeviceRebootLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dismissLoading();
                isWaitSettingBack = false;
                if (aBoolean != null && aBoolean) {
                    showMessage(R.string.device_restart_tips);
                    deviceConfigViewModel.getDeviceRebootLiveData().setValue(false);
                }

            }
        });
    }

    /**
     * Trace: status starts at 6; a BTV miss leaves 4 and returns, and an IoT miss then leaves 0,
     * so both bits are reset and the group and device lists are requested again. If both miss
     * again, hasReloadedDeviceList is already true, so loading is dismissed and no third load
     * happens.
     */
    private void updateStatus(int flag) {
        // Clearing a bit twice has no further effect, so repeated misses from one list are
        // harmless.
        status &= ~flag;
        // 判断当前是否需要刷新设备
        if ((status & DEVICE_LOAD_BTV_BIND_DEVICE) != 0 || (status & DEVICE_LOAD_IOT_BIND_DEVICE) != 0) {
            return;
        }
        if (hasReloadedDeviceList) {
            dismissLoading();
            return;
        }
        hasReloadedDeviceList = true;
        status = DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_DEVICE;
        showLoading();
        deviceListViewModel.getGroup();
        deviceListViewModel.getAllDevice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cache clearing runs only if the device was found, since otherwise no config is held.
        if (deviceConfig != null) {
            deviceConfig.clearCache();
        }
    }

    /**
     * True when bit value 4 is set; for example, flags 6 gives true and 2 gives false.
     */
    private boolean isCanSetting(int flags) {
        return (flags & 4) != 0;
    }

    /**
     * True when bit value 2 is set; for example, flags 6 gives true and 4 gives false.
     */
    private boolean isCanShow(int flags) {
        return (flags & 2) != 0;
    }
}
