/*
 * Lets the user name a device found by a local network search, enter its credentials, and then
 * either preview it or add it. The LocalDevice arrives serialized in the launching Intent, and the
 * screen closes if it is missing. When the user is logged in (judged by LoginViewModel's current
 * value), adding binds the device to the account through DeviceBindViewModel with a group and a
 * device code, and whether the code is needed is checked on entry. When logged out, the device
 * details are packed as JSON and saved through DirectDeviceViewModel. Results come back through
 * LiveData observers, which dismiss the loading view and usually close the screen.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.app.Activity;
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

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceBindViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.live.device.DirectDeviceViewModel;
import com.fenlenia.lsplat.live.login.LoginViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.model.DeviceGroup;
import com.fenlenia.lsplat.work.data.model.LocalDevice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class AddSearchLocalDeviceActivity extends HsBaseActivity {
    /**
     * Extra key shared by start and onCreate. The LocalDevice travels as a Serializable and is
     * read back with getSerializableExtra.
     */
    private static final String LOCAL_DEVICE_KEY = "local_dev_k";
    /**
     * Request code for ChooseGroupActivity. onActivityResult accepts a group result only when it
     * carries this code.
     */
    private static final int REQUEST_CODE = 926;
    private EditText deviceNameEditText;
    private EditText deviceUserNameEditText;
    private EditText devicePasswordEditText;
    private TextView ipAddressTextView;
    private TextView currentGroupNameTextView;

    /**
     * "0" acts as the default group: setGroupName falls back to it whenever the id is not found in
     * groupList.
     */
    private String currentGroupId = "0";
    /**
     * Filled only from the group LiveData while logged in. It is cleared and refilled on each
     * update, so setGroupName always searches the latest list.
     */
    private final List<DeviceGroup> groupList = new ArrayList<>();

    private LocalDevice localDevice;
    private LoginViewModel loginViewModel;
    private DirectDeviceViewModel directDeviceViewModel;
    private DeviceBindViewModel deviceBindViewModel;
    private DeviceListViewModel deviceListViewModel;

    private EditText deviceCodeEditText;
    private View deviceCodeLayoutView;
    private View deviceCodeDeleteView;
    /**
     * Starts true, so the code field counts as required until checkDeviceCode reports FALSE. Only
     * the logged-in bind path reads it.
     */
    private boolean isNeedDeviceCode = true;

    @Override
    public boolean isShouldStartLoginActivity() {
        return false;
    }

    /**
     * Puts the device into the Intent. onCreate finishes at once if the extra is absent or null.
     */
    public static void start(Context context, LocalDevice localDevice){
        Intent intent = new Intent(context, AddSearchLocalDeviceActivity.class);
        intent.putExtra(LOCAL_DEVICE_KEY, localDevice);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setSupportSpringScroll(false);
        setContentView(R.layout.activity_add_search_local_device);

        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);

        getCustomTitleView().setTitleContent(R.string.lan_search);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);

        ipAddressTextView = findViewById(R.id.ip_addr_content);
        deviceNameEditText = findViewById(R.id.device_name);
        deviceUserNameEditText = findViewById(R.id.device_username);
        devicePasswordEditText = findViewById(R.id.device_password);
        currentGroupNameTextView = findViewById(R.id.current_group_name);
        deviceCodeLayoutView = findViewById(R.id.device_code_layout);
        deviceCodeEditText = findViewById(R.id.device_code);
        deviceCodeDeleteView = findViewById(R.id.device_code_delete);
        // No visibility toggle is passed, so only the clear button is wired for the device code
        // field.
        setInputView(deviceCodeEditText, deviceCodeDeleteView, null);

        Intent intent = getIntent();
        if(intent.hasExtra(LOCAL_DEVICE_KEY)){
            localDevice = (LocalDevice) intent.getSerializableExtra(LOCAL_DEVICE_KEY);
        }
        // With no device there is nothing to show. The return keeps the listeners below from ever
        // dereferencing a null localDevice.
        if(localDevice == null){
            finish();
            return;
        }
        ipAddressTextView.setText(getString(R.string.ip) + " : " + localDevice.getDeviceIp());
        // Preview needs only the username and password, not the device name. It writes them onto
        // the same localDevice that a later add also uses, then opens ViewLocalDeviceActivity.
        findViewById(R.id.view_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String userName = deviceUserNameEditText.getText().toString().trim();
                String userPassword = devicePasswordEditText.getText().toString().trim();
                if(TextUtils.isEmpty(userName)){
                    showMessage(R.string.user_null);
                    deviceUserNameEditText.requestFocus();
                    return;
                }
                if(TextUtils.isEmpty(userPassword)){
                    showMessage(R.string.psw_null);
                    devicePasswordEditText.requestFocus();
                    return;
                }
                localDevice.setDeviceAccount(userName);
                localDevice.setDevicePwd(userPassword);

                ViewLocalDeviceActivity.start(AddSearchLocalDeviceActivity.this, localDevice);
            }
        });
        View toChoiceGroup = findViewById(R.id.to_choose_group);
        // Stays disabled unless the login check at the end of onCreate enables it, because groups
        // only apply to the bind path.
        toChoiceGroup.setEnabled(false);
        toChoiceGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The chosen group id comes back in onActivityResult under REQUEST_CODE.
                ChooseGroupActivity.start(AddSearchLocalDeviceActivity.this, currentGroupId, REQUEST_CODE);
            }
        });
        // Checks name, then username, then password, and focuses the first empty field before
        // showing its message.
        findViewById(R.id.device_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String deviceName = deviceNameEditText.getText().toString().trim();
                String userName = deviceUserNameEditText.getText().toString().trim();
                String userPassword = devicePasswordEditText.getText().toString().trim();
                if(TextUtils.isEmpty(deviceName)){
                    showMessage(R.string.device_name_null);
                    deviceNameEditText.requestFocus();
                    return;
                }
                if(TextUtils.isEmpty(userName)){
                    showMessage(R.string.user_null);
                    deviceUserNameEditText.requestFocus();
                    return;
                }
                if(TextUtils.isEmpty(userPassword)){
                    showMessage(R.string.psw_null);
                    devicePasswordEditText.requestFocus();
                    return;
                }
                // loginViewModel is assigned later in onCreate, so by the time of a click it
                // exists and isLogin reads its current value.
                boolean isLogin = isLogin();
                if(isLogin){
                    String deviceCode = deviceCodeEditText.getText().toString().trim();
                    // The code is demanded only while isNeedDeviceCode is true. When it is not
                    // needed, an empty string is passed along.
                    if(isNeedDeviceCode && TextUtils.isEmpty(deviceCode)){
                        deviceCodeEditText.requestFocus();
                        showMessage(R.string.yzm_null);
                        return;
                    }
                    showLoading();
                    // The loading view shown above is dismissed by the bind status observer.
                    deviceBindViewModel.bindDevice(
                            localDevice.getDeviceId(),
                            deviceName,
                            userName,
                            userPassword,
                            deviceCode,
                            currentGroupId
                    );
                } else {
                    try {
                        JSONObject deviceObject = new JSONObject();
                        deviceObject.put("deviceId", localDevice.getDeviceId());
                        // More than one channel is saved as "NVR", otherwise "IPC". For example, 4
                        // channels gives "NVR" and 1 channel gives "IPC".
                        deviceObject.put("saveDeviceType", localDevice.getDevChannelNum() > 1 ? "NVR" : "IPC");
                        deviceObject.put("deviceName", deviceName);
                        deviceObject.put("account", userName);
                        deviceObject.put("password", userPassword);
                        deviceObject.put("ip", localDevice.getDeviceIp());
                        deviceObject.put("port", localDevice.getDevicePort());
                        deviceObject.put("channelNumber", localDevice.getDevChannelNum());
                        showLoading();
                        // The save result observer below dismisses the loading view and closes the
                        // screen.
                        directDeviceViewModel.save(null, deviceObject.toString());
                    } catch (Exception ignored) {}
                }
            }
        });
        // LoginViewModel and DeviceListViewModel come from the custom factory. The other two view
        // models come from the default provider.
        loginViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel())
                .get(LoginViewModel.class);
        directDeviceViewModel = ViewModelProviders.of(this).get(DirectDeviceViewModel.class);
        deviceBindViewModel = ViewModelProviders.of(this).get(DeviceBindViewModel.class);
        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel())
                .get(DeviceListViewModel.class);
        // While logged out, group updates are ignored and the group name is left untouched.
        deviceListViewModel.getGroupLiveData().observe(this, new Observer<List<DeviceGroup>>() {
            @Override
            public void onChanged(List<DeviceGroup> deviceGroups) {
                if(deviceGroups != null && isLogin()) {
                    groupList.clear();
                    groupList.addAll(deviceGroups);
                    setGroupName();
                }
            }
        });
        // Closes on any result, whether the status is true, false or null.
        directDeviceViewModel.getSaveDirectDeviceResultLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean status) {
                dismissLoading();
                finish();
            }
        });

        // The observer body is empty. isLogin reads the login value directly instead.
        loginViewModel.getLoginResult().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {

            }
        });

        // Only a TRUE result refreshes the device list and closes the screen. A false or null
        // result leaves the form open for another try.
        deviceBindViewModel.getBindStatusLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean status) {
                dismissLoading();
                if (Boolean.TRUE.equals(status)) {
                    deviceListViewModel.getAllDevice();
                    finish();
                }
            }
        });
        // Only an explicit FALSE hides the code field. TRUE or null keeps it visible and required.
        deviceBindViewModel.getCheckDeviceCodeLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean status) {
                dismissLoading();
                if (Boolean.FALSE.equals(status)) {
                    isNeedDeviceCode = false;
                    deviceCodeLayoutView.setVisibility(View.GONE);
                } else {
                    isNeedDeviceCode = true;
                    deviceCodeLayoutView.setVisibility(View.VISIBLE);
                }
            }
        });

        // When logged in, enables group choice and asks whether this device needs a code. The
        // loading view stays until the check observer reports.
        if(isLogin()){
            toChoiceGroup.setEnabled(true);
            showLoading();
            deviceBindViewModel.checkDeviceCode(localDevice.getDeviceId());
        }else {
            toChoiceGroup.setEnabled(false);
        }
    }

    /**
     * Shows the name of the group whose id matches currentGroupId. If none matches, for example
     * while groupList is still empty, it resets the id to "0" and shows the default group label.
     */
    private void setGroupName(){
        boolean exist = false;
        for(DeviceGroup deviceGroup : groupList){
            if(TextUtils.equals(currentGroupId, deviceGroup.getGroupId())){
                exist = true;
                currentGroupNameTextView.setText(deviceGroup.getGroupName());
                break;
            }
        }
        if(!exist){
            currentGroupId = "0";
            currentGroupNameTextView.setText(R.string.def_group);
        }
    }

    /**
     * Shows the clear button only while the field has text, and tapping it empties the field and
     * refocuses it. The optional image toggles between masked and plain text.
     */
    private void setInputView(EditText editText, View delete, ImageView visible){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String s = editable.toString();
                if(s.length() > 0){
                    delete.setVisibility(View.VISIBLE);
                }else {
                    delete.setVisibility(View.GONE);
                }
            }
        });
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                editText.setText("");
                editText.requestFocus();
            }
        });
        if(visible != null) {
            visible.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The show state is stored as a tag keyed by the view's own id. On the first
                    // tap there is no tag, so the state counts as hidden and the text becomes
                    // visible.
                    int id = view.getId();
                    boolean isShow = isShow(view);
                    view.setTag(id, !isShow);
                    if (isShow) {
                        ((ImageView) view).setImageResource(R.mipmap.password_invisible);
                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    } else {
                        ((ImageView) view).setImageResource(R.mipmap.password_visible);
                        editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                    // Keeps the cursor at the end of the text after switching the transformation.
                    editText.setSelection(editText.getText().length());
                }
            });
        }
    }
    /**
     * Any tag that is not a Boolean, including no tag at all, counts as hidden.
     */
    private boolean isShow(View view){
        Object tag = view.getTag(view.getId());
        if(tag instanceof Boolean){
            return (boolean)tag;
        }
        return false;
    }

    /**
     * Returns false until loginViewModel exists and holds a value. After that it unboxes the
     * current login result.
     */
    private boolean isLogin(){
        if(loginViewModel != null && loginViewModel.getLoginResult().getValue() != null){
            return loginViewModel.getLoginResult().getValue();
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only OK results from the group chooser are taken. setGroupName then checks the returned
        // id against the known groups.
        if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK){
            if(data != null && data.hasExtra("result_key_for_group")){
                currentGroupId = data.getStringExtra("result_key_for_group");
                setGroupName();
            }
        }
    }
}
