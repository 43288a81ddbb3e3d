/*
 * Drives an email sign-up screen: the user picks or is assigned a country, requests a verification
 * code, enters a password twice and accepts the agreements before a register request is sent. A
 * country guess runs on resume while no country is set, and its result or the chooser's result
 * passes through countryResultHandle into toShowCountry, which maps the code to an area code and
 * shows its localized name. One boolean LiveData reports both the code request and the register
 * request, and the view model's flags tell which one finished. A successful register starts a
 * login with the same credentials, and a successful login closes the other screens and opens the
 * main screen.
 */
package com.fenlenia.lsplat.lsbtvapp.page.user;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.SomeCheckSingResultViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.live.settings.AppLanguageViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.SoApplication;
import com.fenlenia.lsplat.lsbtvapp.dialog.PasswordInputTipsPopupWindow;
import com.fenlenia.lsplat.lsbtvapp.page.home.MainActivity;
import com.fenlenia.lsplat.lsbtvapp.page.other.WebActivity;
import com.fenlenia.lsplat.lsbtvapp.utils.GuessCountry;
import com.fenlenia.lsplat.lsbtvapp.utils.LinkTextViewUtils;
import com.fenlenia.lsplat.lsbtvapp.utils.StringUtils;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 注册
 */
public class RegisterActivity extends HsBaseActivity implements GuessCountry.GuessCountryListener {

    private TextView locationTextView, codeSendTextView;
    private EditText accountEditText, codeEditText, passwordEditText, passwordAgainEditText;
    private ImageView passwordClearImageView, passwordShowImageView, passwordAgainClearImageView, passwordAgainShowImageView;
    private View accountClearView, toRegisterView;
    private PasswordInputTipsPopupWindow passwordInputTipsPopupWindow;
    /**
     * Toggled by tapping the agreement text; toRegister refuses to submit while it is false.
     */
    private boolean isProtocolAgree = false;
    private AppLanguageViewModel appLanguageViewModel;
    private SomeCheckSingResultViewModel resultViewModel;
    private LoginViewModel loginViewModel;
    private static final int MAX_TIME = 100;
    /**
     * Seconds left on the resend countdown; counts down from MAX_TIME while the timer runs.
     */
    private int startTimerValue = MAX_TIME;
    /**
     * True only between a successful code request and the countdown reaching zero; while true,
     * taps on the send button are ignored.
     */
    private boolean isTimerRunAble = false;
    /**
     * Each run takes one second off and reposts itself after 1000 ms. Starting from 100, the first
     * run shows "99s" and the run at zero shows the resend text and stops, so the label reads
     * re_send about 99 seconds after the code was sent.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // Lets onDestroy stop a run that is already queued.
            if (!isTimerRunAble)
                return;
            startTimerValue--;
            if (startTimerValue == 0) {
                isTimerRunAble = false;
                codeSendTextView.setText(R.string.re_send);
            } else {
                stringBuilder.setLength(0);
                stringBuilder.append(startTimerValue).append('s');
                codeSendTextView.setText(stringBuilder.toString());
                codeSendTextView.postDelayed(this, 1000);
            }
        }
    };
    /**
     * Reused for each countdown label, so no new builder is made every second.
     */
    private StringBuilder stringBuilder = new StringBuilder();
    private GuessCountry guessCountry;
    /**
     * Holds the chosen country, first as the code received and then, after toShowCountry finds a
     * match, as that entry's area code; it is sent with the register request.
     */
    private String countryByUser = "";
    /**
     * Set only after a register succeeds, so login results that this screen did not start never
     * trigger navigation.
     */
    private boolean isExecLogin = false;

    public static void start(Context context) {
        context.startActivity(new Intent(context, RegisterActivity.class));
    }

    /**
     * Opens registration in a country already chosen (the older country page), as the chooser's result does.
     */
    public static void start(Context context, String countryCode) {
        context.startActivity(new Intent(context, RegisterActivity.class)
                .putExtra(ChooseCountryActivity.LOCATION_CODE, countryCode));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.white), getColorIntByRes(R.color.hintText));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        guessCountry = new GuessCountry();
        guessCountry.setListener(this);
        locationTextView = findViewById(R.id.location);
        accountEditText = findViewById(R.id.account_email);
        accountClearView = findViewById(R.id.account_clear);
        codeEditText = findViewById(R.id.code);
        codeSendTextView = findViewById(R.id.send_code);
        passwordEditText = findViewById(R.id.password);
        passwordClearImageView = findViewById(R.id.password_clear);
        passwordShowImageView = findViewById(R.id.password_show);
        passwordAgainEditText = findViewById(R.id.password_again);
        passwordAgainClearImageView = findViewById(R.id.password_again_clear);
        passwordAgainShowImageView = findViewById(R.id.password_again_show);
        toRegisterView = findViewById(R.id.to_register);
        locationTextView.setVisibility(View.VISIBLE);

        findViewById(R.id.back_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        locationTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChooseCountryActivity.start(RegisterActivity.this, countryByUser);
            }
        });
        TextView protocolLinkTextView = findViewById(R.id.protocol_link);
        protocolLinkTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isProtocolAgree = !isProtocolAgree;
                int drawableId = isProtocolAgree ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small;
                protocolLinkTextView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
            }
        });
        setProtocol(protocolLinkTextView);
        toRegisterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toRegister();
            }
        });
        accountEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String account = s.toString();
                accountClearView.setVisibility(TextUtils.isEmpty(account) ? View.GONE : View.VISIBLE);
                // The send button looks gray with hint-colored text while the account is empty,
                // and white text on the normal background otherwise.
                codeSendTextView.setBackgroundResource(TextUtils.isEmpty(account) ?
                        R.drawable.rounded_text_box_gray : R.drawable.rounded_text_box);
                codeSendTextView.setTextColor(TextUtils.isEmpty(account) ?
                        getResources().getColor(R.color.textColorHint) : Color.WHITE);
            }
        });
        accountClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accountEditText.setText("");
                accountEditText.requestFocus();
            }
        });

        codeSendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A repeat tap during the countdown does nothing, so only one code request runs at
                // a time.
                if (isTimerRunAble)
                    return;
                String account = accountEditText.getText().toString().trim();
                // Only a non-empty trimmed account is needed here; the email format is checked
                // later in toRegister.
                if (!TextUtils.isEmpty(account)) {
                    showLoading();
                    resultViewModel.sendRegisterCode(account);
                } else {
                    showMessage(R.string.account_null);
                }
            }
        });
        // Created before the intent extra is handled, because countryResultHandle calls
        // toShowCountry, which reads the country list from this view model.
        appLanguageViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel())
                .get(AppLanguageViewModel.class);
        // A country passed by the two-argument start fills countryByUser here, so onResume skips
        // the guess unless that value is empty.
        if (getIntent().hasExtra(ChooseCountryActivity.LOCATION_CODE)) {
            countryResultHandle(getIntent().getStringExtra(ChooseCountryActivity.LOCATION_CODE));
        }
        resultViewModel = ViewModelProviders.of(this).get(SomeCheckSingResultViewModel.class);
        loginViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel())
                .get(LoginViewModel.class);
        // The same LiveData reports both requests, so the view model's flags are checked to decide
        // whether to start the countdown or continue to login.
        resultViewModel.getLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isSuccess) {
                if (resultViewModel.isSendRegisterCode()) {
                    dismissLoading();
                    if (isSuccess) {
                        isTimerRunAble = true;
                        startTimerValue = MAX_TIME;
                        // Posting at once shows "99s" right away instead of after a one-second
                        // delay.
                        codeSendTextView.post(timerRunnable);
                    }
                } else if (resultViewModel.isRegister()) {
                    dismissLoading();
                    if (isSuccess) {
                        showLoading();
                        String account = accountEditText.getText().toString().trim();
                        String psw = passwordEditText.getText().toString().trim();
                        isExecLogin = true;
                        // Logs in with the same trimmed account and password that were just
                        // registered, so the user skips the login screen.
                        loginViewModel.login(account, psw, true, true);
                    }
                }
            }
        });
        loginViewModel.getLoginResult().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isLogin) {
                dismissLoading();
                // Loading is dismissed for any result, but navigation happens only when the login
                // succeeded and was started by the register flow.
                if (isLogin && isExecLogin) {
                    // 登录成功
                    AppCoreIml.getInstance().finishAllActivity();
                    // 进入主界面
                    MainActivity.start(RegisterActivity.this);
                    ((SoApplication) getApplicationContext()).finishActivity(LoginActivity.class);
                    // Reports success to the caller before finishing, in case this screen was
                    // opened for a result.
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });

        setPasswordView(passwordEditText, passwordClearImageView, passwordShowImageView, true);
        setPasswordView(passwordAgainEditText, passwordAgainClearImageView, passwordAgainShowImageView, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Guesses only while no country is known, so a country already chosen or passed in is not
        // overwritten on each resume; onGuessCountry dismisses the loading indicator shown here.
        if (guessCountry != null && TextUtils.isEmpty(countryByUser)) {
            showLoading();
            guessCountry.guess();
        }
    }

    /**
     * 密码输入框的事件处理
     *
     * @param passwordEditText    输入框
     * @param clearView           密码清空view
     * @param showImageView       是否显示密码view
     * @param isPasswordFirst     是否是第一次输入密码
     */
    private void setPasswordView(EditText passwordEditText, View clearView, ImageView showImageView, boolean isPasswordFirst) {
        // Shows the clear button while the field has text; only the first password field also
        // shows the password tips popup.
        passwordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String psw = s.toString();
                clearView.setVisibility(psw.length() > 0 ? View.VISIBLE : View.GONE);
                if (isPasswordFirst) {
                    if (psw.length() > 0) {
                        if (passwordInputTipsPopupWindow == null) {
                            // The popup is created lazily at two thirds of the field's measured
                            // width, for example 400 px for a 600 px field, and then reused by
                            // both listeners.
                            int width = passwordEditText.getMeasuredWidth() * 2 / 3;
                            passwordInputTipsPopupWindow = new PasswordInputTipsPopupWindow(RegisterActivity.this, width);
                        }
                        passwordInputTipsPopupWindow.show(passwordEditText);
                    } else if (passwordInputTipsPopupWindow != null && passwordInputTipsPopupWindow.isShowing()) {
                        passwordInputTipsPopupWindow.dismiss();
                    }
                }
            }
        });
        // On API levels above 27, focus changes on the first field show the tips again when it
        // already has text and hide them when focus leaves.
        if (Build.VERSION.SDK_INT > 27 && isPasswordFirst) {
            passwordEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        if (passwordEditText.getText().toString().length() > 0) {
                            if (passwordInputTipsPopupWindow == null) {
                                int width = passwordEditText.getMeasuredWidth() * 2 / 3;
                                passwordInputTipsPopupWindow = new PasswordInputTipsPopupWindow(RegisterActivity.this, width);
                            }
                            passwordInputTipsPopupWindow.show(passwordEditText);
                        }
                    } else if (passwordInputTipsPopupWindow != null && passwordInputTipsPopupWindow.isShowing()) {
                        passwordInputTipsPopupWindow.dismiss();
                    }
                }
            });
        }
        clearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEditText.setText("");
                passwordEditText.requestFocus();
            }
        });
        showImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility state is kept in the icon's tag under its own view id; isShow reads
                // it and treats a missing tag as hidden.
                int id = v.getId();
                boolean isShow = isShow(v);
                v.setTag(id, !isShow);
                // If the password was shown, it is masked again with the closed-eye icon;
                // otherwise it is revealed with the open-eye icon.
                if (isShow) {
                    ((ImageView)v).setImageResource(R.mipmap.password_invisible);
                    passwordEditText.setTransformationMethod(
                            PasswordTransformationMethod.getInstance()
                    );
                } else {
                    ((ImageView)v).setImageResource(R.mipmap.password_visible);
                    passwordEditText.setTransformationMethod(
                            HideReturnsTransformationMethod.getInstance()
                    );
                }
                // Moves the cursor back to the end after the transformation changes, so typing
                // continues at the end of the text.
                passwordEditText.setSelection(passwordEditText.getText().length());
            }
        });
    }

    /**
     * Returns the stored visibility flag, or false when no Boolean tag is set yet, which matches
     * the masked state the fields start in.
     */
    private boolean isShow(View v) {
        Object showObj = v.getTag(v.getId());
        if (showObj instanceof Boolean) {
            return (boolean)showObj;
        }
        return false;
    }

    /**
     * Draws the check icon for the current agreement state, then joins the three strings into one
     * text where the second and third parts link to web pages.
     */
    private void setProtocol(TextView textView) {
        int drawableId = isProtocolAgree ? R.mipmap.password_check_pre_big :
                R.mipmap.password_check_nor_small;
        textView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
        String value = getString(R.string.I_have_read_and_agree);
        String value1 = getString(R.string.user_agreement);
        String value2 = getString(R.string.private_agreement);
        Map<Integer, ClickableSpan> map = new HashMap<>();
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.start(RegisterActivity.this, 122);
            }
        };
        // The map keys are positions in the string array below: 1 links the user agreement and 2
        // links the privacy agreement, each opening WebActivity with its own page number.
        map.put(1, clickableSpan);
        ClickableSpan clickableSpan2 = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.start(RegisterActivity.this, 355);
            }
        };
        map.put(2, clickableSpan2);
        LinkTextViewUtils.linkText(textView, new String[]{value, value1, value2}, map);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, each showing its own message:
     * agreement, country, account, email format, password characters, both passwords present,
     * matching, length, code.
     */
    private void toRegister() {
        if (!isProtocolAgree) {
            showMessage(R.string.agree_tips);
            return;
        }
        if (TextUtils.isEmpty(countryByUser)) {
            showMessage(R.string.login_no_select_country_title);
            return;
        }
        String account = accountEditText.getText().toString().trim();
        String psw = passwordEditText.getText().toString().trim();
        String pswAgain = passwordAgainEditText.getText().toString().trim();
        String code = codeEditText.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            showMessage(R.string.account_null);
            return;
        }
        //判断格式，必须是邮箱
        boolean isEmail = Patterns.EMAIL_ADDRESS.matcher(account).matches();
        if (!isEmail) {
            showMessage(R.string.mail_error);
            return;
        }
        boolean checkPasswordChar = StringUtils.checkPsw(psw);
        if (!checkPasswordChar) {
            showMessage(R.string.psw_check);
            return;
        }
        if (TextUtils.isEmpty(psw) || TextUtils.isEmpty(pswAgain)) {
            showMessage(R.string.psw_null);
            return;
        }
        if (!psw.equals(pswAgain)) {
            showMessage(R.string.two_psw_same);
            return;
        }
        // The length limit is 8 to 64 characters after trimming; a 7-character password that gets
        // this far is rejected and both fields are cleared.
        if (psw.length() < 8 || psw.length() > 64) {
            showMessage(R.string.psw_short);
            passwordEditText.getText().clear();
            passwordAgainEditText.getText().clear();
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showMessage(R.string.yzm_null);
            return;
        }
        showLoading();
        // The outcome comes back through the shared LiveData observer in onCreate, which starts
        // the login after a successful register.
        resultViewModel.register(account, psw, code, countryByUser);
    }

    @Override
    public void onGuessCountry(String countryCode) {
        dismissLoading();
        countryResultHandle(countryCode);
    }

    /**
     * The new code is always stored, but the label is refreshed only for a non-empty code that
     * differs from the previous one; an empty result leaves countryByUser empty, so the next
     * resume guesses again.
     */
    private void countryResultHandle(final String iso) {
        final String oldIso = countryByUser;
        countryByUser = iso;
        if (TextUtils.isEmpty(iso) || iso.equals(oldIso))
            return;
        toShowCountry();
    }

    private int currentLanguage() {
        return appLanguageViewModel.getCurrentLanguageForChangeCountry();
    }

    /**
     * Looks up countryByUser in the country list and shows its name underlined in the location
     * label; if no entry matches, the label and the stored code stay unchanged.
     */
    private void toShowCountry() {
        if (appLanguageViewModel != null) {
            JSONArray countryArray = appLanguageViewModel.getCountryArray();
            if (countryArray != null) {
                int languageSize = countryArray.length();
                int appLanguage = currentLanguage();
                // Chooses the name key for the app language: 1 is area_name_1, 3 to 8 are German,
                // French, Japanese, Korean, Spanish and Russian, and any other value uses
                // area_name.
                final String language = appLanguage == 1 ?
                        "area_name_1" : appLanguage == 3 ?
                        "area_german_name" : appLanguage == 4 ?
                        "area_french_name" : appLanguage == 5 ?
                        "area_japanese_name" : appLanguage == 6 ?
                        "area_korean_name" : appLanguage == 7 ?
                        "area_spain_name" : appLanguage == 8 ?
                        "area_russian_name" : "area_name";
                for (int i = 0; i < languageSize; i++) {
                    JSONObject country = countryArray.optJSONObject(i);
                    final String areaCode;
                    final String isoCode;
                    final String countryName;
                    // Two entry layouts are read: snake_case keys when area_name_1 is present,
                    // which use the localized name, and camelCase keys otherwise, which always use
                    // areaName.
                    if (country.has("area_name_1")) {
                        areaCode = country.optString("domain_abbreviation");
                        isoCode = country.optString("iso_code");
                        countryName = country.optString(language);
                    } else {
                        areaCode = country.optString("domainAbbreviation");
                        isoCode = country.optString("isoCode");
                        countryName = country.optString("areaName");
                    }
                    // An entry whose ISO code matches replaces countryByUser with its area code,
                    // so the next check matches the same entry. For example, an ISO code of "DE"
                    // becomes that entry's domain abbreviation, and the loop then stops on it.
                    if (TextUtils.equals(isoCode, countryByUser)) {
                        countryByUser = areaCode;
                    }
                    if (TextUtils.equals(areaCode, countryByUser)) {
                        // Posted to the UI thread because this lookup can run from the
                        // GuessCountry callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                locationTextView.setText(
                                        HtmlCompat.fromHtml("<u>" + countryName + "</u>", HtmlCompat.FROM_HTML_MODE_LEGACY)
                                );
                            }
                        });
                        break;
                    }
                }
            }
        }
    }

    /**
     * 点击密码输入框以外的区域时，将popwindow隐藏起来
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch outside the first password field's visible area hides the tips popup. The
        // touch is still passed to super, so the views receive it as usual.
        if (passwordEditText != null) {
            Rect outRect = new Rect();
            passwordEditText.getGlobalVisibleRect(outRect);
            if (!outRect.contains((int)ev.getX(), (int)ev.getY())) {
                if (passwordInputTipsPopupWindow != null && passwordInputTipsPopupWindow.isShowing()) {
                    passwordInputTipsPopupWindow.dismiss();
                }
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for request code 323 is used; its location_code extra goes
        // through the same handling as a guessed country.
        if (requestCode == 323 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                final String countryOthers = data.getStringExtra("location_code");
                countryResultHandle(countryOthers);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the flag makes any queued timer run return early, and removeCallbacks drops the
        // pending one, so the label is never updated after destroy.
        isTimerRunAble = false;
        startTimerValue = 0;
        codeSendTextView.removeCallbacks(timerRunnable);
        if (guessCountry != null) {
            // Detaches this screen so a guess that finishes late does not call back into the
            // destroyed activity.
            guessCountry.setListener(null);
        }
        // Dismisses a still-showing popup before the window goes away.
        if (passwordInputTipsPopupWindow != null && passwordInputTipsPopupWindow.isShowing()) {
            passwordInputTipsPopupWindow.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean isShouldStartLoginActivity() {
        return false;
    }
}
