/*
 * Shows a one-field screen for entering a security email on a device configuration page. onCreate
 * styles the status bar and the title, labels the title's right-hand text as save, then binds the
 * field in initView before initViewModel runs. A text watcher drives the clear icon and the save
 * label colour, and caps the field's length in bytes.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.BaseDeviceConfigActivity;

/**
 * @Description
 * 安全邮箱设置界面
 */

public class NVRSecurityEmailActivity extends BaseDeviceConfigActivity {

    private LinearLayout emailLl;
    private EditText emailEt;
    private ImageView removeEmail;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nvr_security_question);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.dev_safe_email);
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.save);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        initView();
        initViewModel();
    }

    private void initView() {
        emailLl = findViewById(R.id.email_ll);
        emailEt = findViewById(R.id.email_et);
        removeEmail = findViewById(R.id.remove_email);
        // Hidden at start because the field opens empty; the watcher shows it once non-blank text
        // appears.
        removeEmail.setVisibility(View.GONE);

        emailEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String email = emailEt.getText().toString().trim();
                // Text is trimmed first, so whitespace-only input counts as empty: the icon hides
                // and the save label turns halfRed.
                if (email.length() > 0) {
                    removeEmail.setVisibility(View.VISIBLE);
                    getCustomTitleView().getTitleRightContentTextView().setTextColor(getColorIntByRes(R.color.selectedColor));
                } else {
                    getCustomTitleView().getTitleRightContentTextView().setTextColor(getColorIntByRes(R.color.halfRed));
                    removeEmail.setVisibility(View.GONE);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
                String newStr = s.toString().trim();
                try {
                    // Bytes use the platform default charset, so one multi-byte character counts
                    // as several. Deleting from s runs the watcher again, so trailing characters
                    // go one at a time until the trimmed text is 63 bytes or fewer.
                    if (newStr.getBytes().length > 63) {
                        s.delete(s.length() - 1, s.length());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        removeEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(emailEt.getText().toString())){
                    // setText(null) fires the watcher, which hides this icon again.
                    emailEt.setText(null);
                }
            }
        });
    }

    @Override
    public String deviceConfigUrl() {
        return null;
    }

    @Override
    public void showContent() {

    }
}
