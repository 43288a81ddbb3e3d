/*
 * Shows and edits the settings of one device, chosen by a mark string passed in the launch intent.
 * Two device-list observers search their feeds, looking at top-level items and their children, for
 * the item whose tag mark equals that mark. When one is found, they keep that item's config object
 * and may request refreshes. Replies arrive through the config-info live data, which parses them
 * into the config and redraws the views through showContent. Edit dialogs send setting calls and
 * raise isWaitSettingBack, so the setting-result observer acts only on replies this screen
 * requested. A banner ad is added while the ad position list holds one entry with a fixed id.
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
import com.fenlenia.lsplat.lsbtvapp.dialog.ListOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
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

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The loading indicator, messages, title bar and status colors used below all come from the base
 * activity.
 */
public class NewNvrConfigActivity extends HsBaseActivity {

    /**
     * Extra key under which start() stores the mark and onCreate reads it back.
     */
    private static final String DEVICE_MARK_KEY = "device_mark";
    /**
     * Stays empty until onCreate copies the extra. If the extra is absent, the empty value is
     * compared as is during the list search.
     */
    private String deviceMark = "";
    /**
     * 渠道图片
     */
    private ImageView channelImageView;
    /**
     * 渠道在线状态
     */
    private ImageView onlineStatusImageView;
    /**
     * 渠道名称
     */
    private TextView channelNameTextView;
    /**
     * 渠道序列号
     */
    private TextView serialNumberTextView;
    /**
     * 设备类型
     */
    private TextView channelNumberTextView;
    /**
     * 分辨率
     */
    private TextView resolutionTextView;
    /**
     * 时间设置
     */
    private View timeSettingView;
    /**
     * 本地存储
     */
    private View localDiskSettingView;
    /**
     * 告警频率
     */
    private View alarmFrequencyLayout;
    /**
     * 告警频率
     */
    private TextView alarmFrequencyText;
    /**
     * 重启
     */
    private View rebootView;


    /**
     * 编辑通道名弹窗
     */
    private EditValueDialogFragment channelNameEditValueDialogFragment;
    /**
     * 编辑告警频率
     */
    private ListOptionsDialogFragment alarmRateOptionsDialogFragment;
    /**
     * Resolution picker, built on the first tap and reused. Its option list is refilled from the
     * config on every tap.
     */
    private ListOptionsDialogFragment listOptionsDialogFragment;
    /**
     * Confirmation shown after a resolution is picked. The picked option waits in its cache data
     * until the confirm callback sends it.
     */
    private WarningDialogFragment resolutionWarningDialogFragment;
    /**
     * Reboot confirmation, created once and reused.
     */
    private WarningDialogFragment rebootWarningDialogFragment;
    /**
     * Outer ad area. It is hidden when no ad entry matches and shown as soon as one does.
     */
    private View adLayoutParentView;
    /**
     * Frame that holds the banner view. It is shown only when the banner reports it is displayed.
     */
    private FrameLayout bannerAdFrameLayout;
    private APPAdViewModel appAdViewModel;
    /**
     * Copy of the last ad emission. It is cleared and refilled each time, so a null emission
     * leaves it empty.
     */
    private final List<AppAdPosition> appAdPositionList = new ArrayList<>();
    /**
     * Placement id of the banner already requested. While it is non-empty, further emissions with
     * the matching entry add no second banner. It returns to empty when the entry disappears, so a
     * later match builds a new banner.
     */
    private String ad1PlacementId = "";

    /**
     * Item matched by the mark. It is set at most once, by whichever list observer finds it first.
     */
    private DeviceItem deviceItem;
    /**
     * Config of the matched item, null until found. Every edit handler except time and disk checks
     * it before use. Once it is set, both list observers ignore later emissions.
     */
    private IDeviceConfig deviceConfig = null;
    private DeviceConfigViewModel deviceConfigViewModel;
    private DeviceListViewModel deviceListViewModel;
    /**
     * Raised just before each setting call and cleared by the setting-result or reboot observer.
     * This keeps setting results that no edit here asked for from being handled.
     */
    private boolean isWaitSettingBack = false;
    /**
     * Bits of the list feeds that have not yet reported a miss. It starts as 0x02 | 0x04 = 6, and
     * updateStatus clears one bit per feed that came back without the device.
     */
    private int status = DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_DEVICE;

    /**
     * Ensures updateStatus re-fetches both lists only once.
     */
    private boolean isDeviceListReloaded = false;
    /**
     * Bit for the first list feed: 1 << 1 = 2.
     */
    private static final int DEVICE_LOAD_BTV_BIND_DEVICE = 0x01 << 1;
    /**
     * Bit for the second list feed: 1 << 2 = 4.
     */
    private static final int DEVICE_LOAD_IOT_BIND_DEVICE = 0x01 << 2;

    /**
     * Launches the screen for the device whose tag mark equals deviceMark. The mark is the only
     * value the activity reads from its intent.
     */
    public static void start(Context cxt, String deviceMark){
        Intent intent = new Intent(cxt, NewNvrConfigActivity.class);
        intent.putExtra(DEVICE_MARK_KEY, deviceMark);
        cxt.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_nvr_config);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.device_settings);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        Intent intent = getIntent();
        // The empty default is overwritten only when the extra is present.
        if(intent.hasExtra(DEVICE_MARK_KEY)) deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);

        // Views must be looked up before any observer from initViewModel can call showContent,
        // which writes to them.
        initView();
        initViewModel();

        adLayoutParentView = findViewById(R.id.ad_layout_parent);
        bannerAdFrameLayout = findViewById(R.id.ad_layout);
        // Ad view model built by the shared factory. Its live data alone decides banner
        // visibility.
        appAdViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(APPAdViewModel.class);
        appAdViewModel.getAppAdLiveData().observe(this, new Observer<List<AppAdPosition>>() {
            @Override
            public void onChanged(List<AppAdPosition> appAdPositions) {
                appAdPositionList.clear();

                if(null != appAdPositions){
                    appAdPositionList.addAll(appAdPositions);
                }
                boolean showAd = false;
                for(AppAdPosition item : appAdPositionList){
                    // Only the ad position with this fixed id controls the banner here, and its
                    // plat id becomes the placement id.
                    if("100225".equals(item.getAs_id())){
                        showAd = true;
                        // A banner is created only while no placement id is held. Repeated
                        // emissions with the same entry therefore do not stack banners in the
                        // frame.
                        if(TextUtils.isEmpty(ad1PlacementId)){
                            ad1PlacementId = item.getPlat_id();
                            showAD(item.getPlat_id());
                        }
                    }
                }
                // With no matching entry, the banner is removed and the placement id cleared.
                // Otherwise the outer area is shown even before the banner loads.
                if(!showAd){
                    ad1PlacementId = "";
                    bannerAdFrameLayout.removeAllViews();
                    adLayoutParentView.setVisibility(View.GONE);
                } else {
                    adLayoutParentView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Skips the banner when the frame was not found in the layout.
     */
    private void showAD(String appId) {
        if(null != bannerAdFrameLayout){
            showBannerAd(appId);
        }
    }

    /**
     * Builds a banner as wide as the screen and 50 dp tall, adds it to the frame, and only then
     * starts loading. The listener below decides when the frame is shown or hidden.
     */
    private void showBannerAd(String appId) {
        ATBannerView mBannerView;
        mBannerView = new ATBannerView(this.requireActivity());
        mBannerView.setPlacementId(appId);
        int width = getResources().getDisplayMetrics().widthPixels;
        // For example, 50 dp at density 2.0 gives 100 px.
        int height = dip2px(50);
        mBannerView.setLayoutParams(new FrameLayout.LayoutParams(width, height));
        bannerAdFrameLayout.addView(mBannerView);

        mBannerView.setBannerAdListener(new ATBannerListener() {
            @Override
            public void onBannerLoaded() { }

            @Override
            public void onBannerFailed(AdError adError) {}

            @Override
            public void onBannerClicked(ATAdInfo entity) {}

            @Override
            public void onBannerShow(ATAdInfo entity) {
                bannerAdFrameLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onBannerClose(ATAdInfo entity) {
                // A closed banner detaches itself from its parent and hides the frame. The outer
                // area stays visible until the ad list changes.
                if (mBannerView != null) {
                    if (mBannerView.getParent() != null) {
                        ((ViewGroup) mBannerView.getParent()).removeView(mBannerView);
                        bannerAdFrameLayout.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onBannerAutoRefreshed(ATAdInfo entity) {}

            @Override
            public void onBannerAutoRefreshFail(AdError adError) {
                // A failed auto refresh hides the frame but leaves the banner view attached.
                bannerAdFrameLayout.setVisibility(View.GONE);
            }
        });

        mBannerView.loadAd();
    }

    /**
     * Rounds to the nearest pixel. For example, 50 dp at density 2.625 gives 131.25 + 0.5 =
     * 131.75, truncated to 131. At density 1.5 it gives 75.5, truncated to 75.
     */
    public int dip2px(int dpValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    /**
     * Looks up every view and attaches the click handlers. Each dialog is built on its first use
     * and kept in a field for later taps.
     */
    private void initView() {
        channelImageView = findViewById(R.id.channel_img);
        onlineStatusImageView = findViewById(R.id.online_status);
        channelNameTextView = findViewById(R.id.channel_name_text);
        serialNumberTextView = findViewById(R.id.dev_no);
        channelNumberTextView  = findViewById(R.id.channel_no);
        resolutionTextView = findViewById(R.id.resolution_value);

        timeSettingView = findViewById(R.id.time_setting_layout);
        localDiskSettingView = findViewById(R.id.local_storage_layout);
        rebootView = findViewById(R.id.restart_device);
        alarmFrequencyLayout = findViewById(R.id.alarm_frequency_layout);
        alarmFrequencyText = findViewById(R.id.alarm_frequency_text);

        findViewById(R.id.channel_info_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a device config is found do nothing.
                if(null == deviceConfig){
                    return;
                }
                // The current label serves as the hint, set only when the dialog is first created,
                // and as the default input, refreshed on every tap.
                String name = channelNameTextView.getText().toString();
                if (channelNameEditValueDialogFragment == null){
                    channelNameEditValueDialogFragment = new EditValueDialogFragment();
                    // The 31 limit applies to the byte length because of the next line.
                    channelNameEditValueDialogFragment.setMaxInputLength(31);
                    channelNameEditValueDialogFragment.setLengthByByte(true);
                    channelNameEditValueDialogFragment.setTitle(getString(R.string.device_name));
                    channelNameEditValueDialogFragment.setEditTextHint(name);
                    channelNameEditValueDialogFragment.setListener(new EditValueDialogFragment.EditValueListener() {
                        @Override
                        public boolean onEditValue(String value) {
                            // An unchanged name returns true without sending any request.
                            if(!TextUtils.equals(channelNameTextView.getText().toString(), value)){
                                // Checks the larger of the UTF-8 byte count and the char count.
                                // For example, three CJK characters are 3 chars but 9 bytes, so 9
                                // is checked. A 32-byte name shows an error, returns false and
                                // sends nothing.
                                int len = Math.max(value.getBytes(StandardCharsets.UTF_8).length, value.length());
                                if(len > 31){
                                    showMessage(R.string.rtspInputError);
                                    return false;
                                }

                                // Loading is shown and the wait flag raised before the request, so
                                // the setting-result observer handles the reply.
                                showLoading();
                                isWaitSettingBack = true;
                                deviceConfig.setting(-2147483532, value);
                                return true;
                            }
                            return true;
                        }
                    });
                }
                channelNameEditValueDialogFragment.setDefaultEditName(name);
                channelNameEditValueDialogFragment.show(getSupportFragmentManager(),"edit_name");
            }
        });

        ((ViewGroup)resolutionTextView.getParent()).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            // The tap target is the first child of the resolution text's parent, not the text
            // itself.
            @Override
            public void onClick(View v) {
                if(null == deviceConfig) return;
                if(null == listOptionsDialogFragment){
                    listOptionsDialogFragment = new ListOptionsDialogFragment();
                    listOptionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int option, int position) {
                            // The confirmation is built once. Its listener reads the option from
                            // cache data at confirm time, so each pick sends the latest option
                            // stored below.
                            if (null == resolutionWarningDialogFragment){
                                resolutionWarningDialogFragment = new WarningDialogFragment("", getString(R.string.sure_to_set_resolution));
                                resolutionWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                                    @Override
                                    public void onWarningDialogSure() {
                                        try{
                                            showLoading();
                                            isWaitSettingBack = true;
                                            deviceConfig.setting(-2147483530, String.valueOf(resolutionWarningDialogFragment.getCacheData()));
                                        }catch (Exception e){e.printStackTrace();}
                                    }
                                });
                            }
                            resolutionWarningDialogFragment.setCacheData(option);
                            resolutionWarningDialogFragment.show(getSupportFragmentManager(),"resolution_warn");
                        }
                    });
                }

                // The value is expected to be a JSON object whose "current" and "array" fill the
                // picker. If it fails to parse, the error is swallowed and the dialog opens with
                // whatever list it last held.
                String jsonValue = deviceConfig.querySubAttr(-2147483530, "");
                try {
                    JSONObject json = new JSONObject(jsonValue);
                    String current = json.optString("current");
                    JSONArray array = json.optJSONArray("array");

                    List<String> ratioList = new ArrayList<>();
                    if(null != array){
                        for(int i = 0; i < array.length(); i++){
                            ratioList.add(array.optString(i));
                        }
                    }
                    listOptionsDialogFragment.setOptionsList(ratioList, current);

                }catch (Exception e){}
                listOptionsDialogFragment.show(getSupportFragmentManager(),"resolution");
            }
        });

        timeSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time and disk screens receive the config and mark through this view model,
                // not the intent. Both are set before launch, and the config may still be null
                // here.
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                NvrTimeActivity.start(NewNvrConfigActivity.this);
            }
        });
        localDiskSettingView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                NewNvrDiskConfigActivity.start(NewNvrConfigActivity.this);
            }
        });

        alarmFrequencyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(null == deviceConfig) return;

                // The picker opens only when bit 4 of this key's enable state is set.
                if(!isCanSetting(deviceConfig.isEnable(1073741836))) return;

                if (alarmRateOptionsDialogFragment == null){
                    alarmRateOptionsDialogFragment = new ListOptionsDialogFragment();
                    alarmRateOptionsDialogFragment.setListener(new ListOptionsDialogFragment.OptionsListener() {
                        @Override
                        public void onOption(int type, int index) {
                            showLoading();
                            isWaitSettingBack = true;
                            // Sends the first onOption argument as a string under the same key the
                            // picker was filled from.
                            deviceConfig.setting(1073741836, String.valueOf(type));
                        }
                    });
                }

                // The value is parsed as a JSON array, and 0 becomes the close label. For example,
                // [0,5,10] gives close, 5 and 10. A value that is not an array, such as the "1"
                // default, leaves the list empty.
                String listValue = deviceConfig.queryAttr(1073741836, "1");
                List<String> typeList = new ArrayList<>();
                if(!TextUtils.isEmpty(listValue)){
                    try {
                        JSONArray array = new JSONArray(listValue);
                        for(int i = 0; i < array.length(); i++){
                            int type = array.optInt(i);
                            if(type == 0){
                                typeList.add(getString(R.string.close));
                            } else {
                                typeList.add(String.valueOf(type));
                            }
                        }
                    }catch (Exception e){}
                }

                // The current value is read with the same key but an empty default.
                String current = deviceConfig.queryAttr(1073741836, "");

                alarmRateOptionsDialogFragment.setOptionsList(typeList, current);
                alarmRateOptionsDialogFragment.show(getSupportFragmentManager(),"sw_alarm_rate");
            }
        });

        rebootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Built once and reused on later taps.
                if (null == rebootWarningDialogFragment){
                    rebootWarningDialogFragment = new WarningDialogFragment("", getString(R.string.sure_reboot));
                    rebootWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                        @Override
                        public void onWarningDialogSure() {
                            // Dismissed before the config check, so a confirm with no device found
                            // still closes the dialog.
                            rebootWarningDialogFragment.dismiss();
                            if(null == deviceConfig) return;

                            showLoading();
                            isWaitSettingBack = true;
                            // Reboot is requested with an empty value. Its reply comes through the
                            // reboot observer, not the setting-result observer.
                            deviceConfig.setting(1073741840, "");
                        }
                    });
                }
                rebootWarningDialogFragment.show(getSupportFragmentManager(),"reboot");
            }
        });
    }

    /**
     * Redraws from deviceItem and deviceConfig, each checked separately. Each JSON section
     * swallows its own parse failure, so one bad section does not stop the others.
     */
    private void showContent(){
        if(null != deviceItem){
            serialNumberTextView.setText(getString(R.string.serial_number) + ": " +deviceItem.getSerialNumber());
            String onlineState = deviceItem.queryDeviceAttr(3);
            // Level 2 when attribute 3 equals "1", otherwise level 1.
            onlineStatusImageView.setImageLevel(TextUtils.equals(onlineState, "1") ? 2 : 1);
        }
        if(null != deviceConfig){
            // Uses bit 2 of the enable state here, while the click handler requires bit 4 before
            // opening the picker.
            alarmFrequencyLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741836)));

            String frequency = deviceConfig.queryAttr(1073741836, "");
            // "0" shows the close label, and any other value gets a "min" suffix. For example, "5"
            // becomes "5min", and an empty value shows just "min".
            if(TextUtils.equals("0", frequency)){
                alarmFrequencyText.setText(R.string.close);
            } else {
                alarmFrequencyText.setText(frequency + "min");
            }

            // Same key the name dialog writes to. Its JSON object carries the name and device
            // type.
            String jsonValue = deviceConfig.querySubAttr(-2147483532, "");
            try {
                JSONObject json = new JSONObject(jsonValue);
                String name = json.optString("name");
                channelNameTextView.setText(name);
                String devType = json.optString("devType");

                channelNumberTextView.setText(getString(R.string.device_type) + ": " + devType);
            }catch (Exception e){}

            // Reads the same resolution object the picker uses, showing only "current".
            jsonValue = deviceConfig.querySubAttr(-2147483530, "");
            try {
                JSONObject json = new JSONObject(jsonValue);
                String current = json.optString("current");
                resolutionTextView.setText(current);
            }catch (Exception e){}
        }
    }

    /**
     * Gets both view models from the shared factory and registers every observer. Order matters
     * only as the comment below explains.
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
            public void onChanged(String s) {
                // Loading is dismissed on every reply. Empty replies, and replies arriving before
                // a config is found, are dropped without a redraw.
                dismissLoading();
                if (!TextUtils.isEmpty(s) && null != deviceConfig){
                    deviceConfig.parse(s);
                    showContent();
                }
            }
        });
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                // Once a config is held, every later emission from either feed returns at once, so
                // the first feed to find the device wins.
                if(null == deviceItems || null != deviceConfig) return;
                // Checks each top-level item, then its direct children only. The labeled break
                // ends both loops at the first match.
                outer:
                for (DeviceItem item : deviceItems){
                    if (TextUtils.equals(deviceMark, item.deviceTagMark())){
                        deviceItem = item;
                        deviceConfig = item.getDeviceConfig();
                        break outer;
                    } else if (null != item.getChildList()){
                        for (DeviceItem childItem : item.getChildList()){
                            if(TextUtils.equals(deviceMark, childItem.deviceTagMark())){
                                deviceItem = childItem;
                                deviceConfig = childItem.getDeviceConfig();
                                break outer;
                            }
                        }
                    }
                }

                // A miss clears this feed's bit in status and stops. A hit redraws at once with
                // whatever the config already holds.
                if(null != deviceConfig){
                    showContent();
                } else {
                    updateStatus(DEVICE_LOAD_BTV_BIND_DEVICE);
                    return;
                }

                // When bit 2 of this key's enable state is clear, loading is shown and the base
                // data plus three API paths are requested. The replies come back through the
                // config-info observer.
                if(!isCanShow(deviceConfig.isEnable(1073741825))){
                    showLoading();
                    deviceConfig.refresh();
                    deviceConfig.refresh("/api/system/general");
                    deviceConfig.refresh("/api/system/display");
                    deviceConfig.refresh("/api/network/p2p");
                }
            }
        });

        // Same search as the other feed, but a miss clears the other feed's bit.
        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if(null == deviceItems || null != deviceConfig) return;
                outer:
                for (DeviceItem item : deviceItems){
                    if (TextUtils.equals(deviceMark, item.deviceTagMark())){
                        deviceItem = item;
                        deviceConfig = item.getDeviceConfig();
                        break outer;
                    } else if (null != item.getChildList()){
                        for (DeviceItem childItem : item.getChildList()){
                            if(TextUtils.equals(deviceMark, childItem.deviceTagMark())){
                                deviceItem = childItem;
                                deviceConfig = childItem.getDeviceConfig();
                                break outer;
                            }
                        }
                    }
                }

                if(null != deviceConfig){
                    showContent();
                } else {
                    updateStatus(DEVICE_LOAD_IOT_BIND_DEVICE);
                    return;
                }

                if(!isCanShow(deviceConfig.isEnable(1073741825))){
                    showLoading();
                    deviceConfig.refresh();
                    deviceConfig.refresh("/api/system/general");
                    deviceConfig.refresh("/api/system/display");
                    deviceConfig.refresh("/api/network/p2p");
                }
            }
        });

        // The result is a bit set. Bit 1 together with bit 4 triggers a refresh of the base data
        // and two paths, leaving out the p2p path. For example, 5 (1|4) refreshes, while 1 or 4
        // alone only ends loading.
        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer result) {
                // Dismissed first on every emission, including null or unrequested results, before
                // the wait flag is checked.
                dismissLoading();
                if(null == result || !isWaitSettingBack) return;
                isWaitSettingBack = false;
                if((result & 1) > 0){
                    if((result & 4) > 0 && null != deviceConfig){
                        showLoading();
                        deviceConfig.refresh();
                        deviceConfig.refresh("/api/system/general");
                        deviceConfig.refresh("/api/system/display");
                    } else {
                        dismissLoading();
                    }
                } else {
                    dismissLoading();
                }
            }
        });

        // Clears the wait flag on every emission. A true result shows a tip and then writes false
        // back, so the stored value no longer holds true and a re-delivery shows no tip.
        deviceConfigViewModel.getDeviceRebootLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean result) {
                dismissLoading();
                isWaitSettingBack = false;
                if(null != result && result){
                    showMessage(R.string.device_restart_tips);
                    deviceConfigViewModel.getDeviceRebootLiveData().setValue(false);
                }
            }
        });
    }

    /**
     * 更新加载状态，两类设备列表都未找到时重新拉取
     */
    private void updateStatus(int flag){
        // Clears this feed's bit. Clearing an already clear bit changes nothing.
        status = status & (~flag);

        // Runs only after both feeds have missed. For example, from 6, a first-feed miss leaves 4,
        // and a second-feed miss leaves 0 and triggers the re-fetch.
        if(((status & DEVICE_LOAD_BTV_BIND_DEVICE) == 0) && (status & DEVICE_LOAD_IOT_BIND_DEVICE) == 0){
            // The lists are fetched again only once; if the device is still missing, the
            // loading just ends.
            if(isDeviceListReloaded){
                dismissLoading();
                return;
            }
            isDeviceListReloaded = true;
            // Both bits are restored so each feed must miss again. After a second double miss,
            // loading ends without another fetch.
            status = DEVICE_LOAD_BTV_BIND_DEVICE | DEVICE_LOAD_IOT_BIND_DEVICE;
            showLoading();
            // These two requests make the list feeds emit again, which re-enters the list
            // observers.
            deviceListViewModel.getGroup();
            deviceListViewModel.getAllDevice();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cache is cleared only if a device config was found.
        if(null != deviceConfig){
            deviceConfig.clearCache();
        }
    }

    /**
     * Bit 4 of an enable state permits opening an editor.
     */
    private boolean isCanSetting(int state){
        return (state & 4) != 0;
    }

    /**
     * Bit 2 of an enable state permits enabling the row. When it is clear in the list observers,
     * refreshes are requested.
     */
    private boolean isCanShow(int state){
        return (state & 2) != 0;
    }
}
