/*
 * Lets the user edit the display name (sub name), with HomeUserInfoViewModel's user-info live data
 * driving the screen. When no request is pending, each value fills the field with the sub name, or
 * with the email when there is none. After toChange validates and sends a new name, the next value
 * counts as the reply: it re-enables the field and closes the screen if the stored sub name now
 * equals the typed text. The isRequestCallback flag links the submit path to the observer.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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

/**
 * <h1>修改用户名</h1>
 */
public class ChangeUserNameActivity extends HsBaseActivity {
    private EditText userNameEditText;

    private HomeUserInfoViewModel homeUserInfoViewModel;
    /**
     * True from sending a change until the next user-info value arrives, marking that value as the
     * reply.
     */
    private boolean isRequestCallback = false;

    public static void start(Context context) {
        Intent intent = new Intent(context, ChangeUserNameActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data_user_name);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.hint_username);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        userNameEditText = findViewById(R.id.input_user_name);
        userNameEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_DONE submits; returning false leaves the action unconsumed for
                // the editor's default handling.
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
                userNameEditText.setText("");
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


    private void toChange() {
        // 防抖
        if (isRequestCallback) {
            return;
        }
        // Trimmed first, so spaces around the name are neither sent nor counted toward its length.
        String userName = userNameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            showMessage(R.string.user_null);
            return;
        }
        // Names must be 2 to 64 characters after trimming: "a" is rejected, "ab" passes, and a
        // 65-character name is rejected.
        if (userName.length() > 64 || userName.length() < 2) {
            showMessage(R.string.rtspInputError);
            return;
        }
        // The field is locked while waiting, so the observer compares the name that was actually
        // sent.
        userNameEditText.setEnabled(false);
        showLoading();
        isRequestCallback = true;
        homeUserInfoViewModel.changeUserName(userName);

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
                // 收不到userInfo时，重新退回
                if (userInfo == null) {
                    finish();
                    return;
                }
                dismissLoading();
                // This value answers a pending change, so it is checked against the typed name
                // instead of refilling the field.
                if (isRequestCallback) {
                    isRequestCallback = false;
                    userNameEditText.setEnabled(true);
                    String user = userNameEditText.getText().toString().trim();
                    String userOri = userInfo.getSubName();
                    // Compares against the sub name, the field this screen edits; if it differs,
                    // the screen stays open with the field editable for a retry.
                    if (null != user && user.equals(userOri)) {
                        finish();
                    }
                    return;
                }
                String nickname = userInfo.getSubName();
                // With no sub name on record, the field falls back to the email.
                if (TextUtils.isEmpty(nickname)) {
                    nickname = userInfo.getEmail();
                }
                userNameEditText.setText(nickname);
                // Places the cursor at the end of the prefilled text.
                userNameEditText.setSelection(nickname.length());
            }
        });
    }
}
