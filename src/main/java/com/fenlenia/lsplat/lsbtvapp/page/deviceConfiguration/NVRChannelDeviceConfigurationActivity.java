/*
 * Shows the settings screen for one device, found by the mark passed in the intent, and sends
 * setting changes, factory reset and reboot through that device's config. After the views and
 * click handlers are bound, view-model live data drives the screen. The two device lists locate
 * the device and its config. Config-info replies re-parse the config and redraw it. Setting
 * results decide whether to refresh after a change. If neither list holds the device, both lists
 * are reloaded once. A banner ad is shown when the ad position list contains the matching
 * position, and sub-screens get the config and mark set on DeviceConfigViewModel just before they
 * start.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import com.fenlenia.lsplat.lsbtvapp.dialog.EditValueDialogFragment;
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

public class NVRChannelDeviceConfigurationActivity extends HsBaseActivity {
    private static final String DEVICE_MARK_KEY = "device_mark";
    /**
     * The mark travels as an intent extra under DEVICE_MARK_KEY; onCreate reads it back from
     * there.
     */
    public static void start(Context context, String deviceMark){
        Intent intent = new Intent(context, NVRChannelDeviceConfigurationActivity.class);
        intent.putExtra(DEVICE_MARK_KEY, deviceMark);
        context.startActivity(intent);
    }

    /**
     * Latest ad positions. Each emission clears the list and refills it, so it never mixes old and
     * new positions.
     */
    private final List<AppAdPosition> appAdPositionList = new ArrayList<>();
    private APPAdViewModel appAdViewModel;
    private View adLayoutParentView;
    private FrameLayout bannerAdFrameLayout;
    /**
     * Held only so onDestroy can destroy the banner that was created.
     */
    private ATBannerView mAdBannerView;
    /**
     * Placement of the banner already built. Once this is non-empty, later ad emissions never
     * create a second banner, even after the ad frame was emptied and hidden.
     */
    private String ad1PlacementId = "";
    private View channelSettingLayout;
    private View channelNameSettingLayout;
    private View timeSettingLayout;
    private View osdSettingsLayout;
    private View videoSettingsLayout;
    private View audioSettingsLayout;
    private View imageSettingsLayout;

    private View alarmLayout;
    private View smartAlarmLayout;
    private View privacyMaskLayout;
    private View linkageConfigurationLayout;
    private View alarmFrequencyLayout;
    private View alarmPushLayout;
    private View localStorageLayout;
    private View cloudStorageLayout;
    private View resetLayout;

    private Switch alarmPushMap;
    private TextView restartDevice;
    private TextView alarmFrequencyText;
    private TextView channelNumTextView;
    private TextView channelNameTextView;

    private WarningDialogFragment factoryResetWarningDialogFragment; //恢复出厂设置
    private WarningDialogFragment rebootWarningDialogFragment; //重启设备

    private EditValueDialogFragment channelNameDialogFragment;

    private ListOptionsDialogFragment alarmRateOptionsDialogFragment; //布防频率

    private DeviceListViewModel deviceListViewModel;
    private DeviceConfigViewModel deviceConfigViewModel;

    private String deviceMark = "";

    private DeviceItem deviceItem;
    /**
     * Stays null until a device-list emission contains the matching device. After that, both list
     * observers ignore further lists, and every action first checks it for null.
     */
    private IDeviceConfig deviceConfig = null;

    /**
     * Set just before each deviceConfig.setting call sent from this screen. The setting-result
     * observer acts only while this is true and clears it, so results not started here only hide
     * the loading view.
     */
    private boolean isWaitSettingBack = false;
    /**
     * Allows the device lists to be reloaded a single time when neither list contains the device.
     */
    private boolean isDeviceReloaded = false;

    //加载设备
    private int status = DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_DEVICE;
    /**
     * status starts with both of these bits set. A list that loads without the device clears its
     * own bit, and updateStatus reloads only once both bits are clear.
     */
    private static final int DEVICE_LOAD_BTV_BIND_DEVICE = 1 << 1;
    private static final int DEVICE_LOAD_IOT_BIND_DEVICE = 1 << 2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_channel_device_configuration);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.device_settings);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        Intent intent = getIntent();
        // Without the extra, deviceMark keeps its initial empty value.
        if(intent.hasExtra(DEVICE_MARK_KEY)){
            deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);
        }
        // initView must run before initViewModel, because the observers registered there call
        // showContent, which dereferences the view fields bound here.
        initView();
        initViewModel();

        adLayoutParentView = findViewById(R.id.ad_layout_parent);
        bannerAdFrameLayout = findViewById(R.id.ad_layout);
        appAdViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(APPAdViewModel.class);
        // Rebuilds the position list, then looks for the one position with the fixed as-id. A
        // match shows the parent layout, and the first match also builds the banner from its plat
        // id.
        appAdViewModel.getAppAdLiveData().observe(this, new Observer<List<AppAdPosition>>() {
            @Override
            public void onChanged(List<AppAdPosition> appAdPositions) {
                appAdPositionList.clear();
                if(null != appAdPositions){
                    appAdPositionList.addAll(appAdPositions);
                }
                boolean isHasAd = false;
                for(AppAdPosition adPosition : appAdPositionList){
                    if(TextUtils.equals("100225", adPosition.getAs_id())){
                        isHasAd = true;
                        // The guard lets only the first matching emission create a banner;
                        // repeated emissions just keep the layout visible.
                        if(TextUtils.isEmpty(ad1PlacementId)){
                            ad1PlacementId = adPosition.getPlat_id();
                            showAD(adPosition.getPlat_id());
                        }
                    }
                }
                // With no match the banner views are removed and the parent hidden. ad1PlacementId
                // is not cleared, so a later match shows the empty parent without reloading an ad.
                if(!isHasAd){
                    bannerAdFrameLayout.removeAllViews();
                    adLayoutParentView.setVisibility(View.GONE);
                }else{
                    adLayoutParentView.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    private void showAD(String placementId ){
        if(null != bannerAdFrameLayout){
            showBannerAd(placementId);
        }
    }
    /**
     * Builds a banner sized to the full screen width and 50dp high, adds it to the frame, and only
     * then starts the load. Its listener shows the frame when an ad is displayed and hides it on
     * close or failed auto-refresh.
     */
    private void showBannerAd(String placementId) {
        final ATBannerView mBannerView = new ATBannerView(requireActivity());
        mAdBannerView = mBannerView;
        mBannerView.setPlacementId(placementId);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        // Example: at density 3.0, dip2px(50) gives 150 pixels.
        int screenHeight = dip2px(50);
        mBannerView.setLayoutParams(new FrameLayout.LayoutParams(screenWidth, screenHeight));

        bannerAdFrameLayout.addView(mBannerView);
        mBannerView.setBannerAdListener(new ATBannerListener() {
            @Override
            public void onBannerLoaded() {
            }

            @Override
            public void onBannerFailed(AdError error) {
            }

            @Override
            public void onBannerClicked(ATAdInfo entity) {
            }

            @Override
            public void onBannerShow(ATAdInfo entity) {
                // The frame is made visible only once an ad is actually shown, not when it has
                // loaded.
                bannerAdFrameLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerClose(ATAdInfo entity) {
                // Closing detaches the banner from whatever parent holds it and hides the frame.
                // mAdBannerView still refers to it, so onDestroy still destroys it.
                if(null != mBannerView){
                    if (mBannerView.getParent() != null) {
                        ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
                        bannerAdFrameLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo entity) {
            }

            @Override
            public void onBannerAutoRefreshFail(AdError error) {
                // A failed auto-refresh hides the frame but leaves the banner attached, so a later
                // onBannerShow can show it again.
                bannerAdFrameLayout.setVisibility(View.GONE);
            }
        });
        mBannerView.loadAd();
    }
    /**
     * Converts dp to pixels, rounding to nearest: 50dp at density 2.75 is 137.5, plus 0.5 gives
     * 138.0, which truncates to 138.
     */
    public int dip2px(int dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed and the reference dropped before the activity itself is torn
        // down.
        if(null != mAdBannerView){
            mAdBannerView.destroy();
            mAdBannerView = null;
        }
        super.onDestroy();
    }


    /**
     * Channel number and name are filled from deviceItem even when no config is present yet. Every
     * other entry is enabled only when bit 0x02 of its config flag is set, through isCanShow.
     */
    private void showContent(){
        if(null != deviceItem){
            channelNumTextView.setText(deviceItem.queryDeviceAttr(1));
            channelNameTextView.setText(deviceItem.deviceName());
        }
        if(null == deviceConfig){
            // Without a config the entries keep their layout-defined enabled state.
            return;
        }
        //时间设置
        timeSettingLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741826)));
        //osd设置
        osdSettingsLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741827)));
        //视频设置
        videoSettingsLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741828)));
        //音频设置
        audioSettingsLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741829)));
        //图像设置
        imageSettingsLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741830)));
        //普通报警
        alarmLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741831)));
        //智能报警
        smartAlarmLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741832)));
        //隐私遮罩
        privacyMaskLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741833)));
        //联动配置
        linkageConfigurationLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741834)));
        //布防频率
        alarmFrequencyLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741836)));
        //本地存储
        localStorageLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741837)));
        //云存储
        cloudStorageLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741838)));
        //恢复出厂配置
        resetLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741839)));
        //重启设备
        restartDevice.setEnabled(isCanShow(deviceConfig.isEnable(1073741840)));

        // setChecked fires the switch listener. That listener returns at once because the new
        // state equals pushImageStatus(), so a redraw never sends a setting back to the device.
        alarmPushMap.setChecked(pushImageStatus());
        boolean pushImageEnable = isCanShow(deviceConfig.isEnable(1073741835));
        // The switch is shown and enabled by the same bit, so a hidden switch can never be
        // toggled.
        alarmPushMap.setVisibility(pushImageEnable ? View.VISIBLE : View.GONE);
        alarmPushMap.setEnabled(pushImageEnable);
        // The row around the switch is always disabled, so only the switch itself takes input.
        alarmPushLayout.setEnabled(false);
        // The raw attribute text gets "min" appended; an attribute that is absent shows as just
        // "min".
        alarmFrequencyText.setText(deviceConfig.queryAttr(1073741836, "") + "min");
    }
    /**
     * True only when the attribute text is exactly "1". Any other text, an absent attribute or a
     * missing config gives false.
     */
    private boolean pushImageStatus(){
        if(null == deviceConfig){
            return false;
        }
        // Example: "1" gives true, while "0", "" or "true" give false.
        return TextUtils.equals("1",deviceConfig.queryAttr(1073741835, ""));

    }
    /**
     * Binds every view field and attaches the handlers. Handlers that send settings check
     * deviceConfig when they run, not when they are attached.
     */
    private void initView() {
        channelSettingLayout = findViewById(R.id.channel_setting);
        channelNameSettingLayout = findViewById(R.id.channel_name_setting);
        timeSettingLayout = findViewById(R.id.time_setting);
        osdSettingsLayout = findViewById(R.id.osd_setting);
        videoSettingsLayout = findViewById(R.id.video_setting);
        audioSettingsLayout = findViewById(R.id.audio_setting);
        imageSettingsLayout = findViewById(R.id.image_setting);
        alarmLayout = findViewById(R.id.general_alarm);
        smartAlarmLayout = findViewById(R.id.smart_alarm);
        privacyMaskLayout = findViewById(R.id.privacy_mask);
        linkageConfigurationLayout = findViewById(R.id.linkage_configuration);
        alarmFrequencyLayout = findViewById(R.id.alarm_frequency);
        alarmPushLayout = findViewById(R.id.alarm_push_layout);
        localStorageLayout = findViewById(R.id.local_storage);
        cloudStorageLayout = findViewById(R.id.cloud_storage);
        resetLayout = findViewById(R.id.reset);
        alarmPushMap = findViewById(R.id.alarm_push_map);
        restartDevice = findViewById(R.id.restart_device);
        alarmFrequencyText = findViewById(R.id.alarm_frequency_text);
        channelNumTextView = findViewById(R.id.channel_num);
        channelNameTextView = findViewById(R.id.channel_name);

        // Three guards come before a setting is sent: a config must exist, bit 0x04 of the flag
        // must be set (isCanSetting), and the new state must differ from the stored one.
        alarmPushMap.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(null == deviceConfig){
                    return;
                }
                if(!isCanSetting(deviceConfig.isEnable(1073741835))){
                    return;
                }
                // Example: if the stored value is "1" and the switch is set checked by
                // showContent, b is true, this returns, and nothing is sent.
                if(b == pushImageStatus()){
                    return;
                }
                showLoading();
                isWaitSettingBack = true;
                // Checked sends "1" and unchecked sends "0". The switch stays in its new position
                // until a config reply redraws it through showContent.
                deviceConfig.setting(1073741835, b ? "1":"0");
            }
        });

        // Sub-screens read their config from DeviceConfigViewModel, so the config and mark are
        // stored there just before each start. Storing them after the start could hand the
        // sub-screen stale values.
        audioSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                DeviceAudioSettingActivity.start(NVRChannelDeviceConfigurationActivity.this);
            }
        });
        imageSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                DeviceImageSettingActivity.start(NVRChannelDeviceConfigurationActivity.this);
            }
        });
        cloudStorageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cloud storage gets the mark as a start argument instead of through the view
                // model, and it has no config check.
                CloudDeviceActivity.start(NVRChannelDeviceConfigurationActivity.this, deviceMark);
            }
        });

        videoSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                DeviceVideoSettingActivity.start(NVRChannelDeviceConfigurationActivity.this);
            }
        });

        alarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                DeviceGeneralAlarmActivity.start(NVRChannelDeviceConfigurationActivity.this);
            }
        });

        localStorageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                IPCDeviceLocalStorageActivity.start(NVRChannelDeviceConfigurationActivity.this);
            }
        });

        resetLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog and its listener are built once and reused on every click. The
                // listener reads deviceConfig when confirmed, so a config found after the dialog
                // was built is still used.
                if(null == factoryResetWarningDialogFragment){
                    factoryResetWarningDialogFragment = new WarningDialogFragment("", getString(R.string.device_reset_tips));
                    factoryResetWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                        @Override
                        public void onWarningDialogSure() {
                            factoryResetWarningDialogFragment.dismiss();
                            if(null == deviceConfig){
                                return;
                            }
                            showLoading();
                            isWaitSettingBack = true;
                            // The reset is sent with an empty value and marks the screen as
                            // waiting for the setting result.
                            deviceConfig.setting(1073741839, "");
                        }
                    });
                }
                factoryResetWarningDialogFragment.show(getSupportFragmentManager(), "factory_reset");
            }
        });
        restartDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null == rebootWarningDialogFragment){
                    rebootWarningDialogFragment = new WarningDialogFragment("", getString(R.string.sure_reboot));
                    rebootWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                        @Override
                        public void onWarningDialogSure() {
                            rebootWarningDialogFragment.dismiss();
                            if(null == deviceConfig){
                                return;
                            }
                            showLoading();
                            isWaitSettingBack = true;
                            // The reboot is sent the same way. Its outcome can also arrive on the
                            // reboot live data, which clears the waiting flag.
                            deviceConfig.setting(1073741840, "");
                        }
                    });
                }
                rebootWarningDialogFragment.show(getSupportFragmentManager(), "reboot");
            }
        });
        alarmFrequencyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog opens only when a config exists and bit 0x04 of the frequency flag is
                // set. Clicks fail silently otherwise.
                if(null != deviceConfig && isCanSetting(deviceConfig.isEnable(1073741836))){
                    if(null == alarmRateOptionsDialogFragment){
                        alarmRateOptionsDialogFragment = new ListOptionsDialogFragment();
                        // The chosen option value is sent as decimal text. The listener reads
                        // deviceConfig at selection time.
                        alarmRateOptionsDialogFragment.setListener(new  ListOptionsDialogFragment.OptionsListener(){
                            @Override
                            public void onOption(int value, int position) {
                                showLoading();
                                isWaitSettingBack = true;
                                deviceConfig.setting(1073741836, String.valueOf(value));
                            }
                        });
                    }
                    // The attribute text is read as a JSON array of option values. Text that is
                    // not an array throws, which the empty catch swallows, leaving no options.
                    String oV = deviceConfig.queryAttr(1073741836, "1");
                    List<Integer> list = new ArrayList<>();
                    if(!TextUtils.isEmpty(oV)){
                        try {
                            JSONArray array = new JSONArray(oV);
                            for(int i = 0; i < array.length(); i++){
                                int value = array.optInt(i);
                                // A leading 0 is dropped, but a 0 at any later index is kept.
                                // Example: "[0,5,0,10]" gives options [5, 0, 10].
                                if(0 == i && 0 == value){
                                    continue;
                                }
                                list.add(value);
                            }
                        }catch (Exception e){
                        }
                    }
                    String vStr = deviceConfig.queryAttr(1073741836, "");
                    int selectItem = 0;
                    try {
                        // The current interval is looked up among the options. One not offered,
                        // or non-numeric text, selects the first option.
                        selectItem = list.indexOf(Integer.parseInt(vStr));
                    }catch (Exception e){
                    }
                    // The options and selection are rebuilt on every click, so the reused dialog
                    // always reflects the current attribute.
                    alarmRateOptionsDialogFragment.setOptionsList(list, selectItem);
                    alarmRateOptionsDialogFragment.show(getSupportFragmentManager(), "sw_alarm_rate");
                }
            }
        });
    }
    /**
     * Gets both view models from the custom factory. It registers the config reply observer, the
     * two device-list observers, the setting-result observer and the reboot observer, in that
     * order.
     */
    private void initViewModel(){
        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceListViewModel.class);
        deviceConfigViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceConfigViewModel.class);
        // Observed before the device lists, whose first emission sends the reads: the live data
        // hears replies only while it is observed.
        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            // Any emission hides the loading view. Only non-empty info with a config present is
            // parsed into the config and redrawn.
            @Override
            public void onChanged(String info) {
                dismissLoading();
                if(!TextUtils.isEmpty(info)){
                    if(null != deviceConfig){
                        deviceConfig.parse(info);
                        showContent();
                    }
                }
            }
        });
        // Searches top-level devices first, then each device's children. The first matching mark
        // wins, and a top-level match stops the search before its own children are checked.
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if(null != deviceItems){
                    if(null != deviceConfig){
                        return;
                    }
                    for(DeviceItem device : deviceItems){
                        if(TextUtils.equals(deviceMark, device.deviceTagMark())){
                            deviceItem = device;
                            deviceConfig = deviceItem.getDeviceConfig();
                            break;
                        }
                        if(null != device.getChildList()){
                            boolean isFindDevice = false;
                            for(DeviceItem childDevice : device.getChildList()){
                                if(TextUtils.equals(deviceMark, childDevice.deviceTagMark())){
                                    deviceItem = childDevice;
                                    deviceConfig = deviceItem.getDeviceConfig();
                                    isFindDevice = true;
                                    break;
                                }
                            }
                            if(isFindDevice){
                                break;
                            }
                        }
                    }
                    // When found, the screen is drawn at once. If bit 0x02 of flag 1073741825 is
                    // clear, the config is refreshed, and the reply arrives through the
                    // config-info observer.
                    if(null != deviceConfig){
                        showContent();
                        if(!isCanShow(deviceConfig.isEnable(1073741825))){
                            showLoading();
                            deviceConfig.refresh();
                        }
                        return;
                    }
                    // Reached only when this list loaded and the device was not in it;
                    // updateStatus then clears this list's bit.
                    updateStatus(DEVICE_LOAD_BTV_BIND_DEVICE);
                }
            }
        });
        // Same search and outcome as the list above, but for the other device list, clearing its
        // own bit when the device is missing.
        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if(null != deviceItems){
                    if(null != deviceConfig){
                        return;
                    }
                    for(DeviceItem device : deviceItems){
                        if(TextUtils.equals(deviceMark, device.deviceTagMark())){
                            deviceItem = device;
                            deviceConfig = deviceItem.getDeviceConfig();
                            break;
                        }
                        if(null != device.getChildList()){
                            boolean isFindDevice = false;
                            for(DeviceItem childDevice : device.getChildList()){
                                if(TextUtils.equals(deviceMark, childDevice.deviceTagMark())){
                                    deviceItem = childDevice;
                                    deviceConfig = deviceItem.getDeviceConfig();
                                    isFindDevice = true;
                                    break;
                                }
                            }
                            if(isFindDevice){
                                break;
                            }
                        }
                    }
                    if(null != deviceConfig){
                        showContent();
                        if(!isCanShow(deviceConfig.isEnable(1073741825))){
                            showLoading();
                            deviceConfig.refresh();
                        }
                        return;
                    }
                    updateStatus(DEVICE_LOAD_IOT_BIND_DEVICE);
                }
            }
        });
        // A result is handled only while isWaitSettingBack is set, and it clears the flag. When
        // bits 0x01 and 0x04 are both set and a config exists, the config is refreshed; every
        // other state just hides the loading view.
        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer state) {
                dismissLoading();
                if(null != state && isWaitSettingBack){
                    isWaitSettingBack = false;
                    // Example: state 5 (0x01|0x04) triggers a refresh, while state 1 or 4 only
                    // dismisses loading.
                    if((state & 0x01) > 0){
                        if(null != deviceConfig && ((state & 0x04) > 0)){
                            showLoading();
                            deviceConfig.refresh();
                        }else{
                            dismissLoading();
                        }
                    }else{
                        dismissLoading();
                    }
                }
            }
        });
        // A true value shows the restart message and then stores false. Setting false fires this
        // observer again, which only hides the loading view and clears the waiting flag, and any
        // later observer then sees false.
        deviceConfigViewModel.getDeviceRebootLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isReboot) {
                dismissLoading();
                isWaitSettingBack = false;
                if(null != isReboot && isReboot){
                    showMessage(R.string.device_restart_tips);
                    deviceConfigViewModel.getDeviceRebootLiveData().setValue(false);
                }
            }
        });
    }

    /**
     * 清除已加载完成但未找到设备的列表标志，两类列表都未找到时重新加载设备
     * @param flag DEVICE_LOAD_BTV_BIND_DEVICE 或 DEVICE_LOAD_IOT_BIND_DEVICE
     */
    private void updateStatus(int flag){
        // Example: status 6 with the first list's flag becomes 4. With the other list's flag it
        // becomes 0, which triggers the one reload and sets status back to 6.
        status &= ~flag;
        if ((status & DEVICE_LOAD_BTV_BIND_DEVICE) == 0 && (status & DEVICE_LOAD_IOT_BIND_DEVICE) == 0) {
            // The lists are reloaded only once. If the device is still missing after that, the
            // loading just ends.
            if (isDeviceReloaded) {
                dismissLoading();
                return;
            }
            // The flag is set before the lists are requested, so the next time both bits clear,
            // the method only hides the loading view.
            isDeviceReloaded = true;
            status = DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_DEVICE;
            showLoading();
            deviceListViewModel.getGroup();
            deviceListViewModel.getAllDevice();
        }
    }
    
    /**
     * True when bit 0x04 of the flag is set. It gates sending a setting from the switch and from
     * the frequency dialog.
     */
    private boolean isCanSetting(int state){
        return (state & 0x04) != 0;
    }
    /**
     * True when bit 0x02 of the flag is set. It gates each entry's enabled state, the switch's
     * visibility and the initial config refresh.
     */
    private boolean isCanShow(int state){
        return (state & 0x02) != 0;
    }
}
