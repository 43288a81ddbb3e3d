/*
 * Shows and edits the settings of one recorder device, chosen by a mark passed in the launching
 * intent, and places a banner ad above them. The device is looked up in the BTV and IOT lists from
 * DeviceListViewModel, and the first match supplies an IDeviceConfig whose attributes, addressed
 * by numeric ids, decide which rows are enabled and what they show. Each user change goes through
 * deviceConfig.setting, shows the loading indicator and raises isWaitSettingBack, and the replies
 * come back through DeviceConfigViewModel's live data, which can trigger a refresh and then a
 * parse and redraw. If neither list holds the device, both lists are fetched once more before
 * loading ends.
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

public class NVRDeviceConfigurationActivity extends HsBaseActivity {

    private static final String DEVICE_MARK_KEY = "device_mark";

    /**
     * Puts only the device mark in the intent. Called with a non-Activity context, Android would
     * need FLAG_ACTIVITY_NEW_TASK, which is not added here.
     */
    public static void start(Context context, String deviceMark) {
        Intent intent = new Intent(context, NVRDeviceConfigurationActivity.class);
        intent.putExtra(DEVICE_MARK_KEY, deviceMark);
        context.startActivity(intent);
    }

    /**
     * Bit flags held in status. Each device list that turns out not to contain the device clears
     * its own bit in updateStatus.
     */
    private static final int DEVICE_LOAD_BTV_BIND_DEVICE = 2;
    private static final int DEVICE_LOAD_IOT_BIND_DEVICE = 4;

    private View timeSettingLayout;
    private View alarmFrequencyLayout;
    private View localStorageLayout;
    private Switch alarmPushMap;
    private TextView restartDevice;
    private TextView alarmFrequencyText;
    private View resetLayout;

    private ListOptionsDialogFragment alarmRateOptionsDialogFragment;
    private WarningDialogFragment factoryResetWarningDialogFragment;
    private WarningDialogFragment rebootWarningDialogFragment;

    private DeviceConfigViewModel deviceConfigViewModel;

    private DeviceListViewModel deviceListViewModel;

    /**
     * Compared with deviceTagMark() of every top-level item and direct child in both device lists.
     */
    private String deviceMark = "";

    /**
     * Stays null until a list emission contains the device. Once it is set, later list emissions
     * are no longer searched, and every handler below checks it for null before use.
     */
    private IDeviceConfig deviceConfig = null;

    /**
     * Raised just before each deviceConfig.setting call. The setting-result observer acts only
     * while it is true, so results this screen did not ask for are ignored.
     */
    private boolean isWaitSettingBack = false;

    /**
     * Set only from a match in the BTV list. It decides whether the alarm push switch row can
     * appear at all.
     */
    private boolean isXvr = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_device_configuration);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.device_settings);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        Intent intent = getIntent();
        // When the extra is absent, deviceMark keeps its initial value.
        if (intent.hasExtra(DEVICE_MARK_KEY)) {
            deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);
        }
        // Views are looked up before the observers are registered because the observer callbacks
        // write to them.
        initView();
        initViewModel();

        adLayoutParentView = findViewById(R.id.ad_layout_parent);
        bannerAdFrameLayout = findViewById(R.id.ad_layout);

        appAdViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(APPAdViewModel.class);
        appAdViewModel.getAppAdLiveData().observe(this, new Observer<List<AppAdPosition>>() {
            @Override
            public void onChanged(List<AppAdPosition> appAdPositions) {
                // The list is rebuilt from each emission. A null emission leaves it empty, which
                // hides the ad below.
                appAdPositionList.clear();
                if(appAdPositions != null){
                    appAdPositionList.addAll(appAdPositions);
                }
                boolean isRequestAd1 = false;
                for (AppAdPosition adPosition:appAdPositionList) {
                    // Only the first position with this slot id starts a load, and only while
                    // ad1PlacementId is empty. Later emissions that still contain the slot keep
                    // the existing banner instead of stacking a new one.
                    if(TextUtils.equals("100225",adPosition.getAs_id())){
                        if(TextUtils.isEmpty(ad1PlacementId)){
                            ad1PlacementId = adPosition.getPlat_id();
                            showAD(adPosition.getPlat_id());
                        }
                        isRequestAd1 = true;
                        continue;
                    }

                }
                // With no matching slot the id is cleared and the banner removed, so the slot
                // loads anew if it reappears in a later emission.
                if(!isRequestAd1){
                    ad1PlacementId = "";
                    bannerAdFrameLayout.removeAllViews();
                    adLayoutParentView.setVisibility(View.GONE);
                }else{
                    adLayoutParentView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private View adLayoutParentView;

    private APPAdViewModel appAdViewModel;
    private final List<AppAdPosition> appAdPositionList = new ArrayList<>();

    private String ad1PlacementId = "";

    /**
     * Skips the load when the ad container was not found in the layout.
     */
    private void showAD(String plat_id) {
        if(bannerAdFrameLayout != null) {
            showBannerAd(plat_id);
        }
    }


    private FrameLayout bannerAdFrameLayout;
    private void showBannerAd(String plat_id) {
        // Each call adds a fresh banner view to the container. The listener below only changes its
        // visibility or removes it.
        ATBannerView mBannerView = new ATBannerView(requireActivity());
        mBannerView.setPlacementId(plat_id);

        // Full screen width by 50 dp, converted with dip2px.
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
                // The container is shown only once an ad is actually displayed.
                bannerAdFrameLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerClose(ATAdInfo atAdInfo) {
                // Closing takes the banner out of whichever parent holds it and hides the
                // container. The parent check keeps a second close from doing anything.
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
                // A failed auto-refresh hides the container but leaves the banner view in place.
                bannerAdFrameLayout.setVisibility(View.GONE);
            }
        });

        // Call loadAd() to load the Banner ad
        mBannerView.loadAd();
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncation. For example, 50 dp at density
     * 2.75 gives 137.5 + 0.5 = 138 px.
     */
    public int dip2px(int dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    private void initView() {
        timeSettingLayout = findViewById(R.id.time_setting_layout);
        alarmFrequencyLayout = findViewById(R.id.alarm_frequency_layout);
        localStorageLayout = findViewById(R.id.local_storage_layout);
        resetLayout = findViewById(R.id.reset_layout);
        restartDevice = findViewById(R.id.restart_device);
        alarmFrequencyText = findViewById(R.id.alarm_frequency_text);

        alarmPushMap = findViewById(R.id.alarm_push_map);
        // The switch can only be changed when the attribute's isEnable value has the settable bit.
        alarmPushMap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (deviceConfig != null) {
                    if (isCanSetting(deviceConfig.isEnable(1073741835))) {
                        // showContent calls setChecked with the stored value, which also fires
                        // this listener. This comparison keeps such redraws from sending the same
                        // value back to the device.
                        if (isChecked != pushImageStatus()) {
                            showLoading();
                            isWaitSettingBack = true;
                            deviceConfig.setting(1073741835, isChecked ? "1" : "0");
                        }
                    }
                }
            }
        });

        // The config and mark are stored in deviceConfigViewModel before the next screen starts,
        // because the start call passes only the context.
        localStorageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                NvrLocalStorageActivity.start(NVRDeviceConfigurationActivity.this);
            }
        });

        alarmFrequencyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceConfig != null) {
                    if (isCanSetting(deviceConfig.isEnable(1073741836))) {
                        // The dialog and its listener are created once and reused. The listener
                        // reads deviceConfig when an option is picked.
                        if (alarmRateOptionsDialogFragment == null) {
                            alarmRateOptionsDialogFragment = new ListOptionsDialogFragment();
                            alarmRateOptionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                                @Override
                                public void onOption(int which, int curValue) {
                                    showLoading();
                                    isWaitSettingBack = true;
                                    // Sends the position of the chosen entry, not its label.
                                    // Picking the third entry sends "2".
                                    deviceConfig.setting(1073741836, String.valueOf(which));
                                }
                            });
                        }
                        // This read is parsed as a JSON array of integers. For "[0,5,10]" the
                        // entries become the close text, "5" and "10".
                        String option = deviceConfig.queryAttr(1073741836, "1");
                        List<String> optionList = new ArrayList<>();
                        // A parse failure is swallowed, and the dialog opens with whatever entries
                        // were added before it.
                        if (!TextUtils.isEmpty(option)) {
                            try {
                                JSONArray jsonArray = new JSONArray(option);
                                for (int index = 0; index < jsonArray.length(); index++) {
                                    int alarmOptions = jsonArray.optInt(index);
                                    if (alarmOptions == 0) {
                                        optionList.add(getString(R.string.close));
                                    } else {
                                        optionList.add(String.valueOf(alarmOptions));
                                    }
                                }
                            } catch (Exception exception) {


                            }
                        }
                        // The current rate, read with an empty second argument, lets the dialog
                        // mark the present choice.
                        String alarmRate = deviceConfig.queryAttr(1073741836, "");
                        alarmRateOptionsDialogFragment.setOptionsList(optionList, alarmRate);
                        alarmRateOptionsDialogFragment.show(getSupportFragmentManager(), "sw_alarm_rate");
                    }
                }
            }
        });
        resetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built once and reused. deviceConfig is checked only when the user confirms,
                // since it may still be null when the row is tapped.
                if (factoryResetWarningDialogFragment == null) {
                    factoryResetWarningDialogFragment = new WarningDialogFragment("",getString(R.string.nvr_device_reset_tips));
                    factoryResetWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                        @Override
                        public void onWarningDialogSure() {
                            factoryResetWarningDialogFragment.dismiss();
                            if (deviceConfig == null) {
                                return;
                            }
                            showLoading();
                            isWaitSettingBack = true;
                            // The reset request carries an empty value. Its outcome arrives
                            // through the setting-result or reboot live data.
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
                // Built once and reused, like the reset dialog, with the same check of
                // deviceConfig at confirm time.
                if (rebootWarningDialogFragment == null) {
                    rebootWarningDialogFragment = new WarningDialogFragment("",getString(R.string.sure_reboot));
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
    }

    /**
     * Redraws every row from deviceConfig. It runs after the device is found and after each parsed
     * config reply, and does nothing while deviceConfig is null.
     */
    private void showContent() {
        if (deviceConfig == null) {
            return;
        }
        // Rows are enabled from the display bit of each attribute's isEnable value, not the
        // settable bit. The click handlers check the settable bit themselves.
        timeSettingLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741826)));
        boolean isCanAlarmRate = isCanShow(deviceConfig.isEnable(1073741836));
        alarmFrequencyLayout.setEnabled(isCanAlarmRate);
        localStorageLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741837)));
        resetLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741839)));
        restartDevice.setEnabled(isCanShow(deviceConfig.isEnable(1073741840)));

        // A rate of "0" shows the close text. Any other value gets "min" appended, so "15" shows
        // as "15min".
        if (isCanAlarmRate) {
            String alarmRate = deviceConfig.queryAttr(1073741836, "");
            if (TextUtils.equals("0", alarmRate)) {
                alarmFrequencyText.setText(R.string.close);
            } else {
                alarmFrequencyText.setText(alarmRate + "min");
            }
        } else {
            alarmFrequencyText.setText("");
        }

        // For an XVR device, both the switch and its parent row follow the display bit of the push
        // attribute. For other devices both stay hidden.
        if (isXvr) {
            alarmPushMap.setChecked(pushImageStatus());
            boolean isCanSettingPushAlarmMap = isCanShow(deviceConfig.isEnable(1073741835));
            alarmPushMap.setVisibility(isCanSettingPushAlarmMap ? View.VISIBLE : View.GONE);
            ((View) alarmPushMap.getParent()).setVisibility(isCanSettingPushAlarmMap ? View.VISIBLE : View.GONE);
            alarmPushMap.setEnabled(isCanSettingPushAlarmMap);

        } else {
            alarmPushMap.setVisibility(View.GONE);
            ((View) alarmPushMap.getParent()).setVisibility(View.GONE);
        }
    }


    /**
     * True only when the stored push attribute is exactly "1". A null config, an empty value or
     * any other text all read as false.
     */
    private boolean pushImageStatus() {
        if (deviceConfig == null)
            return false;
        String alarmPushMapStatus = deviceConfig.queryAttr(1073741835, "");
        return TextUtils.equals("1", alarmPushMapStatus);
    }

    /**
     * Both view models come from the same CustomViewModelFactory instance.
     */
    private void initViewModel() {
        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel())
                .get(DeviceListViewModel.class);
        deviceConfigViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel())
                .get(DeviceConfigViewModel.class);

        // Observed before the device lists, whose first emission sends the reads: the live data
        // hears replies only while it is observed.
        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String data) {
                dismissLoading();
                // The loading indicator is dismissed on every reply, but empty data or a missing
                // config leaves the screen unchanged.
                if (!TextUtils.isEmpty(data) && deviceConfig != null) {
                    deviceConfig.parse(data);
                    showContent();
                }
            }
        });

        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItemsTree) {
                // Null emissions and any emission after the device has been found are ignored.
                if (deviceItemsTree != null) {
                    if (deviceConfig == null) {
                        boolean finish = false;
                        DeviceItem deviceItem = null;
                        // Only top-level items and their direct children are compared. The first
                        // match wins, and finish ends the outer loop when the match is a child.
                        for (DeviceItem addDeviceItem : deviceItemsTree) {
                            if (TextUtils.equals(deviceMark, addDeviceItem.deviceTagMark())) {
                                deviceConfig = addDeviceItem.getDeviceConfig();
                                finish = true;
                                deviceItem = addDeviceItem;
                                break;
                            }
                            if (addDeviceItem.getChildList() != null) {
                                for (DeviceItem addChildDeviceItem : addDeviceItem.getChildList()) {
                                    if (TextUtils.equals(deviceMark, addChildDeviceItem.deviceTagMark())) {
                                        deviceConfig = addChildDeviceItem.getDeviceConfig();
                                        finish = true;
                                        deviceItem = addChildDeviceItem;
                                        break;
                                    }
                                }
                                if (finish) {
                                    break;
                                }
                            }
                        }
                        // Bit 4 of the device type marks an XVR. A type of 5 gives true, while 3
                        // gives false.
                        if (deviceItem != null) {
                            isXvr = (deviceItem.getDeviceType() & 4) > 0;
                        }
                        if (deviceConfig != null) {
                            showContent();
                            // When the attribute lacks the display bit, a refresh is requested.
                            // Its reply reaches getConfigInfoLiveData, which parses it and
                            // redraws.
                            if (!isCanShow(deviceConfig.isEnable(1073741825))) {
                                showLoading();
                                deviceConfig.refresh();
                            }
                        } else {
                            // not find device
                            updateStatus(DEVICE_LOAD_BTV_BIND_DEVICE);
                        }
                    }
                }
            }
        });
        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItemsTree) {
                if (deviceItemsTree != null) {
                    // Same search as the BTV observer, except that a match here leaves isXvr
                    // unchanged.
                    if (deviceConfig == null) {
                        boolean finish = false;
                        for (DeviceItem addDeviceItem : deviceItemsTree) {
                            if (TextUtils.equals(deviceMark, addDeviceItem.deviceTagMark())) {
                                deviceConfig = addDeviceItem.getDeviceConfig();
                                finish = true;
                                break;
                            }
                            if (addDeviceItem.getChildList() != null) {
                                for (DeviceItem addChildDeviceItem : addDeviceItem.getChildList()) {
                                    if (TextUtils.equals(deviceMark, addChildDeviceItem.deviceTagMark())) {
                                        deviceConfig = addChildDeviceItem.getDeviceConfig();
                                        finish = true;
                                        break;
                                    }
                                }
                                if (finish) {
                                    break;
                                }
                            }
                        }
                        if (deviceConfig != null) {
                            showContent();
                            if (!isCanShow(deviceConfig.isEnable(1073741825))) {
                                showLoading();
                                deviceConfig.refresh();
                            }
                        } else {
                            // not find device
                            updateStatus(DEVICE_LOAD_IOT_BIND_DEVICE);
                        }
                    }
                }
            }
        });


        // Results are read as bit flags. With 5, bits 1 and 4 are both set, so the config is
        // refreshed. With 1 or 4, no refresh happens and loading ends.
        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer data) {
                dismissLoading();
                if (data == null) {
                    return;
                }
                // The flag is lowered before the result is read, so one setting call handles at
                // most one result.
                if (isWaitSettingBack) {
                    isWaitSettingBack = false;
                    if ((data.intValue() & 1) > 0) {
                        if (deviceConfig != null && (data & 4) > 0) {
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


        // A reboot event ends any pending wait as well, so a later setting result is ignored.
        deviceConfigViewModel.getDeviceRebootLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean restart) {
                dismissLoading();
                isWaitSettingBack = false;
                if (restart != null && restart) {
                    showMessage(R.string.device_restart_tips);
                    // Resetting the value to false stops the message from showing again when
                    // LiveData redelivers its last value to the observer.
                    deviceConfigViewModel.getDeviceRebootLiveData().setValue(false);
                }
            }
        });

    }

    /**
     * Starts with both list bits set, which is 6, meaning neither list has yet been found without
     * the device.
     */
    private int status = DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_DEVICE;

    /**
     * Limits the list reload in updateStatus to a single attempt.
     */
    private boolean isDeviceListReloaded = false;

    /**
     * Clears the bit of a list that lacks the device. For example, a BTV miss turns 6 into 4, and
     * a following IOT miss turns 4 into 0, which starts the one reload.
     */
    private void updateStatus(int updateStatus) {
        status = status & (~updateStatus);
        if ((status & DEVICE_LOAD_BTV_BIND_DEVICE) == 0 && (status & DEVICE_LOAD_IOT_BIND_DEVICE) == 0) {
            // The lists are fetched again only once; if the device is still missing, the
            // loading just ends.
            if (isDeviceListReloaded) {
                dismissLoading();
                return;
            }
            isDeviceListReloaded = true;
            // device all load
            status = DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_DEVICE;
            showLoading();
            deviceListViewModel.getGroup();
            deviceListViewModel.getAllDevice();
        }
    }

    /**
     * Tests the settable bit, value 4, of an isEnable result. A result of 6 passes, while 2 does
     * not.
     */
    private boolean isCanSetting(int option) {
        return (option & 4) != 0;
    }

    /**
     * Tests the display bit, value 2, of an isEnable result. A result of 2 or 6 passes, while 4
     * does not.
     */
    private boolean isCanShow(int option) {
        return (option & 2) != 0;
    }
}
