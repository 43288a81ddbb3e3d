package com.fenlenia.lsplat.lsbtvapp.ui.page;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.device.DeviceBindViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;

/**
 * Last step of binding a device by its serial (older generation): the serial, the device's user and
 * password and the device code come from the serial bind screen; the device is named here and bound
 * on the platform the server names for it.
 */
public class AddIotDeviceSettingActivity extends HsBaseActivity {

    private DeviceBindViewModel deviceBindViewModel;
    private EditText deviceNameEditText;
    private String deviceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_iot_device_setting);
        getCustomTitleView().setTitleContent(R.string.add_device);
        deviceId = getIntent().getStringExtra("deviceid");
        if (TextUtils.isEmpty(deviceId)) {
            finish();
            return;
        }
        deviceNameEditText = findViewById(R.id.device_name);
        deviceNameEditText.setText(deviceId);
        deviceBindViewModel = ViewModelProviders.of(this).get(DeviceBindViewModel.class);
        // the platform check tells the view model how to bind the device
        deviceBindViewModel.getCheckDevicePlatformLiveData().observe(this, known -> {
            if (!Boolean.TRUE.equals(known)) {
                dismissLoading();
                showMessage(R.string.bind_failed);
                return;
            }
            deviceBindViewModel.bindDevice(deviceId, deviceNameEditText.getText().toString().trim(),
                    getIntent().getStringExtra("device_username"), getIntent().getStringExtra("device_password"),
                    getIntent().getStringExtra("verifyCode"), "0");
        });
        deviceBindViewModel.getBindStatusLiveData().observe(this, bound -> {
            dismissLoading();
            if (Boolean.TRUE.equals(bound)) {
                showMessage(R.string.label_success);
                finish();
            } else {
                showMessage(R.string.bind_failed);
            }
        });
        findViewById(R.id.device_add).setOnClickListener(v -> {
            if (TextUtils.isEmpty(deviceNameEditText.getText().toString().trim())) {
                showMessage(R.string.device_name_null);
                return;
            }
            showLoading();
            deviceBindViewModel.checkDevicePlatform(deviceId);
        });
    }
}
