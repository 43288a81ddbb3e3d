/*
 * Post-processes a successful account login (command 20001 or third-party login). It reads the
 * "data" object and stores hosts, user ids and user info globally. Then it either starts the IoT
 * login by auth code or, when no country is on record, opens a country chooser carrying the same
 * code, id and command.
 */
package com.fenlenia.lsplat.work.data;

import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenlenia.lsplat.iot.IotCmd;
import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.lsplat.work.StatusDataManager;
import com.fenlenia.lsplat.work.data.model.UserInfo;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.iml.IDataIntercept;
import com.talroria.appbaselib.log.KLog;

import org.json.JSONObject;

public class LoginIntercept implements IDataIntercept {

    @Override
    public boolean intercept(int cmd, int code) {
        // Claims only successful responses for these two commands; failed responses are not
        // intercepted.
        return (cmd == 20001
                || cmd == OwnCmd.LOGIN_BY_THIRD)
                && code == 0;
    }

    @Override
    public void handle(final int cmd, int errCode, String json) {
        KLog.d("LoginIntercept handle cmd = " + cmd + " , code = " + errCode);
        if ((cmd == 20001 || cmd == OwnCmd.LOGIN_BY_THIRD)
                && errCode == 0) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject dataJson = jsonObject.optJSONObject("data");
                String accountUserId = dataJson.optString("user_id");
                String countryCode = dataJson.optString("ali_code");
                String country = dataJson.optString("ali_country");
                KLog.d("LoginIntercept handle check has bv_host = "+dataJson.has("bv_host"));
                // A non-empty bv_host gets a trailing "/" before it is stored; an absent or empty
                // one keeps the previous host.
                if(dataJson.has("bv_host")){
                    String bvHost = dataJson.optString("bv_host");
                    if(!TextUtils.isEmpty(bvHost)){
                        HsCmd.getInstance().setBvHost(bvHost+"/");
                    }
                }
                AppWorkCore.aliluyaHttpHosts = dataJson.optString("ali_host");
                AppWorkCore.aliluyaUserId = dataJson.optString("ali_luya_user_id");
                AppWorkCore.accountUserId = accountUserId;

                // User info is cached and persisted before the IoT step, so it stays even if that
                // step fails.
                UserInfo userInfo = UserInfo.parse(dataJson);
                AppWorkCore.getInstance().getDataCache().setUserInfo(userInfo);
                StatusDataManager.getInstance().saveUserInfoData(dataJson.toString());

                try {
                    // Unsubscribes from the messaging topic named by the account user id. Its own
                    // catch keeps a messaging failure from stopping the login.
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(accountUserId)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                }
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(country)) {
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("code", countryCode);
                    jsonData.put("country", country);
                    jsonData.put("id", accountUserId);
                    // The originating command is passed as the third argument, just as the chooser
                    // intent carries it under "cmd".
                    AppCoreIml.getInstance().exec(IotCmd.LV_IOT_LOGIN_BY_AUTH_CODE, jsonData.toString(),cmd);
                } else {
                    // The action string is the app's package name plus a fixed suffix. NEW_TASK
                    // lets startActivity succeed from a context that is not an Activity.
                    String ac_ChooseCountry = AppCoreIml.getInstance().getCtx().getPackageName() + ".TO_CHOOSE_COUNTRY_ACTIVITY";
                    Intent intent = new Intent(ac_ChooseCountry);
                    intent.putExtra("code", countryCode);
                    intent.putExtra("id", accountUserId);
                    intent.putExtra("cmd", cmd);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    AppCoreIml.getInstance().getCtx().startActivity(intent);
                }

            } catch (Exception e) {
                // Any failure, such as a missing "data" object, is only logged, and every step
                // after it is skipped.
                KLog.d("LoginIntercept handle Exception e = " + e);
            }
        }
    }
}
