/*
 * Lets the user edit the account email, with HomeUserInfoViewModel's user-info live data driving
 * the screen. When no request is pending, each value fills the field. After a change is sent, the
 * next value counts as the reply: it re-enables the field and closes the screen if the stored
 * email now equals the typed text. The isRequestCallback flag ties toChange to the observer by
 * marking that a reply is pending. Submitting works from the keyboard Done action or from the
 * finish text in the title bar.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.home.HomeUserInfoViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.model.UserInfo;

public class ChangeEmailActivity extends HsBaseActivity {

    private EditText emailEditText;
    private HomeUserInfoViewModel homeUserInfoViewModel;
    /**
     * True from sending a change until the next user-info value arrives; while set it blocks
     * repeat submits and marks that value as the reply.
     */
    private boolean isRequestCallback = false;

    public static void start(Context context) {
        Intent intent = new Intent(context, ChangeEmailActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data_email);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.Email);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        emailEditText = findViewById(R.id.input_email);
        emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_DONE submits; returning false leaves the action unconsumed, so
                // the editor still applies its default handling.
                switch (actionId) {
                    case EditorInfo.IME_ACTION_DONE:
                        toChange();
                        break;
                }
                return false;
            }
        });
        findViewById(R.id.clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailEditText.setText("");
            }
        });
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.finish);
        getCustomTitleView().getTitleRightContentTextView().setVisibility(View.VISIBLE);
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toChange();
            }
        });
        initData();
    }

    private void toChange(){
        if (isRequestCallback){
            return;
        }
        // Trimmed before validation, so leading or trailing spaces are neither sent nor counted as
        // content.
        String email = emailEditText.getText().toString().trim();
        if (TextUtils.isEmpty(email)){
            showMessage(R.string.account_null);
            return;
        }
        // Malformed input such as "name@" is rejected here, before any request is made.
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()){
            showMessage(R.string.mail_error);
            return;
        }
        // The field is locked while waiting, so the text the observer compares is the text that
        // was sent.
        emailEditText.setEnabled(false);
        showLoading();
        isRequestCallback = true;
        homeUserInfoViewModel.changeEmail(email);
    }

    private void initData() {
        if (homeUserInfoViewModel == null) {
            // Built through CustomViewModelFactory; the null check keeps a repeated initData call
            // from replacing the model.
            homeUserInfoViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(HomeUserInfoViewModel.class);
        }
        homeUserInfoViewModel.getUserInfoLiveData().observe(this, new Observer<UserInfo>() {
            @Override
            public void onChanged(UserInfo userInfo) {
                // A null user info closes the screen before the loading indicator is dismissed.
                if (userInfo == null) {
                    finish();
                    return;
                }
                dismissLoading();
                if (isRequestCallback) {
                    isRequestCallback = false;
                    emailEditText.setEnabled(true);
                    String  emailNew = emailEditText.getText().toString().trim();
                    String  emailOri = userInfo.getEmail();
                    // If the stored email differs from the typed one, the screen stays open with
                    // the field editable again, so the user can retry.
                    if (null != emailNew && emailNew.equals(emailOri)) {
                        finish();
                    }
                    return;
                }
                String email = userInfo.getEmail();
                // With no email on record, the field falls back to the sub name.
                if (TextUtils.isEmpty(email)) {
                    email = userInfo.getSubName();
                }
                emailEditText.setText(email);
                // Places the cursor at the end of the prefilled text.
                emailEditText.setSelection(email.length());
            }
        });
    }
}
