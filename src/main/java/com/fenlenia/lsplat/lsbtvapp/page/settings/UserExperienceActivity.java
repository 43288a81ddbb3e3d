/*
 * Shows a settings screen where the user can turn log upload on or off, read the device UUID, and
 * share log files. The switch and the upload entry both follow LogUploadManager's open state:
 * while upload is open the entry is visible, and while it is closed the entry is hidden. Tapping
 * the entry opens a confirmation dialog. Confirming turns upload off, unchecks the switch, hides
 * the entry, and then hands two log files to the system share chooser as URIs built by getLogUri.
 */
package com.fenlenia.lsplat.lsbtvapp.page.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.app.ShareCompat;
import androidx.core.content.FileProvider;

import com.fenlenia.lsplat.LogUploadManager;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.WarningDialogFragment;
import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;
import com.fenlenia.lsplat.work.UuidUtils;
import com.fenlenia.lsplat.work.file.FileManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * <h1>用户体验</h1>
 */
public class UserExperienceActivity extends HsBaseActivity {
    /**
     * Mirrors LogUploadManager's open state, and is also unchecked from code once the share is
     * confirmed.
     */
    private MySwitchView switchView;
    private View uploadView;
    /**
     * Created on the first tap of the upload entry and reused after that, so its listener is
     * attached only once.
     */
    private WarningDialogFragment warningDialogFragment;

    public static void start(Context context) {
        Intent intent = new Intent(context, UserExperienceActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // These calls run before super.onCreate, ahead of the base class's own setup.
        setSupportSpringScroll(false);
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_experience);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.user_experience);
        switchView = findViewById(R.id.myswitchview);
        uploadView = findViewById(R.id.upload);
        TextView uuidTextView = findViewById(R.id.uuid_value);
        try {
            // A failure while reading the UUID only prints the stack trace and leaves the label
            // unset; the screen still opens.
            uuidTextView.setText("UUID:" + UuidUtils.getDeviceUuid(requireActivity()).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 读取是否开启上传日志。
        switchView.setCheckedStatus(LogUploadManager.getInstance().isOpen());
        // The upload entry shows only while upload is open, so sharing can only start after
        // logging has been enabled.
        uploadView.setVisibility(LogUploadManager.getInstance().isOpen() ? View.VISIBLE : View.GONE);
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean status) {
                // Visibility is read back from the manager instead of from status, so the entry
                // follows whatever state setStatus actually left.
                LogUploadManager.getInstance().setStatus(status);
                uploadView.setVisibility(LogUploadManager.getInstance().isOpen() ? View.VISIBLE : View.GONE);
            }
        });
        uploadView.setOnClickListener(view -> {
            if (warningDialogFragment == null) {
                warningDialogFragment = new WarningDialogFragment("", getString(R.string.stop_log_action_dec));
                warningDialogFragment.setWarningDialogListener(new WarningDialogFragment.WarningDialogListener() {
                    @Override
                    public void onWarningDialogSure() {
                        // 关闭日志上传
                        LogUploadManager.getInstance().setStatus(false);
                        switchView.setCheckedStatus(false);
                        //刷新上传按钮的显示状态
                        uploadView.setVisibility(LogUploadManager.getInstance().isOpen() ? View.VISIBLE : View.GONE);
                        // Upload is already switched off in the manager when the files are handed
                        // to the chooser.
                        shareFile();
                    }
                });
            }
            // The tag names this dialog inside the fragment manager.
            warningDialogFragment.show(getSupportFragmentManager(), "upload_tips");
        });
    }

    //文件分享
    private void shareFile() {
        // The name is built from today's date formatted as yyyy-MM-dd with Locale.US, which keeps
        // the digits ASCII in any locale, so only the current day's app log is picked.
        String fileName = "okhttp_network_log_" + new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()) + ".txt";
        File fileApp = new File(FileManager.getCacheFileDir(), fileName);
        File fileSdk = LogUploadManager.getInstance().getSDKLogFile();
        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(requireActivity());
        builder.setChooserTitle(R.string.share);
        builder.setType("text/*");
        // Both files go into one chooser as two streams, the app log first and then the SDK log
        // taken from LogUploadManager.
        builder.addStream(getLogUri(fileApp));
        builder.addStream(getLogUri(fileSdk));
        builder.startChooser();
    }

    private Uri getLogUri(File file) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(UserExperienceActivity.this, getPackageName() + ".fileProvider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    private void addCrashLog() {
    }
}
