/*
 * Runs the second step of a forgotten-password flow. It takes the email from the launching intent
 * and closes at once if that email is missing or malformed. Otherwise it starts a resend countdown
 * straight away and lets the user type the emailed code and a new password twice. The resend
 * request and the reset request both go through the view model, and one LiveData observer tells
 * their results apart with the view model's flags: a successful resend restarts the countdown and
 * a successful reset closes the screen. A tips popup follows the first password field, shown while
 * it holds text and dismissed when it is emptied, loses focus or is touched outside.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.SomeCheckSingResultViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.dialog.PasswordInputTipsPopupWindow;
import com.fenlenia.lsplat.lsbtvapp.utils.StringUtils;

public class ResetPasswordWhenForgetActivity extends HsBaseActivity {
    /**
     * Intent extra written by start and read back in onCreate.
     */
    private static final String EMAIL_KEY = "email_key";
    /**
     * Countdown length in one-second ticks; because the runnable decrements before drawing, the
     * label runs from "99s" down to "1s", and on the hundredth tick the view turns into the
     * re-send button.
     */
    private static final int MAX_TIME = 100;

    private EditText emailCodeEditText;
    private TextView timerTextView;
    private EditText newPasswordFirstEditText;
    private ImageView newPasswordFirstClearImageView;
    private ImageView newPasswordFirstShowImageView;
    private EditText newPasswordAgainEditText;
    private ImageView newPasswordAgainClearImageView;
    private ImageView newPasswordAgainShowImageView;

    private PasswordInputTipsPopupWindow passwordInputTipsPopupWindow;
    private SomeCheckSingResultViewModel someCheckSingResultViewModel;

    /**
     * Countdown state shared by the runnable, the resend click, the observer and onDestroy.
     */
    private int startTimerValue = MAX_TIME;
    /**
     * While true, the runnable keeps rescheduling itself and resend clicks are ignored.
     */
    private boolean isTimerRunAble = false;
    /**
     * Reused for every tick's label instead of building a new string each second.
     */
    private StringBuilder stringBuilder = new StringBuilder();
    /**
     * Starts empty so that a missing extra still fails the email check in onCreate.
     */
    private String lastStepEmail = "";

    public static void start(Context context, String email) {
        Intent intent = new Intent(context, ResetPasswordWhenForgetActivity.class);
        intent.putExtra(EMAIL_KEY, email);
        context.startActivity(intent);
    }

    /**
     * Each run decrements the counter, then either ends the countdown at zero or shows the
     * remaining seconds and posts itself again one second later, so only one post is needed to
     * start the chain.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Lets onDestroy stop the chain by clearing the flag, even if a tick is already
            // queued.
            if (!isTimerRunAble) return;
            startTimerValue--;
            // At zero the flag is cleared and the view is enabled again, so a later click can
            // request a new code.
            if (startTimerValue == 0) {
                isTimerRunAble = false;
                timerTextView.setText(R.string.re_send);
                timerTextView.setEnabled(true);
                return;
            }
            // Disabled while counting so the view cannot be clicked until the countdown ends.
            timerTextView.setEnabled(false);
            stringBuilder.setLength(0);
            stringBuilder.append(startTimerValue).append('s');
            timerTextView.setText(stringBuilder.toString());
            timerTextView.postDelayed(this, 1000L);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.white), getColorIntByRes(R.color.hintText));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password_2);


        Intent intent = getIntent();
        // Without the extra, lastStepEmail keeps its empty default; a null from getStringExtra is
        // also caught below because TextUtils.isEmpty treats null as empty.
        if(intent.hasExtra(EMAIL_KEY)) {
            lastStepEmail = intent.getStringExtra(EMAIL_KEY);
        }

        // Returning here leaves every view field null, which is why onDestroy and
        // dispatchTouchEvent check for null.
        if(TextUtils.isEmpty(lastStepEmail) || !Patterns.EMAIL_ADDRESS.matcher(lastStepEmail).matches()) {
            showMessage(R.string.mail_error);
            finish();
            return;
        }

        emailCodeEditText = findViewById(R.id.email_code);
        timerTextView = findViewById(R.id.timer);

        newPasswordFirstEditText = findViewById(R.id.password_input);
        newPasswordFirstClearImageView = findViewById(R.id.password_clear);
        newPasswordFirstShowImageView = findViewById(R.id.password_show);

        newPasswordAgainEditText = findViewById(R.id.password_again);
        newPasswordAgainClearImageView = findViewById(R.id.password_again_clear);
        newPasswordAgainShowImageView = findViewById(R.id.password_again_show);

        // Only the first password field gets the tips popup.
        configView(newPasswordFirstEditText, newPasswordFirstClearImageView, newPasswordFirstShowImageView, true);
        configView(newPasswordAgainEditText, newPasswordAgainClearImageView, newPasswordAgainShowImageView, false);

        timerTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores clicks while a countdown is running.
                if(isTimerRunAble) return;
                if(!Patterns.EMAIL_ADDRESS.matcher(lastStepEmail).matches()) {
                    showMessage(R.string.mail_error);
                    return;
                }
                // The loading indicator is dismissed by the LiveData observer when the send result
                // arrives.
                showLoading();
                someCheckSingResultViewModel.sendResetPasswordCode(lastStepEmail);
            }
        });

        findViewById(R.id.to_reset_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toResetPassword();
            }
        });


        // The countdown starts on entry because the previous screen only opens this one after a
        // code has been sent successfully.
        isTimerRunAble = true;
        startTimerValue = MAX_TIME;
        timerTextView.post(timerRunnable);


        someCheckSingResultViewModel = ViewModelProviders.of(this).get(SomeCheckSingResultViewModel.class);
        someCheckSingResultViewModel.getLiveData().observe(this, success -> {
            // The flags decide which request this result belongs to; after a failed resend the
            // flag stays false, so the re-send button stays enabled for another try.
            if(someCheckSingResultViewModel.isSendForgetPasswordEmailCode()) {
                dismissLoading();
                if(success) {
                    isTimerRunAble = true;
                    startTimerValue = MAX_TIME;
                    timerTextView.post(timerRunnable);
                }
            }else if(someCheckSingResultViewModel.isForgetPasswordReset()) {
                dismissLoading();
                if(success) {
                    ResetPasswordWhenForgetActivity.this.finish();
                }
            }
        });

    }

    /**
     * Checks run in a fixed order and each one stops at its own message: the StringUtils rule
     * first, then empty fields, mismatch, length, and an empty code. Only input that passes all of
     * them is sent, e.g. "abcd1234" and "abcd1235" stop at the mismatch message.
     */
    private void toResetPassword() {
        String password = newPasswordFirstEditText.getText().toString().trim();
        String confirmPassword = newPasswordAgainEditText.getText().toString().trim();
        String code = emailCodeEditText.getText().toString().trim();
        if(!StringUtils.checkPsw(password)) {
            showMessage(R.string.psw_check);
            return;
        }
        if(TextUtils.isEmpty(password)||TextUtils.isEmpty(confirmPassword)){
            showMessage(R.string.psw_null);
        }
        else if(!password.equals(confirmPassword)){
            showMessage(R.string.two_psw_same);
        }
        else if(password.length()<8||confirmPassword.length()<8){
            showMessage(R.string.psw_short);
            newPasswordFirstEditText.getText().clear();
            newPasswordAgainEditText.getText().clear();
        }else if(TextUtils.isEmpty(code)){
            showMessage(R.string.yzm_null);
        }
        else {
            showLoading();
            someCheckSingResultViewModel.resetPassword(lastStepEmail, password, code);
        }
    }

    /**
     * Wires a password field to its clear button and its show/hide toggle, and keeps the clear
     * button visible only while the field has text; needTips also attaches the tips popup to
     * typing and, on newer platforms, to focus changes.
     */
    private void configView(EditText editText, View clearView, View showView, boolean needTips) {
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
            }
        });

        showView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The shown/hidden state is stored in the view's tag under the layout id; a view
                // with no tag counts as hidden, so the first tap reveals the text.
                boolean show = isShow(v);
                v.setTag(R.layout.activity_forget_password_2, Boolean.valueOf(!show));
                if(show) {
                    ((ImageView) v).setImageResource(R.mipmap.password_invisible);
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }else {
                    ((ImageView) v).setImageResource(R.mipmap.password_visible);
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end of the text after switching the transformation
                // method.
                editText.setSelection(editText.getText().length());
            }
        });


        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                String content = editable.toString();
                clearView.setVisibility(content.length()>0?View.VISIBLE:View.GONE);
                if(needTips) {
                    if(content.length() > 0) {
                        // The popup is created lazily and shared with the focus listener; its
                        // width is two-thirds of the field's measured width, e.g. 600 px gives 400
                        // px.
                        if(passwordInputTipsPopupWindow == null) {
                            int width = editText.getMeasuredWidth() *2 / 3;
                            passwordInputTipsPopupWindow = new PasswordInputTipsPopupWindow(ResetPasswordWhenForgetActivity.this, width);
                        }
                        passwordInputTipsPopupWindow.show(editText);
                    }else {
                        if(passwordInputTipsPopupWindow != null && passwordInputTipsPopupWindow.isShowing()) {
                            passwordInputTipsPopupWindow.dismiss();
                        }
                    }
                }
            }
        });
        // The focus listener is only installed on API levels above 27; it shows the popup when the
        // field gains focus with text in it and dismisses it when focus leaves.
        if(needTips && Build.VERSION.SDK_INT > 27) {
            editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean b) {
                    if(b) {
                        if(editText.getText().toString().length() > 0) {
                            if(passwordInputTipsPopupWindow == null) {
                                int width = editText.getMeasuredWidth() *2 / 3;
                                passwordInputTipsPopupWindow = new PasswordInputTipsPopupWindow(ResetPasswordWhenForgetActivity.this, width);
                            }
                            passwordInputTipsPopupWindow.show(editText);
                        }
                    }else {
                        if(passwordInputTipsPopupWindow != null && passwordInputTipsPopupWindow.isShowing()) {
                            passwordInputTipsPopupWindow.dismiss();
                        }
                    }
                }
            });
        }
    }

    /**
     * Reads the visibility flag stored by the toggle's click handler and returns false for a
     * missing or non-Boolean tag.
     */
    private boolean isShow(View view) {
        Object tag = view.getTag(R.layout.activity_forget_password_2);
        if(tag instanceof Boolean) {
            return (boolean) tag;
        }
        return false;
    }

    /**
     * Dismisses the tips popup when a touch falls outside the first password field's visible
     * rectangle; the event is still passed on normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if(newPasswordFirstEditText != null) {
            Rect firstEditTextRect = new Rect();
            newPasswordFirstEditText.getGlobalVisibleRect(firstEditTextRect);
            if(!firstEditTextRect.contains((int)ev.getX(), (int) ev.getY()) && passwordInputTipsPopupWindow != null
                    && passwordInputTipsPopupWindow.isShowing()) {
                passwordInputTipsPopupWindow.dismiss();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean isShouldStartLoginActivity() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag and removing pending callbacks keeps a queued tick from touching the
        // view after destruction.
        isTimerRunAble = false;
        startTimerValue = 0;
        // views are not bound when the activity finished early on an invalid email
        if (timerTextView != null) {
            timerTextView.removeCallbacks(timerRunnable);
        }
        super.onDestroy();
    }
}
