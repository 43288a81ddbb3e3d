/*
 * Sends account and sharing requests through AppCoreIml.exec and folds their replies into one
 * Boolean LiveData. These cover password change, registration, password reset, unbind
 * applications, share-code binding and account deletion. Because replies to different requests
 * share that LiveData, latestCmd records which command answered last, and the isX methods let an
 * observer tell a register reply from a reset reply. A password reset needs two calls in order:
 * sendResetPasswordCode clears the static session id, its successful reply stores a new one, and
 * resetPassword then sends it. A successful share-code bind starts a second request that renames
 * the newly bound device.
 */
package com.fenlenia.lsplat.live;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenlenia.lsplat.BaseLiveData;
import com.fenlenia.lsplat.BaseViewModel;
import com.fenlenia.lsplat.TipsMessageHandler;
import com.fenlenia.lsplat.iot.IotCmd;
import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class SomeCheckSingResultViewModel extends BaseViewModel {

    /**
     * Tags passed to exec for IoT HTTP requests and matched against cmd in the reply handler; the
     * rename tag is not in the handler's list, so its reply only updates latestCmd.
     */
    private static final int IOT_SET_DEVICE_NAME = 232;
    private static final int IOT_BIND_SHARE_CODE = 207;

    /**
     * Updated on every reply before any filtering, so it reflects the last reply of any kind, not
     * only those that change the LiveData.
     */
    private int latestCmd;
    private String deviceName = "";

    private String deviceIotId = "";

    // 重置密码前发送邮箱验证码 获取session id
    private static String session_id = "";

    /**
     * Password-change replies only set the flag. The other listed commands also go to
     * TipsMessageHandler, success included, except a successful delete reply, which returns before
     * that call. Example: a reset-email-code reply with code 0 sets true, stores data.session_id,
     * then calls handleError with code 0.
     */
    private BaseLiveData<Boolean> liveData = new BaseLiveData<Boolean>() {
        @Override
        public void onResponse(int cmd, int code, String data) {
            super.onResponse(cmd, code, data);
            latestCmd = cmd;
            if (cmd == OwnCmd.REQUEST_CHANGE_PASSWORD) {
                setValue(code == 0);
            } else if (cmd == OwnCmd.REQUEST_SEND_REGISTER_EMAIL_CODE ||
                    cmd == OwnCmd.REQUEST_APPLY_UNBIND ||
                    cmd == OwnCmd.REQUEST_REGISTER ||
                    cmd == IOT_BIND_SHARE_CODE ||
                    cmd == DELETE_ACCOUNT_ACTION ||
                    cmd == OwnCmd.REQUEST_BIND_SHARE_DEVICE_BY_TOKEN ||
                    cmd == OwnCmd.REQUEST_SEND_RESET_EMAIL_CODE ||
                    cmd == OwnCmd.REQUEST_RESET_PASSWORD) {
                setValue(code == 0);
                if (code == 0) {
                    try {
                        if (cmd == IOT_BIND_SHARE_CODE) {
                            JSONObject json = new JSONObject(data);
                            // Both reply shapes are accepted, with or without a wrapping data
                            // object. Only the first iotIdList entry is used, and an empty one
                            // shows the is_binded string instead of renaming. A missing iotIdList
                            // throws inside the try; the exception is swallowed and handleError
                            // still runs.
                            json = json.has("data") ? json.optJSONObject("data") : json;
                            String deviceIotId = json.optJSONArray("iotIdList").optString(0);
                            if (TextUtils.isEmpty(deviceIotId)) {
                                Toast.makeText(AppCoreIml.getInstance().getCtx(), getStringRes("is_binded"), Toast.LENGTH_SHORT).show();
                            } else {
                                setIotDeviceNickName(deviceIotId, deviceName);
                            }
                        } else if (cmd == OwnCmd.REQUEST_SEND_RESET_EMAIL_CODE) {
                            JSONObject json = new JSONObject(data);
                            json = json.optJSONObject("data");
                            if (json != null) {
                                // Kept in the static field so resetPassword can send it, even from
                                // another instance of this class.
                                session_id = json.optString("session_id");
                            }
                        } else if (cmd == DELETE_ACCOUNT_ACTION) {
                            return;
                        }
                    } catch (Exception ignored) {
                    }
                }
                TipsMessageHandler.getInstance().handleError(cmd, code, data);
            }
        }
    };

    /**
     * Looks the string up by name at run time through Resources.getIdentifier, which yields 0 when
     * no such resource exists.
     */
    private int getStringRes(String resName) {
        Context ctx = AppCoreIml.getInstance().getCtx();
        return ctx.getResources().getIdentifier(resName, "string", ctx.getPackageName());
    }

    /**
     * These checks compare against latestCmd, so call them while handling the LiveData change they
     * belong to; a later reply of another kind changes the answer.
     */
    public boolean isSendForgetPasswordEmailCode() {
        return latestCmd == OwnCmd.REQUEST_SEND_RESET_EMAIL_CODE;
    }

    public boolean isForgetPasswordReset() {
        return latestCmd == OwnCmd.REQUEST_RESET_PASSWORD;
    }

    public boolean isSendRegisterCode() {
        return latestCmd == OwnCmd.REQUEST_SEND_REGISTER_EMAIL_CODE;
    }

    public boolean isRegister() {
        return latestCmd == OwnCmd.REQUEST_REGISTER;
    }

    public BaseLiveData<Boolean> getLiveData() {
        return liveData;
    }

    // 修改密码
    public void changePassword(String oldPassword, String newPassword) {
        JSONObject json = new JSONObject();
        try {
            // Both passwords pass through MD5Util.getMD5Encoding before sending; the reply only
            // sets the flag and shows no tip.
            json.put("old_pwd", MD5Util.getMD5Encoding(oldPassword));
            json.put("new_pwd", MD5Util.getMD5Encoding(newPassword));
            AppCoreIml.getInstance().exec(OwnCmd.REQUEST_CHANGE_PASSWORD, json.toString());
        } catch (JSONException ignored) {
        }
    }

    // 发送注册验证码
    public void sendRegisterCode(String username) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            AppCoreIml.getInstance().exec(OwnCmd.REQUEST_SEND_REGISTER_EMAIL_CODE, json.toString());
        } catch (JSONException ignored) {
        }
    }

    // 注册用户
    public void register(String username, String password, String code, String country) {
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            json.put("password", MD5Util.getMD5Encoding(password));
            json.put("code", code);
            json.put("country", country);
            AppCoreIml.getInstance().exec(OwnCmd.REQUEST_REGISTER, json.toString());
        } catch (JSONException ignored) {
        }
    }

    // 发送重置密码验证码
    public void sendResetPasswordCode(String username) {
        // Cleared first so an id from an earlier attempt is not sent; if resetPassword runs before
        // this request's reply arrives, the field goes out empty.
        session_id = "";
        JSONObject json = new JSONObject();
        try {
            json.put("username", username);
            AppCoreIml.getInstance().exec(OwnCmd.REQUEST_SEND_RESET_EMAIL_CODE, json.toString());
        } catch (JSONException ignored) {
        }
    }

    // 重置密码
    public void resetPassword(String username, String newPassword, String code) {
        JSONObject json = new JSONObject();
        try {
            // This request uses user_name, where register and sendRegisterCode use username.
            json.put("user_name", username);
            json.put("password", MD5Util.getMD5Encoding(newPassword));
            json.put("code", code);
            json.put("session_id", session_id);
            AppCoreIml.getInstance().exec(OwnCmd.REQUEST_RESET_PASSWORD, json.toString());
        } catch (JSONException ignored) {
        }
    }

    // 设备解绑申请
    public void unbindApply(String deviceId, String email, String pic) {
        JSONObject json = new JSONObject();
        try {
            json.put("device_id", deviceId);
            json.put("email", email);
            json.put("pic", pic);
            AppCoreIml.getInstance().exec(OwnCmd.REQUEST_APPLY_UNBIND, json.toString());
        } catch (JSONException ignored) {
        }
    }

    // 通过分享二维码绑定设备
    public void bindIotShareCode(String token, String deviceName) {
        try {
            // Stored for the reply handler, which sends it as the nickname once the bind succeeds;
            // a second bind before that reply replaces it.
            this.deviceName = deviceName;
            JSONObject json = new JSONObject();
            json.put("url", "/uc/scanBindByShareQrCode");
            json.put("version", "1.0.8");
            json.put("qrKey", token);
            AppCoreIml.getInstance().exec(IotCmd.LV_IOT_HTTP_REQUEST, json.toString(), IOT_BIND_SHARE_CODE);
        } catch (Exception ignored) {
        }
    }

    // 设置设备昵称
    private void setIotDeviceNickName(String deviceIotId, String newName) {
        JSONObject json = new JSONObject();
        try {
            json.put("url", "/uc/setDeviceNickName");
            json.put("version", "1.0.2");
            json.put("iotId", deviceIotId);
            json.put("nickName", newName);
            AppCoreIml.getInstance().exec(IotCmd.LV_IOT_HTTP_REQUEST, json.toString(), IOT_SET_DEVICE_NAME);
        } catch (JSONException ignored) {
        }
    }

    /**
     * shareCode is a JSON text carrying a token field. If it does not parse, the flag is posted
     * false so the caller still gets an answer. A parsed text without a token sends an empty
     * token.
     */
    public void bindBtvShareToken(String shareCode, String deviceName) {
        JSONObject json = new JSONObject();
        try {
            json.put("token", new JSONObject(shareCode).optString("token"));
            json.put("device_name", deviceName);
            AppCoreIml.getInstance().exec(OwnCmd.REQUEST_BIND_SHARE_DEVICE_BY_TOKEN, json.toString());
        } catch (JSONException e) {
            liveData.postValue(false);
        }
    }

    /**
     * Same request as bindBtvShareToken but takes the token directly; a JSONException here sends
     * nothing and posts nothing.
     */
    public void bindBtvShareCode(String token, String deviceName) {
        JSONObject json = new JSONObject();
        try {
            json.put("token", token);
            json.put("device_name", deviceName);
            AppCoreIml.getInstance().exec(OwnCmd.REQUEST_BIND_SHARE_DEVICE_BY_TOKEN, json.toString());
        } catch (JSONException ignored) {
        }
    }

    public void deleteAccount() {
        // Falls back to a random UUID when the stored one is empty, so the uuid field is never
        // empty; the fallback is not stored back.
        String fcmUuid = AppWorkCore.fcmUuid;
        try {
            if (TextUtils.isEmpty(fcmUuid)) {
                fcmUuid = UUID.randomUUID().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONObject json = new JSONObject();
            StringBuilder sb = new StringBuilder();
            // The path is appended with no separator, so any slash between host and path must come
            // from getBvHost's value.
            sb.append(HsCmd.getInstance().getBvHost()).append("origin/user/cancle-account");
            json.put("url", sb.toString());
            json.put("have_code", (0));
            json.put("code", (0));
            json.put("uuid", (fcmUuid));
            // Tagged with DELETE_ACCOUNT_ACTION, which the reply handler checks;
            // LoginStatusLiveData sets its flag false for the same number.
            AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST, json.toString(), DELETE_ACCOUNT_ACTION);
        } catch (JSONException ignored) {
        }
    }

    private static final int DELETE_ACCOUNT_ACTION = 100002;
}
