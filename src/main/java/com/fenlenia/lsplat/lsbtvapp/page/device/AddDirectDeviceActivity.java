/*
 * Shows a form for adding or editing a locally stored device, with three tabs: an address-based
 * camera, a serial-number device and a multi-channel recorder. An empty or missing mark from
 * start() means add mode. A non-empty mark means edit mode: the tabs are locked, a delete action
 * appears in the title, and the matching DeviceItem is looked up in DeviceListViewModel's two
 * local lists and copied into the form by showContent. toAdd checks the fields of the visible tab
 * and hands them to DirectDeviceViewModel, either as a JSON string or as separate strings.
 * deleteDevice picks its delete call by currentMenu. LiveData observers registered in onCreate
 * close the loading indicator and usually close the screen when the view model reports back.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.device.DirectDeviceViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.work.data.DeviceItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDirectDeviceActivity extends HsBaseActivity {
    /**
     * Intent extra key under which start() stores the mark and from which onCreate reads it back.
     */
    private static final String DEVICE_MARK_KEY = "device_mark";
    /**
     * Tab identifiers. currentMenu always holds one of them, and it decides which form toAdd reads
     * and which delete call deleteDevice makes.
     */
    private static final int IPC_MENU = 1;
    private static final int SN_MENU = 2;
    private static final int NVR_MENU = 3;
    private int currentMenu;

    /**
     * An empty value means add mode, and any non-empty value switches onCreate to edit mode. The
     * value is compared against deviceTagMark() of every listed device and child device.
     */
    private String deviceMark;
    /**
     * Stays null in add mode and until a list observer finds the matching entry. While it is null
     * the delete click does nothing, and save() receives null.
     */
    private DeviceItem deviceItem;

    private ActivityResultLauncher<String> launcher;
    private DirectDeviceViewModel directDeviceViewModel;
    private DeviceListViewModel deviceListViewModel;

    /**
     * A null mark still creates the extra, but getStringExtra then returns null, and
     * TextUtils.isEmpty(null) is true, so the screen opens in add mode just as it does with "".
     */
    public static void start(Context context, String mark) {
        Intent intent = new Intent(context, AddDirectDeviceActivity.class);
        intent.putExtra(DEVICE_MARK_KEY, mark);
        context.startActivity(intent);
    }

    /**
     * These defaults apply when the intent carries no mark: the first tab is selected and the
     * screen is in add mode.
     */
    public AddDirectDeviceActivity() {
        currentMenu = IPC_MENU;
        deviceMark = "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        // The scan launcher is registered during onCreate, before the activity starts, as the
        // activity result API requires. The callback uses snDeviceSerialNumber, which is bound
        // further down, but it only runs after a scan screen returns, and by then the field is
        // set.
        launcher = registerForActivityResult(ScanAddDeviceActivity.LAUNCHER, new ActivityResultCallback<String>() {
            @Override
            public void onActivityResult(String result) {
                snDeviceSerialNumber.setText(result);
            }
        });
        setContentView(R.layout.activity_device_management);

        Intent intent = getIntent();
        // Without this check the "" default set in the constructor is kept.
        if (intent.hasExtra(DEVICE_MARK_KEY)) {
            deviceMark = intent.getStringExtra(DEVICE_MARK_KEY);
        }

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);

        getCustomTitleView().setTitleContent(R.string.add_local_device);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        // Edit mode only: the right-hand title text becomes a delete button that asks for
        // confirmation before deleteDevice runs.
        if (!TextUtils.isEmpty(deviceMark)) {
            getCustomTitleView().setTitleRightContent(getString(R.string.delete));
            getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks that arrive before a list observer has found the device are ignored.
                    if (deviceItem == null) {
                        return;
                    }
                    // The dialog and its listener are built on the first click and reused on later
                    // clicks.
                    if (unbindWarningDialogFragment == null) {
                        unbindWarningDialogFragment = new WarningDialogFragment("", getString(R.string.ensuredelete));
                        unbindWarningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                            @Override
                            public void onWarningDialogSure() {
                                deleteDevice();
                            }
                        });
                    }
                    unbindWarningDialogFragment.show(getSupportFragmentManager(), "unbind");
                }
            });
        }

        ipcMenuTextView = findViewById(R.id.ipc);
        snMenuTextView = findViewById(R.id.sn);
        nvrMenuTextView = findViewById(R.id.nvr);
        ipcLayoutView = findViewById(R.id.ipc_layout);
        snLayoutView = findViewById(R.id.sn_layout);
        nvrLayoutView = findViewById(R.id.nvr_layout);
        ipcDeviceName = findViewById(R.id.ipc_device_name);
        ipcDeviceAddress = findViewById(R.id.ipc_device_address);
        ipcDevicePrivatePort = findViewById(R.id.ipc_device_private_port);
        ipcDeviceUsername = findViewById(R.id.ipc_device_username);
        ipcDevicePassword = findViewById(R.id.ipc_device_password);

        snDeviceSerialNumber = findViewById(R.id.sn_device_serial_number);
        snDeviceName = findViewById(R.id.sn_device_name);
        snDeviceUsername = findViewById(R.id.sn_device_username);
        snDevicePassword = findViewById(R.id.sn_device_password);

        nvrDeviceName = findViewById(R.id.nvr_device_name);
        nvrDeviceAddress = findViewById(R.id.nvr_device_address);
        nvrDevicePrivatePort = findViewById(R.id.nvr_device_private_port);
        nvrDeviceUsername = findViewById(R.id.nvr_device_username);
        nvrDevicePassword = findViewById(R.id.nvr_device_password);
        nvrDeviceChannelSize = findViewById(R.id.channel_size);
        // Default channel count for the recorder form. showContent replaces it when the stored
        // attributes contain channelNumber.
        nvrDeviceChannelSize.setText("4");
        deviceAdd = findViewById(R.id.device_add);
        // The same button saves in edit mode and adds in add mode. Both paths go through toAdd.
        if (!TextUtils.isEmpty(deviceMark)) {
            deviceAdd.setText(R.string.save);
        } else {
            deviceAdd.setText(R.string.add);
        }

        findViewById(R.id.to_scan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the scan screen. The scanned text comes back through the launcher callback
                // into the serial number field.
                launcher.launch("1");
            }
        });
        ipcMenuTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode the tabs ignore clicks, so the device type cannot be switched by
                // hand. Only showContent changes the tab, based on the stored data.
                if (!TextUtils.isEmpty(deviceMark)) {
                    return;
                }
                showMenu(IPC_MENU);
            }
        });
        snMenuTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(deviceMark)) {
                    return;
                }
                showMenu(SN_MENU);
            }
        });
        nvrMenuTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(deviceMark)) {
                    return;
                }
                showMenu(NVR_MENU);
            }
        });

        // This is the same view as deviceAdd, so this listener handles both the add and the save
        // label.
        findViewById(R.id.device_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAdd();
            }
        });

        // Starting tab. In edit mode, showContent may move to another tab once the device is
        // found.
        showMenu(IPC_MENU);

        directDeviceViewModel = ViewModelProviders.of(this).get(DirectDeviceViewModel.class);
        // The three observers below close the screen whatever Boolean they receive. The
        // serial-number save observer further down only closes it on true; otherwise the form
        // stays open with the loading indicator removed.
        directDeviceViewModel.getSaveDirectDeviceResultLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dismissLoading();
                finish();
            }
        });
        directDeviceViewModel.getDeleteSNDeviceResultLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dismissLoading();
                finish();
            }
        });
        directDeviceViewModel.getDeleteDirectDeviceResultLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dismissLoading();
                finish();
            }
        });
        directDeviceViewModel.getSaveSNDeviceLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dismissLoading();
                // A null value is treated the same as false here: the screen stays open.
                if (aBoolean != null && aBoolean) {
                    finish();
                }
            }
        });

        // Both local lists are observed, because the marked device may be in either one.
        if (!TextUtils.isEmpty(deviceMark)) {
            deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(DeviceListViewModel.class);
            deviceListViewModel.getLocalDirectDeviceList().observe(this, new Observer<List<DeviceItem>>() {
                @Override
                public void onChanged(List<DeviceItem> deviceItems) {
                    // The deviceItem == null check means the first match wins. Later emissions of
                    // either list neither replace the item nor refill the form, so edits the user
                    // has made are not overwritten.
                    if (deviceItems != null && deviceItem == null) {
                        // The search goes two levels deep: each top-level item is checked, then
                        // its children. Flag b carries a child match out to the outer loop. For
                        // example, a mark matching the second child of the first item sets
                        // deviceItem to that child and stops both loops.
                        for (DeviceItem item : deviceItems) {
                            if (TextUtils.equals(deviceMark, item.deviceTagMark())) {
                                deviceItem = item;
                                break;
                            }
                            if (item.getChildList() == null) {
                                continue;
                            }
                            boolean b = false;
                            for (DeviceItem child : item.getChildList()) {
                                if (TextUtils.equals(deviceMark, child.deviceTagMark())) {
                                    deviceItem = child;
                                    b = true;
                                    break;
                                }
                            }
                            if (b) {
                                break;
                            }
                        }
                        if (deviceItem != null) {
                            showContent();
                        }
                    }
                }
            });
            // Same two-level search over the serial-number list. Whichever list delivers a match
            // first fills deviceItem, and the other observer then skips its search.
            deviceListViewModel.getLocalSNDeviceList().observe(this, new Observer<List<DeviceItem>>() {
                @Override
                public void onChanged(List<DeviceItem> snDevices) {
                    if (snDevices != null && deviceItem == null) {
                        for (DeviceItem item : snDevices) {
                            if (TextUtils.equals(deviceMark, item.deviceTagMark())) {
                                deviceItem = item;
                                break;
                            }
                            if (item.getChildList() == null) {
                                continue;
                            }
                            boolean b = false;
                            for (DeviceItem child : item.getChildList()) {
                                if (TextUtils.equals(deviceMark, child.deviceTagMark())) {
                                    deviceItem = child;
                                    b = true;
                                    break;
                                }
                            }
                            if (b) {
                                break;
                            }
                        }
                        if (deviceItem != null) {
                            showContent();
                        }
                    }
                }
            });
        }
    }

    /**
     * Copies the found device into the form. A serial-number device gets the serial tab, its name,
     * and the account and password from queryDeviceAttr(2). Any other device reads
     * queryDeviceAttr(4), uses saveDeviceType to pick a tab, and writes each value into both the
     * camera and recorder fields.
     */
    private void showContent() {
        if (deviceItem == null) {
            return;
        }
        // source flag 8 marks a serial-number device
        boolean bl = (deviceItem.deviceSource() & 8) > 0;
        if (bl) {
            showMenu(SN_MENU);
            snDeviceSerialNumber.setText(deviceItem.getSerialNumber());
            snDeviceName.setText(deviceItem.deviceName());
            String attrJson = deviceItem.queryDeviceAttr(2);
            try {
                // If the attribute text does not parse as a JSON object, the catch leaves the
                // username and password fields as they were. The serial number and name are
                // already filled.
                JSONObject jsonObject = new JSONObject(attrJson);
                String account = jsonObject.optString("account");
                String password = jsonObject.optString("password");
                snDeviceUsername.setText(account);
                snDevicePassword.setText(password);
            } catch (JSONException e) {
            }
        } else {
            String attrJson = deviceItem.queryDeviceAttr(4);
            try {
                JSONObject jsonObject = new JSONObject(attrJson);
                // When the key is absent, the tab stays as it was, which is the first tab set in
                // onCreate.
                if (jsonObject.has("saveDeviceType")) {
                    String saveDeviceType = jsonObject.optString("saveDeviceType");
                    // "IPC" or "FISH" selects the camera tab, and any other value selects the
                    // recorder tab. For example, "NVR", which toAdd writes for recorders, leads to
                    // NVR_MENU.
                    if (TextUtils.equals(saveDeviceType, "IPC") || TextUtils.equals(saveDeviceType, "FISH")) {
                        currentMenu = IPC_MENU;
                    } else {
                        currentMenu = NVR_MENU;
                    }
                    showMenu(currentMenu);
                }
                if (jsonObject.has("deviceId")) {
                    jsonObject.optString("deviceId");
                }
                // Each value is written into both forms, so the fields are filled whichever tab
                // was chosen above.
                if (jsonObject.has("deviceName")) {
                    String deviceName = jsonObject.optString("deviceName");
                    ipcDeviceName.setText(deviceName);
                    nvrDeviceName.setText(deviceName);
                }
                if (jsonObject.has("account")) {
                    String account = jsonObject.optString("account");
                    ipcDeviceUsername.setText(account);
                    nvrDeviceUsername.setText(account);
                }
                if (jsonObject.has("password")) {
                    String password = jsonObject.optString("password");
                    ipcDevicePassword.setText(password);
                    nvrDevicePassword.setText(password);
                }
                if (jsonObject.has("ip")) {
                    String ip = jsonObject.optString("ip");
                    ipcDeviceAddress.setText(ip);
                    nvrDeviceAddress.setText(ip);
                }
                // optString turns a numeric JSON value into its decimal text, so the port field
                // gets text whether the port was stored as a number or a string.
                if (jsonObject.has("port")) {
                    String port = jsonObject.optString("port");
                    nvrDevicePrivatePort.setText(port);
                    ipcDevicePrivatePort.setText(port);
                }
                if (jsonObject.has("channelNumber")) {
                    // toAdd stores channelNumber as a string. optInt converts numeric strings, so
                    // a stored "4" becomes 4 and is shown as "4".
                    int channelNumber = jsonObject.optInt("channelNumber");
                    nvrDeviceChannelSize.setText(String.valueOf(channelNumber));
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Reads only the current tab's fields, trimmed, so text made only of spaces counts as empty.
     * The checks run in order, and the first empty field shows one toast and ends the call. The
     * loading indicator appears only once every check has passed; the result observers remove it.
     */
    private void toAdd() {
        if (currentMenu == IPC_MENU) {
            String deviceName = ipcDeviceName.getText().toString().trim();
            String deviceAddress = ipcDeviceAddress.getText().toString().trim();
            String devicePort = ipcDevicePrivatePort.getText().toString().trim();
            String deviceUsername = ipcDeviceUsername.getText().toString().trim();
            String devicePassword = ipcDevicePassword.getText().toString().trim();
            if (TextUtils.isEmpty(deviceName)) {
                Toast.makeText(this, getString(R.string.device_name_null), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(deviceAddress)) {
                Toast.makeText(this, getString(R.string.ip) + getString(R.string.null_tip), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(devicePort)) {
                Toast.makeText(this, getString(R.string.hint_rtsp) + getString(R.string.null_tip), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(deviceUsername)) {
                Toast.makeText(this, getString(R.string.user_null), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(devicePassword)) {
                Toast.makeText(this, getString(R.string.psw_null), Toast.LENGTH_SHORT).show();
                return;
            }
            // The form is sent as one JSON string. The same keys are read back by showContent in
            // edit mode.
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("deviceId", "");
                jsonObject.put("saveDeviceType", "IPC");
                jsonObject.put("deviceName", deviceName);
                jsonObject.put("account", deviceUsername);
                jsonObject.put("password", devicePassword);
                jsonObject.put("ip", deviceAddress);
                jsonObject.put("port", devicePort);
                // The camera form has no channel field, so one channel is always stored.
                jsonObject.put("channelNumber", "1");

                showLoading();
                // deviceItem is null in add mode and the found item in edit mode, so the same call
                // either adds a new device or saves over the existing one.
                directDeviceViewModel.save(deviceItem, jsonObject.toString());
            } catch (Exception e) {

            }
        } else if (currentMenu == SN_MENU) {
            // The serial-number path sends four plain strings instead of JSON. Address, port and
            // channel fields are not part of this form.
            String deviceSerialNumber = snDeviceSerialNumber.getText().toString().trim();
            String deviceName = snDeviceName.getText().toString().trim();
            String deviceUsername = snDeviceUsername.getText().toString().trim();
            String devicePassword = snDevicePassword.getText().toString().trim();
            if (TextUtils.isEmpty(deviceSerialNumber)) {
                Toast.makeText(this, getString(R.string.serial_number) + getString(R.string.null_tip), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(deviceName)) {
                Toast.makeText(this, getString(R.string.device_name_null), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(deviceUsername)) {
                Toast.makeText(this, getString(R.string.user_null), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(devicePassword)) {
                Toast.makeText(this, getString(R.string.psw_null), Toast.LENGTH_SHORT).show();
                return;
            }

            showLoading();
            directDeviceViewModel.saveSNDevice(deviceSerialNumber, deviceName, deviceUsername, devicePassword);
        } else if (currentMenu == NVR_MENU) {
            String deviceName = nvrDeviceName.getText().toString().trim();
            String deviceAddress = nvrDeviceAddress.getText().toString().trim();
            String pivatePort = nvrDevicePrivatePort.getText().toString().trim();
            String deviceUsername = nvrDeviceUsername.getText().toString().trim();
            String devicePassword = nvrDevicePassword.getText().toString().trim();
            // The channel text, "4" unless the user edits it, is stored as a string under
            // channelNumber.
            String deviceChannelSize = nvrDeviceChannelSize.getText().toString().trim();
            if (TextUtils.isEmpty(deviceName)) {
                Toast.makeText(this, getString(R.string.device_name_null), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(deviceAddress)) {
                Toast.makeText(this, getString(R.string.ip) + getString(R.string.null_tip), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(pivatePort)) {
                Toast.makeText(this, getString(R.string.hint_rtsp) + getString(R.string.null_tip), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(deviceUsername)) {
                Toast.makeText(this, getString(R.string.user_null), Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(devicePassword)) {
                Toast.makeText(this, getString(R.string.psw_null), Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("deviceId", "");
                jsonObject.put("saveDeviceType", "NVR");
                jsonObject.put("deviceName", deviceName);
                jsonObject.put("account", deviceUsername);
                jsonObject.put("password", devicePassword);
                jsonObject.put("ip", deviceAddress);
                jsonObject.put("port", pivatePort);
                jsonObject.put("channelNumber", deviceChannelSize);
                showLoading();
                // Same save call as the camera path; only saveDeviceType and the channel count
                // differ.
                directDeviceViewModel.save(deviceItem, jsonObject.toString());
            } catch (Exception e) {

            }
        }
    }

    /**
     * Camera and recorder devices are deleted by address and port taken from the camera form
     * fields. In edit mode showContent wrote the stored ip and port into both forms, so these
     * fields hold the stored values unless the user changed them. Serial-number devices are
     * deleted by their DeviceItem. Any of the three result observers then closes the screen.
     */
    private void deleteDevice() {
        if (currentMenu == IPC_MENU || currentMenu == NVR_MENU) {
            showLoading();
            String deviceAddress = ipcDeviceAddress.getText().toString().trim();
            String pivatePort = ipcDevicePrivatePort.getText().toString().trim();
            if (deviceAddress != null && pivatePort != null) {
                directDeviceViewModel.delete(deviceAddress, pivatePort);
            }
        } else if (currentMenu == SN_MENU) {
            showLoading();
            directDeviceViewModel.deleteSnDevice(deviceItem);
        }
    }

    /**
     * Sets currentMenu before changing the views, so toAdd and deleteDevice follow the tab on
     * screen. The chosen tab's background gets level 2 and the other two get level 1. The other
     * two layouts are animated out and the chosen one is animated in. A value outside the three
     * constants changes only currentMenu.
     */
    private void showMenu(int menu) {
        currentMenu = menu;
        if (menu == IPC_MENU) {
            setDrawableLevel(ipcMenuTextView, 2);
            setDrawableLevel(snMenuTextView, 1);
            setDrawableLevel(nvrMenuTextView, 1);

            animationDismissView(snLayoutView);
            animationDismissView(nvrLayoutView);
            animationShowView(ipcLayoutView);
        } else if (menu == SN_MENU) {
            setDrawableLevel(ipcMenuTextView, 1);
            setDrawableLevel(snMenuTextView, 2);
            setDrawableLevel(nvrMenuTextView, 1);

            animationDismissView(ipcLayoutView);
            animationDismissView(nvrLayoutView);
            animationShowView(snLayoutView);
        } else if (menu == NVR_MENU) {
            setDrawableLevel(ipcMenuTextView, 1);
            setDrawableLevel(snMenuTextView, 1);
            setDrawableLevel(nvrMenuTextView, 2);

            animationDismissView(snLayoutView);
            animationDismissView(ipcLayoutView);
            animationShowView(nvrLayoutView);
        }

    }

    /**
     * Views without a background drawable are skipped. Otherwise the drawable's level is set to
     * the given value.
     */
    private void setDrawableLevel(View view, int level) {
        Drawable drawable = view.getBackground();
        if (drawable != null) {
            drawable.setLevel(level);
        }
    }

    /**
     * Bound by findViewById in onCreate after setContentView. They are null before that point.
     */
    private View ipcLayoutView, snLayoutView, nvrLayoutView;
    private TextView ipcMenuTextView, snMenuTextView, nvrMenuTextView;

    private EditText ipcDeviceName;
    private EditText ipcDeviceAddress;
    private EditText ipcDevicePrivatePort;
    private EditText ipcDeviceUsername;
    private EditText ipcDevicePassword;

    /**
     * Also the target of the scan result callback registered in onCreate.
     */
    private EditText snDeviceSerialNumber;
    private EditText snDeviceName;
    private EditText snDeviceUsername;
    private EditText snDevicePassword;

    private EditText nvrDeviceName;
    private EditText nvrDeviceAddress;
    private EditText nvrDevicePrivatePort;
    private EditText nvrDeviceUsername;
    private EditText nvrDevicePassword;
    private EditText nvrDeviceChannelSize;

    private TextView deviceAdd;

    /**
     * Built on the first click of the title delete button in edit mode, then reused.
     */
    private WarningDialogFragment unbindWarningDialogFragment;

    @Override
    public boolean isShouldStartLoginActivity() {
        return false;
    }

}
