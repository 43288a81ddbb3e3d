/*
 * Shows the settings screen for one device, chosen by a mark string in the launch intent. It finds
 * that device's IDeviceConfig in either of two device lists from DeviceListViewModel, then
 * enables, checks and labels each row from the config's enable values and attributes. Most rows
 * store the config and mark in the shared DeviceConfigViewModel and open a sub-screen. The
 * push-image switch, alarm-rate picker, reset and reboot rows send a setting straight through the
 * config and raise isWaitSettingBack, so the setting-result observer knows a reply is expected.
 * Config replies arrive through DeviceConfigViewModel live data, which reparses the config and
 * redraws the rows; a banner ad appears below when the ad view model lists the matching ad
 * position.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.ad.APPAdViewModel;
import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.work.data.AppAdPosition;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.brilano.sdk.banner.api.ATBannerListener;
import com.brilano.sdk.banner.api.ATBannerView;
import com.brilano.sdk.core.api.ATAdInfo;
import com.brilano.sdk.core.api.AdError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * deviceConfig stays null until a device-list emission contains deviceMark. While it is null,
 * showContent and every handler that sends a setting return early, but the sub-screen rows pass it
 * on as it is.
 */
public class IPCDeviceConfigurationActivity extends HsBaseActivity {

    /**
     * Bit flags kept in status, one per device list; a set bit means that list has not missed
     * deviceMark since the last reset.
     */
    private static final int DEVICE_LOAD_BTV_BIND_DEVICE = 0x02;
    private static final int DEVICE_LOAD_IOT_BIND_DEVICE = 0x04;
    /**
     * Intent extra key that start writes the mark under and onCreate reads back.
     */
    private static final String DEVICE_MARK_KEY = "device_mark";

    private View privacyMaskLayout;
    private View timeSettingLayout;
    private View audioAlarmLayoutView;
    private View linkageConfigurationLayout;
    private View alarmPushImageLayoutView;
    /**
     * Its checked state mirrors the config's push-image attribute: showContent sets it, and its
     * listener sends a setting only when the new state differs from that attribute.
     */
    private Switch alarmPushMap;
    private View alarmFrequencyLayout;
    private View smartAlarmLayout;
    private View localStorageLayout;
    private View imageSettingsLayout;
    private View cloudStorageLayout;
    private View audioSettingsLayout;
    private View osdSettingsLayout;
    private View videoSettingsLayout;
    private View resetLayout;
    private View alarmLayout;
    private TextView restartDevice;
    private TextView alarmFrequencyText;
    /**
     * The three dialogs are created on the first click and reused on later clicks, so each
     * listener is attached only once.
     */
    private ListOptionsDialogFragment alarmRateOptionsDialogFragment;
    private WarningDialogFragment factoryResetWarningDialogFragment;
    private WarningDialogFragment rebootWarningDialogFragment;
    private DeviceListViewModel deviceListViewModel;
    private DeviceConfigViewModel deviceConfigViewModel;
    private APPAdViewModel appAdViewModel;
    private View adLayoutParentView;
    private FrameLayout bannerAdFrameLayout;

    /**
     * Keeps this default unless the launch intent carries the extra; it is compared with
     * TextUtils.equals against each device item's tag mark.
     */
    private String deviceMark = "";
    private IDeviceConfig deviceConfig = null;
    /**
     * Raised just before each direct setting call and cleared by the next setting-result or reboot
     * emission, so the setting observer ignores results that arrive with no pending request.
     */
    private boolean isWaitSettingBack = false;
    /**
     * Cleared and refilled on every ad emission.
     */
    private final List<AppAdPosition> appAdPositionList = new ArrayList<>();
    /**
     * Placement id of the banner already requested; once non-empty, later ad emissions do not
     * request another banner.
     */
    private String ad1PlacementId = "";

    /**
     * Puts the mark into the intent that onCreate reads, then starts this activity from the given
     * context.
     */
    public static void start(Context context, String deviceMark) {
        Intent intent = new Intent(context, IPCDeviceConfigurationActivity.class);
        intent.putExtra(DEVICE_MARK_KEY, deviceMark);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ipc_device_configuration);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.device_settings);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        Intent intent = getIntent();
        // getStringExtra is read only when the extra exists, so deviceMark otherwise keeps its
        // default.
        if (intent.hasExtra(DEVICE_MARK_KEY)) {
            deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);
        }
        // Views are bound before the observers are registered, so every view that showContent
        // touches exists by the time any list or config emission arrives.
        initView();
        initViewModel();

        adLayoutParentView = findViewById(R.id.ad_layout_parent);
        bannerAdFrameLayout = findViewById(R.id.ad_layout);
        appAdViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(APPAdViewModel.class);
        appAdViewModel.getAppAdLiveData().observe(this, new Observer<List<AppAdPosition>>() {
            @Override
            public void onChanged(List<AppAdPosition> appAdPositions) {
                // Clearing first means a null emission counts as a list with no ad positions.
                appAdPositionList.clear();
                if (appAdPositions != null) {
                    appAdPositionList.addAll(appAdPositions);
                }
                boolean hasAd = false;
                for (AppAdPosition position : appAdPositionList) {
                    // Only the position whose as_id equals this constant counts. For example, a
                    // list holding it with plat id P requests a banner for P on the first emission
                    // and shows the ad area; a later list without it removes the banner views and
                    // hides the area.
                    if (TextUtils.equals("100225", position.getAs_id())) {
                        if (TextUtils.isEmpty(ad1PlacementId)) {
                            ad1PlacementId = position.getPlat_id();
                            showAD(position.getPlat_id());
                        }
                        hasAd = true;
                    }
                }
                if (!hasAd) {
                    bannerAdFrameLayout.removeAllViews();
                    adLayoutParentView.setVisibility(View.GONE);
                } else {
                    adLayoutParentView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Skips the banner when the frame was not found in the layout, which is when findViewById
     * returned null.
     */
    private void showAD(String placementId) {
        if (bannerAdFrameLayout != null) {
            showBannerAd(placementId);
        }
    }

    /**
     * Builds a new banner view for the placement, adds it to the frame, attaches the listener and
     * only then calls loadAd. All later visibility changes act on bannerAdFrameLayout, not on the
     * outer ad area.
     */
    private void showBannerAd(String placementId) {
        ATBannerView mBannerView = new ATBannerView(requireActivity());
        mBannerView.setPlacementId(placementId);
        int width = getResources().getDisplayMetrics().widthPixels;
        // Width is the full display width in pixels, not the frame's measured width; height is 50
        // dp converted by dip2px.
        int height = dip2px(50);
        mBannerView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        bannerAdFrameLayout.addView(mBannerView);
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
                // A shown ad makes the frame visible again after a close or a failed refresh hid
                // it.
                bannerAdFrameLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerClose(ATAdInfo atAdInfo) {
                // Removes the banner from whatever parent holds it and hides the frame; once the
                // view is detached its parent is null, so a second close does nothing.
                if (mBannerView != null && mBannerView.getParent() != null) {
                    ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
                    bannerAdFrameLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {
            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                // A failed automatic refresh hides the frame but leaves the banner view attached,
                // so a later show can make it visible again.
                bannerAdFrameLayout.setVisibility(View.GONE);
            }
        });
        mBannerView.loadAd();
    }

    /**
     * Converts dp to pixels using the display density; adding 0.5 before the int cast rounds to
     * the nearest pixel instead of truncating.
     */
    public int dip2px(int dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        // For example, 3 dp at density 1.5 gives 4.5 + 0.5 = 5.0, cast to 5 rather than 4.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Binds every row and attaches its listener. Rows that open a sub-screen first store the
     * current config and mark in the shared DeviceConfigViewModel, since their start calls pass
     * only the activity.
     */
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
        // These handlers do not check for a null config, so a tap before any device is found hands
        // null to the view model.
        audioAlarmLayoutView.setOnClickListener(view -> {
            deviceConfigViewModel.setDeviceConfig(deviceConfig);
            deviceConfigViewModel.setDeviceMark(deviceMark);
            AudioAlarmActivity.start(requireActivity());
        });

        linkageConfigurationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                DeviceLinkageConfigurationActivity.start(IPCDeviceConfigurationActivity.this);
            }
        });

        privacyMaskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                PrivateMaskActivity.start(IPCDeviceConfigurationActivity.this);
            }
        });

        smartAlarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                DeviceSmartAlarmActivity.start(IPCDeviceConfigurationActivity.this);
            }
        });

        cloudStorageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the other rows, passes only the mark, as an argument, and leaves the
                // shared view model untouched.
                CloudDeviceActivity.start(IPCDeviceConfigurationActivity.this, deviceMark);
            }
        });

        videoSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                DeviceVideoSettingActivity.start(IPCDeviceConfigurationActivity.this);
            }
        });

        audioSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                DeviceAudioSettingActivity.start(IPCDeviceConfigurationActivity.this);
            }
        });

        timeSettingLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                DeviceTimeSettingActivity.start(IPCDeviceConfigurationActivity.this);
            }
        });
        osdSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                DeviceOSDSettingActivity.start(IPCDeviceConfigurationActivity.this);
            }
        });
        imageSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                DeviceImageSettingActivity.start(IPCDeviceConfigurationActivity.this);
            }
        });

        alarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                DeviceGeneralAlarmActivity.start(IPCDeviceConfigurationActivity.this);
            }
        });

        localStorageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                IPCDeviceLocalStorageActivity.start(IPCDeviceConfigurationActivity.this);
            }
        });

        resetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm handler reads deviceConfig when it is tapped, so it uses whatever
                // config has been found by then, even though the dialog was built earlier.
                if (factoryResetWarningDialogFragment == null) {
                    factoryResetWarningDialogFragment = new WarningDialogFragment("", getString(R.string.device_reset_tips));
                    factoryResetWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                        @Override
                        public void onWarningDialogSure() {
                            factoryResetWarningDialogFragment.dismiss();
                            // Confirming with no config only closes the dialog. Otherwise loading
                            // is shown and isWaitSettingBack is raised before the call, so the
                            // setting observer accepts the reply.
                            if (deviceConfig == null) {
                                return;
                            }
                            showLoading();
                            isWaitSettingBack = true;
                            // Sends the same code whose enable value gates resetLayout in
                            // showContent.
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
                // Follows the reset flow with the code that gates restartDevice; the reboot
                // observer also clears isWaitSettingBack and dismisses loading.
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
                            deviceConfig.setting(1073741840, "");
                        }
                    });
                }
                rebootWarningDialogFragment.show(getSupportFragmentManager(), "reboot");
            }
        });

        // Runs for user taps and for setChecked in showContent alike. It sends nothing when there
        // is no config or the config lacks the can-set bit for push image. The equality check
        // against the attribute keeps showContent's setChecked from sending a setting back. For
        // example, with attribute "1", turning the switch off sends "0".
        alarmPushMap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig == null) {
                    return;
                }
                if (!isCanSetting(deviceConfig.isEnable(1073741835))) {
                    return;
                }
                if (isChecked == pushImageStatus()) {
                    return;
                }
                showLoading();
                isWaitSettingBack = true;
                deviceConfig.setting(1073741835, isChecked ? "1" : "0");
            }
        });

        alarmFrequencyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing without a config or when the alarm-rate code lacks the can-set bit,
                // so no dialog opens in either case.
                if (deviceConfig == null) {
                    return;
                }
                if (!isCanSetting(deviceConfig.isEnable(1073741836))) {
                    return;
                }
                if (alarmRateOptionsDialogFragment == null) {
                    alarmRateOptionsDialogFragment = new ListOptionsDialogFragment();
                    alarmRateOptionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int sign, int value) {
                            // The chosen option's sign is sent as the new rate, and the reply goes
                            // through the setting observer.
                            showLoading();
                            isWaitSettingBack = true;
                            deviceConfig.setting(1073741836, String.valueOf(sign));
                        }
                    });
                }
                // The options come from the attribute queried with "1" as its second argument,
                // parsed as a JSON array of ints; optInt turns non-numeric entries into 0. A
                // leading 0 is dropped, and text that is not a JSON array leaves the list empty.
                // For example, "[0,5,10]" yields [5,10] and "[5,0]" yields [5,0].
                String listString = deviceConfig.queryAttr(1073741836, "1");
                List<Integer> optionsList = new ArrayList<>();
                if (!TextUtils.isEmpty(listString)) {
                    try {
                        JSONArray jsonArray = new JSONArray(listString);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            int value = jsonArray.optInt(i);
                            if (i == 0 && value == 0) {
                                continue;
                            }
                            optionsList.add(value);
                        }
                    } catch (Exception e) {//ignore
                    }
                }
                // A current rate that does not parse as an integer, including null, falls back to
                // 0 as the selected value.
                String currentRate = deviceConfig.queryAttr(1073741836, "");
                int currentRateInt = 0;
                try {
                    currentRateInt = Integer.parseInt(currentRate);
                } catch (Exception e) {//ignore
                }
                // The options and the selection are refreshed on every click, so the reused dialog
                // always reflects the latest config.
                alarmRateOptionsDialogFragment.setOptionsList(optionsList, currentRateInt);
                alarmRateOptionsDialogFragment.show(getSupportFragmentManager(), "sw_alarm_rate");
            }
        });
    }

    /**
     * Redraws all rows from the config. Each row is enabled only when the enable value for its
     * code has the show bit (2) set; the audio-alarm row uses the sub-menu flag instead. Runs
     * after a config is found and after each parsed config reply.
     */
    private void showContent() {
        if (deviceConfig == null) {
            return;
        }
        timeSettingLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741826)));
        osdSettingsLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741827)));
        videoSettingsLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741828)));
        audioSettingsLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741829)));
        imageSettingsLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741830)));
        alarmLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741831)));
        smartAlarmLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741832)));
        privacyMaskLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741833)));
        linkageConfigurationLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741834)));
        alarmPushImageLayoutView.setEnabled(isCanShow(deviceConfig.isEnable(1073741835)));
        alarmPushMap.setEnabled(isCanShow(deviceConfig.isEnable(1073741835)));
        alarmFrequencyLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741836)));
        localStorageLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741837)));
        cloudStorageLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741838)));
        resetLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741839)));
        restartDevice.setEnabled(isCanShow(deviceConfig.isEnable(1073741840)));
        audioAlarmLayoutView.setEnabled(isCanShow(deviceConfig.isSubMenuEnable(-2147483542)));

        // setChecked fires the switch listener, which returns early because the state now equals
        // pushImageStatus.
        alarmPushMap.setChecked(pushImageStatus());
        String alarmRate = deviceConfig.queryAttr(1073741836, "");
        // For example, rate "5" shows "5min".
        alarmFrequencyText.setText(alarmRate + "min");
    }

    /**
     * True only when the attribute is exactly "1"; any other value, or a missing config, reads as
     * off.
     */
    private boolean pushImageStatus() {
        if (deviceConfig == null) {
            return false;
        }
        String pushStatus = deviceConfig.queryAttr(1073741835, "");
        return TextUtils.equals("1", pushStatus);
    }

    /**
     * Both list observers run the same lookup and return at once when deviceConfig is already set.
     * The first list that contains the mark wins, and later emissions of either list are ignored.
     */
    private void initViewModel() {
        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceListViewModel.class);
        deviceConfigViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceConfigViewModel.class);

        // Observed before the device lists, whose first emission sends the reads: the live data
        // hears replies only while it is observed.
        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String config) {
                // Every config reply ends the loading indicator, even an empty one. A reply that
                // arrives before any config is found is dropped, not kept for later.
                dismissLoading();
                if (TextUtils.isEmpty(config)) {
                    return;
                }
                if (deviceConfig != null) {
                    deviceConfig.parse(config);
                    showContent();
                }
            }
        });

        // Searches top-level items first, then each item's children; the out flag lets the inner
        // break also leave the outer loop. For example, if deviceMark matches the second child of
        // the first item, the inner loop sets the config and out, and the outer loop stops before
        // later items.
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItemList) {
                if (deviceItemList == null || deviceConfig != null) {
                    return;
                }
                boolean out = false;
                for (DeviceItem deviceItem : deviceItemList) {
                    if (TextUtils.equals(deviceMark, deviceItem.deviceTagMark())) {
                        deviceConfig = deviceItem.getDeviceConfig();
                        break;
                    }
                    List<? extends DeviceItem> deviceItems = deviceItem.getChildList();
                    if (deviceItems == null) {
                        continue;
                    }
                    for (DeviceItem item : deviceItems) {
                        if (TextUtils.equals(deviceMark, item.deviceTagMark())) {
                            deviceConfig = item.getDeviceConfig();
                            out = true;
                            break;
                        }
                    }
                    if (out) {
                        break;
                    }
                }
                if (deviceConfig != null) {
                    showContent();
                    // When the enable value for this code lacks the show bit, loading is shown and
                    // refreshes are requested, and the config observer parses the reply. Only this
                    // list's path also refreshes the system-time path.
                    if (!isCanShow(deviceConfig.isEnable(1073741825))) {
                        showLoading();
                        deviceConfig.refresh();
                        deviceConfig.refresh("/api/system/system-time");
                    }
                } else {
                    // A miss clears this list's bit in status; updateStatus decides whether to
                    // reload.
                    updateStatus(DEVICE_LOAD_BTV_BIND_DEVICE);
                }
            }
        });
        // Same lookup as the list above; it differs only in issuing a single refresh and in the
        // status bit it clears.
        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItemList) {
                if (deviceItemList == null || deviceConfig != null) {
                    return;
                }
                boolean out = false;
                for (DeviceItem deviceItem : deviceItemList) {
                    if (TextUtils.equals(deviceMark, deviceItem.deviceTagMark())) {
                        deviceConfig = deviceItem.getDeviceConfig();
                        break;
                    }
                    List<? extends DeviceItem> deviceItems = deviceItem.getChildList();
                    if (deviceItems == null) {
                        continue;
                    }
                    for (DeviceItem item : deviceItems) {
                        if (TextUtils.equals(deviceMark, item.deviceTagMark())) {
                            deviceConfig = item.getDeviceConfig();
                            out = true;
                            break;
                        }
                    }
                    if (out) {
                        break;
                    }
                }
                if (deviceConfig != null) {
                    showContent();
                    if (!isCanShow(deviceConfig.isEnable(1073741825))) {
                        showLoading();
                        deviceConfig.refresh();
                    }
                } else {
                    updateStatus(DEVICE_LOAD_IOT_BIND_DEVICE);
                }
            }
        });

        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                // Loading is dismissed on every emission. A result is acted on only while a direct
                // setting from this screen is pending, and the flag is cleared first, so a
                // repeated emission is ignored.
                dismissLoading();
                if (integer == null) {
                    return;
                }
                if (!isWaitSettingBack) {
                    return;
                }
                isWaitSettingBack = false;
                // bit 1: setting succeeded, bit 4: config needs a refresh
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
        });

        deviceConfigViewModel.getDeviceRebootLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Also clears isWaitSettingBack, so a setting result arriving after a reboot is
                // ignored.
                dismissLoading();
                isWaitSettingBack = false;
                if (aBoolean != null && aBoolean) {
                    showMessage(R.string.device_restart_tips);
                    // Setting false after the tip is shown stops live data from redelivering true
                    // to this observer later, for example when the activity is recreated.
                    deviceConfigViewModel.getDeviceRebootLiveData().setValue(false);
                }
            }
        });
    }

    /**
     * Each device-list observer calls this with its own bit when its list does not contain
     * deviceMark. Only when both bits are cleared are the lists fetched again, once, and the mask
     * is reset so both lists must miss once more; that second double miss only dismisses loading
     * and fetches nothing. For example, status 0x06
     * becomes 0x04 after a BTV miss, then 0x00 after an IOT miss, which triggers a reload and a
     * reset to 0x06.
     */
    private void updateStatus(int deviceList) {
        status = status & ~deviceList;
        if ((status & DEVICE_LOAD_IOT_BIND_DEVICE) == 0 && (status & DEVICE_LOAD_BTV_BIND_DEVICE) == 0) {
            if (hasReloadedDeviceList) {
                dismissLoading();
                return;
            }
            hasReloadedDeviceList = true;
            status = DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_DEVICE;
            showLoading();
            // Requests groups and all devices again with loading shown, so both list observers can
            // look for the mark once more.
            deviceListViewModel.getGroup();
            deviceListViewModel.getAllDevice();
        }
    }

    /**
     * Starts with both list bits set; updateStatus clears them on misses and restores both on its
     * single reload.
     */
    private int status = DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_DEVICE;

    /**
     * Limits the device-list reload in updateStatus to once per activity instance.
     */
    private boolean hasReloadedDeviceList = false;

    /**
     * Bit 4 of an enable value allows changing a setting: 6 allows both showing and setting, while
     * 2 allows showing only.
     */
    private boolean isCanSetting(int configEnable) {
        return (configEnable & 4) != 0;
    }

    /**
     * Bit 2 of an enable value lets a row be enabled; a value of 4 alone fails this check.
     */
    private boolean isCanShow(int configEnable) {
        return (configEnable & 2) != 0;
    }
}
