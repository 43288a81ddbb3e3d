/*
 * Adds a user account, at either operator or ordinary user level, on a device. start passes the
 * level as an intent extra. onCreate wires a save action, binds the three input fields, then reads
 * the level to choose the title and the name hint. Every text change silently reruns
 * checkChangeStatus to recolour the save label. Save reruns it with messages and sends a JSON
 * request to deviceConfig. settingCallback receives the reply and closes the screen on success.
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

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description 用户添加界面
 */
public class WifiAddUserActivity extends BaseDeviceConfigActivity {

    /**
     * Intent extra key under which start stores the level and onCreate reads it back.
     */
    private static final String DATA_KEY = "data_k";
    public static void start(Context context, int level) {
        Intent start = new Intent(context, WifiAddUserActivity.class);
        start.putExtra(DATA_KEY, level);
        context.startActivity(start);
    }

    /**
     * Level codes sent as userLevel in the save request. Any level other than OPERATOR gets the
     * ordinary-user title and hint.
     */
    public static final int OPERATOR = 1;
    public static final int USER = 2;

    /**
     * Despite its name, this field holds the new account's user name: its hint is a name prompt,
     * and save sends its text as username.
     */
    private EditText oldPasswordEditText;
    private ImageView oldPasswordClearImageView;
    private EditText newPasswordFirstEditText;
    private ImageView newPasswordFirstClearImageView;
    private ImageView newPasswordFirstShowImageView;
    private EditText newPasswordAgainEditText;
    private ImageView newPasswordAgainClearImageView;
    private ImageView newPasswordAgainShowImageView;
    /**
     * Defaults to OPERATOR when the launching intent carries no level extra.
     */
    private int level = OPERATOR;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wifi_add_user);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.dev_account_password);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.save);
        getCustomTitleView().getTitleRightContentTextView().setTextColor(getColorIntByRes(R.color.littleRed));
        getCustomTitleView().getTitleRightContentTextView().setVisibility(View.VISIBLE);
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With show set to true, a failed check shows the reason as a message and nothing
                // is sent.
                if (!checkChangeStatus(true)) {
                    return;
                }
                if (null == deviceConfig) {
                    return;
                }
                showLoading();
                // The flag is set before the request is sent. settingCallback below reports the
                // outcome once the base class delivers it.
                isWaitSettingBack = true;
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("action", 1);
                    jsonObject.put("username", oldPasswordEditText.getText().toString().trim());
                    jsonObject.put("userLevel", level);
                    jsonObject.put("password", newPasswordFirstEditText.getText().toString().trim());
                    // The same numeric id is used by checkChangeStatus to query the existing user
                    // list, so adding and listing address one attribute. Name and password go
                    // trimmed, matching what was validated.
                    deviceConfig.setting(-2147483526, jsonObject.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        initView();
        initViewModel();
        // Runs after initView because the hint below is set on a field bound there.
        final Intent intent = getIntent();
        if (intent.hasExtra(DATA_KEY)) {
            this.level = intent.getIntExtra(DATA_KEY, OPERATOR);
        }
        if (this.level == OPERATOR) {
            getCustomTitleView().setTitleContent(R.string.dev_add_action_usr);
            oldPasswordEditText.setHint(R.string.dev_add_operator_name);
        } else {
            getCustomTitleView().setTitleContent(R.string.dev_add_common_usr);
            oldPasswordEditText.setHint(R.string.dev_add_user_name);
        }

    }

    /**
     * Turns a JSON array text into user items. It returns null for empty text, text that fails to
     * parse, or an empty array, and the caller treats each of these as having no users.
     * optJSONObject yields null for any element that is not an object, and each element's result
     * is added as is.
     */
    private List<DevUserItem> parse(String value) {
        try {
            if (!TextUtils.isEmpty(value)) {
                final JSONArray jsonArray = new JSONArray(value);
                if (jsonArray.length() > 0) {
                    final List<DevUserItem> items = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        final DevUserItem item = DevUserItem.parse(jsonArray.optJSONObject(i));
                        items.add(item);
                    }
                    return items;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Validates in a fixed order and stops at the first failure: an empty name, then a name
     * already among the device's users, then either password empty, then a mismatch, then the
     * pattern. show only controls whether the failing rule's message appears; the boolean result
     * is the same either way.
     */
    private boolean checkChangeStatus(boolean show) {
        String old = oldPasswordEditText.getText().toString().trim();
        String nPassword1 = newPasswordFirstEditText.getText().toString().trim();
        String nPassword2 = newPasswordAgainEditText.getText().toString().trim();

        if (TextUtils.isEmpty(old)) {
            if (show) {
                showMessage(R.string.paw_null);
            }
            return false;
        } else {
            // Queried afresh on every call, so each keystroke in any field asks deviceConfig for
            // the current user list. The name comparison is exact and case-sensitive.
            List<DevUserItem> items = parse(deviceConfig.querySubAttr(-2147483526, "all"));

            if (items != null) {
                for (DevUserItem item: items) {
                    if (item != null && TextUtils.equals(item.getUsername(), old)) {
                        if (show) {
                            showMessage(R.string.user_exists);
                        }
                        return false;
                    }
                }
            }


        }

        if (TextUtils.isEmpty(nPassword2) || TextUtils.isEmpty(nPassword1)) {
            if (show) {
                showMessage(R.string.psw_null);
            }
            return false;
        } else {
            if (!nPassword1.equals(nPassword2)) {
                if (show) {
                    showMessage(R.string.two_psw_same);
                }
                return false;
            } else {
                // Accepts 8 to 32 characters drawn only from digits, ASCII letters and the listed
                // symbols, with at least two of those three kinds present. Example: "abcd1234"
                // passes (letters and digits). "abcdefgh" fails (one kind only), and "ab1" fails
                // (length 3). Spaces are never allowed.
                Pattern pattern = Pattern.compile("^(?:(?=.*[0-9])(?=.*[a-zA-Z])|(?=.*[0-9])(?=.*[`~!@#$%^&*()_+\\-={}|\\[\\]\\\\:\";'<>?,./])|(?=.*[a-zA-Z])(?=.*[`~!@#$%^&*()_+\\-={}|\\[\\]\\\\:\";'<>?,./]))[0-9a-zA-Z`~!@#$%^&*()_+\\-={}|\\[\\]\\\\:\";'<>?,./]{8,32}$");
                Matcher matcher = pattern.matcher(nPassword1);
                if (!matcher.matches()) {
                    if (show) {
                        showMessage(R.string.rtspInputError);
                    }
                    return false;
                }
            }
        }
        return true;
    }

    private void initView() {
        TextView charStr = findViewById(R.id.char_str);
        // The symbol list shown to the user mirrors the symbol set accepted by the password
        // pattern in checkChangeStatus.
        charStr.setText(getString(R.string.dev_password_tips2) + "` ~ ! @ # $ % ^ & * ( ) _ + - = { } | [ ] \\ : \"\" ; ' < > ? , . /");
        oldPasswordEditText = findViewById(R.id.old_password);
        oldPasswordClearImageView = findViewById(R.id.old_password_clear);
        newPasswordFirstEditText = findViewById(R.id.new_password_first);
        newPasswordFirstClearImageView = findViewById(R.id.new_password_first_clear);
        newPasswordFirstShowImageView = findViewById(R.id.new_password_first_show);
        newPasswordAgainEditText = findViewById(R.id.new_password_again);
        newPasswordAgainClearImageView = findViewById(R.id.new_password_again_clear);
        newPasswordAgainShowImageView = findViewById(R.id.new_password_again_show);

        // The name field gets no show/hide toggle, so a null showView skips that part of
        // configView.
        configView(oldPasswordEditText, oldPasswordClearImageView, null);
        configView(newPasswordFirstEditText, newPasswordFirstClearImageView, newPasswordFirstShowImageView);
        configView(newPasswordAgainEditText, newPasswordAgainClearImageView, newPasswordAgainShowImageView);
    }

    /**
     * 编辑框公共部分设置
     *
     * @param editText 输入框
     * @param clearView 清除按钮
     * @param showView 密码显示隐藏按钮
     */
    private void configView(final EditText editText, final View clearView, final View showView) {
        //清除按钮监听
        clearView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires the watcher below, which hides the clear icon and
                // recolours the save label.
                editText.setText("");
                editText.requestFocus();
            }
        });
        //只有一个按钮控制密码显示隐藏
        if (null != showView) {
            showView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The visibility state lives in the icon's tag, keyed by a layout resource id.
                    // A fresh icon has no tag, so isShow gives false and the first tap reveals the
                    // password: image level 2 with plain text.
                    boolean mShowPassword = !isShow(v);
                    v.setTag(R.layout.activity_personal_data_user_password, mShowPassword);
                    if (!mShowPassword) {
                        ((ImageView) v).setImageLevel(1);
                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        ((ImageView) v).setImageLevel(2);
                        editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                    // The cursor is placed at the end of the text after the transformation method
                    // changes.
                    editText.setSelection(editText.getText().length());
                }
            });
        }
        //输入框变化时切换清除按钮和提交按钮显示状态
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String st = s.toString();
                // Counts raw length, so a field of only spaces still shows its clear icon even
                // though validation trims it.
                clearView.setVisibility(st.length() > 0 ? View.VISIBLE : View.GONE);
                // Runs the full silent validation, including the user-list lookup. The label turns
                // red only when every rule passes and stays littleRed otherwise.
                if (checkChangeStatus(false)) {
                    getCustomTitleView().getTitleRightContentTextView().setTextColor(getColorIntByRes(R.color.red));
                } else {
                    getCustomTitleView().getTitleRightContentTextView().setTextColor(getColorIntByRes(R.color.littleRed));
                }

            }
        });
    }

    /**
     * 判断密码是否显示
     * @param v 点击view
     * @return true：显示 false：隐藏
     */
    private boolean isShow(View v) {
        // Anything other than a Boolean tag, including no tag at all, counts as hidden.
        Object showObject = v.getTag(R.layout.activity_personal_data_user_password);
        if (showObject instanceof Boolean) {
            return  (boolean) showObject;
        } else {
            return false;
        }

    }

    @Override
    public String deviceConfigUrl() {
        // Endpoint path handed to the base class for this user-management screen.
        return "/api/system/user-manager-app";
    }

    @Override
    public void settingCallback(boolean result) {
        // The base class handles the reply first. Only a successful result closes the screen; a
        // failure keeps the entered values so the user can retry.
        super.settingCallback(result);
        if (result) {
            showMessage(R.string.set_success);
            finish();
        } else {
            showMessage(R.string.operateFaile);
        }
    }

    @Override
    public void showContent() {

    }

    @Override
    public boolean isFirstShouldRefresh() {
        return  false;
    }
}
