/*
 * Sends a device's QR code to the server as an HTTP request through the app core and turns the
 * reply into a password for observers. toResetDevicePassword tags the request with
 * RESET_DEVICE_PASSWORD, and the reply comes back through onResponse of the live data, which drops
 * replies to other commands.
 */
package com.fenlenia.lsplat.live.device;

import androidx.lifecycle.LiveData;

import com.fenlenia.lsplat.BaseLiveData;
import com.fenlenia.lsplat.BaseViewModel;
import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.work.HsCmd;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Resets a device's password: the QR code the device shows is sent to the account server, which
 * answers with the password the device now takes.
 */
public class ResetDevicePasswordViewModel extends BaseViewModel {
    /**
     * The tag that exec passes along and onResponse checks, so this live data acts only on the
     * reply to its own request.
     */
    private static final int RESET_DEVICE_PASSWORD = 5099;

    /**
     * The new password, or "" when the server refused the code.
     */
    private final BaseLiveData<String> resetDevicePasswordLiveData = new BaseLiveData<String>() {
        @Override
        public void onResponse(int cmd, int code, String data) {
            super.onResponse(cmd, code, data);
            if (cmd != RESET_DEVICE_PASSWORD) {
                return;
            }
            String password = "";
            if (code == 0) {
                try {
                    // A reply without the password key gives "" through optString, the same as a
                    // refused code. A reply without a data object throws, is logged, and also
                    // leaves "".
                    password = new JSONObject(data).getJSONObject("data").optString("password");
                } catch (JSONException e) {
                    KLog.d("debug reset device password reply not read " + e.getMessage());
                }
            }
            // Every reply to this command sets a value, so an observer always hears back, even
            // when the code is nonzero.
            setValue(password);
        }
    };

    public LiveData<String> getResetDevicePasswordLiveData() {
        return resetDevicePasswordLiveData;
    }

    public void toResetDevicePassword(String qrCode) {
        try {
            JSONObject json = new JSONObject();
            json.put("url", HsCmd.getInstance().getBvHost() + "common/bitdog-device/reset-device-password");
            json.put("qr_code", qrCode);
            // The one JSON string carries both the target url and the qr_code field. The third
            // argument is the tag that routes the reply to onResponse above.
            AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, json.toString(), RESET_DEVICE_PASSWORD);
        } catch (JSONException e) {
            KLog.d("debug reset device password request " + e.getMessage());
        }
    }
}
