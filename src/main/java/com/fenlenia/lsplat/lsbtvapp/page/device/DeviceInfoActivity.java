/*
 * Shows one device's details: type, serial number, online state, name, group, share count and
 * firmware version. It also offers rename, regroup, share, upgrade and delete or unbind actions.
 * The device is known only by the mark string from the launch intent. The activity searches four
 * device lists from DeviceListViewModel for the matching item or child item, and each list or
 * group emission feeds updateData, which draws only once both the item and the group list are
 * present. Write requests set isWaitResult so the matching result observer acts only on replies
 * this screen asked for. A successful change sets a flag that toBack turns into the result read by
 * LAUNCHER.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceConfigViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.device.DeviceShareViewModel;
import com.fenlenia.lsplat.live.device.DirectDeviceViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.EditValueDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi.WifiChannelInfoActivity;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi.WifiNVRDeviceDetailActivity;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.fenlenia.lsplat.work.data.model.DeviceGroup;
import com.fenlenia.lsplat.work.data.model.IDeviceConfig;
import com.fenlenia.lsplat.work.data.model.IShareUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DeviceInfoActivity extends HsBaseActivity {

    /**
     * Intent extra key under which LAUNCHER stores the device mark; onCreate closes the screen at
     * once when the extra is absent.
     */
    private static final String DEVICE_PARAMS = "device";
    /**
     * Result extra key written by toBack and read by LAUNCHER.parseResult.
     */
    private static final String SHOULD_UPDATE_KEY = "update_key";
    /**
     * Request code used when starting ChooseGroupActivity; onActivityResult handles only results
     * carrying this code.
     */
    private static final int REQUEST_GROUP = 949;

    /**
     * Launch contract that takes a JSON string and returns whether the caller should reload its
     * device list.
     */
    public static ActivityResultContract<String, Boolean> LAUNCHER = new ActivityResultContract<String, Boolean>() {
        @Override
        public Intent createIntent(Context context, String input) {
            // Default target. It is kept if the input is not valid JSON; in that case the device
            // extra is never added either, so onCreate finishes immediately.
            Intent intent = new Intent(context, DeviceInfoActivity.class);
            try {
                JSONObject jsonObject = new JSONObject(input);
                boolean isIOT = jsonObject.optBoolean("iot");
                boolean isWIFI = jsonObject.optBoolean("wifi_dev");
                boolean isWIFICH = jsonObject.optBoolean("wifi_ch");
                boolean isNvrCh = jsonObject.optBoolean("isNewNvrChannel");
                String inputParams = jsonObject.optString("input");
                // Later checks overwrite earlier ones, so the precedence is WiFi channel, then
                // WiFi device, then IoT, then NVR channel. For example
                // {"iot":true,"wifi_dev":true} opens WifiNVRDeviceDetailActivity. {"wifi_ch":true}
                // alone keeps the default, because wifi_ch counts only together with wifi_dev.
                if (isNvrCh) {
                    intent = new Intent(context, NvrChannelInfoActivity.class);
                }
                if (isIOT) {
                    intent = new Intent(context, IotDeviceInfoActivity.class);
                }
                if (isWIFI) {
                    intent = new Intent(context, WifiNVRDeviceDetailActivity.class);
                }
                if (isWIFI && isWIFICH) {
                    intent = new Intent(context, WifiChannelInfoActivity.class);
                }
                // Only the inner "input" string becomes the device mark, not the whole JSON.
                // optString gives a non-null string even when the key is missing, so the extra is
                // always present after a successful parse.
                intent.putExtra(DEVICE_PARAMS, inputParams);
            } catch (Exception ignored) {
            }
            return intent;
        }

        @Override
        public Boolean parseResult(int resultCode, Intent intent) {
            // toBack attaches an intent only when something changed. A finish without setResult
            // comes back with no intent and RESULT_CANCELED, which yields false.
            return intent != null ? intent.getBooleanExtra(SHOULD_UPDATE_KEY, false) : (resultCode == RESULT_OK);
        }
    };

    /**
     * Latest groups from getGroupLiveData. updateData does nothing while this is empty, because it
     * resolves the device's group name from it.
     */
    private final List<DeviceGroup> deviceGroupList = new ArrayList<>();
    /**
     * Set after a successful delete, unbind, rename or regroup; decides whether toBack reports a
     * result to the caller.
     */
    private boolean isShouldUpdateDeviceList = false;
    /**
     * True while a delete, unbind, rename or regroup request is pending. The result observers
     * ignore emissions unless it is set, and they clear it on the first one. A single flag is
     * shared, so only one such request is tracked at a time.
     */
    private boolean isWaitResult = false;
    private DirectDeviceViewModel directDeviceViewModel;
    private DeviceListViewModel deviceListViewModel;
    private DeviceShareViewModel deviceShareViewModel;
    /**
     * Both dialogs are created on first use and then reused for later clicks.
     */
    private WarningDialogFragment unbindWarningDialogFragment;
    private EditValueDialogFragment deviceNameEditValueDialogFragment;
    private TextView deviceTypeTextView;
    private TextView deviceSerialNumberTextView;
    private TextView deviceStatusTextView;
    private TextView deviceNameLayoutTextView;
    private TextView deviceNameTextView;
    private TextView deviceGroupNameTextView;
    private TextView deviceShareSizeTextView;
    private TextView deviceVersionTextView;
    /**
     * Visibility of this tip also gates the version click handler; updateData shows it only when
     * the upgrade flags allow setting.
     */
    private View newVersionTipsView;
    private View groupLayoutView;
    private View shareLayoutView;
    private View versionLayoutView;
    private View versionTitleView;
    /**
     * Current device, found by deviceMark in the view model lists. It is null until a list
     * containing the device arrives, so the name, group, share and delete handlers check it first.
     */
    private DeviceItem deviceItem;
    /**
     * Mark from the launch intent, compared against deviceTagMark of both top-level and child
     * items.
     */
    private String deviceMark;
    /**
     * Config of the device, taken once by the first cloud or IoT list emission that finds the
     * device. Until then updateData leaves the version row untouched and the version click does
     * nothing.
     */
    private IDeviceConfig deviceConfig = null;
    private DeviceConfigViewModel deviceConfigViewModel;
    private WarningDialogFragment upgradeWarningDialogFragment;
    /**
     * Set when an upgrade is sent through deviceConfig.setting, so the config-setting observer
     * shows the upgrade tip only for a request made on this screen.
     */
    private boolean isSendUpgrade = false;

    /**
     * Overriding this changes the layout that onCreate inflates; the replacement must still
     * contain every view id looked up there.
     */
    public int layoutId() {
        return R.layout.activity_device_details;
    }

    /**
     * Null until the first matching cloud or IoT list emission assigns it.
     */
    public IDeviceConfig getDeviceConfig() {
        return deviceConfig;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(layoutId());
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.device_detail);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleRightContent(getString(R.string.delete));
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The delete action is ignored until the device has been resolved from a list.
                if (deviceItem == null) {
                    return;
                }
                // The dialog and its listener are built once. The listener reads the deviceItem
                // field when confirmed, so it acts on whichever item is current at that moment.
                if (unbindWarningDialogFragment == null) {
                    unbindWarningDialogFragment = new WarningDialogFragment("", getString(R.string.ensuredelete));
                    unbindWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                        @Override
                        public void onWarningDialogSure() {
                            isWaitResult = true;
                            // Source bit 8 selects deletion of a serial-number device through
                            // DirectDeviceViewModel; every other source goes through unbind. Each
                            // reply reaches its own observer, which calls toBack on success.
                            if ((deviceItem.deviceSource() & 8) > 0) {
                                showLoading();
                                directDeviceViewModel.deleteSnDevice(deviceItem);
                            } else {
                                showLoading();
                                deviceListViewModel.unbind(deviceItem);
                            }
                        }
                    });
                }
                unbindWarningDialogFragment.show(getSupportFragmentManager(), "unbind");
            }
        });
        getCustomTitleView().setLeftBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toBack();
            }
        });
        // Without a device mark nothing can be looked up, so the screen closes before any view or
        // view model is set up.
        Intent intent = getIntent();
        if (intent.hasExtra(DEVICE_PARAMS)) {
            deviceMark = intent.getStringExtra(DEVICE_PARAMS);
        } else {
            finish();
            return;
        }
        deviceTypeTextView = findViewById(R.id.device_type);
        deviceSerialNumberTextView = findViewById(R.id.serial_number);
        deviceStatusTextView = findViewById(R.id.device_status);
        deviceNameTextView = findViewById(R.id.device_name);
        deviceGroupNameTextView = findViewById(R.id.group_name);
        deviceShareSizeTextView = findViewById(R.id.share_size);
        deviceVersionTextView = findViewById(R.id.device_version);
        newVersionTipsView = findViewById(R.id.check_new_version);
        groupLayoutView = findViewById(R.id.device_group_layout);
        shareLayoutView = findViewById(R.id.device_share_layout);
        versionLayoutView = findViewById(R.id.version_layout);
        versionTitleView = findViewById(R.id.version_tv);
        deviceNameLayoutTextView = findViewById(R.id.device_name_tv);
        // View models are wired after the views are found, because their observers call
        // updateData, which writes to these views.
        initViewModel();
        findViewById(R.id.device_name_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceItem != null) {
                    int deviceSource = deviceItem.deviceSource();
                    // Renaming is offered only when the source has neither bit 4 nor bit 8. For
                    // example, sources 4, 8 or 12 do nothing, while sources 1 or 2 open the
                    // dialog. The group and share rows use the same test.
                    if ((deviceSource & 4) <= 0 && (deviceSource & 8) <= 0) {
                        // Built once. The title and hint take the label text shown at that moment
                        // (device name or channel name), and later label changes do not reach an
                        // existing dialog. Only the default value is refreshed, on every open
                        // below.
                        if (deviceNameEditValueDialogFragment == null) {
                            deviceNameEditValueDialogFragment = new EditValueDialogFragment();
                            deviceNameEditValueDialogFragment.setMaxInputLength(nameLengthMax());
                            deviceNameEditValueDialogFragment.setLengthByByte(inputLengthByByte());
                            String nameTxt = deviceNameLayoutTextView.getText().toString();
                            deviceNameEditValueDialogFragment.setTitle(nameTxt);
                            deviceNameEditValueDialogFragment.setEditTextHint(nameTxt);
                            deviceNameEditValueDialogFragment.setListener(new EditValueDialogFragment.EditValueListener() {
                                @Override
                                public boolean onEditValue(String text) {
                                    // checkNameInput returns true when the name must be rejected,
                                    // so this shows the error and returns false.
                                    if (checkNameInput(text)) {
                                        showMessage(R.string.rtspInputError);
                                        return false;
                                    }
                                    // An unchanged name sends nothing. A changed one is sent, and
                                    // setDeviceName lets a subclass show it at once, before the
                                    // reply reaches the change-name observer.
                                    if (!TextUtils.equals(deviceItem.deviceName(), text)) {
                                        showLoading();
                                        isWaitResult = true;
                                        deviceListViewModel.changedDeviceName(deviceItem, text);
                                        setDeviceName(text);
                                        return true;
                                    }
                                    return false;
                                }
                            });
                        }
                        deviceNameEditValueDialogFragment.setDefaultEditName(deviceItem.deviceName());
                        deviceNameEditValueDialogFragment.show(getSupportFragmentManager(), "edit_name");
                    }
                }
            }
        });
        findViewById(R.id.device_group_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceItem != null) {
                    int deviceSource = deviceItem.deviceSource();
                    if ((deviceSource & 4) <= 0 && (deviceSource & 8) <= 0) {
                        // The current group id is passed in; the chosen one returns through
                        // onActivityResult under REQUEST_GROUP.
                        ChooseGroupActivity.start(DeviceInfoActivity.this, deviceItem.groupId(), REQUEST_GROUP);
                    }
                }
            }
        });
        shareLayoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deviceItem != null) {
                    int deviceSource = deviceItem.deviceSource();
                    if ((deviceSource & 4) <= 0 && (deviceSource & 8) <= 0) {
                        // The share screen receives the device mark, not the DeviceItem.
                        ShareMenuActivity.start(DeviceInfoActivity.this, deviceMark);
                    }
                }
            }
        });
        findViewById(R.id.version_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only once the config is loaded and updateData has shown the new-version
                // tip, which it does only when the upgrade flags have the setting bit.
                if (deviceConfig != null && newVersionTipsView.getVisibility() == View.VISIBLE) {
                    // isEnable for key 1073741841 returns flags, tested by isCanSetting and
                    // isCanShow. Flags 6 open the upgrade dialog. Flags 2 only show the
                    // new-version message.
                    if (isCanSetting(deviceConfig.isEnable(1073741841))) {
                        if (upgradeWarningDialogFragment == null) {
                            upgradeWarningDialogFragment = new WarningDialogFragment("", getString(R.string.update_version));
                            upgradeWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                                @Override
                                public void onWarningDialogSure() {
                                    // Source bit 1 hands the upgrade to the startUpgrade hook.
                                    // Otherwise the request goes through the device config, and
                                    // its reply arrives in the config-setting observer, which
                                    // reads isSendUpgrade.
                                    if ((deviceItem.deviceSource() & 1) > 0) {
                                        startUpgrade();
                                    } else {
                                        isSendUpgrade = true;
                                        deviceConfig.setting(1073741841, "");
                                    }
                                }
                            });
                        }
                        upgradeWarningDialogFragment.show(getSupportFragmentManager(), "upgrade");
                    } else if (isCanShow(deviceConfig.isEnable(1073741841))) {
                        showMessage(R.string.new_version);
                    }
                }
            }
        });
    }

    /**
     * 子类传入修改后的设备名称
     */
    public void setDeviceName(String newName) {
    }

    /**
     * 校验名称
     */
    public boolean checkNameInput(String name) {
        // Returns true when the name must be rejected. Here only a null or empty name is rejected,
        // since TextUtils.isEmpty treats both as empty.
        return TextUtils.isEmpty(name);
    }

    public TextView getDeviceStatusTextView() {
        return deviceStatusTextView;
    }

    public TextView getDeviceNameTextView() {
        return deviceNameTextView;
    }

    public DeviceListViewModel getDeviceListViewModel() {
        return deviceListViewModel;
    }

    public TextView getDeviceTypeTextView() {
        return deviceTypeTextView;
    }

    /**
     * This value and nameLengthMax are handed to the name dialog when it is first built. A
     * subclass can override either; later changes do not reach an already built dialog.
     */
    public boolean inputLengthByByte() {
        return false;
    }

    public int nameLengthMax() {
        return 60;
    }

    /**
     * Redraws every row from deviceItem, deviceGroupList and deviceConfig. It runs on many
     * emissions, so each step sets its views from current state rather than tracking changes.
     */
    public void updateData() {
        if (deviceItem == null) {
            return;
        }
        // Both the device and the group list are required, so whichever of them arrives second
        // triggers the first full draw.
        if (deviceGroupList.size() == 0) {
            return;
        }
        // A group id with no match leaves group null, and that case is drawn as a direct device
        // below.
        DeviceGroup group = null;
        for (DeviceGroup deviceGroup : deviceGroupList) {
            if (TextUtils.equals(deviceGroup.getGroupId(), deviceItem.groupId())) {
                group = deviceGroup;
                break;
            }
        }
        String type;
        boolean isNvr = false;
        int deviceType = deviceItem.getDeviceType();
        // Types 1 and 9 are IPC. Otherwise bit 2 means NVR and bit 4 means XVR, each gaining the
        // _IPC suffix and channel labelling when bit 1 is also set. For example, 3 gives NVR_IPC,
        // 2 gives NVR, 5 gives XVR_IPC, and 0 falls through to IPC.
        if (deviceType == 1 || deviceType == 9) {
            type = "IPC";
        } else if ((deviceType & 2) > 0) {
            if ((deviceType & 1) > 0) {
                type = "NVR_IPC";
                isNvr = true;
            } else {
                type = "NVR";
            }
        } else if ((deviceType & 4) > 0) {
            if ((deviceType & 1) > 0) {
                type = "XVR_IPC";
                isNvr = true;
            } else {
                type = "XVR";
            }
        } else {
            type = "IPC";
        }
        // Items flagged as NVR or XVR with bit 1 get the channel name label instead of the device
        // name label.
        deviceNameLayoutTextView.setText(isNvr ? R.string.channel_name_tx : R.string.device_name);
        deviceTypeTextView.setText(type);
        deviceSerialNumberTextView.setText(deviceItem.getSerialNumber());
        // Attribute 3 equal to "1" counts as online; the base class's setImageLevel gets 2 for
        // online and 1 for offline.
        boolean isOnline = TextUtils.equals(deviceItem.queryDeviceAttr(3), "1");
        if (isOnline) {
            deviceStatusTextView.setText(R.string.on_line);
            setImageLevel(deviceStatusTextView, 2, 0);
        } else {
            deviceStatusTextView.setText(R.string.off_line);
            setImageLevel(deviceStatusTextView, 1, 0);
        }
        deviceNameTextView.setText(deviceItem.deviceName());
        // With no matching group, the share and version rows are disabled.
        if (group == null) {
            deviceGroupNameTextView.setText(R.string.direct_devices);
            shareLayoutView.setEnabled(false);
            versionLayoutView.setEnabled(false);
            versionTitleView.setEnabled(false);
        } else {
            deviceGroupNameTextView.setText(group.getGroupName());
        }
        // Same channel test as in the list observers and in loadShareData: bit 1 set but the type
        // is not 1 or 9, for example 3 or 5. Such items get the group, share and version rows
        // disabled and the delete action hidden.
        if ((deviceType & 1) > 0 && deviceType != 1 && deviceType != 9) {
            groupLayoutView.setEnabled(false);
            shareLayoutView.setEnabled(false);
            versionLayoutView.setEnabled(false);
            versionTitleView.setEnabled(false);
            getCustomTitleView().getTitleRightContentTextView().setVisibility(View.GONE);
        } else {
            // Version controls are touched only once the config exists. The version row is the
            // only one this method re-enables; nothing in this class re-enables the group or share
            // rows once disabled.
            if (deviceConfig != null) {
                if (isCanShow(deviceConfig.isEnable(1073741841))) {
                    versionLayoutView.setEnabled(true);
                    versionTitleView.setEnabled(true);
                    // queryAttr with an empty sub-key supplies the version text; the "status"
                    // sub-key is read below.
                    deviceVersionTextView.setText(deviceConfig.queryAttr(1073741841, ""));
                    if (isCanSetting(deviceConfig.isEnable(1073741841))) {
                        newVersionTipsView.setVisibility(View.VISIBLE);
                    } else {
                        newVersionTipsView.setVisibility(View.GONE);
                        // When an upgrade is not currently allowed and the status reads "2", the
                        // update tip message is shown.
                        if (TextUtils.equals(deviceConfig.queryAttr(1073741841, "status"), "2")) {
                            showMessage(R.string.update_tip);
                        }
                    }
                } else {
                    versionLayoutView.setEnabled(false);
                    versionTitleView.setEnabled(false);
                    newVersionTipsView.setVisibility(View.GONE);
                }
            }
        }
        // Group id "1" disables the same rows regardless of the branches above; loadShareData also
        // skips it.
        if (TextUtils.equals(deviceItem.groupId(), "1")) {
            groupLayoutView.setEnabled(false);
            shareLayoutView.setEnabled(false);
            versionLayoutView.setEnabled(false);
            versionTitleView.setEnabled(false);
        }
    }

    /**
     * Creates the view models and registers every observer; each observer is bound to this
     * activity's lifecycle.
     */
    private void initViewModel() {
        // DirectDeviceViewModel uses the default factory; the other three come from
        // CustomViewModelFactory's shared instance.
        directDeviceViewModel = ViewModelProviders.of(this).get(DirectDeviceViewModel.class);
        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceListViewModel.class);
        deviceShareViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceShareViewModel.class);
        deviceConfigViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceConfigViewModel.class);
        directDeviceViewModel.getDeleteSNDeviceResultLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                // Reacts only to a delete this screen requested. Loading is dismissed for any
                // reply, and only true closes the screen with the reload flag.
                if (isWaitResult) {
                    isWaitResult = false;
                    dismissLoading();
                    if (aBoolean != null) {
                        if (aBoolean) {
                            isShouldUpdateDeviceList = true;
                            toBack();
                        }
                    }
                }
            }
        });
        // The list is replaced, not merged, and a null emission keeps the previous groups.
        deviceListViewModel.getGroupLiveData().observe(this, new Observer<List<DeviceGroup>>() {
            @Override
            public void onChanged(List<DeviceGroup> deviceGroups) {
                if (deviceGroups != null) {
                    deviceGroupList.clear();
                    deviceGroupList.addAll(deviceGroups);
                    updateData();
                }
            }
        });
        // Observed before the device lists, whose first emission sends the reads: the live data
        // hears replies only while it is observed.
        deviceConfigViewModel.getConfigInfoLiveData().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String configInfo) {
                // Loading is dismissed for every config reply, including the reply to the refresh
                // started in the list observers.
                dismissLoading();
                if (!TextUtils.isEmpty(configInfo)) {
                    // Replies are parsed into the config taken from the device item; a reply
                    // arriving before that assignment is dropped.
                    if (deviceConfig != null) {
                        deviceConfig.parse(configInfo);
                        updateData();
                    }
                }
            }
        });
        deviceListViewModel.getBtvDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceList) {
                // Finds the device in the cloud list, then does one-time setup. A top-level match
                // ends the outer loop directly. A child match ends the inner loop and then the
                // labelled outer loop.
                boolean isAdd = false;
                if (deviceList != null) {
                    out:
                    for (DeviceItem deviceItem : deviceList) {
                        if (TextUtils.equals(deviceMark, deviceItem.deviceTagMark())) {
                            isAdd = true;
                            DeviceInfoActivity.this.deviceItem = deviceItem;
                            updateData();
                            break;
                        }
                        if (deviceItem.getChildList() != null) {
                            boolean isChildAdd = false;
                            for (DeviceItem childDevice : deviceItem.getChildList()) {
                                if (TextUtils.equals(deviceMark, childDevice.deviceTagMark())) {
                                    isChildAdd = isAdd = true;
                                    DeviceInfoActivity.this.deviceItem = childDevice;
                                    updateData();
                                    break;
                                }
                            }
                            if (isChildAdd) {
                                break out;
                            }
                        }
                    }
                }
                if (isAdd) {
                    // True at start and set again by each onPause, so the block below runs on the
                    // first matching emission and again on the first matching one after each
                    // pause.
                    if (isShouldGetShareData) {
                        isShouldGetShareData = false;
                        queryDeviceComplete();
                        // The config is assigned once per activity; later passes skip straight to
                        // share loading.
                        if (deviceConfig == null && deviceItem != null) {
                            boolean isDisableConfig = false;
                            int deviceType = deviceItem.getDeviceType();
                            // The flag is set only when the group id is not "-1" and the item is
                            // not a channel. For example, group "5" with type 1 sets it, while
                            // group "5" with type 3, or group "-1", does not. Without the flag the
                            // config is only assigned, with no redraw or refresh.
                            if (!TextUtils.equals(deviceItem.groupId(), "-1")) {
                                isDisableConfig = true;
                            }
                            if ((deviceType & 1) > 0 && deviceType != 1 && deviceType != 9) {
                                isDisableConfig = false;
                            }
                            if (isDisableConfig) {
                                deviceConfig = deviceItem.getDeviceConfig();
                                if (deviceConfig != null) {
                                    updateData();
                                    // When the flags for key 1073741825 lack bit 2, a config
                                    // refresh is requested under a loading indicator. Its reply
                                    // comes through the config-info observer, which parses it and
                                    // redraws.
                                    if (!isCanShow(deviceConfig.isEnable(1073741825))) {
                                        showLoading();
                                        deviceConfig.refresh();
                                    }
                                }
                            } else {
                                deviceConfig = deviceItem.getDeviceConfig();
                            }
                            // queryDeviceComplete runs before the config is taken and refresh runs
                            // after it; both are empty here.
                            refresh();
                        }
                        // Share users are requested in the same pass, so the count is reloaded
                        // after every pause once a matching list emission arrives.
                        loadShareData();
                    }
                }
            }
        });
        // Handles the IoT list exactly as the Btv list observer above handles its list, including
        // the shared isShouldGetShareData gate, so whichever list emits first does the one-time
        // setup.
        deviceListViewModel.getIotDeviceListLiveData().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> deviceList) {
                boolean isAdd = false;
                if (deviceList != null) {
                    out:
                    for (DeviceItem deviceItem : deviceList) {
                        if (TextUtils.equals(deviceMark, deviceItem.deviceTagMark())) {
                            isAdd = true;
                            DeviceInfoActivity.this.deviceItem = deviceItem;
                            updateData();
                            break;
                        }
                        if (deviceItem.getChildList() != null) {
                            boolean isChildAdd = false;
                            for (DeviceItem childDevice : deviceItem.getChildList()) {
                                if (TextUtils.equals(deviceMark, childDevice.deviceTagMark())) {
                                    isChildAdd = isAdd = true;
                                    DeviceInfoActivity.this.deviceItem = childDevice;
                                    updateData();
                                    break;
                                }
                            }
                            if (isChildAdd) {
                                break out;
                            }
                        }
                    }
                }
                if (isAdd) {
                    if (isShouldGetShareData) {
                        isShouldGetShareData = false;
                        queryDeviceComplete();
                        if (deviceConfig == null && deviceItem != null) {
                            boolean isDisableConfig = false;
                            int deviceType = deviceItem.getDeviceType();
                            if (!TextUtils.equals(deviceItem.groupId(), "-1")) {
                                isDisableConfig = true;
                            }
                            if ((deviceType & 1) > 0 && deviceType != 1 && deviceType != 9) {
                                isDisableConfig = false;
                            }
                            if (isDisableConfig) {
                                deviceConfig = deviceItem.getDeviceConfig();
                                if (deviceConfig != null) {
                                    updateData();
                                    if (!isCanShow(deviceConfig.isEnable(1073741825))) {
                                        showLoading();
                                        deviceConfig.refresh();
                                    }
                                }
                            } else {
                                deviceConfig = deviceItem.getDeviceConfig();
                            }
                            refresh();
                        }
                        loadShareData();
                    }
                }
            }
        });
        // For the local direct-device list the device is looked up and drawn the same way, but no
        // config, hook or share loading happens.
        deviceListViewModel.getLocalDirectDeviceList().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> iDeviceItemList) {
                if (iDeviceItemList != null) {
                    out:
                    for (DeviceItem deviceItem : iDeviceItemList) {
                        if (TextUtils.equals(deviceMark, deviceItem.deviceTagMark())) {
                            DeviceInfoActivity.this.deviceItem = deviceItem;
                            updateData();
                            break;
                        }
                        if (deviceItem.getChildList() != null) {
                            for (DeviceItem childDevice : deviceItem.getChildList()) {
                                if (TextUtils.equals(deviceMark, childDevice.deviceTagMark())) {
                                    DeviceInfoActivity.this.deviceItem = childDevice;
                                    updateData();
                                    break out;
                                }
                            }
                        }
                    }
                }
            }
        });
        // Same lookup for the local serial-number device list, again without config, hooks or
        // share loading.
        deviceListViewModel.getLocalSNDeviceList().observe(this, new Observer<List<DeviceItem>>() {
            @Override
            public void onChanged(List<DeviceItem> iDeviceItemList) {
                if (iDeviceItemList != null) {
                    out:
                    for (DeviceItem deviceItem : iDeviceItemList) {
                        if (TextUtils.equals(deviceMark, deviceItem.deviceTagMark())) {
                            DeviceInfoActivity.this.deviceItem = deviceItem;
                            updateData();
                            break;
                        }
                        if (deviceItem.getChildList() != null) {
                            for (DeviceItem childDevice : deviceItem.getChildList()) {
                                if (TextUtils.equals(deviceMark, childDevice.deviceTagMark())) {
                                    DeviceInfoActivity.this.deviceItem = childDevice;
                                    updateData();
                                    break out;
                                }
                            }
                        }
                    }
                }
            }
        });
        deviceShareViewModel.getShareUser().observe(this, new Observer<List<IShareUser>>() {
            @Override
            public void onChanged(List<IShareUser> iShareUsers) {
                dismissLoading();
                // A null list is shown as zero users.
                int size = iShareUsers != null ? iShareUsers.size() : 0;
                deviceShareSizeTextView.setText(size + "");
            }
        });
        // Reacts only while a rename is pending. On success the caller is told to reload, and the
        // screen redraws from deviceItem.
        deviceListViewModel.getChangeDeviceNameLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (isWaitResult) {
                    isWaitResult = false;
                    if (aBoolean != null) {
                        dismissLoading();
                        if (aBoolean) {
                            isShouldUpdateDeviceList = true;
                            updateData();
                        }
                    }
                }
            }
        });
        // Reacts only while a regroup is pending. On success the caller is told to reload, and the
        // group row is redrawn from deviceItem.groupId.
        deviceListViewModel.getChangeDeviceGroupLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (isWaitResult) {
                    isWaitResult = false;
                    if (aBoolean != null) {
                        dismissLoading();
                        if (aBoolean) {
                            isShouldUpdateDeviceList = true;
                            updateData();
                        }
                    }
                }
            }
        });
        // Reacts only while an unbind is pending. On success the screen closes with the reload
        // flag, through toBack.
        deviceListViewModel.getUnbindLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if (isWaitResult) {
                    isWaitResult = false;
                    if (aBoolean != null) {
                        dismissLoading();
                        if (aBoolean) {
                            isShouldUpdateDeviceList = true;
                            toBack();
                        }
                    }
                }
            }
        });
        // Type bit 1 together with a pending upgrade shows the update tip. Any non-null reply
        // clears the pending flag, so the tip shows at most once per request.
        deviceConfigViewModel.getConfigSettingLiveData().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer type) {
                dismissLoading();
                if (type != null) {
                    if ((type & 1) > 0) {
                        if (isSendUpgrade) {
                            showMessage(R.string.update_tip);
                        }
                    }
                    if (isSendUpgrade) {
                        isSendUpgrade = false;
                    }
                }
            }
        });
    }

    /**
     * Empty hook, called from the upgrade dialog when the device source has bit 1.
     */
    public void startUpgrade() {
    }

    /**
     * Empty hook, called when the device is found in the cloud or IoT list on a pass gated by
     * isShouldGetShareData, before the config is taken.
     */
    public void queryDeviceComplete() {
    }

    /**
     * Empty hook, called in the same pass right after deviceConfig is assigned.
     */
    public void refresh() {
    }

    /**
     * Tests the flag value 4: flags 4 or 6 return true, flags 2 return false.
     */
    private boolean isCanSetting(int type) {
        return (type & 4) != 0;
    }

    /**
     * Tests the flag value 2: flags 2 or 6 return true, flags 4 return false.
     */
    private boolean isCanShow(int type) {
        return (type & 2) != 0;
    }

    public TextView getDeviceVersionTextView() {
        return deviceVersionTextView;
    }

    public View getNewVersionTipsView() {
        return newVersionTipsView;
    }

    public View getVersionLayoutView() {
        return versionLayoutView;
    }

    /**
     * Gates the one-time work in the cloud and IoT list observers; onPause sets it back to true.
     */
    private boolean isShouldGetShareData = true;

    /**
     * Skipped for group "1" and for channel items, so the share count stays unset for them.
     * Otherwise loading is shown until the share-user observer dismisses it.
     */
    private void loadShareData() {
        if (deviceItem != null) {
            if (!TextUtils.equals(deviceItem.groupId(), "1")) {
                int deviceType = deviceItem.getDeviceType();
                if (!((deviceType & 1) > 0 && deviceType != 1 && deviceType != 9)) {
                    showLoading();
                    deviceShareViewModel.getShareUserList(deviceItem);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Lets the next matching list emission repeat the share load, for example after returning
        // from the share or group screens.
        isShouldGetShareData = true;
    }

    /**
     * Only a changed device list produces RESULT_OK with the flag. Otherwise the activity finishes
     * with no result set, and LAUNCHER.parseResult reads that as false.
     */
    private void toBack() {
        if (isShouldUpdateDeviceList) {
            Intent intent = new Intent();
            intent.putExtra(SHOULD_UPDATE_KEY, isShouldUpdateDeviceList);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Routes through toBack so the result is set before finishing; with no changes the default
        // back handling applies.
        if (isShouldUpdateDeviceList) {
            toBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed group choice that differs from the current group is sent. The reply
        // arrives in the change-group observer, gated by isWaitResult.
        if (requestCode == REQUEST_GROUP) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    if (data.hasExtra("result_key_for_group")) {
                        String groupId = data.getStringExtra("result_key_for_group");
                        if (deviceItem != null && !TextUtils.equals(deviceItem.groupId(), groupId)) {
                            showLoading();
                            isWaitResult = true;
                            deviceListViewModel.changedDeviceGroup(deviceItem, groupId);
                        }
                    }
                }
            }
        }
    }

    public DeviceConfigViewModel getDeviceConfigViewModel() {
        return deviceConfigViewModel;
    }

    /**
     * Null until the device is found in one of the observed lists.
     */
    public DeviceItem getDeviceItem() {
        return deviceItem;
    }
}
