/*
 * Lets the user change a device account's password. The account arrives as a JSON string extra.
 * The old-password field is shown only for accounts whose user level is 0. All three fields are
 * checked after every edit to tint the Save button in the title bar. Pressing Save checks them
 * again with messages, builds a JSON body with action 3 and the account fields, and passes it to
 * the inherited deviceConfig setting call. The reply reaches settingCallback, which closes the
 * screen on success. initView runs before the extra is read because the visibility changes use the
 * views it looks up.
 */
package com.taltator.ibpct.page.device.config.wifi;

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
import android.widget.TextView;

import com.taltator.ibpct.R;
import com.fenlenia.lsplat.work.data.model.nvr.DevUserItem;
import com.taltator.ibpct.page.device.config.BaseDeviceConfigActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiChangeDevPasswordActivity extends BaseDeviceConfigActivity {
    /**
     * Intent extra key shared by start and onCreate; its value is a JSON string that onCreate
     * parses with DevUserItem.parse.
     */
    private final static String DATA_KEY = "data_k";

    EditText oldPasswordEditText;
    ImageView oldPasswordClearImageView;
    ImageView oldPasswordShowImageView;
    EditText newPasswordFirstEditText;
    ImageView newPasswordFirstClearImageView;
    ImageView newPasswordFirstShowImageView;
    EditText newPasswordAgainEditText;
    ImageView newPasswordAgainClearImageView;
    ImageView newPasswordAgainShowImageView;

    /**
     * Set in onCreate from the extra and left null if parsing throws; the Save handler checks it
     * before sending anything.
     */
    private DevUserItem devUserItem;

    /**
     * Without this extra, onCreate finishes the screen at once.
     */
    public static void start(Context context, String data) {
        Intent intent = new Intent(context, WifiChangeDevPasswordActivity.class);
        intent.putExtra(DATA_KEY, data);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_wifi_change_dev_password);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.dev_account_password);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.save);
        getCustomTitleView().getTitleRightContentTextView().setTextColor(getColorIntByRes(R.color.littleRed));
        getCustomTitleView().getTitleRightContentTextView().setVisibility(View.VISIBLE);
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validates again, this time showing a message for the first failed rule, and also
                // needs the inherited deviceConfig and the parsed account before sending.
                if (checkChangeStatus(true) && deviceConfig != null && devUserItem != null) {
                    showLoading();
                    // Flag inherited from the base class, set before the request goes out.
                    isWaitSettingBack = true;
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("action", 3);
                        jsonObject.put("username", devUserItem.getUsername());
                        jsonObject.put("userLevel", devUserItem.getUserLevel());
                        jsonObject.put("userId", devUserItem.getUserId());
                        jsonObject.put("password", newPasswordFirstEditText.getText().toString().trim());
                        // The old password is sent only when its field is visible, which is the
                        // user-level 0 case set in onCreate.
                        if (oldPasswordEditText.getVisibility() == View.VISIBLE) {
                            jsonObject.put("oldPassword", oldPasswordEditText.getText().toString().trim());
                        }
                        deviceConfig.setting(-2147483514, jsonObject.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        initView();
        initViewModel();
        Intent intent = getIntent();
        if (intent.hasExtra(DATA_KEY)) {
            String data = intent.getStringExtra(DATA_KEY);
            try {
                devUserItem = DevUserItem.parse(new JSONObject(data));
                // Level 0 keeps the old-password field and its title. Other levels hide that field
                // and its show toggle and switch the title to the change-password text.
                if (devUserItem.getUserLevel() == 0) {
                    oldPasswordEditText.setVisibility(View.VISIBLE);
                    getCustomTitleView().setTitleContent(R.string.dev_account_password);
                } else {
                    oldPasswordEditText.setVisibility(View.GONE);
                    oldPasswordShowImageView.setVisibility(View.GONE);
                    getCustomTitleView().setTitleContent(R.string.change_password);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Rules are checked in a fixed order, and the first failure returns false. If the old field is
     * visible, its value must be non-empty and differ from the first new password. Both new fields
     * must then be non-empty and equal, and the new password must match the pattern. With hasTips
     * false nothing is shown, so text watchers can call this on each edit. Example: old "abc12345"
     * and new "abc12345" fail with psw_no_change.
     */
    private boolean checkChangeStatus(boolean hasTips) {
        String oldPassword = oldPasswordEditText.getText().toString().trim();
        String firstPassword = newPasswordFirstEditText.getText().toString().trim();
        String againPassword = newPasswordAgainEditText.getText().toString().trim();
        if (oldPasswordEditText.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(oldPassword)) {
                if (hasTips) {
                    showMessage(R.string.psw_null);
                }
                return false;
            }
            if (oldPassword.equals(firstPassword)) {
                if (hasTips) {
                    showMessage(R.string.psw_no_change);
                }
                return false;
            }
        }
        // Values are trimmed first, so a field holding only spaces counts as empty here.
        if (TextUtils.isEmpty(againPassword) || TextUtils.isEmpty(firstPassword)) {
            if (hasTips) {
                showMessage(R.string.psw_null);
            }
            return false;
        }
        if (!firstPassword.equals(againPassword)) {
            if (hasTips) {
                showMessage(R.string.two_psw_same);
            }
            return false;
        }
        // The lookaheads need at least two of three classes: digits, ASCII letters and the listed
        // symbols. The main part then allows only those characters, 8 to 32 of them, so a space
        // inside fails. For example, "password" fails (letters only), "pa55" fails (too short) and
        // "passw0rd" passes. The pattern is compiled again on every call.
        Pattern p = Pattern.compile("^(?:(?=.*[0-9])(?=.*[a-zA-Z])|(?=.*[0-9])(?=.*[`~!@#$%^&*()_+\\-={}|\\[\\]\\\\:\";'<>?,./])|(?=.*[a-zA-Z])(?=.*[`~!@#$%^&*()_+\\-={}|\\[\\]\\\\:\";'<>?,./]))[0-9a-zA-Z`~!@#$%^&*()_+\\-={}|\\[\\]\\\\:\";'<>?,./]{8,32}$");
        Matcher m = p.matcher(firstPassword);
        if (m.matches()) {
            return true;
        }
        if (hasTips) {
            showMessage(R.string.rtspInputError);
        }
        return false;
    }

    /**
     * The hint lists the symbol set that the pattern in checkChangeStatus accepts.
     */
    private void initView() {
        ((TextView) findViewById(R.id.char_str)).setText(getString(R.string.dev_password_tips2) + "` ~ ! @ # $ % ^ & * ( ) _ + - = { } | [ ] \\ : \"\" ; ' < > ? , . /");
        oldPasswordEditText = findViewById(R.id.old_password);
        oldPasswordClearImageView = findViewById(R.id.old_password_clear);
        oldPasswordShowImageView = findViewById(R.id.old_password_show);
        newPasswordFirstEditText = findViewById(R.id.new_password_first);
        newPasswordFirstClearImageView = findViewById(R.id.new_password_first_clear);
        newPasswordFirstShowImageView = findViewById(R.id.new_password_first_show);
        newPasswordAgainEditText = findViewById(R.id.new_password_again);
        newPasswordAgainClearImageView = findViewById(R.id.new_password_again_clear);
        newPasswordAgainShowImageView = findViewById(R.id.new_password_again_show);
        // All three fields get the same wiring for clear, show/hide and validation.
        configView(oldPasswordEditText, oldPasswordClearImageView, oldPasswordShowImageView);
        configView(newPasswordFirstEditText, newPasswordFirstClearImageView, newPasswordFirstShowImageView);
        configView(newPasswordAgainEditText, newPasswordAgainClearImageView, newPasswordAgainShowImageView);
    }

    /**
     * Wires one field to its clear icon and its visibility toggle. It also adds a watcher that
     * refreshes the clear icon and the Save colour after each edit.
     */
    private void configView(final EditText editText, final View clearView, final View showView) {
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
                // The toggle state lives in the view's tag. The first tap reads false, stores true
                // and shows plain text with image level 2; the next tap masks the text again with
                // level 1.
                boolean show = isShow(showView);
                showView.setTag(R.layout.myls_activity_personal_data_user_password, !show);
                if (show) {
                    ((ImageView) v).setImageLevel(1);
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    ((ImageView) v).setImageLevel(2);
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Moves the caret back to the end after the transformation method changes.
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
                String str = s.toString();
                // The clear icon appears only while the field holds text.
                clearView.setVisibility(str.length() > 0 ? View.VISIBLE : View.GONE);
                // Red marks a form that passes every rule. littleRed, the colour set in onCreate,
                // marks one that does not.
                if (checkChangeStatus(false)) {
                    getCustomTitleView().getTitleRightContentTextView().setTextColor(getColorIntByRes(R.color.red));
                } else {
                    getCustomTitleView().getTitleRightContentTextView().setTextColor(getColorIntByRes(R.color.littleRed));
                }
            }
        });
    }

    /**
     * A missing or non-Boolean tag counts as hidden, so every field starts masked in this logic.
     */
    private boolean isShow(View view) {
        Object object = view.getTag(R.layout.myls_activity_personal_data_user_password);
        if (object instanceof Boolean) {
            return (boolean) object;
        } else {
            return false;
        }
    }

    @Override
    public void settingCallback(boolean isSuccess) {
        super.settingCallback(isSuccess);
        if (isSuccess) {
            showMessage(R.string.set_success);
            finish();
        } else {
            showMessage(R.string.operateFaile);
        }
    }

    @Override
    public String deviceConfigUrl() {
        // Endpoint path that this screen supplies to the base class for its setting request.
        return "/api/system/user-manager-app";
    }

    @Override
    public boolean isFirstShouldRefresh() {
        // Returns false, and showContent stays empty, since the screen shows only what the user
        // types.
        return false;
    }

    @Override
    public void showContent() {

    }
}
