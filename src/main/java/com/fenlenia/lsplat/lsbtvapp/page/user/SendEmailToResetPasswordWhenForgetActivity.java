/*
 * Runs the first step of a forgotten-password flow. The user types an email, which is trimmed,
 * checked against the platform email pattern and sent to the view model to request a reset code.
 * When the view model reports success, the screen opens the reset screen with that email and
 * closes itself; a failure only removes the loading indicator, so the user can try again. A clear
 * button beside the field is visible only while the field holds text.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.SomeCheckSingResultViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;

public class SendEmailToResetPasswordWhenForgetActivity extends HsBaseActivity {

    private SomeCheckSingResultViewModel someCheckSingResultViewModel;
    /**
     * Kept in a field so the observer can pass to the next screen the same email that was
     * submitted.
     */
    private String emailInput;

    public static void start(Context context) {
        Intent intent = new Intent(context, SendEmailToResetPasswordWhenForgetActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.white), getColorIntByRes(R.color.hintText));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_1);

        EditText accountEditText = findViewById(R.id.account_edit);
        View accountClearView = findViewById(R.id.account_clear);
        View sendView = findViewById(R.id.to_send);

        accountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String input = editable.toString();
                accountClearView.setVisibility(TextUtils.isEmpty(input) ? View.GONE : View.VISIBLE);
            }
        });
        accountClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountEditText.setText("");
                // Focus returns to the field so the user can type a new address at once.
                accountEditText.requestFocus();
            }
        });
        sendView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailInput = accountEditText.getText().toString().trim();
                // Trimming first lets an address typed with stray spaces still match the pattern.
                if(!Patterns.EMAIL_ADDRESS.matcher(emailInput).matches()) {
                    showMessage(R.string.mail_error);
                }else {
                    showLoading();
                    someCheckSingResultViewModel.sendResetPasswordCode(emailInput);
                }
            }
        });

        someCheckSingResultViewModel = ViewModelProviders.of(this).get(SomeCheckSingResultViewModel.class);

        // Every result dismisses the loading indicator; only a true result moves on, and finishing
        // here takes this screen off the back stack.
        someCheckSingResultViewModel.getLiveData().observe(this, aBoolean -> {
            dismissLoading();
            if (aBoolean) {
                ResetPasswordWhenForgetActivity.start(SendEmailToResetPasswordWhenForgetActivity.this, emailInput);
                finish();
            }
        });
    }

    @Override
    public boolean isShouldStartLoginActivity() {
        return false;
    }
}
