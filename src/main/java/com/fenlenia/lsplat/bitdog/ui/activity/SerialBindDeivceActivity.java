package com.fenlenia.lsplat.bitdog.ui.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.lifecycle.ViewModelProviders;

import com.fenlenia.lsplat.live.device.DeviceBindViewModel;
import com.fenlenia.lsplat.lsbtvapp.HsBaseActivity;
import com.fenlenia.lsplat.lsbtvapp.R;
import com.google.android.material.textfield.TextInputLayout;

/**
 * Binds a device to the account by its serial number (older generation). The serial is checked on
 * the server (the platform that serves it, then whether its owner's device code is needed); the
 * device's user and password, and the code when asked for, are then entered and next() binds it.
 * A subclass may fill the serial in getData() and hand devices of another platform on in next().
 */
public class SerialBindDeivceActivity extends HsBaseActivity {

    /** Whether the device is bound on this platform; a subclass sets it before onCreate. */
    protected boolean isBVDevice = true;
    protected TextInputLayout mSnSerialInput;
    private TextInputLayout userInput;
    private TextInputLayout passwordInput;
    private TextInputLayout codeInput;
    private DeviceBindViewModel deviceBindViewModel;
    /** The serial the server knows, set once its check succeeds. */
    private String checkedSerial;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serial_bind_device);
        getCustomTitleView().setTitleContent(R.string.add_device);
        mSnSerialInput = findViewById(R.id.serial_input);
        userInput = findViewById(R.id.device_user_input);
        passwordInput = findViewById(R.id.device_password_input);
        codeInput = findViewById(R.id.device_code_input);
        deviceBindViewModel = ViewModelProviders.of(this).get(DeviceBindViewModel.class);
        deviceBindViewModel.getCheckDevicePlatformLiveData().observe(this, known -> {
            dismissLoading();
            if (Boolean.TRUE.equals(known)) {
                showLoading();
                deviceBindViewModel.checkDeviceCode(checkedSerial);
            } else {
                checkedSerial = null;
                showError(mSnSerialInput, getString(R.string.serial_not_known));
            }
        });
        deviceBindViewModel.getCheckDeviceCodeLiveData().observe(this, needCode -> {
            dismissLoading();
            codeInput.setVisibility(Boolean.FALSE.equals(needCode) ? View.GONE : View.VISIBLE);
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
        findViewById(R.id.next).setOnClickListener(v -> {
            if (checkedSerial == null) {
                showError(mSnSerialInput, getString(R.string.please_input_serial));
                return;
            }
            String user = text(userInput);
            String password = text(passwordInput);
            String code = text(codeInput);
            if (TextUtils.isEmpty(user)) {
                showError(userInput, getString(R.string.user_null));
            } else if (TextUtils.isEmpty(password)) {
                showError(passwordInput, getString(R.string.psw_null));
            } else if (codeInput.getVisibility() == View.VISIBLE && TextUtils.isEmpty(code)) {
                showError(codeInput, getString(R.string.yzm_null));
            } else {
                next(checkedSerial, user, password, code);
            }
        });
        getData();
    }

    private static String text(TextInputLayout input) {
        EditText editText = input.getEditText();
        return editText == null ? "" : editText.getText().toString().trim();
    }

    /** Reads what the screen starts with; here the serial is typed. */
    public void getData() {
        setInputListener();
    }

    /** Checks the serial once it has its full length while typing. */
    protected void setInputListener() {
        mSnSerialInput.getEditText().addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mSnSerialInput.setError(null);
                checkedSerial = null;
                String serial = s.toString().trim();
                if (serial.length() == 13) {
                    checkTheSerial(serial);
                }
            }
        });
    }

    protected void checkTheSerial(String sn) {
        mSnSerialInput.setError(null);
        checkedSerial = sn;
        showLoading();
        deviceBindViewModel.checkDevicePlatform(sn);
    }

    protected void showError(TextInputLayout input, String message) {
        input.setError(message);
        input.requestFocus();
    }

    /** Binds the checked device to the account under its serial, in the default group. */
    public void next(String sn, String username, String pwd, String verifyCode) {
        showLoading();
        deviceBindViewModel.bindDevice(sn, sn, username, pwd, verifyCode, "0");
    }
}
