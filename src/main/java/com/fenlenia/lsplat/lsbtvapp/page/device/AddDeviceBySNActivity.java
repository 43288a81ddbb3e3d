/*
 * Binds a device from a form of serial number, device name, account, password, an optional
 * verification code and a group. A serial is checked when the activity starts with one in its
 * intent, or when the user touches outside the serial field. checkDevicePlatform runs first, its
 * result triggers checkDeviceCode, and that result shows or hides the code field. The bind button
 * validates the form and calls bindDevice; a true bind result refreshes the device list and closes
 * the page. The group id comes back from ChooseGroupActivity and is turned into a name using the
 * group list from DeviceListViewModel.
 */
package com.fenlenia.lsplat.lsbtvapp.page.device;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.live.device.DeviceBindViewModel;
import com.fenlenia.lsplat.live.device.DeviceListViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.fenlenia.lsplat.work.data.model.DeviceGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * desc：通过序列号添加设备
 **/
public class AddDeviceBySNActivity extends HsBaseActivity {
    private EditText serialNumberEditText, deviceNameEditText, deviceAccountEditText, devicePasswordEditText, deviceCodeEditText;
    private View serialNumberDeleteView, deviceNameDeleteView, deviceAccountDeleteView, devicePasswordDeleteView, deviceCodeDeleteView;
    private ImageView devicePasswordShowImageView;
    private View deviceCodeLayoutView;
    private TextView currentGroupNameTextView;
    private DeviceBindViewModel deviceBindViewModel;
    private DeviceListViewModel deviceListViewModel;
    private static final String SN_PARAMS_KEY = "sn_params";
    private static final int REQUEST_CODE = 926;
    //当前设备分组id
    private String currentGroupId = "0";
    //分组列表
    private final List<DeviceGroup> groupList = new ArrayList<>();
    //当前账号设备是否需要验证码
    private boolean isNeedDeviceCode = true;
    //上次校验数据
    private String lastCheckData = "";
    //是否校验过平台以及设备验证码
    private boolean isCheckDevicePlatform = false;

    /**
     * Opens the page with a serial prefilled; getData then puts it in the field and starts the
     * check at once.
     */
    public static void start(Context context, String sn) {
        Intent intent = new Intent(context, AddDeviceBySNActivity.class);
        intent.putExtra(SN_PARAMS_KEY, sn);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device_by_s_n);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.serial_add);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        init();
        getData();
    }

    /**
     * 初始化
     */
    private void init() {
        serialNumberEditText = findViewById(R.id.serial_number);
        serialNumberDeleteView = findViewById(R.id.serial_number_delete);
        deviceNameEditText = findViewById(R.id.device_name);
        deviceNameDeleteView = findViewById(R.id.device_name_delete);
        deviceAccountEditText = findViewById(R.id.device_account);
        deviceAccountDeleteView = findViewById(R.id.device_account_delete);
        devicePasswordEditText = findViewById(R.id.device_password);
        devicePasswordDeleteView = findViewById(R.id.device_password_delete);
        devicePasswordShowImageView = findViewById(R.id.device_password_show);
        deviceCodeLayoutView = findViewById(R.id.device_code_layout);
        deviceCodeEditText = findViewById(R.id.device_code);
        deviceCodeDeleteView = findViewById(R.id.device_code_delete);
        currentGroupNameTextView = findViewById(R.id.current_group_name);
        findViewById(R.id.to_choose_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //跳转选择分组页面
                ChooseGroupActivity.start(AddDeviceBySNActivity.this, currentGroupId, REQUEST_CODE);
            }
        });
        findViewById(R.id.to_bind).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //绑定
                toBind();
            }
        });
        setInputView(serialNumberEditText, serialNumberDeleteView, null);
        setInputView(deviceNameEditText, deviceNameDeleteView, null);
        setInputView(deviceAccountEditText, deviceAccountDeleteView, null);
        setInputView(deviceCodeEditText, deviceCodeDeleteView, null);
        setInputView(devicePasswordEditText, devicePasswordDeleteView, devicePasswordShowImageView);
        // Each non-null group update replaces groupList and resolves the name of currentGroupId
        // again. A null update leaves the previous list and label in place.
        deviceListViewModel = ViewModelProviders.of(this, CustomViewModelFactory.getInstanceViewModel())
                .get(DeviceListViewModel.class);
        deviceListViewModel.getGroupLiveData().observe(this, new Observer<List<DeviceGroup>>() {
            @Override
            public void onChanged(List<DeviceGroup> deviceGroups) {
                if(deviceGroups != null) {
                    groupList.clear();
                    groupList.addAll(deviceGroups);
                    setGroupName();
                }
            }
        });
        deviceBindViewModel = ViewModelProviders.of(this).get(DeviceBindViewModel.class);
        // Loading is dismissed for any result. Only TRUE refreshes the devices and finishes, so a
        // false or null result keeps the form open for another attempt.
        deviceBindViewModel.getBindStatusLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dismissLoading();
                if(Boolean.TRUE.equals(aBoolean)) {
                    //通知刷新设备数据
                    deviceListViewModel.getAllDevice();
                    finish();
                }
            }
        });
        // Only an explicit FALSE hides the code field; TRUE or null shows it and makes toBind
        // require a code. This observer also ends the loading started in getData.
        deviceBindViewModel.getCheckDeviceCodeLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                dismissLoading();
                if(Boolean.FALSE.equals(aBoolean)) {
                    isNeedDeviceCode = false;
                    deviceCodeLayoutView.setVisibility(View.GONE);
                }else {
                    isNeedDeviceCode = true;
                    deviceCodeLayoutView.setVisibility(View.VISIBLE);
                }
            }
        });
        // Runs for every platform result, so checkDeviceCode always follows checkDevicePlatform.
        // isCheckDevicePlatform is set only here, and only to true.
        deviceBindViewModel.getCheckDevicePlatformLiveData().observe(this, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean aBoolean) {
                if(Boolean.TRUE.equals(aBoolean)) {
                    isCheckDevicePlatform = true;
                }
                String deviceAc = serialNumberEditText.getText().toString().trim();
                deviceBindViewModel.checkDeviceCode(deviceAc);
            }
        });
    }

    /**
     * 获取跳转过来携带的数据
     */
    private void getData() {
        // Without the extra, no check happens until the first touch outside the serial field.
        Intent intent = getIntent();
        if(intent.hasExtra(SN_PARAMS_KEY)) {
            String sn = intent.getStringExtra(SN_PARAMS_KEY);
            serialNumberEditText.setText(sn);
            showLoading();
            toCheckDeviceCode();
        }
    }

    /**
     * 初始化输入框的部分控件
     * @param editText
     * @param deleteView
     * @param passwordImg
     */
    private void setInputView(EditText editText, View deleteView, ImageView passwordImg) {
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
                deleteView.setVisibility(value.length() > 0 ? View.VISIBLE : View.GONE);
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText("");
                editText.requestFocus();
            }
        });
        if(passwordImg != null) {
            passwordImg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The shown state is kept in the view's own tag under its id. On the first
                    // click isShow returns false, the tag becomes true, the visible icon is set
                    // and the text is shown plainly; the next click masks it again.
                    int viewId = v.getId();
                    boolean show = isShow(v);
                    v.setTag(viewId, !show);
                    if(show) {
                        ((ImageView)v).setImageResource(R.mipmap.password_invisible);
                        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }else {
                        ((ImageView)v).setImageResource(R.mipmap.password_visible);
                        editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    }
                    editText.setSelection(editText.getText().length());
                }
            });
        }
    }

    /**
     * Returns false when there is no Boolean tag, which is the state before the first click.
     */
    private boolean isShow(View v) {
        int viewId = v.getId();
        Object tag = v.getTag(viewId);
        if(tag instanceof Boolean) {
            return (boolean) tag;
        }
        return false;
    }

    /**
     * 设置分组名
     */
    private void setGroupName() {
        // Linear search for the group whose id is currentGroupId. When none matches, including
        // while groupList is still empty, the id resets to "0" and the default group label is
        // shown; for example, with groups 0 and 5 loaded, an id of 7 becomes 0.
        for(DeviceGroup group : groupList) {
            if(TextUtils.equals(currentGroupId, group.getGroupId())) {
                currentGroupNameTextView.setText(group.getGroupName());
                return;
            }
        }
        currentGroupId = "0";
        currentGroupNameTextView.setText(R.string.def_group);
    }

    /**
     * 执行绑定操作
     */
    private void toBind() {
        // matches() needs the whole trimmed serial to be exactly 13 digits. 1234567890123 passes,
        // while 123456789012, or a 13-character value containing a letter, is refused.
        Pattern p = Pattern.compile("[0-9]{13}");
        String deviceAcStr = serialNumberEditText.getText().toString().trim();
        String deviceNameStr = deviceNameEditText.getText().toString().trim();
        String deviceAccountStr = deviceAccountEditText.getText().toString().trim();
        String devicePsdStr = devicePasswordEditText.getText().toString().trim();
        String deviceCodeStr = deviceCodeEditText.getText().toString().trim();
        // Checks run in form order and stop at the first empty field, which gets focus and its own
        // message. A code is required only while isNeedDeviceCode is true, and it stays true until
        // the code check reports FALSE.
        if(TextUtils.isEmpty(deviceAcStr)) {
            serialNumberEditText.requestFocus();
            Toast.makeText(this, getString(R.string.serial_null), Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(deviceNameStr)) {
            deviceNameEditText.requestFocus();
            Toast.makeText(this, getString(R.string.device_name_null), Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(deviceAccountStr)) {
            deviceAccountEditText.requestFocus();
            Toast.makeText(this, getString(R.string.user_null), Toast.LENGTH_SHORT).show();
            return;
        }
        if(TextUtils.isEmpty(devicePsdStr)) {
            devicePasswordEditText.requestFocus();
            Toast.makeText(this, getString(R.string.psw_null), Toast.LENGTH_SHORT).show();
            return;
        }
        if(isNeedDeviceCode && TextUtils.isEmpty(deviceCodeStr)) {
            deviceCodeEditText.requestFocus();
            showMessage(R.string.yzm_null);
            return;
        }
        Matcher m = p.matcher(deviceAcStr);
        if(!m.matches()) {
            showMessage(R.string.device_id_error);
            return;
        }
        // The loading shown here is closed by the bind status observer.
        showLoading();
        deviceBindViewModel.bindDevice(deviceAcStr, deviceNameStr, deviceAccountStr, devicePsdStr, deviceCodeStr, currentGroupId);
    }

    private boolean checkValue(View view, String value) {
        if(TextUtils.isEmpty(value)) {
            view.requestFocus();
            showMessage(R.string.write_tips);
            return true;
        }
        return false;
    }

    /**
     * 校验设备信息
     */
    private void toCheckDeviceCode() {
        // Skips the request when the serial equals the last one sent. Because lastCheckData starts
        // empty, touches while the field is empty send nothing. Typing 1234567890123 and tapping
        // elsewhere sends one check, and later taps send none until the text changes.
        String deviceAcStr = serialNumberEditText.getText().toString().trim();
        if(TextUtils.equals(lastCheckData, deviceAcStr)) {
            return;
        }
        lastCheckData = deviceAcStr;
        deviceBindViewModel.checkDevicePlatform(deviceAcStr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Called for every touch event in the window, moves included. Any point outside the serial
        // field's visible rectangle triggers the check, and the repeat test in toCheckDeviceCode
        // limits this to one request per serial.
        if(serialNumberEditText != null) {
            Rect rect = new Rect();
            serialNumberEditText.getGlobalVisibleRect(rect);
            if(!rect.contains((int) ev.getX(), (int) ev.getY())) {
                //执行校验
                toCheckDeviceCode();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for REQUEST_CODE with result_key_for_group changes the group. Leaving
        // ChooseGroupActivity any other way keeps the current group.
        if(requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if(data != null && data.hasExtra("result_key_for_group")) {
                currentGroupId = data.getStringExtra("result_key_for_group");
                setGroupName();
            }
        }
    }
}
