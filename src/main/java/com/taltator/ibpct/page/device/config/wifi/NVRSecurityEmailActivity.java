/*
 * Lets the user type a security email, with the same screen setup as the other config pages and
 * Save text in the title bar. A TextWatcher on the email field shows or hides the clear button and
 * recolours the Save text according to whether the trimmed input is empty, and it caps the input
 * at 63 bytes. The clear button empties the field, which runs the watcher again. The configuration
 * path is null and showContent does nothing, so nothing here loads a value from the device or
 * handles a Save tap.
 */
package com.taltator.ibpct.page.device.config.wifi;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.taltator.ibpct.R;
import com.taltator.ibpct.page.device.config.BaseDeviceConfigActivity;

public class NVRSecurityEmailActivity extends BaseDeviceConfigActivity {

    private EditText emailEt;
    private ImageView removeEmail;
    private LinearLayout emailLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_nvr_security_question);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.dev_safe_email);
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.save);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);


        initView();
        initViewModel();

    }


    @Override
    public String deviceConfigUrl() {
        return null;
    }

    private void initView() {

        emailLl = findViewById(R.id.email_ll);
        emailEt = findViewById(R.id.email_et);
        removeEmail = findViewById(R.id.remove_email);
        // The field starts empty, so the clear button starts hidden; onTextChanged shows it once
        // there is non-blank text.
        removeEmail.setVisibility(View.GONE);


        emailEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The check uses trimmed text, so input of only spaces counts as empty: the clear
                // button hides and the Save text turns halfRed.
                String email = emailEt.getText().toString().trim();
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
                String atemp = s.toString().trim();
                try {
                    // drop the last character once the input exceeds 63 bytes
                    if (atemp.getBytes().length > 63) {
                        // Changing s here makes the EditText call the watcher again, so
                        // single-character deletions repeat until the trimmed text is at most 63
                        // bytes. getBytes uses Android's default UTF-8, so 63 ASCII characters
                        // fit, but 22 three-byte characters (66 bytes) are cut back to 21.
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
                if (!TextUtils.isEmpty(emailEt.getText().toString())) {
                    // Setting null empties the field, which fires onTextChanged and hides this
                    // button again.
                    emailEt.setText(null);
                }
            }
        });

    }

    @Override
    public void showContent() {

    }


}
