/*
 * Lets the user add a device account at operator or plain-user level, taking a name and a password
 * entered twice. start passes the level as an Intent extra, and onCreate reads it to pick the
 * title and name hint. checkChangeStatus is the one validator. Each text change in any field runs
 * it silently to colour the Save button, and the Save click runs it again with toasts before
 * sending the account as JSON through deviceConfig.setting. The list of existing users comes from
 * deviceConfig.querySubAttr under the same key. settingCallback closes the screen only on success.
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

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class WifiAddUserActivity extends BaseDeviceConfigActivity {

    /**
     * Intent extra key that carries the account level from start into onCreate.
     */
    private static final String DATA_K="data_k";
    /**
     * Defaults to OPERATOR (1), so the screen acts as the operator form when no extra is present.
     */
    private int level=1;
    public static final int OPERATOR=1;
    public static final int USER=2;

    /**
     * Passes the level unchecked, so callers should send OPERATOR or USER.
     */
    public static void start(Context context,int level){
        Intent intent=new Intent(context,WifiAddUserActivity.class);
        intent.putExtra(DATA_K,level);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground),getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_wifi_add_user);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.dev_account_password);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().getTitleRightContentTextView().setText(R.string.save);
        getCustomTitleView().getTitleRightContentTextView().setTextColor(getColorIntByRes(R.color.littleRed));
        getCustomTitleView().getTitleRightContentTextView().setVisibility(View.VISIBLE);
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 // Validation runs again here with toasts on, so a Save tap shows why it was
                 // refused even though the button colour already reflects validity.
                 if (checkChangeStatus(true)) {
                     if(deviceConfig!=null){
                         showLoading();
                         // Set before the request is sent so the base class can route the response
                         // to settingCallback below.
                         isWaitSettingBack=true;
                         try {
                             JSONObject jsonObject=new JSONObject();
                             // The name comes from oldPasswordEditText, which holds the account
                             // name, and both fields are trimmed as in validation, so the stored
                             // values match what was checked.
                             jsonObject.put("action",1);
                             jsonObject.put("username",oldPasswordEditText.getText().toString().trim());
                             jsonObject.put("userLevel",level);
                             jsonObject.put("password",newPasswordFirstEditText.getText().toString().trim());
                             // The same key is queried in checkChangeStatus to get the existing
                             // users. A JSON error is only logged, and the loading state set above
                             // is left as it is.
                             deviceConfig.setting(-2147483514,jsonObject.toString());
                         }catch (Exception e){
                             e.printStackTrace();
                         }
                     }
                }
            }
        });
        initView();
        initViewModel();

        Intent intent=getIntent();
        if(intent.hasExtra(DATA_K)){
            // A missing extra keeps the field default, and getIntExtra falls back to OPERATOR.
            level=intent.getIntExtra(DATA_K,OPERATOR);
        }
        // Any level other than OPERATOR, not just USER, gets the common-user title and hint.
        if(level==OPERATOR){
            getCustomTitleView().setTitleContent(R.string.dev_add_action_usr);
            oldPasswordEditText.setHint(R.string.dev_add_operator_name);
        }else {
            oldPasswordEditText.setHint(R.string.dev_add_user_name);
            getCustomTitleView().setTitleContent(R.string.dev_add_common_usr);
        }
    }

    /**
     * Returns null for an empty string, an empty array or any parse error, so callers must treat
     * null as "no existing users". Each array slot goes through optJSONObject, which gives null
     * for entries that are not objects.
     */
    private List<DevUserItem> parse(String content){
        try {
            if(!TextUtils.isEmpty(content)){
                JSONArray jsonArray=new JSONArray(content);
                if(jsonArray.length()>0){
                    List<DevUserItem> list=new ArrayList<>();
                    for(int i=0;i<jsonArray.length();i++){
                        list.add(DevUserItem.parse(jsonArray.optJSONObject(i)));
                    }
                    return list;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so only one message shows: empty
     * name, duplicate name, empty password, mismatch, then format. isToast is false while typing
     * and true on Save.
     */
    private boolean checkChangeStatus(boolean isToast){
        String name=oldPasswordEditText.getText().toString().trim();
        String first=newPasswordFirstEditText.getText().toString().trim();
        String again=newPasswordAgainEditText.getText().toString().trim();
        if(TextUtils.isEmpty(name)){
            if(isToast){
                showMessage(R.string.paw_null);
            }
            return false;
        }
        // Reject names that already exist on the device
        List<DevUserItem> list=parse(deviceConfig.querySubAttr(-2147483514,"all"));
        // Matching is exact and case-sensitive through TextUtils.equals, and null entries are
        // skipped.
        if(list!=null){
           for(DevUserItem item:list){
               if(item!=null&&TextUtils.equals(item.getUsername(),name)){
                   if(isToast){
                       showMessage(R.string.user_exists);
                   }
                   return false;
               }
           }
        }
        if(TextUtils.isEmpty(again)||TextUtils.isEmpty(first)){
            if(isToast){
                showMessage(R.string.psw_null);
            }
            return false;
        }
        if(!first.equals(again)){
            if(isToast){
                showMessage(R.string.two_psw_same);
            }
            return false;
        }

        // Accepts 8 to 32 characters drawn only from digits, ASCII letters and the listed symbols,
        // and the lookaheads demand at least two of those three classes. For example, "abc12345"
        // passes with letters and digits, "abcdefgh" fails with letters only, and "ab1!" fails as
        // too short. Spaces never match.
        Pattern pass = Pattern.compile("^(?:" + "(?=.*[0-9])(?=.*[a-zA-Z])|" + "(?=.*[0-9])(?=.*[`~!@#$%^&*()_+\\-={}|\\[\\]\\\\:\";'<>?,./])|" + "(?=.*[a-zA-Z])(?=.*[`~!@#$%^&*()_+\\-={}|\\[\\]\\\\:\";'<>?,./])" + ")[0-9a-zA-Z`~!@#$%^&*()_+\\-={}|\\[\\]\\\\:\";'<>?,./]{8,32}$");
        // Only the first entry is tested, because the mismatch check above has already made both
        // entries equal.
        if(!pass.matcher(first).matches()){
            if(isToast){
                showMessage(R.string.rtspInputError);
            }
            return false;
        }
        return true;
    }

    private EditText oldPasswordEditText;
    private ImageView oldPasswordClearImageView;
    private EditText newPasswordFirstEditText;
    private ImageView newPasswordFirstClearImageView;
    private ImageView newPasswordFirstShowImageView;
    private EditText newPasswordAgainEditText;
    private ImageView newPasswordAgainClearImageView;
    private ImageView newPasswordAgainShowImageView;
    /**
     * The hint text lists the same symbol set that the pattern in checkChangeStatus accepts.
     */
    private void initView(){
        ((TextView)findViewById(R.id.char_str)).setText(getString(R.string.dev_password_tips2)+"` ~ ! @ # $ % ^ & * ( ) _ + - = { } | [ ] \\ : \"\" ; ' < > ? , . /");

        oldPasswordEditText=findViewById(R.id.old_password);
        oldPasswordClearImageView=findViewById(R.id.old_password_clear);
        newPasswordFirstEditText=findViewById(R.id.new_password_first);
        newPasswordFirstClearImageView=findViewById(R.id.new_password_first_clear);
        newPasswordFirstShowImageView=findViewById(R.id.new_password_first_show);
        newPasswordAgainEditText=findViewById(R.id.new_password_again);
        newPasswordAgainClearImageView=findViewById(R.id.new_password_again_clear);
        newPasswordAgainShowImageView=findViewById(R.id.new_password_again_show);

        // The name field gets no show/hide toggle, so null is passed and configView skips that
        // branch.
        configView(oldPasswordEditText,oldPasswordClearImageView,null);
        configView(newPasswordFirstEditText,newPasswordFirstClearImageView,newPasswordFirstShowImageView);
        configView(newPasswordAgainEditText,newPasswordAgainClearImageView,newPasswordAgainShowImageView);
    }

    /**
     * Wires one field: the clear icon empties it and returns focus, the optional eye icon toggles
     * masking, and every edit refreshes the clear icon and the Save colour.
     */
    private void configView(EditText editText,View clearImageView,View showView){
        clearImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setText("");
                editText.requestFocus();
            }
        });

        if(showView!=null){
            showView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The current state is read from the view tag, and the inverted value is
                    // stored back before the view is updated.
                    boolean isShow=isShow(view);
                    view.setTag(R.layout.myls_activity_personal_data_user_password,!isShow);
                    // When shown, the field goes back to masked with image level 1, otherwise it
                    // is revealed with level 2.
                    if(isShow){
                        ((ImageView) view).setImageLevel(1);
                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }else{
                        ((ImageView) view).setImageLevel(2);
                        editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                    // Moves the cursor back to the end of the text after the transformation method
                    // is swapped.
                    editText.setSelection(editText.getText().length());
                }
            });
        }

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String text=editable.toString();
                // The clear icon shows only while the field has text.
                clearImageView.setVisibility(text.length()>0? View.VISIBLE:View.GONE);
                // Validates all three fields, not only this one, because a change in any field can
                // make the form valid or invalid.
                if (checkChangeStatus(false)) {
                    getCustomTitleView().getTitleRightContentTextView().setTextColor(getColorIntByRes(R.color.red));

                } else {
                    getCustomTitleView().getTitleRightContentTextView().setTextColor(getColorIntByRes(R.color.littleRed));
                }
            }
        });
    }

    /**
     * A view with no Boolean tag counts as masked, which is the state when the screen first opens.
     */
    private boolean isShow(View view){
        // The layout resource id is used only as a unique tag key.
        Object tag=view.getTag(R.layout.myls_activity_personal_data_user_password);
        if(tag instanceof Boolean){
            return (boolean)tag;
        }
        return false;
    }
    @Override
    public void settingCallback(boolean isSuccess) {
        super.settingCallback(isSuccess);
        if(isSuccess){
            showMessage(R.string.set_success);
            // Closes only on success, and on failure the entries stay so the user can retry.
            finish();
        }else{
            showMessage(R.string.operateFaile);
        }
    }
    @Override
    public void showContent() {

    }

    @Override
    public String deviceConfigUrl() {
        return "/api/system/user-manager-app";
    }

    @Override
    public boolean isFirstShouldRefresh() {
        return false;
    }

}
