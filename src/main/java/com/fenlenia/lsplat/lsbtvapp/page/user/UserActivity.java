/*
 * Profile screen that shows the avatar, name and email from HomeUserInfoViewModel, with entry
 * points to change name, password, email and avatar. Tapping the avatar requests camera
 * permission. When the base class reports a grant through hasPermissionCanToDo,
 * isRequestCameraPermission decides whether to show the icon-options dialog. Its toAlbum and
 * toTakePhoto callbacks get a cropped, compressed JPEG through CameraPhotoIml and upload it with
 * changeIcon. A false login result closes the screen.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.home.HomeUserInfoViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.ChangeUserIconOptionsDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.utils.photo.CameraPhoto;
import com.fenlenia.lsplat.lsbtvapp.utils.photo.CameraPhotoIml;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.model.UserInfo;

import java.io.File;

import pub.devrel.easypermissions.EasyPermissions;

public class UserActivity extends HsBaseActivity
        implements ChangeUserIconOptionsDialogFragment.ChangeUserIconOptionsListener {
    /**
     * Set only by the avatar tap, so hasPermissionCanToDo opens the icon dialog for this request
     * and not for other grants. It is cleared once handled.
     */
    private boolean isRequestCameraPermission = false;
    private boolean isRequestChangeUserIcon = false;
    private HomeUserInfoViewModel homeUserInfoViewModel;
    private LoginViewModel loginViewModel;
    private ImageView userImageView;
    private TextView userNameTextView;
    private TextView userAccountTextView;
    private ChangeUserIconOptionsDialogFragment changeUserIconOptionsDialog;

    public static void start(Context context) {
        Intent intent = new Intent(context, UserActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.white),
                getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data);
        //设置标题
        getCustomTitleView().setTitleContent(R.string.user_center);
        //用户头像、名称
        userImageView = findViewById(R.id.user_img);
        userImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fallback label, used if building the localized permission text throws.
                String permisName = "Camera Permission";
                try {
                    permisName = getString(R.string.permission_settings_tip_one,
                            getString(R.string.camera_permi));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                isRequestCameraPermission = true;
                requestPermissionsIml(Manifest.permission.CAMERA, permisName);
            }
        });
        userNameTextView = findViewById(R.id.user_name);
        userAccountTextView = findViewById(R.id.user_email_account);
        //更改用户名称
        findViewById(R.id.user_name_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeUserNameActivity.start(UserActivity.this);
            }
        });
        //修改密码
        View changePwdView = findViewById(R.id.to_change_password);
        changePwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePasswordActivity.start(UserActivity.this);
            }
        });
        // Password change is disabled when the last login was a third-party login.
        changePwdView.setEnabled(!AppWorkCore.getInstance().getDataCache().lastIsThirdLogin());
        //修改绑定邮箱
        findViewById(R.id.user_email_account_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeEmailActivity.start(UserActivity.this);
            }
        });
        initData();
    }

    private void initData() {
        // Created lazily, only when not already set.
        if (homeUserInfoViewModel == null) {
            homeUserInfoViewModel = ViewModelProviders.of(this,
                    CustomViewModelFactory.getInstanceViewModel()).get(HomeUserInfoViewModel.class);
        }
        loginViewModel =
                ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(LoginViewModel.class);
        loginViewModel.getLoginResult().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dismissLoading();
                // A false result closes this screen; otherwise it only hides the loading view.
                if (!aBoolean) {
                    finish();
                }
            }
        });

        homeUserInfoViewModel.getUserInfoLiveData().observe(this, new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo userInfo) {
                dismissLoading();
                // With no user info, the avatar and name reset, while the email text keeps its
                // previous value.
                if (userInfo == null) {
                    userImageView.setImageResource(R.mipmap.command_user_default);
                    userNameTextView.setText("");
                    return;
                }
                Glide.with(UserActivity.this)
                        .load(userInfo.getUserIconPath())
                        .error(R.mipmap.command_user_default).into(userImageView);
                // The display name falls back to the email when the sub name is empty.
                String userName = userInfo.getSubName();
                if (TextUtils.isEmpty(userName)) {
                    userName = userInfo.getEmail();
                }
                userNameTextView.setText(userName);
                userAccountTextView.setText(userInfo.getEmail());
            }
        });
        // Starts the fetch; the result arrives through the user-info observer above.
        homeUserInfoViewModel.getLatestUserInfo();
    }

    private void showChangeUserIconOptionsDialog() {
        // The show is posted to the decor view, so it runs in a later UI-thread pass instead of
        // inside the permission callback. The dialog instance is created once and reused.
        getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (changeUserIconOptionsDialog == null) {
                    changeUserIconOptionsDialog = new ChangeUserIconOptionsDialogFragment();
                }
                changeUserIconOptionsDialog.show(getSupportFragmentManager(), "changeUserIconOptionsDialog");
            }
        });
    }

    @Override
    public void hasPermissionCanToDo() {
        super.hasPermissionCanToDo();
        if (isRequestCameraPermission) {
            isRequestCameraPermission = false;
            // Camera permission is checked again before showing the dialog, since this callback
            // alone does not confirm it.
            if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
                showChangeUserIconOptionsDialog();
            }
        }
    }

    @Override
    public void toAlbum() {
        // The options dialog is closed before the gallery opens, so it is not left behind the
        // picker.
        if (changeUserIconOptionsDialog != null) {
            changeUserIconOptionsDialog.dismiss();
        }
        // The picked image is requested as a cropped, compressed JPEG. On success, loading is
        // shown and the file is uploaded with changeIcon. Errors are ignored, and since no loading
        // view was shown yet, there is nothing to hide.
        CameraPhotoIml.getInstance()
                .systemGallery()
                .jpg()
                .compress(true)
                .crop(true)
                .apply(new CameraPhoto.CameraPhotoResultListener() {
                    @Override
                    public void cameraPhotoSuccess(File file) {
                        showLoading();
                        isRequestChangeUserIcon = true;
                        homeUserInfoViewModel.changeIcon(file);
                    }

                    @Override
                    public void cameraPhotoError() {

                    }
                });
    }

    @Override
    public void toTakePhoto() {
        if (changeUserIconOptionsDialog != null) {
            changeUserIconOptionsDialog.dismiss();
        }
        // Same flow as toAlbum, but the image comes from the camera instead of the gallery.
        CameraPhotoIml.getInstance()
                .takePhoto()
                .jpg()
                .compress(true)
                .crop(true)
                .apply(new CameraPhoto.CameraPhotoResultListener() {
                    @Override
                    public void cameraPhotoSuccess(File file) {
                        showLoading();
                        isRequestChangeUserIcon = true;
                        homeUserInfoViewModel.changeIcon(file);
                    }

                    @Override
                    public void cameraPhotoError() {

                    }
                });
    }

    @Override
    protected void onDestroy() {
        // dismissAllowingStateLoss is used because a plain dismiss can throw once the activity's
        // state has been saved, which may already have happened during destruction.
        if (changeUserIconOptionsDialog != null) {
            changeUserIconOptionsDialog.dismissAllowingStateLoss();
        }
        super.onDestroy();
    }
}
