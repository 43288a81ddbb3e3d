/*
 * Shows the settings page for one device channel, chosen by a device mark passed in the launch
 * intent. It searches the BTV and IoT device lists, including each device's child list, for a
 * matching item and takes that item's config object. From the config's capability flags it enables
 * each setting entry and fills in the online status and channel name. It also sends channel-name
 * edits and hands the config and mark to the view model before opening sub-screens. A bitmask
 * tracks which lists have failed to find the device, so that both lists are reloaded once. Apart
 * from this, an ad observer shows a banner while the ad position list holds a given id.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration;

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

public class NewChannelConfigActivity extends HsBaseActivity {

    private static final String DEVICE_MARK_KEY = "device_mark";
    /**
     * Bit flags kept in status, one per device list; a flag is cleared once that list has been
     * searched without finding the device.
     */
    private static final int DEVICE_LOAD_BTV_BIND_DEVICE = 1<<1;
    private static final int DEVICE_LOAD_IOT_BIND_DEVICE = 1<<2;

    private ImageView channelImageView;
    private ImageView onlineStatusImageView;
    private TextView channelNameTextView;
    private TextView serialNumberTextView;
    private TextView channelNumberTextView;
    private View osdSettingsLayout;
    private View videoSettingsLayout;
    private View imageSettingsLayout;
    private View alarmLayout;
    private View smartAlarmLayout;
    private View cloudStorageLayout;
    private View privacyMaskLayout;
    private View cloudTitleView;

    /**
     * Created on the first tap of the channel info row and reused on each later tap, so its
     * listener and limits are set only once.
     */
    private EditValueDialogFragment channelNameEditValueDialogFragment;

    public static void start(Context context,String deviceMark){
        Intent intent = new Intent(context, NewChannelConfigActivity.class);
        intent.putExtra(DEVICE_MARK_KEY,deviceMark);
        context.startActivity(intent);
    }

    /**
     * Stays empty when the intent has no mark; the list searches then match only items whose tag
     * mark equals the empty string.
     */
    private String deviceMark = "";

    private DeviceItem deviceItem;
    private DeviceConfigViewModel deviceConfigViewModel;
    /**
     * Stays null until a device list emission contains the mark; the observers, click handlers and
     * showContent all check it before using it.
     */
    private IDeviceConfig deviceConfig = null;
    private DeviceListViewModel deviceListViewModel;

    /**
     * Set only when a channel-name change is sent, and cleared by the first setting or reboot
     * reply, so setting replies that arrive unasked are ignored.
     */
    private boolean isWaitSettingBack = false;
    /**
     * Starts with both bits set (2|4 = 6), meaning neither list has yet reported a miss.
     */
    private int status = DEVICE_LOAD_BTV_BIND_DEVICE|DEVICE_LOAD_IOT_BIND_DEVICE;

    /**
     * Allows the device lists to be reloaded only once after both lists miss; a second double miss
     * just hides the loading state.
     */
    private boolean hasReloadedDeviceList = false;

    private FrameLayout bannerAdFrameLayout;

    private APPAdViewModel appAdViewModel;
    private final List<AppAdPosition> appAdPositionList = new ArrayList<>();
    /**
     * The placement id of the banner being shown; while it is non-empty, later ad emissions do not
     * load a second banner.
     */
    private String ad1PlacementId = "";
    private View adLayoutParentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_channel_config);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.device_settings);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        Intent intent = getIntent();
        if (intent.hasExtra(DEVICE_MARK_KEY)){
            deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);
        }

        // Views are found before the observers are registered, because observer callbacks call
        // showContent, which writes to these views.
        initView();
        initViewModel();


        adLayoutParentView = findViewById(R.id.ad_layout_parent);
        bannerAdFrameLayout = findViewById(R.id.ad_layout);

        appAdViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(APPAdViewModel.class);
        appAdViewModel.getAppAdLiveData().observe(this, new Observer<List<AppAdPosition>>() {
            @Override
            public void onChanged(List<AppAdPosition> appAdPositions) {
                // The list is copied each time, so a null emission empties it and removes the
                // banner below.
                appAdPositionList.clear();
                if (appAdPositions != null){
                    appAdPositionList.addAll(appAdPositions);
                }
                boolean has = false;
                for (AppAdPosition appAdPosition : appAdPositionList) {
                    if (TextUtils.equals("100225", appAdPosition.getAs_id())){
                        has = true;
                        // With duplicate entries for the same position id, only the first one
                        // loads a banner, because the id is stored before showAD runs.
                        if (TextUtils.isEmpty(ad1PlacementId)){
                            ad1PlacementId = appAdPosition.getPlat_id();
                            showAD(appAdPosition.getPlat_id());

                        }
                    }
                }
                // When the position is gone, the stored id is reset and the banner views are
                // removed, so a later emission that has the position loads a fresh banner.
                if (!has){
                    ad1PlacementId = "";
                    bannerAdFrameLayout.removeAllViews();
                    adLayoutParentView.setVisibility(View.GONE);
                } else {
                    adLayoutParentView.setVisibility(View.VISIBLE);
                }

            }
        });
    }

    private void showAD(String placementId) {
        if (bannerAdFrameLayout != null) {
            showBannerAd(placementId);
        }

    }

    /**
     * 横幅广告
     */
    private void showBannerAd(String placementId) {
        // Each call adds a new banner view to the frame, so only the placement id check in the ad
        // observer keeps banners from stacking.
        final ATBannerView mBannerView = new ATBannerView(requireActivity());
        mBannerView.setPlacementId(placementId);

        // Full screen width by 50 dp; on a 2.75 density screen the height is dip2px(50) = 138 px.
        int width = getResources().getDisplayMetrics().widthPixels;
        int height = dip2px(50);

        mBannerView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        bannerAdFrameLayout.addView(mBannerView);

        // Only show, close and failed auto-refresh change what is visible; a banner that fails its
        // first load leaves the frame's visibility unchanged.
        mBannerView.setBannerAdListener(new ATBannerListener() {
            @Override
            public void onBannerLoaded() {
            }

            @Override
            public void onBannerFailed(AdError adError) {
            }

            @Override
            public void onBannerClicked(ATAdInfo entity) { }

            @Override
            public void onBannerShow(ATAdInfo entity) {
                bannerAdFrameLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerClose(ATAdInfo entity) {
                // Close detaches this banner from its parent and hides the frame, and it does
                // nothing when the view is already detached.
                if (mBannerView != null && mBannerView.getParent() != null){
                    ((ViewGroup)(mBannerView.getParent())).removeView(mBannerView);
                    bannerAdFrameLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo entity) {
            }

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                bannerAdFrameLayout.setVisibility(View.GONE);
            }
        });
        mBannerView.loadAd();

    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 50 dp at density 1.5 gives
     * 75.5, which becomes 75.
     */
    public int dip2px(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    private void initView(){
        channelImageView = findViewById(R.id.channel_img);
        onlineStatusImageView = findViewById(R.id.online_status);

        channelNameTextView = findViewById(R.id.channel_name_text);
        serialNumberTextView = findViewById(R.id.dev_no);
        channelNumberTextView = findViewById(R.id.channel_no);

        osdSettingsLayout = findViewById(R.id.osd_setting_layout);
        videoSettingsLayout = findViewById(R.id.video_setting_layout);
        imageSettingsLayout = findViewById(R.id.image_setting_layout);
        alarmLayout = findViewById(R.id.alarm_setting_layout);
        smartAlarmLayout = findViewById(R.id.smart_alarm_layout);
        cloudStorageLayout = findViewById(R.id.cloud_storage_layout);
        privacyMaskLayout = findViewById(R.id.privacy_mask_layout);
        cloudTitleView = findViewById(R.id.cloud_title);

        // The config and mark are stored in the view model before launching, because the start
        // call passes neither; the same pattern is used for every entry below.
        privacyMaskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                PrivateMaskActivity.start(requireActivity());
            }
        });

        findViewById(R.id.channel_info_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored until a device list has supplied the config, since a name can
                // only be sent through it.
                if (deviceConfig == null){
                    return;
                }
                final String channelName = channelNameTextView.getText().toString();
                if (channelNameEditValueDialogFragment == null) {
                    channelNameEditValueDialogFragment = new EditValueDialogFragment();
                    channelNameEditValueDialogFragment.setMaxInputLength(32);
                    channelNameEditValueDialogFragment.setLengthByByte(true);
                    channelNameEditValueDialogFragment.setTitle(getString(R.string.channel_name_tx));
                    // The hint is set only when the dialog is first built, so it keeps the first
                    // name seen, while setDefaultEditName below refreshes the text on every open.
                    channelNameEditValueDialogFragment.setEditTextHint(channelName);
                    channelNameEditValueDialogFragment.setListener(new EditValueDialogFragment.EditValueListener() {
                        @Override
                        public boolean onEditValue(String value) {
                            // An unchanged name returns true without sending anything.
                            if (!TextUtils.equals(channelNameTextView.getText().toString(), value)){
                                // The limit counts UTF-8 bytes, not characters: eleven three-byte
                                // characters make 33 bytes and are rejected. The false return
                                // means nothing is sent.
                                if (value.getBytes(StandardCharsets.UTF_8).length > 32){
                                    showMessage(R.string.rtspInputError);
                                    return false;
                                }

                                showLoading();
                                // The flag lets the setting reply observer react to the reply for
                                // this change.
                                isWaitSettingBack = true;
                                // channel name setting key
                                deviceConfig.setting(-2147483537,value);
                            }
                            return true;
                        }
                    });
                }
                channelNameEditValueDialogFragment.setDefaultEditName(channelName);
                channelNameEditValueDialogFragment.show(getSupportFragmentManager(),"edit_name");
            }
        });

        osdSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                ChannelOsdActivity.start(NewChannelConfigActivity.this);
            }
        });

        imageSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                DeviceImageSettingActivity.start(NewChannelConfigActivity.this);
            }
        });
        videoSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                DeviceVideoSettingActivity.start(NewChannelConfigActivity.this);
            }
        });
        alarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                NvrChannelAlarmActivity.start(NewChannelConfigActivity.this);
            }
        });
        smartAlarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                DeviceSmartAlarmActivity.start(NewChannelConfigActivity.this);
            }
        });
        // Unlike the other entries, the cloud screen also receives the mark directly as a start
        // argument.
        cloudStorageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                CloudDeviceActivity.start(NewChannelConfigActivity.this,deviceMark);
            }
        });
    }

    /**
     * The serial and channel number lines depend only on deviceItem, so they are filled even when
     * the config is still null; the setting entries and name wait for the config.
     */
    private void showContent(){
        if (deviceItem != null){
            serialNumberTextView.setText(getString(R.string.serial_number)+": "+deviceItem.getSerialNumber());
            channelNumberTextView.setText(getString(R.string.channel)+": "+deviceItem.queryDeviceAttr(1));
        }
        if (deviceConfig == null){
            return;
        }

        // Each entry is enabled when bit value 2 is set in the value isEnable returns for its key;
        // keys are used as they stand.
        osdSettingsLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741827)));
        imageSettingsLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741830)));
        alarmLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741831)));
        smartAlarmLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741832)));
        cloudStorageLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741838)));

        // The online sub-attribute "1" selects image level 2; any other value, including null,
        // selects level 1 and disables the privacy mask entry.
        String onlineStatus = deviceConfig.querySubAttr(-2147483537,"online");
        onlineStatusImageView.setImageLevel(TextUtils.equals(onlineStatus,"1") ? 2 : 1);

        privacyMaskLayout.setEnabled(TextUtils.equals(onlineStatus,"1"));

        // The channel name is read from the same key as the online status, using an empty
        // sub-attribute name.
        String channelName = deviceConfig.querySubAttr(-2147483537,"");
        channelNameTextView.setText(channelName);
    }


    /**
     * Tests bit value 2: a value of 3 gives 3 & 2 = 2, so true; a value of 4 gives 0, so false.
     */
    private boolean isCanShow(int config){
        return (config & 2) != 0;
    }
    /**
     * Tests bit value 4, the same way isCanShow tests bit value 2.
     */
    private boolean isCanSetting(int config){
        return (config & 4) != 0;
    }


    private void initViewModel(){
        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceListViewModel.class);
        deviceConfigViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceConfigViewModel.class);

        // Observed before the device lists, whose first emission sends the reads: the live data
        // hears replies only while it is observed.
        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissLoading();
                // Loading is hidden for every reply, but a reply is parsed only when it is
                // non-empty and a config is known; showContent then redraws from the parsed
                // values.
                if (!TextUtils.isEmpty(s) && deviceConfig != null){
                    deviceConfig.parse(s);
                    showContent();
                }
            }
        });

        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                // The search runs only while no config is known, so whichever list finds the
                // device first wins and the other list's emissions are ignored.
                if (deviceItems != null && deviceConfig == null){
                    // The label lets a match inside a child list leave both loops; a match at the
                    // top level leaves the outer loop with the plain break.
                    outer:
                    for (DeviceItem item : deviceItems) {
                        if (TextUtils.equals(deviceMark,item.deviceTagMark())){
                            deviceItem = item;
                            deviceConfig = deviceItem.getDeviceConfig();
                            break;
                        } else if (item.getChildList() != null) {
                            for (DeviceItem childItem : item.getChildList()) {
                                if (TextUtils.equals(deviceMark,childItem.deviceTagMark())) {
                                    deviceItem = childItem;
                                    deviceConfig = deviceItem.getDeviceConfig();
                                    break outer;
                                }
                            }
                        }
                    }

                    // A miss clears only this list's bit; the reload happens in updateStatus once
                    // the IoT list has also missed.
                    if (deviceConfig == null){
                        updateStatus(DEVICE_LOAD_BTV_BIND_DEVICE);
                    } else {
                        showContent();
                        // When bit value 2 of this key's flag is clear, one general refresh and
                        // four path refreshes are sent; their replies come back through the config
                        // info observer registered above.
                        if (!isCanShow(deviceConfig.isEnable(1073741825))){
                            showLoading();
                            deviceConfig.refresh();
                            deviceConfig.refresh("/api/system/display");
                            deviceConfig.refresh("/api/channel/online-status");
                            deviceConfig.refresh("/api/channel/channel-name");
                            deviceConfig.refresh("/api/channel/channel-edit");
                        }
                    }
                }
            }
        });

        // Same search and refresh as the BTV observer, except that a miss clears the IoT bit.
        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (deviceItems != null && deviceConfig == null){
                    outer:
                    for (DeviceItem item : deviceItems) {
                        if (TextUtils.equals(deviceMark,item.deviceTagMark())){
                            deviceItem = item;
                            deviceConfig = deviceItem.getDeviceConfig();
                            break;
                        } else if (item.getChildList() != null) {
                            for (DeviceItem childItem : item.getChildList()) {
                                if (TextUtils.equals(deviceMark,childItem.deviceTagMark())) {
                                    deviceItem = childItem;
                                    deviceConfig = deviceItem.getDeviceConfig();
                                    break outer;
                                }
                            }
                        }

                    }
                    if (deviceConfig == null){
                        updateStatus(DEVICE_LOAD_IOT_BIND_DEVICE);
                    } else {
                        showContent();
                        if (!isCanShow(deviceConfig.isEnable(1073741825))){
                            showLoading();
                            deviceConfig.refresh();
                            deviceConfig.refresh("/api/system/display");
                            deviceConfig.refresh("/api/channel/online-status");
                            deviceConfig.refresh("/api/channel/channel-name");
                            deviceConfig.refresh("/api/channel/channel-edit");
                        }
                    }
                }
            }
        });


        // Reacts only to the first reply after a name change, and clears the flag so later replies
        // are ignored.
        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                dismissLoading();
                if (integer != null && isWaitSettingBack){
                    isWaitSettingBack = false;
                    // A refresh is sent only when bit values 1 and 4 are both set: 5 refreshes the
                    // channel name, while 1 or 4 alone only hides the loading state.
                    if ((integer & 1) > 0){
                        if (deviceConfig != null && (integer & 4) > 0){
                            showLoading();
                            deviceConfig.refresh();
                            deviceConfig.refresh("/api/channel/channel-name");
                        } else {
                            dismissLoading();
                        }
                    } else {
                        dismissLoading();
                    }
                }
            }
        });

        // Any reboot reply hides the loading state and clears the wait flag, whether or not it
        // reports success.
        deviceConfigViewModel.getDeviceRebootLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean result) {
                dismissLoading();
                isWaitSettingBack = false;
                if (result != null && result){
                    showMessage(R.string.device_restart_tips);
                    // LiveData hands its latest value to new observers, so resetting it to false
                    // keeps the restart message from showing again.
                    deviceConfigViewModel.getDeviceRebootLiveData().setValue(false);
                }
            }
        });
    }

    /**
     * Clears the given bit and checks whether both lists have missed. Example: 6 & ~2 = 4 after a
     * BTV miss, then 4 & ~4 = 0 after an IoT miss, which triggers the single reload.
     */
    private void updateStatus(int newStatus){
        status = status & (~newStatus);
        if ((status & DEVICE_LOAD_BTV_BIND_DEVICE) == 0 && (status & DEVICE_LOAD_IOT_BIND_DEVICE) == 0){
            // After the one reload, a second double miss stops here with the loading state hidden,
            // so the lists are not requested in a loop.
            if (hasReloadedDeviceList) {
                dismissLoading();
                return;
            }
            hasReloadedDeviceList = true;
            // Both bits are set again so the reloaded lists are searched afresh, each able to
            // report its own miss.
            status = DEVICE_LOAD_BTV_BIND_DEVICE|DEVICE_LOAD_IOT_BIND_DEVICE;
            showLoading();
            deviceListViewModel.getGroup();
            deviceListViewModel.getAllDevice();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The config's cache is cleared only when a device was found; otherwise there is no config
        // to clear.
        if (deviceConfig != null){
            deviceConfig.clearCache();
        }
    }
}
