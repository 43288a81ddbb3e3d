/*
 * Shows the settings hub of one channel, which is found by its mark in either of two device lists.
 * onCreate reads the mark, recorder id and channel from the start intent, then initViewModel
 * watches both lists. The first list that holds the mark, at the top level or among an item's
 * children, builds the channel's configuration with channelConfig, and reads are requested if
 * needed. Replies come back through DeviceConfigViewModel and are parsed and shown by showContent.
 * If neither list holds the mark, the lists are reloaded once. Each item's click passes the
 * configuration, mark, id and channel through the shared DeviceConfigViewModel to the page it
 * opens.
 */
package com.taltator.ibpct.page.device.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.dialog.EditValueDialogFragment;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.DeviceItemIml;
import com.fenlenia.lsplat.work.data.model.ChannelNewConfigInfo;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.CloudDeviceActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.DeviceVideoSettingActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.PrivateMaskActivity;
import com.taltator.ibpct.R;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The settings hub of a recorder's channel of the new presentation: the channel's name, OSD,
 * picture, video, alarm, smart alarm, privacy mask and cloud pages of this tree. The channel is
 * found in the device list by its mark; its pages are told the recorder's serial and the channel.
 */
public class NewChannelConfigActivity extends HsBaseActivity {

    /**
     * Keys of the start intent's extras, read back in onCreate.
     */
    private static final String DEVICE_MARK_KEY = "device_mark";
    private static final String DEVICE_ID_KEY = "device_id_k";
    private static final String CHANNEL_KEY = "channel_k";
    /**
     * Bits of status, one per device list (Btv and Iot); a bit is cleared once its list has
     * answered without holding the channel's mark.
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

    private EditValueDialogFragment channelNameEditValueDialogFragment;

    /**
     * Opens this screen for the channel identified by deviceMark, of the recorder deviceId.
     */
    public static void start(Context context, String deviceMark, String deviceId, int channel){
        Intent intent = new Intent(context, NewChannelConfigActivity.class);
        intent.putExtra(DEVICE_MARK_KEY,deviceMark);
        intent.putExtra(DEVICE_ID_KEY,deviceId);
        intent.putExtra(CHANNEL_KEY,channel);
        context.startActivity(intent);
    }

    private String deviceMark = "";
    private String deviceId = "";
    private int channel;

    private DeviceItem deviceItem;
    private DeviceConfigViewModel deviceConfigViewModel;
    private IDeviceConfig deviceConfig = null;
    private DeviceListViewModel deviceListViewModel;

    /**
     * Set just before a new name is sent; the setting observer ignores results while it is false
     * and clears it on the first result.
     */
    private boolean isWaitSettingBack = false;
    /**
     * Starts with both bits set (binary 110, value 6), meaning neither list has yet been searched
     * in vain.
     */
    private int status = DEVICE_LOAD_BTV_BIND_DEVICE|DEVICE_LOAD_IOT_BIND_DEVICE;

    /**
     * Limits the reload of the device lists to a single time, so a mark found in no list cannot
     * make the lists reload over and over.
     */
    private boolean hasReloadedDeviceList = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_new_channel_config);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.device_settings);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        Intent intent = getIntent();
        // Without a mark, deviceMark and deviceId keep "" and channel keeps 0, so the list
        // searches compare every item's mark with "".
        if (intent.hasExtra(DEVICE_MARK_KEY)){
            deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);
            deviceId = intent.getStringExtra(DEVICE_ID_KEY);
            channel = intent.getIntExtra(CHANNEL_KEY, 0);
        }

        // Views are found first because the observers registered in initViewModel write to them
        // through showContent.
        initView();
        initViewModel();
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

        // Each item's handler copies the configuration, mark, device id and channel into
        // DeviceConfigViewModel before starting its page, so the page opened can read them from
        // the view model the shared factory gives.
        privacyMaskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                deviceConfigViewModel.setDeviceId(deviceId, channel);
                PrivateMaskActivity.start(requireActivity());
            }
        });

        findViewById(R.id.channel_info_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is sent through the configuration, so nothing opens until a device list
                // has produced one.
                if (deviceConfig == null){
                    return;
                }
                final String channelName = channelNameTextView.getText().toString();
                // The dialog is built once and reused; its hint stays the name shown at first
                // opening, and its 32-character limit counts bytes.
                if (channelNameEditValueDialogFragment == null) {
                    channelNameEditValueDialogFragment = new EditValueDialogFragment();
                    channelNameEditValueDialogFragment.setMaxInputLength(32);
                    channelNameEditValueDialogFragment.setLengthByByte(true);
                    channelNameEditValueDialogFragment.setTitle(getString(R.string.channel_name_tx));
                    channelNameEditValueDialogFragment.setEditTextHint(channelName);
                    channelNameEditValueDialogFragment.setListener(new EditValueDialogFragment.EditValueListener() {
                        @Override
                        public boolean onEditValue(String value) {
                            // An unchanged name closes with true and sends nothing. A changed one
                            // over 32 UTF-8 bytes is refused with an error; for example, eleven
                            // three-byte characters make 33 bytes.
                            if (!TextUtils.equals(channelNameTextView.getText().toString(), value)){
                                if (value.getBytes(StandardCharsets.UTF_8).length > 32){
                                    showMessage(R.string.rtspInputError);
                                    return false;
                                }

                                // Loading and the wait flag are set before sending, so the setting
                                // observer treats the next result as this name's answer.
                                showLoading();
                                isWaitSettingBack = true;
                                // channel name setting key
                                deviceConfig.setting(-2147483537,value);
                            }
                            return true;
                        }
                    });
                }
                // Refreshed at every opening, so the field starts from the name shown now, not the
                // one from the first opening.
                channelNameEditValueDialogFragment.setDefaultEditName(channelName);
                channelNameEditValueDialogFragment.show(getSupportFragmentManager(),"edit_name");
            }
        });

        osdSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                deviceConfigViewModel.setDeviceId(deviceId, channel);
                ChannelOsdActivity.start(NewChannelConfigActivity.this);
            }
        });

        imageSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                deviceConfigViewModel.setDeviceId(deviceId, channel);
                DeviceImageSettingActivity.start(NewChannelConfigActivity.this);
            }
        });
        videoSettingsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                deviceConfigViewModel.setDeviceId(deviceId, channel);
                DeviceVideoSettingActivity.start(NewChannelConfigActivity.this);
            }
        });
        alarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                deviceConfigViewModel.setDeviceId(deviceId, channel);
                NvrChannelAlarmActivity.start(NewChannelConfigActivity.this);
            }
        });
        smartAlarmLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                deviceConfigViewModel.setDeviceId(deviceId, channel);
                DeviceSmartAlarmActivity.start(NewChannelConfigActivity.this);
            }
        });
        cloudStorageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deviceConfigViewModel.setDeviceConfig(deviceConfig);
                deviceConfigViewModel.setDeviceMark(deviceMark);
                deviceConfigViewModel.setDeviceId(deviceId, channel);
                CloudDeviceActivity.start(NewChannelConfigActivity.this,deviceMark);
            }
        });
    }

    private void showContent(){
        // Serial and channel number need only the list item, so they are shown even when no
        // configuration exists yet.
        if (deviceItem != null){
            serialNumberTextView.setText(getString(R.string.serial_number)+": "+deviceItem.getSerialNumber());
            channelNumberTextView.setText(getString(R.string.channel)+": "+deviceItem.queryDeviceAttr(1));
        }
        if (deviceConfig == null){
            return;
        }

        // Each item is enabled only when bit 2 of its isEnable value is set: 6 (binary 110)
        // enables it, while 1 or 4 leaves it disabled.
        osdSettingsLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741827)));
        imageSettingsLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741830)));
        alarmLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741831)));
        smartAlarmLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741832)));
        cloudStorageLayout.setEnabled(isCanShow(deviceConfig.isEnable(1073741838)));

        // An online value of "1" selects image level 2, and anything else, including an empty
        // answer, selects level 1; the privacy mask follows the same test.
        String onlineStatus = deviceConfig.querySubAttr(-2147483537,"online");
        onlineStatusImageView.setImageLevel(TextUtils.equals(onlineStatus,"1") ? 2 : 1);

        privacyMaskLayout.setEnabled(TextUtils.equals(onlineStatus,"1"));

        // The same code with empty params answers the channel's name.
        String channelName = deviceConfig.querySubAttr(-2147483537,"");
        channelNameTextView.setText(channelName);
    }


    /**
     * True when bit 2 of an isEnable value is set; showContent uses it to enable items, and the
     * observers use it to decide whether to request reads.
     */
    private boolean isCanShow(int config){
        return (config & 2) != 0;
    }
    /**
     * True when bit 4 of an isEnable value is set.
     */
    private boolean isCanSetting(int config){
        return (config & 4) != 0;
    }


    private void initViewModel(){
        // Both view models come from the same shared factory that the opened pages use to reach
        // DeviceConfigViewModel.
        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceListViewModel.class);
        deviceConfigViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceConfigViewModel.class);

        // Observed before the device lists, whose first emission sends the reads: the live data
        // hears replies only while it is observed.
        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // Every reply ends the loading state, but a reply is parsed only when it is not
                // empty and a configuration exists to take it.
                dismissLoading();
                if (!TextUtils.isEmpty(s) && deviceConfig != null){
                    deviceConfig.parse(s);
                    showContent();
                }
            }
        });

        // Searches only while deviceConfig is null, so the first list to hold the mark wins and
        // later emissions of either list are ignored. Each top-level item is checked before its
        // children; break outer leaves both loops at a child match.
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (deviceItems != null && deviceConfig == null){
                    outer:
                    for (DeviceItem item : deviceItems) {
                        if (TextUtils.equals(deviceMark,item.deviceTagMark())){
                            deviceItem = item;
                            deviceConfig = channelConfig(deviceItem);
                            break;
                        } else if (item.getChildList() != null) {
                            for (DeviceItem childItem : item.getChildList()) {
                                if (TextUtils.equals(deviceMark,childItem.deviceTagMark())) {
                                    deviceItem = childItem;
                                    deviceConfig = channelConfig(deviceItem);
                                    break outer;
                                }
                            }
                        }
                    }

                    // A miss clears this list's bit. A match is shown at once, and when
                    // isEnable(1073741825) lacks bit 2, the full refresh and four parts are
                    // requested, with replies arriving through the config info observer.
                    if (deviceConfig == null){
                        updateStatus(DEVICE_LOAD_BTV_BIND_DEVICE);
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

        // Same search as the Btv list, but a miss clears the Iot bit instead.
        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceItems) {
                if (deviceItems != null && deviceConfig == null){
                    outer:
                    for (DeviceItem item : deviceItems) {
                        if (TextUtils.equals(deviceMark,item.deviceTagMark())){
                            deviceItem = item;
                            deviceConfig = channelConfig(deviceItem);
                            break;
                        } else if (item.getChildList() != null) {
                            for (DeviceItem childItem : item.getChildList()) {
                                if (TextUtils.equals(deviceMark,childItem.deviceTagMark())) {
                                    deviceItem = childItem;
                                    deviceConfig = channelConfig(deviceItem);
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


        // Acts only on the answer to a name sent from this screen; results that arrive while
        // isWaitSettingBack is false only dismiss loading.
        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer integer) {
                dismissLoading();
                if (integer != null && isWaitSettingBack){
                    isWaitSettingBack = false;
                    // With 5 (bits 1 and 4), the general data and channel name are read again so
                    // the new name is shown. With 1 or 0, loading is only dismissed.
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

        // Dismisses loading on every value and clears the wait flag. A true value shows the
        // restart message, then is reset to false so a later observation does not show it again.
        deviceConfigViewModel.getDeviceRebootLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean result) {
                dismissLoading();
                isWaitSettingBack = false;
                if (result != null && result){
                    showMessage(R.string.device_restart_tips);
                    deviceConfigViewModel.getDeviceRebootLiveData().setValue(false);
                }
            }
        });
    }

    /**
     * Clears newStatus's bit. Starting from 6, a Btv miss leaves 6 & ~2 = 4, and an Iot miss then
     * leaves 4 & ~4 = 0. That triggers a single reload of the groups and devices with status back
     * at 6; after that reload, a second double miss only dismisses loading.
     */
    private void updateStatus(int newStatus){
        status = status & (~newStatus);
        if ((status & DEVICE_LOAD_BTV_BIND_DEVICE) == 0 && (status & DEVICE_LOAD_IOT_BIND_DEVICE) == 0){
            if (hasReloadedDeviceList) {
                dismissLoading();
                return;
            }
            hasReloadedDeviceList = true;
            status = DEVICE_LOAD_BTV_BIND_DEVICE|DEVICE_LOAD_IOT_BIND_DEVICE;
            showLoading();
            deviceListViewModel.getGroup();
            deviceListViewModel.getAllDevice();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The configuration built here is cleared when the screen goes, as no other screen holds
        // it after this one ends.
        if (deviceConfig != null){
            deviceConfig.clearCache();
        }
    }

    /**
     * The channel's configuration with this tree's codes, reached as its connection (attribute 2)
     * says; the device counts channels from 0.
     */
    private static IDeviceConfig channelConfig(DeviceItem item) {
        // Attribute 2 is parsed as JSON, and any failure falls back to an empty object, so channel
        // then defaults to 1 and ip, account and password to "".
        JSONObject connect;
        try {
            connect = new JSONObject(item.queryDeviceAttr(2));
        } catch (Exception e) {
            connect = new JSONObject();
        }
        // Online only when attribute 3 is "1". The device channel is the list's one less:
        // "channel" 3 gives 2, and a missing value gives 0.
        ChannelNewConfigInfo config = new ChannelNewConfigInfo(TextUtils.equals("1", item.queryDeviceAttr(3)),
                item.getSerialNumber(), connect.optInt("channel", 1) - 1, connect.optString("ip"),
                connect.optString("account"), connect.optString("password"), connect.optInt("port"), true, null);
        config.useTaltatorCodes();
        // XVR when bit 4 of the device type is set: type 5 has it and is treated as XVR, while
        // type 3 does not.
        config.setXVR((item.getDeviceType() & 4) != 0);
        config.setSupportCloudService(DeviceItemIml.hasCloudService(item.queryDeviceAttr(5)));
        return config;
    }

}
