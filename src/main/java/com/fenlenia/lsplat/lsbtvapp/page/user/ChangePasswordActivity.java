/*
 * Lets the user change the password through three fields: the old password, the new one, and the
 * new one repeated, each with its own clear and show/hide control. toChange checks the input
 * locally and sends it through SomeCheckSingResultViewModel. The isRequesting flag blocks repeat
 * submits and picks out the reply among live-data values. On success a message is shown, loading
 * is shown again and AppWorkCore runs command 100002; a later false login result from
 * LoginViewModel closes the screen. configView wires each field's controls and keeps the show
 * state in a view tag.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.SomeCheckSingResultViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.utils.StringUtils;
import com.fenlenia.lsplat.work.data.AppWorkCore;

public class ChangePasswordActivity extends HsBaseActivity {

    private EditText oldPasswordEditText,newPasswordFirstEditText,newPasswordAgainEditText;
    private ImageView oldPasswordClearImageView,newPasswordFirstClearImageView,newPasswordAgainClearImageView;
    private ImageView oldPasswordShowImageView,newPasswordFirstShowImageView,newPasswordAgainShowImageView;
    /**
     * Obtained with the default provider, unlike loginViewModel, which goes through
     * CustomViewModelFactory.
     */
    private SomeCheckSingResultViewModel changePasswordViewModel;
    private LoginViewModel loginViewModel;
    /**
     * Set when a change is sent and cleared by the first reply, so only one change request is ever
     * in flight.
     */
    private boolean isRequesting = false;

    public static void start(Context context){
        Intent intent = new Intent(context,ChangePasswordActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_data_user_password);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.change_password);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.finish);
        getCustomTitleView().getTitleRightContentTextView().setVisibility(View.VISIBLE);
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toChange();
            }
        });
        initView();
        changePasswordViewModel = ViewModelProviders.of(this).get(SomeCheckSingResultViewModel.class);
        loginViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(LoginViewModel.class);
        // A false login result closes the screen; a true one only dismisses the loading indicator.
        loginViewModel.getLoginResult().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dismissLoading();
                if (!aBoolean){
                    finish();
                }
            }
        });
        changePasswordViewModel.getLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dismissLoading();
                // Only the reply to this screen's request counts: the logout sent below answers
                // under 100002, which this live data also reports.
                if (!isRequesting) {
                    return;
                }
                isRequesting = false;
                // A failed change leaves the screen open with the typed values for another try; on
                // success loading is shown again while the follow-up command runs.
                if (aBoolean){
                    showMessage(R.string.chang_pwd_success);
                    showLoading();
                    AppWorkCore.getInstance().exec(100002, "");
                }
            }
        });
    }

    private void toChange(){
        if (isRequesting){
            return;
        }
        String oldPassword = oldPasswordEditText.getText().toString().trim();
        String newPassword = newPasswordFirstEditText.getText().toString().trim();
        String newPasswordAgain = newPasswordAgainEditText.getText().toString().trim();
        // All three fields must be non-empty after trimming.
        if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(newPasswordAgain) || TextUtils.isEmpty(newPassword)){
            showMessage(R.string.psw_null);
            return;
        }
        // StringUtils.checkPsw is applied to the repeated entry, and the equality check that
        // follows means the first entry must satisfy it too.
        if (!StringUtils.checkPsw(newPasswordAgain)){
            showMessage(R.string.psw_check);
            return;
        }
        if (!newPassword.equals(newPasswordAgain)){
            showMessage(R.string.two_psw_same);
            return;
        }
        // The minimum length is 8: "abc12345" passes and "abc1234" shows psw_short. Both strings
        // are equal by this point, so they always have the same length.
        if (newPassword.length() < 8 || newPasswordAgain.length() < 8){
            showMessage(R.string.psw_short);
            return;
        }
        // Keeping the old password is refused.
        if (oldPassword.equals(newPassword)){
            showMessage(R.string.psw_no_change);
            return;
        }
        showLoading();
        isRequesting = true;
        // The repeated entry is sent, and at this point it equals the first entry.
        changePasswordViewModel.changePassword(oldPassword,newPasswordAgain);
    }


    private void initView(){
        oldPasswordEditText = findViewById(R.id.old_password);
        oldPasswordClearImageView = findViewById(R.id.old_password_clear);
        oldPasswordShowImageView = findViewById(R.id.old_password_show);

        newPasswordFirstEditText = findViewById(R.id.new_password_first);
        newPasswordFirstClearImageView = findViewById(R.id.new_password_first_clear);
        newPasswordFirstShowImageView = findViewById(R.id.new_password_first_show);

        newPasswordAgainEditText = findViewById(R.id.new_password_again);
        newPasswordAgainClearImageView = findViewById(R.id.new_password_again_clear);
        newPasswordAgainShowImageView = findViewById(R.id.new_password_again_show);

        configView(oldPasswordEditText,oldPasswordClearImageView,oldPasswordShowImageView);
        configView(newPasswordFirstEditText,newPasswordFirstClearImageView,newPasswordFirstShowImageView);
        configView(newPasswordAgainEditText,newPasswordAgainClearImageView,newPasswordAgainShowImageView);
    }

    /**
     * Wires one field's clear button, show/hide toggle and text watcher; the listeners capture
     * these three views, so each field keeps its own state.
     */
    private void configView(EditText editText, View clearView, View showView){
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
                editText.requestFocus();
            }
        });
        showView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The show state is stored in a tag keyed by the layout id, and a missing tag
                // counts as hidden.
                boolean show = isShow(v);
                v.setTag(R.layout.activity_personal_data_user_password, !show);
                // Toggles the state. On the first tap show is false, so the tag becomes true, the
                // image switches to level 2 and the text is revealed; the next tap masks it again
                // with level 1.
                if (show){
                    ((ImageView)v).setImageLevel(1);
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else {
                    ((ImageView)v).setImageLevel(2);
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after switching the transformation
                // method.
                editText.setSelection(editText.getText().length());
            }
        });


        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String value = s.toString();
                // The clear button shows only while the field holds at least one character, and a
                // space counts as one.
                clearView.setVisibility(value.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });

    }


    /**
     * Reads the tag written by the toggle, returning false when no Boolean is stored, so an
     * untouched control counts as hidden.
     */
    private boolean isShow(View view){
        Object tag = view.getTag(R.layout.activity_personal_data_user_password);
        return tag instanceof Boolean ? (boolean) tag : false;
    }


}
