/*
 * Handles the login command (20001) and the logout command (100002). With no parameter, login
 * replays the first stored login record. With a JSON parameter, login routes by its keys, either
 * to the core account login or to a third-party provider through ThirdLoginControl. The field
 * lastLoginType carries the provider chosen at login over to logout, which uses it to pick the
 * third-party session to close. A third-party success becomes a token JSON that is cached as the
 * login params and forwarded as OwnCmd.LOGIN_BY_THIRD, while failures are posted back as responses
 * to 20001.
 */
package com.fenlenia.lsplat.work.data;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.installations.FirebaseInstallations;
import com.fenlenia.lsplat.baselogin.interfaces.ILoginCallback;
import com.fenlenia.lsplat.baselogin.interfaces.ILoginServerCallback;
import com.fenlenia.lsplat.baselogin.interfaces.ILogoutCallback;
import com.fenlenia.lsplat.iot.IotCmd;
import com.fenlenia.lsplat.own.OwnCmd;
import com.fenlenia.lsplat.thirdlogin.ThirdLoginControl;
import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.lsplat.work.data.model.LoginRecord;
import com.fenlenia.lsplat.work.db.DBAction;
import com.talroria.appbaselib.iml.AppCoreIml;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserWork implements IWork {
    private ThirdLoginControl thirdLoginControl;
    /**
     * Posted with status 400 when auto-login has no history to replay, or when the stored account
     * record has no password.
     */
    private static final String ACCOUNT_LIST_EMPTY = "{\"code\":0,\"data\":\"none\"}";

    /**
     * Written only by command 20001 and read by logout; while still null, thirdLogout matches no
     * provider and closes nothing.
     */
    private String lastLoginType;

    public UserWork() {
        thirdLoginControl = new ThirdLoginControl(new ILoginCallback() {
            @Override
            public void onThirdLoginSuccess(int type, String code, String userName) {
                JSONObject object = new JSONObject();
                try {
                    object.put("token", code);
                    // Maps the provider index back to the request numbering used by manual login:
                    // callback 1 (wechat) becomes 1, 0 (google) becomes 2, and 2 (Line) becomes 3.
                    // For example, thirdLogin("google_login") calls login(0), and the success
                    // callback then sends "type":2. Any other index leaves "type" out of the JSON.
                    if (1 == type) {
                        object.put("type", 1);
                    } else if (0 == type) {
                        object.put("type", 2);
                    } else if (2 == type) {
                        object.put("type", 3);
                    }
                    String param = object.toString();
                    AppWorkCore.getInstance().getDataCache().setLoginParams(param);
                    AppCoreIml.getInstance().exec(OwnCmd.LOGIN_BY_THIRD, param);
                } catch (JSONException e) {
                    // A JSON build failure is reported under the login command with code -1, so
                    // the caller still gets an answer.
                    AppWorkCore.getInstance().postResponse(20001, -1, e.getMessage());
                }
            }

            @Override
            public void onThirdLoginError(int type, int errorCode, String errorInfo) {
                // Provider errors are forwarded unchanged, using the provider's own error code and
                // text, as a response to the login command.
                AppWorkCore.getInstance().postResponse(20001, errorCode, errorInfo);
            }
        }, new ILogoutCallback() {
            @Override
            public void onThirdLogoutSuccess(int type) {

            }

            @Override
            public void onThirdLogoutError(int type, String error) {

            }
        }, new ILoginServerCallback() {
            @Override
            public void onLoginServerNotFound(int type, String loginServer) {

            }
        });
    }

    @Override
    public void exec(int cmd, String param) {

        if (cmd == 20001) {
            if (TextUtils.isEmpty(param)) {
                //无入参,处理账号自动登录
                List<LoginRecord> loginRecords = DBAction.getInstance().getLatestLoginHistory();
                // A null result and an empty list are treated the same, and both end the command
                // with a 400 response.
                if (null == loginRecords || loginRecords.size() == 0) {
                    AppWorkCore.getInstance().postResponse(cmd, 400, ACCOUNT_LIST_EMPTY);
                    return;
                }
                // Only the first entry is replayed; the other records are ignored.
                LoginRecord loginAccount = loginRecords.get(0);
                // Recorded before dispatch so that a later logout closes the matching third-party
                // session.
                lastLoginType = loginAccount.getLoginType();
                if ("account_login".equals(loginAccount.getLoginType())) {
                    //处理普通登录
                    String password = loginAccount.getPassword();
                    // An account record without a saved password cannot be replayed, so it is
                    // answered like an empty history.
                    if (TextUtils.isEmpty(password)) {
                        AppWorkCore.getInstance().postResponse(cmd, 400, ACCOUNT_LIST_EMPTY);
                        return;
                    }

                    JSONObject userParams = new JSONObject();
                    try {
                        userParams.put("user_name", loginAccount.getAccount());
                        userParams.put("password", password);
                        userParams.put("save", 1);
                        String params = userParams.toString();
                        // The params are cached before the core login runs, so they are already in
                        // place when its result comes back.
                        AppWorkCore.getInstance().getDataCache().setLoginParams(params);
                        AppCoreIml.getInstance().exec(20001, params);
                    } catch (JSONException e) {
                        AppWorkCore.getInstance().postResponse(cmd, -1, e.getMessage());
                    }
                    return;
                } else {
                    //处理第三方登录
                    thirdLogin(loginAccount.getLoginType());
                }
                return;

            }
            //有入参,处理用户手动登录
            try {
                JSONObject object = new JSONObject(param);
                // "user_name" is checked first, so a request that has both keys is always treated
                // as an account login.
                if (object.has("user_name")) {
                    //普通登陆
                    lastLoginType = "account_login";
                    AppCoreIml.getInstance().exec(20001, param);
                } else if (object.has("type")) {
                    //第三方登陆
                    int type = object.optInt("type");
                    // Only types 1 to 3 start a provider login; any other value leaves
                    // lastLoginType unchanged.
                    if (1 == type) {
                        lastLoginType = "wechat_login";
                        thirdLogin("wechat_login");
                    } else if (2 == type) {
                        lastLoginType = "google_login";
                        thirdLogin("google_login");
                    } else if (3 == type) {
                        lastLoginType = "Line_login";
                        thirdLogin("Line_login");
                    }
                }
                // Every request that parses is cached, including one that has neither key and
                // started nothing.
                AppWorkCore.getInstance().getDataCache().setLoginParams(param);
            } catch (JSONException e) {
                AppWorkCore.getInstance().postResponse(cmd, -1, e.getMessage());
            }


        } else if (cmd == 100002) {
            // When both values are already known, the server logout request is sent at once.
            // Otherwise the installation ID is fetched asynchronously and the request is sent from
            // the listener, so it may go out after this method has already posted its response.
            if (!TextUtils.isEmpty(AppWorkCore.fcmUuid) && !TextUtils.isEmpty(AppWorkCore.fcmToken)) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("url", HsCmd.getInstance().getBvHost() + "origin/account/logout");
                    object.put("uuid", AppWorkCore.fcmUuid);
                    object.put("uuid2", "");
                    AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST,
                            object.toString(), 2);
                } catch (Exception e) {

                }
            } else {
                FirebaseInstallations.getInstance().getId().addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String id) {
                        AppWorkCore.fcmUuid = id;
                        try {
                            JSONObject object = new JSONObject();
                            object.put("url", HsCmd.getInstance().getBvHost() + "origin/account/logout");
                            object.put("uuid", AppWorkCore.fcmUuid);
                            object.put("uuid2", "");
                            AppCoreIml.getInstance().exec(OwnCmd.HTTP_REQUEST,
                                    object.toString(), 2);
                        } catch (Exception e) {

                        }
                    }
                });
            }
            // Local teardown continues without waiting for the server request: the provider
            // session, then the IoT session, then all notifications.
            thirdLogout(lastLoginType);
            AppCoreIml.getInstance().exec(IotCmd.LV_IOT_LOGIN_OUT, "");
            NotificationManager notificationManager = (NotificationManager) AppCoreIml.getInstance().getCtx().getSystemService(Context.NOTIFICATION_SERVICE);
            if (null != notificationManager) {
                notificationManager.cancelAll();
            }
            // Stored password removal is queued only when the caller passed a non-empty parameter;
            // the parameter's content is not read.
            if (!TextUtils.isEmpty(param)) {
                AppCoreIml.getInstance().post(() -> DBAction.getInstance().deleteLoginPassword(), 1);
            }

            // Success is posted straight away, before the queued deletion or the asynchronous
            // request has finished.
            AppWorkCore.getInstance().postResponse(cmd, 0, "");
        }
    }

    private void thirdLogin(String loginType) {
        if (TextUtils.equals("wechat_login", loginType)) {
            thirdLoginControl.login(1);
        } else if (TextUtils.equals("google_login", loginType)) {
            thirdLoginControl.login(0);
        } else if (TextUtils.equals("Line_login", loginType)) {
            thirdLoginControl.login(2);
        }
    }


    /**
     * Uses the same indices as thirdLogin, so a null or account_login type skips the provider
     * logout.
     */
    private void thirdLogout(String loginType) {
        if (TextUtils.equals("wechat_login", loginType)) {
            thirdLoginControl.logout(1);
        } else if (TextUtils.equals("google_login", loginType)) {
            thirdLoginControl.logout(0);
        } else if (TextUtils.equals("Line_login", loginType)) {
            thirdLoginControl.logout(2);
        }
    }


    private void postData(Object object, int type) {
        // The key combines a fixed prefix with the command, for example type 20001 gives
        // "to_ui_resp_data_key20001"; the response carries this key, not the object itself.
        String dataName = "to_ui_resp_data_key" + type;
        AppCoreIml.putData(dataName, object);
        AppWorkCore.getInstance().postResponse(type, 0, dataName);
    }

    @Override
    public boolean isMyCmd(int cmd) {
        // Lists exactly the two commands that exec handles.
        return cmd == 20001
                || cmd == 100002;
    }
}
