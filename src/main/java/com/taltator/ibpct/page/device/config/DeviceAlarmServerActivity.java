/*
 * Edits a camera's alarm server: an enabled flag, an address and a port, saved as one JSON object
 * under a single option code. onCreate binds the views and starts the view model. If no config
 * came from the view model and a serial was passed, it builds one from the serial, user and
 * password, hands it to the view model, and requests the alarm-server URL. showContent fills the
 * fields from the option's "data" part. save checks the input only while the switch is on.
 */
package com.taltator.ibpct.page.device.config;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.fenlenia.lsplat.lsbtvapp.view.MySwitchView;
import com.taltator.ibpct.R;
import com.taltator.ibpct.device.BVNewConfigInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server a camera reports its alarms to: switched on, its address and port, saved by the
 * title's button under -2147483467 (the option the general alarm page checks). The camera is the
 * one the serial, user and password passed to start name.
 */
public class DeviceAlarmServerActivity extends BaseDeviceConfigActivity {

    /**
     * Used both to read, with sub-attribute "data", and to write.
     */
    private static final int ALARM_SERVER_OPTIONS = -2147483467;
    private static final String DEVICE_ID_KEY = "device_id_k";
    private static final String USER_KEY = "user_k";
    private static final String PASSWORD_KEY = "password_k";

    private MySwitchView enableSwitchView;
    private EditText addressEditText;
    private EditText portEditText;

    public static void start(Context context, String deviceId, String userName, String password) {
        Intent intent = new Intent(context, DeviceAlarmServerActivity.class);
        intent.putExtra(DEVICE_ID_KEY, deviceId);
        intent.putExtra(USER_KEY, userName);
        intent.putExtra(PASSWORD_KEY, password);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setStatusColor(getColorIntByRes(R.color.homeUserBackground), getColorIntByRes(R.color.progressBlackBackground));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myls_activity_device_alarm_server);
        getBaseRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleContent(R.string.alarm_server);
        getCustomTitleView().getRootView().setBackgroundResource(R.color.homeUserBackground);
        getCustomTitleView().setTitleRightContent(getString(R.string.save));
        getCustomTitleView().getTitleRightContentTextView().setOnClickListener(v -> save());
        enableSwitchView = findViewById(R.id.enable_switch);
        addressEditText = findViewById(R.id.ip_addr);
        portEditText = findViewById(R.id.port_value);
        // Runs before the fallback below, which is built only when deviceConfig is still null
        // afterwards.
        initViewModel();
        Intent intent = getIntent();
        if (deviceConfig == null && intent.hasExtra(DEVICE_ID_KEY)) {
            // Built from the passed serial and credentials. The other arguments are fixed values.
            deviceConfig = new BVNewConfigInfo(intent.getStringExtra(DEVICE_ID_KEY), 0,
                    intent.getStringExtra(USER_KEY), intent.getStringExtra(PASSWORD_KEY), "", 0, true);
            deviceConfigViewModel.setDeviceConfig(deviceConfig);
        }
        // The loading indicator is shown only when refresh returns true.
        if (deviceConfig != null && deviceConfig.refresh(deviceConfigUrl())) {
            showLoading();
        }
    }

    private void save() {
        if (deviceConfig == null) {
            return;
        }
        String address = addressEditText.getText().toString().trim();
        int port;
        try {
            // An empty or non-numeric port becomes -1, which the check below rejects while the
            // server is enabled.
            port = Integer.parseInt(portEditText.getText().toString().trim());
        } catch (NumberFormatException e) {
            port = -1;
        }
        // Accepted ports are 1 to 65535 with a non-empty address. A disabled server is saved as
        // entered.
        if (enableSwitchView.isChecked() && (TextUtils.isEmpty(address) || port <= 0 || port > 65535)) {
            showMessage(R.string.alarm_server_input_error);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("enable", enableSwitchView.isChecked());
            jsonObject.put("address", address);
            // A bad port saved while disabled goes out as 0. For example, the text "abc" parses to
            // -1 and is sent as 0.
            jsonObject.put("port", Math.max(port, 0));
            showLoading();
            isWaitSettingBack = true;
            deviceConfig.setting(ALARM_SERVER_OPTIONS, jsonObject.toString());
        } catch (JSONException ignored) {
        }
    }

    @Override
    public String deviceConfigUrl() {
        return "/api/network/alarm-server";
    }

    @Override
    public void showContent() {
        if (deviceConfig == null || enableSwitchView == null) {
            return;
        }
        String data = deviceConfig.querySubAttr(ALARM_SERVER_OPTIONS, "data");
        if (TextUtils.isEmpty(data)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(data);
            enableSwitchView.setCheckedStatus(jsonObject.optBoolean("enable"));
            addressEditText.setText(jsonObject.optString("address"));
            // A missing port leaves the field empty instead of showing 0.
            portEditText.setText(jsonObject.has("port") ? String.valueOf(jsonObject.optInt("port")) : "");
        } catch (JSONException ignored) {
        }
    }
}
