/*
 * Binds a device by the serial passed in the start extra. A valid serial is prefilled, locked and
 * checked straight away; otherwise a length error is shown and input is watched. With isBVDevice
 * false, next opens the IoT device setting screen instead of the parent's flow.
 */
package com.fenlenia.lsplat.lsbtvapp.ui.page;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.fenlenia.lsplat.bitdog.ui.activity.SerialBindDeivceActivity;
import com.fenlenia.lsplat.lsbtvapp.R;

public class SerialBindIotActivity extends SerialBindDeivceActivity{
    private static final String START_KEY = "startkey";


    private String deviceId;

    public static void start(final Context context,final String deviceId){
        Intent it = new Intent(context,SerialBindIotActivity.class);
        it.putExtra(START_KEY,deviceId);
        context.startActivity(it);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the flag is already false while the parent sets up.
        isBVDevice = false;
        super.onCreate(savedInstanceState);
    }

    @Override
    public void getData(){
        Intent it = getIntent();
        if (it != null && it.hasExtra(START_KEY)){
            deviceId = it.getStringExtra(START_KEY);
        }
        // A serial is accepted only when it is 13 characters long and starts with "6" or "12". For
        // example, "6000000000001" is accepted and a 12-character serial is not.
        if (!TextUtils.isEmpty(deviceId) && (deviceId.startsWith("6") || deviceId.startsWith("12")) && deviceId.length() == 13){
            EditText et = mSnSerialInput.getEditText();
            et.setText(deviceId);
            et.setSelection(deviceId.length());
            et.setEnabled(false);
            checkTheSerial(deviceId);
        }else{
            showError(mSnSerialInput,getString(R.string.lengthError));
            setInputListener();
        }
    }

    @Override
    public void next(String sn, String username, String pwd, String verifyCode) {
        if (isBVDevice){
            super.next(sn,username,pwd,verifyCode);
        }else{
            // Passes the serial, credentials and verify code under these extra keys, then finishes
            // this screen.
            Intent it = new Intent(this, AddIotDeviceSettingActivity.class);
            it.putExtra("deviceid",sn);
            it.putExtra("device_username",username);
            it.putExtra("device_password",pwd);
            it.putExtra("verifyCode",verifyCode);
            startActivity(it);
            finish();
        }
    }

}
