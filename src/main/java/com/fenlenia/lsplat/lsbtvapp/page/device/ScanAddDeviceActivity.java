/*
 * Scans a QR code or takes a typed serial, then either opens device adding by serial, binds a
 * share code after asking for a device name, or returns the content to a caller. When launched
 * through LAUNCHER it runs in result mode: an input of "all" returns the raw scan, and any other
 * input returns an extracted serial. When launched through start it routes by content. The scan
 * fragment calls onScanResult, and the name dialog calls onEditValue, which reads the
 * currentScanContent and currentRequestCode stored by that scan. A successful bind reported by the
 * view model finishes the screen.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.contract.ActivityResultContract;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.SomeCheckSingResultViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.AddDeviceInputDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.dialog.EditValueDialogFragment;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 扫描添加设备
 */
public class ScanAddDeviceActivity extends HsBaseActivity implements ScanQRFragment.ScanListener,
        AddDeviceInputDialogFragment.InputSerialNumberListener, EditValueDialogFragment.EditValueListener {

    /**
     * Tags for the kind of share code scanned, so onEditValue can choose the matching bind call.
     */
    private static final int BTV_SHARE_NEW = 0x141;
    private static final int BTV_SHARE_OLD = 0xD4;
    private static final int IOT_SHARE = 0xAC;

    private static final String SCAN_QR_FG_KEY = "scan_fg_lw";
    /**
     * Carries the caller's mode string in the launch intent and the scanned result back in the
     * returned intent.
     */
    public static final String SCAN_QR_RET_KEY = "scan_ret_lw";

    public static void start(Context context) {
        context.startActivity(new Intent(context, ScanAddDeviceActivity.class));
    }

    /**
     * parseResult ignores resultCode and returns "" when the extra is missing, for example when
     * the user backs out before exitRet runs.
     */
    public static ActivityResultContract<String, String> LAUNCHER = new ActivityResultContract<String, String>() {
        @Override
        public Intent createIntent(@NonNull Context context, String s) {
            Intent intent = new Intent(context, ScanAddDeviceActivity.class);
            intent.putExtra(SCAN_QR_RET_KEY, s);
            return intent;
        }

        @Override
        public String parseResult(int resultCode, @Nullable Intent intent) {
            if (intent != null && intent.hasExtra(SCAN_QR_RET_KEY)) {
                return intent.getStringExtra(SCAN_QR_RET_KEY);
            }
            return "";
        }
    };

    private AddDeviceInputDialogFragment addDeviceInputDialogFragment;

    private EditValueDialogFragment editValueDialogFragment;

    /**
     * Set when launched with the extra; results then go back through setResult instead of opening
     * other screens.
     */
    private boolean isOnlyGetResult = false;

    /**
     * True only when the input string is exactly "all".
     */
    private boolean isOnlyGetResultAll = false;

    private SomeCheckSingResultViewModel someCheckSingResultViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_add_device);
        getCustomTitleView().setVisibility(View.GONE);
        getFragmentLayout().defineFragment(SCAN_QR_FG_KEY, ScanQRFragment.class);
        Intent intent = getIntent();
        if (intent.hasExtra(SCAN_QR_RET_KEY)) {
            String type = intent.getStringExtra(SCAN_QR_RET_KEY);
            Bundle bundle = new Bundle();
            // The fragment receives the int 1 under this key only in result mode.
            bundle.putInt(SCAN_QR_RET_KEY, 1);
            isOnlyGetResult = true;
            isOnlyGetResultAll = TextUtils.equals(type, "all");
            getFragmentLayout().showFragment(SCAN_QR_FG_KEY, bundle);
        } else {
            getFragmentLayout().showFragment(SCAN_QR_FG_KEY);
        }
        someCheckSingResultViewModel = ViewModelProviders.of(this).get(SomeCheckSingResultViewModel.class);
        someCheckSingResultViewModel.getLiveData().observe(ScanAddDeviceActivity.this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dismissLoading();
                // Only true finishes the screen; false or null just clears the loading so the user
                // stays.
                if (aBoolean != null && aBoolean) {
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onInputResult(String serial) {
        if (TextUtils.isEmpty(serial)) {
            showMessage(R.string.serial_null);
            return false;
        }
        // IPC Device
        if (!isOnlyGetResult) {
            AddDeviceBySNActivity.start(this, serial);
        }
        exitRet(serial);
        return true;
    }

    @Override
    public void onLeftBack() {
        finish();
    }

    @Override
    public void onRightIcon() {
        // input serial
        if (addDeviceInputDialogFragment == null) {
            addDeviceInputDialogFragment = new AddDeviceInputDialogFragment();
        }
        addDeviceInputDialogFragment.show(getSupportFragmentManager(), "inputSerialNumber");
    }

    @Override
    public boolean onEditValue(String value) {
        if (TextUtils.isEmpty(value)) {
            showMessage(R.string.content_null);
            return false;
        }
        // 分享码过来的
        if (!TextUtils.isEmpty(currentScanContent)) {
            if (currentRequestCode == IOT_SHARE) {
                showLoading();
                someCheckSingResultViewModel.bindIotShareCode(currentScanContent, value);
            } else if (currentRequestCode == BTV_SHARE_NEW) {
                showLoading();
                someCheckSingResultViewModel.bindBtvShareToken(currentScanContent, value);
            } else if (currentRequestCode == BTV_SHARE_OLD) {
                showLoading();
                someCheckSingResultViewModel.bindBtvShareCode(currentScanContent, value);
            }
        }
        return true;
    }

    private void showEditDialog() {
        // Title, hint and listener are set once; the default name is cleared on every show.
        if (editValueDialogFragment == null) {
            editValueDialogFragment = new EditValueDialogFragment();
            editValueDialogFragment.setTitle(getString(R.string.device_name));
            editValueDialogFragment.setInputFilter(false);
            editValueDialogFragment.setEditTextHint(getString(R.string.set_device_name_tips));
            editValueDialogFragment.setListener(this);
        }
        editValueDialogFragment.setDefaultEditName("");
        editValueDialogFragment.show(getSupportFragmentManager(), "edit_name");
    }

    private String currentScanContent;
    /**
     * Set by onScanResult and kept until the next share scan overwrites it.
     */
    private int currentRequestCode = 0;

    @Override
    public void onScanResult(String content) {
        currentScanContent = content;
        // "all" mode returns the content unmodified, including null.
        if (isOnlyGetResultAll) {
            exitRet(content);
        } else {
            if (content != null) {
                if (!isOnlyGetResult) {
                    boolean isDevice = false;
                    // The ";" test runs first, so a content holding both ";" and "token" counts as
                    // the old code only if it splits into exactly three fields. Otherwise it falls
                    // to the serial path below.
                    if (content.contains(";")) {
                        // share code made of three fields separated by ';'
                        String[] dataArr = content.split(";");
                        if (dataArr.length == 3) {
                            currentRequestCode = BTV_SHARE_OLD;
                            showEditDialog();
                            isDevice = true;
                            return;
                        }
                    } else if (content.contains("token")) {
                        // Is a new share code ( BTV share code token )
                        currentRequestCode = BTV_SHARE_NEW;
                        showEditDialog();
                        return;
                    } else if (content.contains("device_id")) {
                        // is a device qr
                        // 是一个设备二维码，获取中间的串号
                        isDevice = true;
                        // Uses the digit run if one exists, else the text after "device_id=". For
                        // example, "x?device_id=ABC" gives "ABC". If "device_id=" is absent,
                        // indexing [1] throws, and the content falls to the serial path below.
                        String deviceId = extractDeviceId(content);
                        if (!TextUtils.isEmpty(deviceId)) {
                            content = deviceId;
                            AddDeviceBySNActivity.start(this, content);
                        } else {
                            try {
                                content = content.split("device_id=")[1];
                                AddDeviceBySNActivity.start(this, content);
                            } catch (Exception e) {
                                isDevice = false;
                            }
                        }
                    } else if (content.contains("THING_SHARE")) {
                        // new shareCode for 新IOT分享码
                        currentRequestCode = IOT_SHARE;
                        showEditDialog();
                        return;
                    }
                    // send to add device
                    if (!isDevice) {
                        // Any other content is treated as a serial: the extracted digit run if one
                        // exists, otherwise the raw text.
                        String extractedId = extractDeviceId(content);
                        if (!TextUtils.isEmpty(extractedId)) {
                            content = extractedId;
                        }
                        AddDeviceBySNActivity.start(this, content);
                    }
                } else {
                    // 返回串号信息，要取出串号信息
                    String id = extractDeviceId(content);
                    if (TextUtils.isEmpty(id) && content.contains("device_id")) {
                        // 没有取出串号信息，去查找是不是有串号节点
                        try {
                            content = content.split("device_id=")[1];
                        } catch (Exception e) {
                        }
                    } else {
                        content = id;
                    }
                }
            }
            // Finishes the screen; the share branches returned earlier so it stays open for the
            // name dialog.
            exitRet(content);
        }
    }

    /**
     * Returns the first digit run of exactly 13 digits, otherwise the last digit run, or "" if
     * there is none. For example, "a12b1234567890123c9" gives "1234567890123", and "x12y345" gives
     * "345".
     */
    private String extractDeviceId(String content) {
        Pattern pattern = Pattern.compile("\\d+");
        Matcher matcher = pattern.matcher(content);
        String deviceId = "";
        while (matcher.find()) {
            deviceId = matcher.group();
            if(deviceId.length() == 13) {
                break;
            }
        }
        return deviceId;
    }

    @Override
    public void onScanError() {
        // Only shows a message; the screen stays open.
        showMessage(R.string.scan_add_error);
    }

    @Override
    public int defineFragmentLayoutID(String key) {
        // Every fragment key is placed in the same container.
        return R.id.fg_content;
    }

    private void exitRet(String content) {
        // A result is set only in result mode, while the screen finishes in every case.
        if (isOnlyGetResult) {
            Intent intent = new Intent();
            intent.putExtra(SCAN_QR_RET_KEY, content);
            setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public boolean isShouldStartLoginActivity() {
        return false;
    }
}
