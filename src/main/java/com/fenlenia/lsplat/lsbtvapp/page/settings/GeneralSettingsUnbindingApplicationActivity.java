/*
 * Collects an unbinding application made of an email account, a real name, a scanned serial number
 * and a camera photo, and submits it through SomeCheckSingResultViewModel. The email field is
 * prefilled from the user-info LiveData, the serial number comes back as a string from the scan
 * launcher, and the photo path is kept in filePath, which a photo success sets and the reset
 * button clears. The camera is opened only after the base class reports a granted permission and
 * isRequestCameraPermission shows the request came from the photo button. Submission is gated by
 * the agreement toggle, and toApply validates fields in order before showing loading; the result
 * observer dismisses loading and finishes on true.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.SomeCheckSingResultViewModel;
import com.fenlenia.lsplat.live.home.HomeUserInfoViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.device.ScanAddDeviceActivity;
import com.fenlenia.lsplat.lsbtvapp.utils.photo.CameraPhoto;
import com.fenlenia.lsplat.lsbtvapp.utils.photo.CameraPhotoIml;
import com.fenlenia.lsplat.work.data.model.UserInfo;

import java.io.File;

import pub.devrel.easypermissions.EasyPermissions;

public class GeneralSettingsUnbindingApplicationActivity extends HsBaseActivity {

    private SomeCheckSingResultViewModel someCheckSingResultViewModel;
    private HomeUserInfoViewModel homeUserInfoViewModel;
    private EditText userAccountTextView;
    private EditText userNameEditText;
    private TextView serialNumberTextView;
    private ImageView serialNumberScanImageView;
    private ImageView adviceCameraImageView;
    private ImageView imgContentImageView;
    private ImageView checkImageView;
    private View adviceCameraLayout;
    private View resetImageView;
    private TextView submitApplyTextView;
    private ActivityResultLauncher<String> launcher;
    /**
     * Flipped by the agreement row; each flip also sets the submit button's enabled state.
     */
    private boolean isProtocolAgree = false;
    /**
     * Empty means no photo yet; toApply rejects submission until a photo succeeds.
     */
    private String filePath = "";
    /**
     * Marks that the pending permission request came from the photo button, so
     * hasPermissionCanToDo opens the camera only in that case.
     */
    private boolean isRequestCameraPermission = false;

    public static void start(Context context) {
        context.startActivity(new Intent(context, GeneralSettingsUnbindingApplicationActivity.class));
    }

    @Override
    public boolean isShouldStartLoginActivity() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_settings_unbinding_application);

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.unbinding_application);
        getCustomTitleView().setLeftBackClickListener((v) -> GeneralSettingsUnbindingApplicationActivity.this.finish());

        // Views must be bound before the observers and the scan callback below write into them.
        initView();
        someCheckSingResultViewModel = ViewModelProviders.of(this).get(SomeCheckSingResultViewModel.class);
        someCheckSingResultViewModel.getLiveData().observe(GeneralSettingsUnbindingApplicationActivity.this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean success) {
                dismissLoading();
                // A null or false result only dismisses loading and leaves the form open for
                // another attempt.
                if(success != null && success) {
                    finish();
                }
            }
        });

        homeUserInfoViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(HomeUserInfoViewModel.class);
        homeUserInfoViewModel.getUserInfoLiveData().observe(GeneralSettingsUnbindingApplicationActivity.this, new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo userInfo) {
                if(userInfo != null) {
                    userAccountTextView.setText(userInfo.getEmail());
                }
            }
        });

        // Registered in onCreate because the Activity Result API requires registration before the
        // activity is started.
        launcher = registerForActivityResult(ScanAddDeviceActivity.LAUNCHER, new ActivityResultCallback<String>() {
            @Override
            public void onActivityResult(String s) {
                serialNumberTextView.setText(s);
            }
        });
    }

    private void initView() {
        userAccountTextView = findViewById(R.id.user_account);
        serialNumberTextView = findViewById(R.id.serial_number);
        submitApplyTextView = findViewById(R.id.submit_apply);
        userNameEditText = findViewById(R.id.user_name);
        adviceCameraLayout = findViewById(R.id.advice_camera_layout);
        serialNumberScanImageView = findViewById(R.id.serial_number_scan);
        adviceCameraImageView = findViewById(R.id.advice_camera);
        imgContentImageView = findViewById(R.id.img_content);
        checkImageView = findViewById(R.id.check);
        resetImageView = findViewById(R.id.reset_image);
        findViewById(R.id.check_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isProtocolAgree = !isProtocolAgree;
                checkImageView.setImageResource(isProtocolAgree? com.fenlenia.lsplat.lsbtvapp.R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_big);
                submitApplyTextView.setEnabled(isProtocolAgree);
            }
        });
        // Clearing filePath and hiding the preview container together keeps the UI consistent with
        // what toApply will accept.
        resetImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                filePath = "";
                v.setVisibility(View.GONE);
                ((View) (imgContentImageView.getParent())).setVisibility(View.GONE);
            }
        });
        serialNumberScanImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                launcher.launch("1");
            }
        });
        adviceCameraLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String tips = getString(R.string.permission_settings_tip_one, getString(R.string.camera_permi));
                // The flag is set before the request so the shared permission callback can tell
                // this request apart.
                isRequestCameraPermission = true;
                requestPermissionsIml(Manifest.permission.CAMERA, tips);
            }
        });
        submitApplyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toApply();
            }
        });
    }

    /**
     * Called by the base class after a permission flow; the flag is cleared first so a later
     * unrelated grant does not reopen the camera.
     */
    @Override
    public void hasPermissionCanToDo() {
        super.hasPermissionCanToDo();
        if(isRequestCameraPermission) {
            isRequestCameraPermission = false;
            if(EasyPermissions.hasPermissions(GeneralSettingsUnbindingApplicationActivity.this, Manifest.permission.CAMERA)) {
                CameraPhotoIml.getInstance().takePhoto().jpg().compress(true).apply(new CameraPhoto.CameraPhotoResultListener() {
                    @Override
                    public void cameraPhotoSuccess(File file) {
                        // A null file changes nothing, so any earlier photo and path stay in
                        // place.
                        if(file != null) {
                            filePath = file.getAbsolutePath();
                            ((View) (imgContentImageView.getParent())).setVisibility(View.VISIBLE);
                            resetImageView.setVisibility(View.VISIBLE);
                            Glide.with(GeneralSettingsUnbindingApplicationActivity.this).load(file).into(imgContentImageView);
                        }
                    }

                    @Override
                    public void cameraPhotoError() {

                    }
                });
            }
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure with a message, so at most one
     * error shows per tap.
     */
    private void toApply() {
        String userName = userAccountTextView.getText().toString().trim();
        if(TextUtils.isEmpty(userName)) {
            showMessage(R.string.please_enter_email_account);
            userAccountTextView.requestFocus();
            return;
        }
        if (!android.util.Patterns.EMAIL_ADDRESS.matcher(userName).matches()) {
            showMessage(R.string.mail_error);
            userAccountTextView.requestFocus();
            return;
        }
        String realName = userNameEditText.getText().toString().trim();
        if(TextUtils.isEmpty(realName)) {
            showMessage(R.string.user_null);
            userNameEditText.requestFocus();
            return;
        }
        // The serial number is filled by the scanner, so there is no field to focus when it is
        // empty.
        String serialNumber = serialNumberTextView.getText().toString().trim();
        if(TextUtils.isEmpty(serialNumber)) {
            showMessage(R.string.please_input_serial);
            return;
        }
        if(TextUtils.isEmpty(filePath)) {
            showMessage(R.string.ls_please_upload_photo);
            return;
        }
        // Loading stays up until the result LiveData emits and the observer in onCreate dismisses
        // it.
        showLoading();
        someCheckSingResultViewModel.unbindApply(serialNumber, userName, filePath);
    }
}
