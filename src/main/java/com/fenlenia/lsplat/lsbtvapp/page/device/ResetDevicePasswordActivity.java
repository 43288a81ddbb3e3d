/*
 * Resets a device password from a scanned QR code. The button opens the scanner in "all" mode
 * through ScanAddDeviceActivity.LAUNCHER, and the raw scanned text is sent to the view model. A
 * non-empty reply is shown in a warning dialog that has only a confirm button.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.device.ResetDevicePasswordViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;

/**
 * @description : reset device pwd
 */
public class ResetDevicePasswordActivity extends HsBaseActivity {

    /**
     * Obtained in onCreate; the launcher callback uses it only after a scan returns, so assigning
     * it later in onCreate is fine.
     */
    private ResetDevicePasswordViewModel resetDevicePasswordViewModel;

    /**
     * registerForActivityResult must run before the activity is started, which is why it is called
     * in onCreate.
     */
    private ActivityResultLauncher<String> launcher;

    public static void start(Context context) {
        Intent intent = new Intent(context, ResetDevicePasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        launcher = registerForActivityResult(ScanAddDeviceActivity.LAUNCHER, new ActivityResultCallback<String>() {
            @Override
            public void onActivityResult(String result) {
                // An empty string means no result, because LAUNCHER.parseResult returns "" when
                // the scanner finishes without the result extra.
                if (!TextUtils.isEmpty(result)) {
                    // send to check scan result
                    showLoading();
                    resetDevicePasswordViewModel.toResetDevicePassword(result);
                }
            }
        });
        setContentView(R.layout.activity_reset_device_password);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.reset_dev_pwd);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        findViewById(R.id.scan_qr_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // one step for scan device
                launcher.launch("all");
            }
        });
        resetDevicePasswordViewModel = ViewModelProviders.of(this).get(ResetDevicePasswordViewModel.class);
        // An empty reply only dismisses the loading and shows no dialog.
        resetDevicePasswordViewModel.getResetDevicePasswordLiveData().observe(ResetDevicePasswordActivity.this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                dismissLoading();
                if (!TextUtils.isEmpty(s)) {
                    // Any previous dialog is closed first so only one is shown; exceptions thrown
                    // while dismissing it are ignored.
                    if (warningDialogFragment != null) {
                        try {
                            warningDialogFragment.dismiss();
                        } catch (Exception e) {
                        }
                    }
                    // The message is the tip string, a newline, then the reply text.
                    warningDialogFragment = new WarningDialogFragment("", getString(R.string.reset_dev_pwd_tips) + "\n" + s);
                    warningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                        @Override
                        public void onWarningDialogSure() {
                            warningDialogFragment.dismiss();
                        }
                    });
                    warningDialogFragment.setNoCancelBtn(true);
                    warningDialogFragment.show(getSupportFragmentManager(), "reset_tips");
                }
            }
        });
    }

    /**
     * Holds the dialog currently shown so the next reply can close it.
     */
    private WarningDialogFragment warningDialogFragment;
}
