/*
 * Shows and edits settings for one Wi-Fi recorder device, chosen by the device mark passed in the
 * launch intent. onCreate finds the views, sets up the view models and then a banner ad that
 * follows the ad-position list. Two device-list observers search their lists, checking top-level
 * items and one level of children, for the mark. They keep the first match's item and config, draw
 * it, and ask the device for fresh data unless the config's show bit is already set. Replies
 * arrive through the config live data, which parses them and redraws. Each sub-page is opened
 * after the shared DeviceConfigViewModel is given the current config and mark, and
 * isWaitSettingBack makes the setting observer act only on replies this page asked for.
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
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.NewNvrDiskConfigActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.NvrTimeActivity;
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

import org.json.JSONObject;

public class WifiNvrConfigActivity extends HsBaseActivity {
    /**
     * Intent extra key: start writes the device mark under it and onCreate reads it back.
     */
    private static final String DEVICE_MARK_KEY = "device_mark";

    /**
     * Mark of the device this page shows; it keeps its initial value when the intent has no extra.
     */
    private String deviceMark = "";

    private ImageView channelImageView;
    private ImageView onlineStatusImageView;
    private TextView channelNameTextView;
    private TextView serialNumberTextView;
    private TextView channelNumberTextView;
    private TextView resolutionTextView;
    private View timeSettingView;
    private TextView alarmFrequencyText;
    private View localDiskSettingView;
    private View rebootView;
    private View alarmFrequencyLayout;

    private ListOptionsDialogFragment listOptionsDialogFragment;
    private ListOptionsDialogFragment alarmRateOptionsDialogFragment;

    private DeviceListViewModel deviceListViewModel;
    /**
     * deviceItem and deviceConfig are set together by whichever list observer matches first. Once
     * deviceConfig is non-null, neither observer searches again.
     */
    private DeviceItem deviceItem;
    private DeviceConfigViewModel deviceConfigViewModel;
    private IDeviceConfig deviceConfig = null;
    private WarningDialogFragment rebootWarningDialogFragment;
    private EditValueDialogFragment channelNameEditValueDialogFragment;
    /**
     * Set just before a rename or reboot request. The config-setting observer handles a reply only
     * while this is true, and clears it before doing so.
     */
    private boolean isWaitSettingBack = false;

    private View adLayoutParentView;
    private FrameLayout bannerAdFrameLayout;
    private APPAdViewModel appAdViewModel;
    /**
     * Latest ad positions; the ad observer clears and refills it on every emission.
     */
    private final List<AppAdPosition> appAdPositionList = new ArrayList<>();
    /**
     * Placement id of the first banner created. While it is non-empty, later emissions that
     * contain the same position do not add another banner.
     */
    private String ad1PlacementId = "";

    /**
     * Launches this page for the given device mark; the caller's context starts the activity.
     */
    public static void start(Context context, String devMark) {
        Intent intent = new Intent(context, WifiNvrConfigActivity.class);
        intent.putExtra(DEVICE_MARK_KEY, devMark);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_nvr_config);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.device_settings);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        // Without the extra, deviceMark keeps its initial value.
        Intent intent = getIntent();
        if (intent.hasExtra(DEVICE_MARK_KEY)) {
            deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);
        }

        // initView runs first so the text views that showContent writes into exist before any
        // observer can call it.
        initView();
        initViewModel();


        adLayoutParentView = findViewById(R.id.ad_layout_parent);
        bannerAdFrameLayout = findViewById(R.id.ad_layout);
        appAdViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(APPAdViewModel.class);
        // On each emission, the observer looks for the position whose id equals the fixed string.
        // The first match with no banner yet creates one, and the parent layout is shown exactly
        // when the list contains that position. A null or non-matching list removes the banner
        // views and hides the parent.
        appAdViewModel.getAppAdLiveData().observe(this, new Observer<List<AppAdPosition>>() {
            @Override
            public void onChanged(List<AppAdPosition> appAdPositions) {
                appAdPositionList.clear();
                if (appAdPositions != null) {
                    appAdPositionList.addAll(appAdPositions);
                }
                boolean isContainsAdPosition = false;
                for (AppAdPosition appAdPosition : appAdPositionList) {
                    if (TextUtils.equals("100225", appAdPosition.getAs_id())) {
                        isContainsAdPosition = true;
                        if (TextUtils.isEmpty(ad1PlacementId)) {
                            ad1PlacementId = appAdPosition.getPlat_id();
                            showAD(appAdPosition.getPlat_id());
                        }
                    }
                }
                if (!isContainsAdPosition) {
                    bannerAdFrameLayout.removeAllViews();
                    adLayoutParentView.setVisibility(View.GONE);
                } else {
                    adLayoutParentView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The banner is built only when the frame layout was found in the content view.
     */
    private void showAD(String placementId) {
        if (bannerAdFrameLayout != null) {
            showBannerAd(placementId);
        }
    }


    /**
     * Builds a banner as wide as the screen and 50 dp tall, adds it to the frame, attaches the
     * listener and then starts loading. For example, at density 2.0 the height is dip2px(50) = 100
     * px.
     */
    private void showBannerAd(String placementId) {
        ATBannerView mBannerView = new ATBannerView(this.requireActivity());
        mBannerView.setPlacementId(placementId);
        int width = getResources().getDisplayMetrics().widthPixels;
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
            public void onBannerClicked(ATAdInfo atAdInfo) {
            }

            @Override
            public void onBannerShow(ATAdInfo atAdInfo) {
                // The frame is made visible only once the banner is actually shown.
                bannerAdFrameLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerClose(ATAdInfo atAdInfo) {
                // On close, the banner is detached from whatever parent holds it and the frame is
                // hidden, so the empty slot takes no space.
                if (mBannerView != null) {
                    if (mBannerView.getParent() != null) {
                        ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
                        bannerAdFrameLayout.setVisibility(View.GONE);
                    }

                }
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo atAdInfo) {

            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                // A failed auto-refresh hides the frame but leaves the banner view attached to it.
                bannerAdFrameLayout.setVisibility(View.GONE);
            }
        });

        mBannerView.loadAd();
    }

    /**
     * Converts dp to pixels, rounding to the nearest pixel by adding 0.5 before truncation. For
     * example, 50 dp at density 2.75 gives 137.5 + 0.5 = 138 px.
     */
    public int dip2px(int i) {
        return (int) ((((float) i) * getResources().getDisplayMetrics().density) + 0.5f);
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
        // Hands the current config and mark to the shared view model before opening the reset
        // page, even when no config has been found yet.
        findViewById(R.id.reset_layout).setOnClickListener(v -> {
            deviceConfigViewModel.setDeviceConfig(deviceConfig);
            deviceConfigViewModel.setDeviceMark(deviceMark);
            WifiResetDevActivity.start(requireActivity());
        });
        findViewById(R.id.channel_info_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renaming is ignored until a list observer has found the config.
                if (deviceConfig == null) return;
                String name = channelNameTextView.getText().toString();
                // The dialog is built once and reused. Its hint comes from the name at first
                // opening, while the default text is refreshed from the current name on every
                // show.
                if (channelNameEditValueDialogFragment == null) {
                    channelNameEditValueDialogFragment = new EditValueDialogFragment();
                    // The 31 limit is applied to the byte length, matching the byte check in
                    // onEditValue below.
                    channelNameEditValueDialogFragment.setMaxInputLength(31);
                    channelNameEditValueDialogFragment.setLengthByByte(true);
                    channelNameEditValueDialogFragment.setTitle(getString(R.string.device_name));
                    channelNameEditValueDialogFragment.setEditTextHint(name);
                    channelNameEditValueDialogFragment.setListener(new EditValueDialogFragment.EditValueListener() {
                        @Override
                        public boolean onEditValue(String value) {
                            // An unchanged name returns true without sending any request.
                            if (!TextUtils.equals(channelNameTextView.getText().toString(), value)) {
                                int byteLength = value.getBytes(StandardCharsets.UTF_8).length;
                                int charLength = value.length();
                                // The longer of the UTF-8 byte count and the char count is
                                // checked. For example, a name of 5 Chinese characters is 5 chars
                                // and 15 bytes, so 15 passes; 11 such characters give 33 bytes and
                                // are rejected with a message.
                                int len = Math.max(byteLength, charLength);
                                if (len <= 31) {
                                    showLoading();
                                    isWaitSettingBack = true;
                                    // Sends the new name under the same attribute key that
                                    // showContent reads the name from. The reply arrives through
                                    // the config-setting observer, which isWaitSettingBack now
                                    // lets through.
                                    deviceConfig.setting(-2147483532, value);
                                    return true;
                                } else {
                                    showMessage(R.string.rtspInputError);
                                    return false;
                                }
                            }
                            return true;
                        }
                    });
                }
                channelNameEditValueDialogFragment.setDefaultEditName(name);
                channelNameEditValueDialogFragment.show(getSupportFragmentManager(), "edit_name");
            }
        });

        ((ViewGroup) resolutionTextView.getParent()).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                AccountManagerActivity.start(requireActivity());
            }
        });

        timeSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each sub-page is opened only after the shared view model has been given the
                // current config and mark, which may be null if the device was not found.
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                NvrTimeActivity.startWifi(WifiNvrConfigActivity.this);
            }
        });


        localDiskSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                NewNvrDiskConfigActivity.startWifiNvr(WifiNvrConfigActivity.this);
            }

        });

        // The alarm-frequency row opens WifiNetInfoActivity with the same hand-off.
        alarmFrequencyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                WifiNetInfoActivity.start(requireActivity());
            }
        });

        rebootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The warning dialog and its listener are built once and reused for later taps.
                if (rebootWarningDialogFragment == null) {
                    rebootWarningDialogFragment = new WarningDialogFragment("", getString(R.string.sure_reboot));
                    rebootWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                        @Override
                        public void onWarningDialogSure() {
                            rebootWarningDialogFragment.dismiss();
                            // Without a config, confirming only closes the dialog.
                            if (deviceConfig == null) return;
                            showLoading();
                            isWaitSettingBack = true;
                            deviceConfig.setting(0x40000010, "");
                            // Three seconds after the reboot request, loading is dismissed, the
                            // restart tip is shown and the page finishes, whatever reply has or
                            // has not arrived.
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
     * Redraws from the fields held so far. The online image gets level 2 when device attribute 3
     * equals "1", and level 1 otherwise, including when it is null.
     */
    private void showContent() {
        if (deviceItem != null) {
            String serialNumText = getString(R.string.serial_number) + ": " + deviceItem.getSerialNumber();
            serialNumberTextView.setText(serialNumText);
            String online = deviceItem.queryDeviceAttr(3);
            onlineStatusImageView.setImageLevel(TextUtils.equals(online, "1") ? 2 : 1);
        }
        if (deviceConfig != null) {
            // The sub-attribute is JSON holding name and devType. A missing key reads as an empty
            // string through optString. Unparsable or empty text throws, the exception is
            // swallowed, and the name and model fields keep their previous text.
            String devInfo = deviceConfig.querySubAttr(-2147483532, "");
            try {
                JSONObject jsonObject = new JSONObject(devInfo);
                String name = jsonObject.optString("name");
                channelNameTextView.setText(name);
                String devModel = jsonObject.optString("devType");
                channelNumberTextView.setText(getString(R.string.dev_model) + ": " + devModel);
            } catch (Exception e) {
            }
        }
    }

    private void initViewModel() {
        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceListViewModel.class);
        deviceConfigViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceConfigViewModel.class);

        // Observed before the device lists, whose first emission sends the reads: the live data
        // hears replies only while it is observed.
        // Loading is dismissed on every emission, even an empty one. A non-empty payload is parsed
        // into the config before the view is redrawn.
        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissLoading();
                if (!TextUtils.isEmpty(s)) {
                    if (deviceConfig != null) {
                        deviceConfig.parse(s);
                        showContent();
                    }

                }
            }
        });

        // Searches only while no config is held, so the first match across both lists wins and
        // later emissions are ignored. A null list is skipped without touching the status bits.
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (deviceItems != null && deviceConfig == null) {
                    for (DeviceItem multiItem : deviceItems) {
                        if (TextUtils.equals(deviceMark, multiItem.deviceTagMark())) {
                            deviceItem = multiItem;
                            deviceConfig = multiItem.getDeviceConfig();
                            break;
                        }
                        // Children are checked one level deep. isBreak carries a child match out
                        // of the outer loop so later top-level items cannot replace it.
                        if (multiItem.getChildList() == null) continue;
                        boolean isBreak = false;
                        for (DeviceItem item : multiItem.getChildList()) {
                            if (TextUtils.equals(deviceMark, item.deviceTagMark())) {
                                deviceItem = item;
                                deviceConfig = item.getDeviceConfig();
                                isBreak = true;
                                break;
                            }
                        }
                        if (isBreak) break;
                    }
                    // The content is drawn at once from cached data. When isEnable(1073741825)
                    // lacks the show bit, the full config and both system endpoints are requested
                    // under a loading indicator, and the replies come back through the config-info
                    // observer.
                    if (deviceConfig != null) {
                        showContent();
                        if (!isCanShow(deviceConfig.isEnable(1073741825))) {
                            showLoading();
                            deviceConfig.refresh();
                            deviceConfig.refresh("/api/system/general");
                            deviceConfig.refresh("/api/system/device-info");
                        }
                    } else {
                        // The BTV list lacks the device, so its bit is cleared. updateStatus
                        // reloads the lists once both lists have missed.
                        updateStatus(DEVICE_LOAD_BTV_BIND_DEVICE);
                    }
                }
            }
        });

        // Mirrors the BTV observer for the IoT device list, clearing the IoT bit when the device
        // is not found.
        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (deviceItems != null && deviceConfig == null) {
                    for (DeviceItem multiItem : deviceItems) {
                        if (TextUtils.equals(deviceMark, multiItem.deviceTagMark())) {
                            deviceItem = multiItem;
                            deviceConfig = multiItem.getDeviceConfig();
                            break;
                        }
                        if (multiItem.getChildList() == null) continue;
                        boolean isBreak = false;
                        for (DeviceItem item : multiItem.getChildList()) {
                            if (TextUtils.equals(deviceMark, item.deviceTagMark())) {
                                deviceItem = item;
                                deviceConfig = item.getDeviceConfig();
                                isBreak = true;
                                break;
                            }
                        }
                        if (isBreak) break;
                    }
                    if (deviceConfig != null) {
                        showContent();
                        if (!isCanShow(deviceConfig.isEnable(1073741825))) {
                            showLoading();
                            deviceConfig.refresh();
                            deviceConfig.refresh("/api/system/general");
                            deviceConfig.refresh("/api/system/device-info");
                        }
                    } else {
                        updateStatus(DEVICE_LOAD_IOT_BIND_DEVICE);
                    }
                }
            }
        });

        // Loading is dismissed first on every emission. A null value, or a reply this page did not
        // wait for, stops there. A reload follows only when bits 1 and 4 are both set. For
        // example, 5 triggers refresh with loading shown, while 1 or 4 only leaves loading
        // dismissed.
        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                dismissLoading();
                if (integer == null) return;
                if (!isWaitSettingBack) return;
                isWaitSettingBack = false;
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

        // Any emission dismisses loading and clears the waiting flag. A true value shows the
        // restart tip. Setting false afterwards fires this observer again, and that pass returns
        // early. It also stops a stored true from being replayed when the live data is observed
        // again.
        deviceConfigViewModel.getDeviceRebootLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dismissLoading();
                isWaitSettingBack = false;
                if (aBoolean == null || !aBoolean) return;
                showMessage(R.string.device_restart_tips);
                deviceConfigViewModel.getDeviceRebootLiveData().setValue(false);
            }
        });

    }

    /**
     * Both list bits start set. Each device-list observer clears its own bit when its list lacks
     * the device.
     */
    private int status = DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_DEVICE;
    private static final int DEVICE_LOAD_BTV_BIND_DEVICE = 0x02;
    private static final int DEVICE_LOAD_IOT_BIND_DEVICE = 0x04;
    /**
     * Ensures the lists are reloaded at most once per page, so a device missing from both lists
     * cannot start endless reloads.
     */
    private boolean isDeviceListReloaded = false;

    /**
     * Each device-list observer clears its own bit here when its list lacks the device. Only when
     * both bits are clear, and only the first time, are the lists reloaded and both bits set
     * again; after that, loading is dismissed instead. Example: 0x06, then a
     * BTV miss gives 0x04, then an IOT miss gives 0x00, so getGroup and getAllDevice run and
     * status returns to 0x06.
     */
    private void updateStatus(int mark) {
        int updateStatus = ~mark;
        status = updateStatus & status;
        if ((status & DEVICE_LOAD_BTV_BIND_DEVICE) == 0 && (status & DEVICE_LOAD_IOT_BIND_DEVICE) == 0) {
            if (isDeviceListReloaded) {
                dismissLoading();
                return;
            }
            isDeviceListReloaded = true;
            // Setting both bits again lets each observer's next miss after the reload count once
            // more toward the dismissal branch above.
            status = DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_DEVICE;
            showLoading();
            deviceListViewModel.getGroup();
            deviceListViewModel.getAllDevice();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a config that was found drops the lists its pages reload; the kit's parts stay for the
        // next opening.
        if (deviceConfig != null) {
            deviceConfig.clearCache();
        }
    }

    private boolean isCanSetting(int status) {
        return (status & 0x04) != 0;
    }

    /**
     * Tests bit 0x02 of the given value. The list observers pass it isEnable's result and skip the
     * three refreshes when the bit is set.
     */
    private boolean isCanShow(int status) {
        return (status & 0x02) != 0;
    }

}
