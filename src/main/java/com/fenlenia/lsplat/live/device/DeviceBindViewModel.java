/*
 * Runs the device binding flow for two kinds of device, chosen by the isBVDevice flag that
 * checkDevicePlatform's reply sets. For the BV kind, bindDevice saves the bind payload in
 * btvBindJson and first looks the device up by serial. If the lookup reports device_status 1, the
 * stored local credentials are tested through PlatformManager before REQUEST_BIND_DEVICE is sent;
 * otherwise the bind is sent at once. For the other kind, the ALILUYA bind command goes out
 * directly, and on success the friendly name is pushed as a nickname. Results reach observers
 * through three Boolean LiveData objects, each filtering core replies by request id.
 */
package com.fenlenia.lsplat.live.device;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.lifecycle.LiveData;

import com.fenlenia.lsplat.BaseLiveData;
import com.fenlenia.lsplat.BaseViewModel;
import com.fenlenia.lsplat.btv.player.PlatformManager;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.iot.IotCmd;
import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.work.HsCmd;
import com.talroria.appbaselib.iml.AppCoreIml;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceBindViewModel extends BaseViewModel {
    /**
     * Private request ids passed as the third exec argument, so replies can be told apart.
     */
    private static final int CHECK_DEVICE_PLATFORM = 5098;
    private static final int IOT_SET_NICK_NAME     = 509; //自定义
    /**
     * Friendly name saved by the non-BV branch of bindDevice and read when its bind reply arrives.
     * An empty name skips the nickname requests.
     */
    private String iotDeviceName = "";
    /**
     * Bind payload kept across the serial lookup, the password test and the final
     * REQUEST_BIND_DEVICE. It stays null until bindDevice takes the BV branch.
     */
    private JSONObject btvBindJson = null;

    private final BaseLiveData<Boolean> checkDevicePlatformLiveData =  new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int requestId, int code, String response) {
            super.onResponse(requestId, code, response);
            if (requestId == CHECK_DEVICE_PLATFORM) {
                // True means only that the platform answered and the reply parsed; the device kind
                // itself goes into isBVDevice. A missing "data" object throws inside the try,
                // leaving result false and isBVDevice unchanged.
                boolean result = false;
                if (code == 0) {
                    try {
                        JSONObject jo = new JSONObject(response.toString());
                        jo = jo.optJSONObject("data");
                        isBVDevice = jo.optBoolean("is_bv_device");
                        result = true;
                    }catch (Exception ok) {
                        ok.printStackTrace();
                    }
                }
                setValue(result);
            }
        }
    };

    /**
     * Defaults to true, so checkDeviceCode and bindDevice take the BV path until a
     * checkDevicePlatform reply says otherwise. It is declared after the LiveData that writes it,
     * but it is only written when a reply arrives, after construction.
     */
    private boolean isBVDevice = true;

    private final BaseLiveData<Boolean> checkDeviceCodeLiveData =  new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int requestId, int code, String response) {
            super.onResponse(requestId, code, response);
            // The transport code is not checked for either command. A reply that cannot be parsed
            // publishes true, the same value the ALILUYA branch publishes for need_verify equal to
            // 1.
            if (requestId == OwnCmd.REQUEST_CHECK_DEVICE_VERIFICATION_CODE) {
                try {
                    JSONObject jo = new JSONObject(response.toString());
                    setValue(jo.optBoolean("data"));
                }catch (Exception ok) {
                    setValue(true);
                }
            }
            else if (requestId == OwnCmd.ALILUYA_REQUEST_CHECK_DEVICE_BIND_VERIFICATION) {
                try {
                    JSONObject jo = new JSONObject(response.toString());
                    jo = jo.optJSONObject("data");
                    if (jo != null) {
                        int need = jo.optInt("need_verify");
                        setValue(need == 1);
                    }else setValue(true);
                }catch (Exception ok) {
                    setValue(true);
                }
            }
        }
    };

    private final BaseLiveData<Boolean> bindStatusLiveData =  new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int requestId, int code, String response) {
            super.onResponse(requestId, code, response);
            if (requestId == OwnCmd.REQUEST_BIND_DEVICE) {
                setValue(code == 0);
            }
            else if (requestId == OwnCmd.ALILUYA_REQUEST_BIND_DEVICE) {
                // Nickname requests go out only when the bind succeeded and a friendly name was
                // given. They do not delay or change the bind result published below.
                if (!TextUtils.isEmpty(iotDeviceName) && code == 0) {
                    try {
                        JSONObject jo = new JSONObject(response.toString());
                        jo = jo.optJSONObject("data");
                        String iotId = jo.optString("iot_id");
                        JSONObject jReq = new JSONObject();
                        jReq.put("iot_id", iotId);
                        jReq.put("nickname", iotDeviceName);

                        // exec receives the serialized string, so rewriting jReq afterwards does
                        // not alter this first request. The rewritten jReq uses camelCase keys and
                        // a url path for the IoT request.
                        AppCoreIml.getInstance().exec(OwnCmd.ALILUYA_REQUEST_SET_DEVICE_NICK_NAME, jReq.toString());
                        jReq.remove("iot_id");
                        jReq.remove("nickname");
                        jReq.put("nickName", iotDeviceName);
                        jReq.put("iotId", iotId);
                        jReq.put("url", "/uc/setDeviceNickName");
                        jReq.put("version", "1.0.6");
                        AppCoreIml.getInstance().exec(IotCmd.LV_IOT_HTTP_REQUEST, jReq.toString(), IOT_SET_NICK_NAME);
                    }catch (Exception ok) {}
                }
                setValue(code == 0);
            }
            else if (requestId == OwnCmd.REQUEST_GET_DEVICE_INFO_BY_SN) {
                // Serial lookup reply for the BV branch. It publishes nothing itself and only
                // decides how the bind continues.
                boolean isRealBr = false;
                try {
                    if (code == 0) {
                        JSONObject jo = new JSONObject(response.toString());
                        // If "data" is present but is not an object, optJSONObject gives null and
                        // the call throws. The exception is caught, so isRealBr stays false and
                        // the bind is sent without a password test.
                        isRealBr = jo.has("data")
                                && jo.optJSONObject("data").optInt("device_status", 0) == 1;
                    }
                }catch (Exception ok) {}
                if (isRealBr && btvBindJson != null) {
                    try{
                        testDevicePassword(btvBindJson.optString("device_id"),
                                btvBindJson.optString("local_user"),
                                btvBindJson.optString("local_pwd"));
                    }catch (Exception ok) {}
                }else {
                    if (btvBindJson != null) {
                        AppCoreIml.getInstance().exec(OwnCmd.REQUEST_BIND_DEVICE,
                                btvBindJson.toString());
                    }
                }
            }
        }
    };

    public LiveData<Boolean> getCheckDevicePlatformLiveData() {
        return checkDevicePlatformLiveData;
    }

    public LiveData<Boolean> getCheckDeviceCodeLiveData() {
        return checkDeviceCodeLiveData;
    }

    public LiveData<Boolean> getBindStatusLiveData() {
        return bindStatusLiveData;
    }

    /**
     * The reply lands in checkDevicePlatformLiveData and sets isBVDevice. Call this before
     * checkDeviceCode or bindDevice so the right branch is chosen.
     */
    public void checkDevicePlatform(String gid) {
        try {
            JSONObject json = new JSONObject();
            json.put("url", HsCmd.getInstance().getBvHost() + "common/bitdog-device" +
                    "/check" + "-device" + "-is" + "-exist");
            json.put("device_id", gid);
            AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, json.toString(),
                    CHECK_DEVICE_PLATFORM);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void checkDeviceCode(String gid) {
        boolean isBVDevice = isBVDevice(gid);
        try {
            JSONObject jo = new JSONObject();
            jo.put("device_id", gid);
            int request = isBVDevice ? OwnCmd.REQUEST_CHECK_DEVICE_VERIFICATION_CODE : OwnCmd.ALILUYA_REQUEST_CHECK_DEVICE_BIND_VERIFICATION;
            AppCoreIml.getInstance().exec(request, jo.toString());
        }catch (JSONException ok) {}
    }

    public void bindDevice(String gid, String friendlyName, String deviceUser, String pwd,
                           String code, String cateId) {
        boolean isBVDevice = isBVDevice(gid);
        if (isBVDevice) {
            try {
                JSONObject jo = new JSONObject();
                jo.put("device_id", gid);
                jo.put("device_name", friendlyName);
                jo.put("local_user", deviceUser);
                jo.put("local_pwd", pwd);
                // The verify key is sent only when a code was entered.
                if(!TextUtils.isEmpty(code)) jo.put("verify", code);
                jo.put("cate_id", cateId);
                // If any put above throws, this line is skipped and btvBindJson keeps its previous
                // value.
                btvBindJson = jo;
            }catch (JSONException ok) {}
            try {
                JSONObject jReq = new JSONObject();
                jReq.put("device_id", gid);
                AppCoreIml.getInstance().exec(OwnCmd.REQUEST_GET_DEVICE_INFO_BY_SN, jReq.toString());
            }catch (JSONException ok){}
        }else {
            try {
                // Set before the request so the bind reply can send the nickname.
                iotDeviceName = friendlyName;
                JSONObject jo = new JSONObject();
                jo.put("device_id", gid);
                jo.put("device_user", deviceUser);
                jo.put("device_pwd", pwd);
                if(!TextUtils.isEmpty(code)) jo.put("verify", code);
                jo.put("cate_id", cateId);
                AppCoreIml.getInstance().exec(OwnCmd.ALILUYA_REQUEST_BIND_DEVICE, jo.toString());
            }catch (JSONException ok) {}
        }
    }

    /**
     * Sends a cmd_set_param request for channel 0 with the stored local credentials through
     * PlatformManager.testDeviceStatus and reacts in its listener. Codes 402, 701 and 702 from
     * either callback fail the bind and show the bind_password_error string. Any other outcome,
     * including a null response bean, sends the stored bind payload.
     */
    private void testDevicePassword(String gid, String account, String pwd) {
        JSONObject jReq = new JSONObject();
        try {
            jReq.put("cmd", "cmd_set_param");
            jReq.put("device_id", gid);
            jReq.put("channel_id", 0);
            jReq.put("channel", 0);
            jReq.put("dev_username", account);
            jReq.put("dev_passwd", pwd);
        }catch (Exception ok) {
            ok.printStackTrace();
        }
        PlatformManager.getInstance().testDeviceStatus(gid, jReq.toString(), false, new PlatformManager.DeviceSettingListener() {
            @Override
            public void success(JniResponseBean responseBean) {
                if (responseBean != null && (responseBean.getResponseCode() == 402 ||
                        responseBean.getResponseCode() == 701 ||
                        responseBean.getResponseCode() == 702)) {
                    // postValue, unlike setValue, may be called off the main thread.
                    bindStatusLiveData.postValue(false);
                    AppCoreIml.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            Context ctx = AppCoreIml.getInstance().getCtx();
                            // The message id is looked up by name at run time through the app
                            // core's context. Showing the toast is wrapped, so a failure there is
                            // ignored.
                            int strId = ctx.getResources().getIdentifier("bind_password_error",
                                    "string", ctx.getPackageName());
                            try {
                                Toast.makeText(ctx, strId, Toast.LENGTH_SHORT).show();
                            }catch (Exception ok) {}
                        }
                    }, 3);
                }else {
                    if (btvBindJson != null) {
                        AppCoreIml.getInstance().exec(OwnCmd.REQUEST_BIND_DEVICE,
                                btvBindJson.toString());
                    }
                }
            }

            @Override
            public void error(int errorCode) {
                // Same rule as in success: these three codes end the bind, and any other error
                // still sends REQUEST_BIND_DEVICE.
                if (errorCode == 402 || errorCode == 701 || errorCode == 702) {
                    bindStatusLiveData.postValue(false);
                    AppCoreIml.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            Context ctx = AppCoreIml.getInstance().getCtx();
                            int strId = ctx.getResources().getIdentifier("bind_password_error",
                                    "string", ctx.getPackageName());
                            try {
                                Toast.makeText(ctx, strId, Toast.LENGTH_SHORT).show();
                            }catch (Exception ok) {}
                        }
                    }, 3);
                }else {
                    if (btvBindJson != null) {
                        AppCoreIml.getInstance().exec(OwnCmd.REQUEST_BIND_DEVICE,
                                btvBindJson.toString());
                    }
                }
            }
        });
    }

    /**
     * 判断是否bv设备
     */
    private boolean isBVDevice(String gid) {
        // The gid argument is not used. The result is whatever the last checkDevicePlatform reply
        // stored, or true if none did.
        return isBVDevice;
    }
}
