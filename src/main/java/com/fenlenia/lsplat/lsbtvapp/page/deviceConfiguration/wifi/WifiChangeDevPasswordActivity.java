/*
 * Lets the user set a new password for one device account, passed in as JSON through the intent,
 * then sends it to the device configuration and closes on success. onCreate wires the title-bar
 * save action, builds the three password rows and parses the account; a missing or unparsable
 * extra closes the screen at once. The old-password field is shown only for user level 0, and its
 * visibility decides both which checks checkChangeStatus applies and whether oldPassword is sent.
 * checkChangeStatus serves two callers: the save action, which shows a message on the first
 * failure, and every text change, which silently recolors the save label.
 */
package com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.wifi;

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

import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.lsbtvapp.page.deviceConfiguration.BaseDeviceConfigActivity;
import com.fenlenia.lsplat.work.data.model.nvr.DevUserItem;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class WifiChangeDevPasswordActivity extends BaseDeviceConfigActivity {
    private static final String DATA_KEY ="data_k";

    private EditText oldPasswordEditText;
    private ImageView oldPasswordClearImageView;
    private ImageView oldPasswordShowImageView;

    private EditText newPasswordFirstEditText;
    private ImageView newPasswordFirstClearImageView;
    private ImageView newPasswordFirstShowImageView;

    private EditText newPasswordAgainEditText;
    private ImageView newPasswordAgainClearImageView;
    private ImageView newPasswordAgainShowImageView;
    private DevUserItem devUserItem;


    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/system/user-manager-app";
    }


    public static void start(Context context, String userItem){
        Intent intent = new Intent(context, WifiChangeDevPasswordActivity.class);

        intent.putExtra(DATA_KEY, userItem);

        context.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_change_dev_password);

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.dev_account_password);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.save);
        getCustomTitleView().getTitleRightContentTextView().setTextColor(getColorIntByRes(R.color.littleRed));
        getCustomTitleView().getTitleRightContentTextView().setVisibility(View.VISIBLE);

        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs with messages on; a failure stops here, before any loading view
                // or request.
                if (!checkChangeStatus(true)) {
                    return;
                }

                // Nothing is sent unless both the configuration and the parsed account exist.
                if (deviceConfig != null && devUserItem != null) {
                    showLoading();
                    isWaitSettingBack = true;
                    try {
                        JSONObject jsonObject = new JSONObject();
                        // The account fields come from the parsed item; the new password is
                        // trimmed the same way checkChangeStatus read it, so what was validated is
                        // what is sent.
                        jsonObject.put("action", 3);
                        jsonObject.put("username", devUserItem.getUsername());
                        jsonObject.put("userLevel", devUserItem.getUserLevel());
                        jsonObject.put("userId", devUserItem.getUserId());
                        jsonObject.put("password", newPasswordFirstEditText.getText().toString().trim());

                        // oldPassword is included only when its field is shown, that is, for a
                        // user-level-0 account.
                        if (oldPasswordEditText.getVisibility() == View.VISIBLE) {
                            jsonObject.put("oldPassword", oldPasswordEditText.getText().toString().trim());
                        }

                        deviceConfig.setting(-2147483526, jsonObject.toString());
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
            String dataString = intent.getStringExtra(DATA_KEY);

            try {
                devUserItem = DevUserItem.parse(new JSONObject(dataString));

                // User level 0 must confirm with the old password; other levels get that field and
                // its show toggle hidden, which also drops the old-password checks and payload
                // field.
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
                // Bad JSON ends the screen, since there is no account to change.
                finish();
            }
        } else {
            finish();
        }

    }

    /**
     * Returns true only when every rule holds; with isCheck false it gives the same result without
     * any message. Checks stop at the first failure, so a save tap shows one message at most.
     */
    private boolean checkChangeStatus(boolean isCheck) {
        String oldPassword = oldPasswordEditText.getText().toString().trim();
        String newPasswordFirst = newPasswordFirstEditText.getText().toString().trim();
        String newPasswordAgain = newPasswordAgainEditText.getText().toString().trim();

        if (oldPasswordEditText.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(oldPassword)) {
                if (isCheck) {
                    showMessage(R.string.psw_null);
                }
                return false;
            }

            // With the old field shown, an unchanged password is refused, e.g. old "abc12345" and
            // new "abc12345".
            if (oldPassword.equals(newPasswordFirst)) {
                if (isCheck) {
                    showMessage(R.string.psw_no_change);
                }
                return false;
            }
        }

        // Both new fields must be non-empty after trimming, whether or not the old field is shown.
        if (TextUtils.isEmpty(newPasswordAgain) || TextUtils.isEmpty(newPasswordFirst)) {
            if (isCheck) {
                showMessage(R.string.psw_null);
            }
            return false;
        }

        if (!newPasswordFirst.equals(newPasswordAgain)) {
            if (isCheck) {
                showMessage(R.string.two_psw_same);
            }
            return false;
        }

        // Accepts 8 to 32 characters drawn only from digits, ASCII letters and the listed symbols,
        // with at least two of those three classes present. For example "abcd1234" passes,
        // "abcdefgh" fails with one class, "ab12" fails on length, and "abcd 1234" fails because
        // space is not allowed.
        Pattern checkPattern = Pattern.compile("^(?:(?=.*[0-9])(?=.*[a-zA-Z])|(?=.*[0-9])(?=.*[`~!@#$%^&*()_+\\-={}|\\[\\]\\\\:\";'<>?,./])|(?=.*[a-zA-Z])(?=.*[`~!@#$%^&*()_+\\-={}|\\[\\]\\\\:\";'<>?,./]))[0-9a-zA-Z`~!@#$%^&*()_+\\-={}|\\[\\]\\\\:\";'<>?,./]{8,32}$");
        Matcher matcher = checkPattern.matcher(newPasswordFirst);
        boolean isMatch = matcher.matches();

        if (!isMatch) {
            if (isCheck) {
                showMessage(R.string.rtspInputError);
            }
            return false;
        }

        return true;
    }

    @Override
    public void showContent() {

    }

    private void initView(){
        TextView textView = findViewById(R.id.char_str);
        // Appends the symbol characters that the check in checkChangeStatus also allows, so the
        // user can see them.
        textView.setText(getString(R.string.dev_password_tips2)+"` ~ ! @ # $ % ^ & * ( ) _ + - = { } | [ ] \\ : \"\" ; ' < > ? , . /");
        oldPasswordEditText = findViewById(R.id.old_password);
        oldPasswordClearImageView = findViewById(R.id.old_password_clear);
        oldPasswordShowImageView = findViewById(R.id.old_password_show);

        newPasswordFirstEditText = findViewById(R.id.new_password_first);
        newPasswordFirstClearImageView = findViewById(R.id.new_password_first_clear);
        newPasswordFirstShowImageView = findViewById(R.id.new_password_first_show);

        newPasswordAgainEditText = findViewById(R.id.new_password_again);
        newPasswordAgainClearImageView = findViewById(R.id.new_password_again_clear);
        newPasswordAgainShowImageView = findViewById(R.id.new_password_again_show);

        configView(oldPasswordEditText, oldPasswordClearImageView, oldPasswordShowImageView);
        configView(newPasswordFirstEditText, newPasswordFirstClearImageView, newPasswordFirstShowImageView);
        configView(newPasswordAgainEditText, newPasswordAgainClearImageView, newPasswordAgainShowImageView);
    }

    /**
     * Wires one password row: a clear button, a show/hide toggle, and a watcher that updates the
     * clear button and the save label.
     */
    private void configView(EditText editText, View imageView, View showView) {
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires the text watcher, which hides the clear button and recolors the
                // save label.
                editText.setText("");
                editText.requestFocus();
            }
        });

        showView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shown state lives in the view's tag under a resource-id key, and unset
                // counts as hidden. On the first tap it is false, so the tag becomes true, with
                // level 2 and plain text; the next tap goes back to masked with level 1.
                boolean isShow = isShow(view);

                view.setTag(R.layout.activity_personal_data_user_password, !isShow);

                if (isShow) {
                    ((ImageView) view).setImageLevel(1);
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    ((ImageView) view).setImageLevel(2);
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }

                // Puts the cursor back at the end after the display mode switches.
                editText.setSelection(editText.getText().length());
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String newPassword = editable.toString();
                // The clear button appears only while this field has text.
                imageView.setVisibility(newPassword.length() > 0 ? View.VISIBLE : View.GONE);

                // Each field's watcher re-runs the full check over all three fields, so the save
                // label turns red only when the whole form is valid.
                if (checkChangeStatus(false)) {
                    getCustomTitleView().getTitleRightContentTextView().setTextColor(getColorIntByRes(R.color.red));
                } else {
                    getCustomTitleView().getTitleRightContentTextView().setTextColor(getColorIntByRes(R.color.littleRed));
                }
            }
        });
    }

    /**
     * Reads the toggle state written in configView; any tag that is not a Boolean, including none,
     * means hidden.
     */
    private boolean isShow(View showView) {
        Object object = showView.getTag(R.layout.activity_personal_data_user_password);
        if (object instanceof Boolean) {
            return (boolean) object;
        }

        return false;
    }

    @Override
    public void settingCallback(boolean success) {
        super.settingCallback(success);

        // Success shows a message and closes; failure keeps the screen and its input so the user
        // can try again.
        if (success) {
            showMessage(R.string.set_success);
            finish();
        } else {
            showMessage(R.string.operateFaile);
        }
    }

}
