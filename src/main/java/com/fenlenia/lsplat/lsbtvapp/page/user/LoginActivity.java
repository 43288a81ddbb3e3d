/*
 * Runs the login screen: email and password sign-in plus three third-party sign-in buttons, each
 * blocked until the agreement check box is on. Saved account records arrive from
 * LoginRecordViewModel into histories. The first emission prefills the form, and later ones feed a
 * popup that filters while the account is typed. Picking an entry fills its stored password. Two
 * flags, isPasswordNeedMD and savePasswordStatus, follow whether the password field holds a stored
 * password and are passed with every email login. The result observer, after a login started here
 * succeeds, refreshes ad positions, opens MainActivity and finishes; opening without the
 * add-account extra clears the ad caches first.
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
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.ad.APPAdViewModel;
import com.fenlenia.lsplat.live.login.LoginRecordViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.ad.AdManager;
import com.fenlenia.lsplat.lsbtvapp.dialog.LoginRecordPopupWindow;
import com.fenlenia.lsplat.lsbtvapp.page.home.MainActivity;
import com.fenlenia.lsplat.lsbtvapp.page.other.WebActivity;
import com.fenlenia.lsplat.lsbtvapp.utils.LinkTextViewUtils;
import com.fenlenia.lsplat.work.data.model.LoginRecord;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginActivity extends HsBaseActivity {
    private LoginViewModel loginViewModel;
    private LoginRecordViewModel loginRecordViewModel;
    private APPAdViewModel appAdViewModel;
    private EditText passwordEditText;
    private View passwordClearView;
    private ImageView passwordSaveCtrlImageView;
    private ImageView passwordShowCtrlImageView;

    /**
     * True while the password was typed by hand, false while it holds a password filled from a
     * saved record; passed to loginViewModel.login. While false, the show-password toggle is
     * hidden and any edit wipes the field.
     */
    private boolean isPasswordNeedMD = true;
    /**
     * Starts checked; tapping the protocol text toggles it, and every login path checks it before
     * doing anything.
     */
    private boolean isProtocolAgree = true;
    /**
     * Mirrors the save-password check box; set from saved records too, passed to login, and on
     * success decides whether the matching record's password is blanked in memory.
     */
    private boolean savePasswordStatus = false;
    /**
     * Makes only the first record list emission prefill the form, so later emissions (after a
     * delete, say) never overwrite what the user typed.
     */
    private boolean isFirstEnter = true;
    /**
     * Set just before any login request; the result observer acts only when it is true, so a value
     * delivered before a login was started on this screen does not navigate away.
     */
    private boolean isExecLogin = false;

    private LoginRecordPopupWindow loginRecordPopupWindow;
    /**
     * Final and filled in place by the record observer, because the popup handlers and the result
     * observer read this same list object.
     */
    private final List<LoginRecord> histories = new ArrayList<>();

    /**
     * Only the presence of this extra matters: onCreate tests hasExtra, never the value.
     */
    private static final String ADD_ACCOUNT_KEY = "add_key";

    /**
     * Starts without the extra, so onCreate clears both ad caches.
     */
    public static void startClear(Context context) {
        Intent starter = new Intent(context, LoginActivity.class);
        context.startActivity(starter);
    }

    /**
     * Adds the extra, so onCreate keeps the current ad caches; startAdd builds the same intent.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, LoginActivity.class);
        starter.putExtra(ADD_ACCOUNT_KEY, 1);
        context.startActivity(starter);
    }

    public static void startAdd(Context context) {
        Intent starter = new Intent(context, LoginActivity.class);
        starter.putExtra(ADD_ACCOUNT_KEY, 1);
        context.startActivity(starter);
    }

    private EditText usernameEditText;
    private View accountClearView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.white), getColorIntByRes(R.color.hintText));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        loginViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(LoginViewModel.class);
        loginRecordViewModel = ViewModelProviders.of(this).get(LoginRecordViewModel.class);
        appAdViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel()).get(APPAdViewModel.class);
        if (!getIntent().hasExtra(ADD_ACCOUNT_KEY)) {
            //非添加账号流程，清除当前广告缓存
            appAdViewModel.clearAd();
            AdManager.getInstance().clearAd();
        }

        usernameEditText = findViewById(R.id.username);
        passwordEditText = findViewById(R.id.password);
        accountClearView = findViewById(R.id.account_clear);
        passwordClearView = findViewById(R.id.password_clear);
        passwordShowCtrlImageView = findViewById(R.id.password_show_ctrl);
        passwordSaveCtrlImageView = findViewById(R.id.save_password_ctrl);

        findViewById(R.id.wechat_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each third-party button uses the same gate, then sets isExecLogin and shows
                // loading; the result observer dismisses loading on whatever value comes back.
                if (!isProtocolAgree) {
                    showMessage(R.string.agree_tips);
                    return;
                }
                //微信登录
                isExecLogin = true;
                showLoading();
                loginViewModel.weChat();
            }
        });

        findViewById(R.id.google_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isProtocolAgree) {
                    showMessage(R.string.agree_tips);
                    return;
                }
                //google登录
                isExecLogin = true;
                showLoading();
                loginViewModel.google();
            }
        });

        findViewById(R.id.line_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isProtocolAgree) {
                    showMessage(R.string.agree_tips);
                    return;
                }
                //line登录
                isExecLogin = true;
                showLoading();
                loginViewModel.line();
            }
        });

        TextView loginButton = findViewById(R.id.login);
        TextView protocolTextView = findViewById(R.id.protocol_link);
        //忘记密码
        findViewById(R.id.to_reset_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendEmailToResetPasswordWhenForgetActivity.start(LoginActivity.this);
            }
        });

        accountClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                usernameEditText.setText("");
                usernameEditText.requestFocus();
                // A prefilled stored password belongs to the cleared account, so it is dropped as
                // well and the field returns to hand-typed mode with the show toggle back.
                if (isPasswordNeedMD == false) {
                    passwordShowCtrlImageView.setEnabled(true);
                    passwordShowCtrlImageView.setVisibility(View.VISIBLE);
                    passwordEditText.getText().clear();
                    isPasswordNeedMD = true;
                }
            }
        });

        passwordShowCtrlImageView.setEnabled(true);
        passwordShowCtrlImageView.setVisibility(View.VISIBLE);

        // savePasswordStatus is still false here, so this shows the unchecked icon until the
        // record observer or a tap changes it.
        passwordSaveCtrlImageView.setImageResource(savePasswordStatus ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small);

        findViewById(R.id.save_password_ctrl_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePasswordStatus = !savePasswordStatus;
                passwordSaveCtrlImageView.setImageResource(savePasswordStatus ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small);
            }
        });

        passwordShowCtrlImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Visibility is kept as a view tag keyed by this view's id; with no tag isShow
                // reads false, so the first tap shows the password and the next hides it. The
                // selection call puts the cursor back at the end after the transformation changes.
                final int showID = R.id.password_show_ctrl;
                boolean isShow = isShow(v);
                v.setTag(showID, !isShow);
                if (isShow) {
                    passwordShowCtrlImageView.setImageResource(R.mipmap.password_invisible);
                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passwordShowCtrlImageView.setImageResource(R.mipmap.password_visible);
                    passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                passwordEditText.setSelection(passwordEditText.getText().length());
            }
        });

        findViewById(R.id.to_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterActivity.start(LoginActivity.this);
            }
        });

        loginViewModel.getLoginResult().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean success) {
                // Loading is dismissed on every emitted value; a failure or null simply leaves the
                // user on this screen.
                dismissLoading();
                if (isExecLogin && Boolean.TRUE.equals(success)) {
                    //登录成功刷新广告位
                    appAdViewModel.refreshADPosition();
                    //如果是自己保存的密码就不删
                    if (!savePasswordStatus) {
                        // histories holds the same record objects the LiveData emitted, and only
                        // the first record whose account matches the trimmed input has its
                        // password blanked here.
                        String account = usernameEditText.getText().toString().trim();
                        for (LoginRecord loginRecord : histories) {
                            if (loginRecord != null && TextUtils.equals(account, loginRecord.getAccount())) {
                                loginRecord.setPassword("");
                                break;
                            }
                        }
                    }
                    // Hands RESULT_OK to any caller that started this screen for a result, then
                    // closes it.
                    MainActivity.start(LoginActivity.this);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        });

        loginRecordViewModel.getLoginRecordLiveData().observe(this, new Observer<List<LoginRecord>>() {
            @Override
            public void onChanged(List<LoginRecord> loginRecords) {
                // The null check covers an emission arriving before the posted runnable in
                // setAccountEditListener has created the popup.
                histories.clear();
                histories.addAll(loginRecords);
                if (null != loginRecordPopupWindow) {
                    loginRecordPopupWindow.setData(loginRecords);
                }

                if (isFirstEnter) {
                    isFirstEnter = false;
                    if (null != loginRecords && loginRecords.size() > 0) {
                        LoginRecord record = loginRecords.get(0);
                        if (null != record) {
                            String passwordText = record.getPassword();
                            usernameEditText.setText(record.getAccount());
                            // setText fires the password watcher, which sets isPasswordNeedMD to
                            // true, so the flag is cleared only after the text is in. Example: a
                            // saved "pw1" gives flag false, check box on and toggle hidden; an
                            // empty password leaves the flag true and the box off.
                            passwordEditText.setText(passwordText);
                            if (!TextUtils.isEmpty(passwordText)) {
                                isPasswordNeedMD = false;
                                savePasswordStatus = true;
                                passwordShowCtrlImageView.setVisibility(View.GONE);
                            } else {
                                savePasswordStatus = false;
                            }
                            passwordSaveCtrlImageView.setImageResource(savePasswordStatus ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small);
                        }
                    }
                }
            }
        });

        passwordEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME done action starts a login; returning false leaves the event
                // unconsumed so the default editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    login(usernameEditText, passwordEditText);
                }
                return false;
            }
        });

        passwordClearView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordEditText.setText("");
                passwordEditText.requestFocus();
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(usernameEditText, passwordEditText);
            }
        });

        protocolTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same checked and unchecked icons as the save-password box; setProtocol
                // sets the initial icon.
                isProtocolAgree = !isProtocolAgree;
                int check = isProtocolAgree ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small;
                protocolTextView.setCompoundDrawablesWithIntrinsicBounds(check, 0, 0, 0);
            }
        });
        setProtocol(protocolTextView);
        setAccountEditListener();

        passwordEditText.addTextChangedListener(afterTextChangedListener);
    }

    /**
     * Any tag that is missing or not a Boolean counts as hidden.
     */
    private boolean isShow(View view) {
        Object object = view.getTag(R.id.password_show_ctrl);
        if (object instanceof Boolean) {
            return (Boolean) object;
        }
        return false;
    }

    private void setProtocol(TextView protocolTextView) {
        final int check = isProtocolAgree ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small;
        protocolTextView.setCompoundDrawablesWithIntrinsicBounds(check, 0, 0, 0);
        String[] textList = {getString(R.string.I_have_read_and_agree), getString(R.string.user_agreement), getString(R.string.private_agreement)};
        Map<Integer, ClickableSpan> stringClickableSpanMap = new HashMap<>();
        //用户协议
        stringClickableSpanMap.put(1, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.start(LoginActivity.this, 122);
            }
        });
        //隐私协议
        stringClickableSpanMap.put(2, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebActivity.start(LoginActivity.this, 355);
            }
        });
        LinkTextViewUtils.linkText(protocolTextView, textList, stringClickableSpanMap);
    }

    private void setAccountEditListener() {
        // Posted so the field is laid out and getMeasuredWidth returns its real width for the
        // popup; records are requested only after the popup and its listener exist.
        usernameEditText.post(new Runnable() {
            @Override
            public void run() {
                loginRecordPopupWindow = new LoginRecordPopupWindow(LoginActivity.this, usernameEditText.getMeasuredWidth());
                loginRecordPopupWindow.setLoginHistoryListener(new LoginRecordPopupWindow.LoginHistoryListener() {
                    @Override
                    public void clickItem(String data) {
                        // Uses the first record whose account equals the tapped text. Clearing
                        // before setText makes the account watcher run again on the new value.
                        for (LoginRecord record : histories) {
                            if (data.equals(record.getAccount())) {
                                usernameEditText.getText().clear();
                                usernameEditText.setText(data);
                                usernameEditText.setSelection(data.length());

                                String recordPassword = record.getPassword();
                                if (!TextUtils.isEmpty(recordPassword)) {
                                    //选择历史邮箱后自动将密码填充,并且记住密码
                                    passwordShowCtrlImageView.setImageResource(R.mipmap.password_invisible);
                                    passwordShowCtrlImageView.setEnabled(false);
                                    passwordShowCtrlImageView.setVisibility(View.GONE);
                                    // The watcher is detached while the stored password is
                                    // written; otherwise onTextChanged would see the flag false
                                    // from an earlier fill and clear the field and reset the flag.
                                    // It is re-attached after the flag is set to false.
                                    passwordEditText.removeTextChangedListener(afterTextChangedListener);
                                    passwordEditText.getText().clear();
                                    passwordEditText.setText(recordPassword);
                                    passwordClearView.setVisibility(View.VISIBLE);
                                    passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                                    isPasswordNeedMD = false;
                                    savePasswordStatus = true;
                                    passwordEditText.addTextChangedListener(afterTextChangedListener);
                                } else {
                                    // A password filled in from the previous record does not belong
                                    // to this account, so it is dropped.
                                    if (isPasswordNeedMD == false) {
                                        isPasswordNeedMD = true;
                                        passwordShowCtrlImageView.setEnabled(true);
                                        passwordShowCtrlImageView.setVisibility(View.VISIBLE);
                                        passwordEditText.getText().clear();
                                    }
                                    // An entry with no stored password always leaves the save box
                                    // unchecked.
                                    savePasswordStatus = false;
                                }
                                passwordSaveCtrlImageView.setImageResource(savePasswordStatus ? R.mipmap.password_check_pre_big : R.mipmap.password_check_nor_small);
                                break;
                            }
                        }
                    }

                    @Override
                    public void deleteItem(String data) {
                        for (LoginRecord record : histories) {
                            // Only the first matching record is deleted; histories and the popup
                            // change when the record LiveData emits again.
                            if (data.equals(record.getAccount())) {
                                loginRecordViewModel.deleteRecord(record);
                                break;
                            }
                        }
                    }
                });
                loginRecordViewModel.getLoginRecordList();
            }
        });
        TextWatcher accountWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String str = s.toString();
                // The clear button shows only for a non-empty account.
                if (!TextUtils.isEmpty(str)) {
                    accountClearView.setVisibility(View.VISIBLE);
                } else {
                    accountClearView.setVisibility(View.GONE);
                }
                //匹配账号
                if (null != loginRecordPopupWindow) {
                    // The popup shows while inputFilter reports a match for the trimmed text and
                    // is dismissed otherwise; before the posted runnable runs it is null and
                    // nothing happens.
                    if (loginRecordPopupWindow.inputFilter(str.trim())) {
                        if (!loginRecordPopupWindow.isShowing()) {
                            loginRecordPopupWindow.show(usernameEditText);
                        }
                    } else {
                        if (loginRecordPopupWindow.isShowing()) {
                            loginRecordPopupWindow.dismiss();
                        }
                    }
                }
            }
        };
        usernameEditText.addTextChangedListener(accountWatcher);
    }

    private void login(EditText accountEditText, EditText passwordEditText) {
        if (!isProtocolAgree) {
            showMessage(R.string.agree_tips);
            return;
        }
        String account = accountEditText.getText().toString().trim();
        String password = passwordEditText.getText().toString().trim();
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
            showMessage(R.string.paw_null);
            return;
        }
        final boolean legalEmail = Patterns.EMAIL_ADDRESS.matcher(account).matches();
        if (!legalEmail) {
            showMessage(R.string.mail_error);
            return;
        }
        isExecLogin = true;
        showLoading();
        // isExecLogin is set before the request so the result observer will act on its answer.
        loginViewModel.login(account, password, isPasswordNeedMD, savePasswordStatus);
    }

    /**
     * Every text change sets isPasswordNeedMD to true, so an edited stored password is never sent
     * as stored. Example: the field holds stored "pw1", the user types "x", so it briefly reads
     * "pw1x", the toggle returns, and 50 ms later the field is emptied.
     */
    private final TextWatcher afterTextChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            KLog.d("debug TextWatcher beforeTextChanged");
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            KLog.d("debug TextWatcher onTextChanged isPasswordNeedMD = " + isPasswordNeedMD);
            if (isPasswordNeedMD == false) {
                passwordShowCtrlImageView.setEnabled(true);
                passwordShowCtrlImageView.setVisibility(View.VISIBLE);
                // The clear is posted rather than done inside onTextChanged, so the field is not
                // edited during its own change callback.
                passwordEditText.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        passwordEditText.getText().clear();
                    }
                }, 50);
            }
            isPasswordNeedMD = true;
        }

        @Override
        public void afterTextChanged(Editable s) {
            String str = s.toString();
            // The clear button shows only while the password field has text.
            if (str.length() > 0) {
                passwordClearView.setVisibility(View.VISIBLE);
            } else {
                passwordClearView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // The popup is dismissed and its listener, which refers to this activity, is dropped
        // before the activity goes away.
        if (null != loginRecordPopupWindow && loginRecordPopupWindow.isShowing()) {
            loginRecordPopupWindow.dismiss();
        }
        if (null != loginRecordPopupWindow) {
            loginRecordPopupWindow.setLoginHistoryListener(null);
        }
        super.onDestroy();
    }
}
