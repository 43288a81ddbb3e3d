package com.aliyun.iot.aep.sdk.login;

import android.os.Handler;
import android.os.Looper;

import com.aliyun.iot.aep.sdk.log.ALog;

/**
 * Stand-in for the Aliyun IoT SDK's LoginBusiness: the IoT account login against the IoT cloud,
 * a server that commands other machines and can't be had here. No session ever exists: a login by
 * auth code is refused through its callback, a logout or session refresh of the absent session
 * answers as the SDK would for one that is gone. Callbacks come on the main thread.
 */
public class LoginBusiness {
    /** Code given with a refused login. */
    private static final int CODE_NOT_AVAILABLE = -1;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private LoginBusiness() {
    }

    public static boolean isLogin() {
        return false;
    }

    public static void authCodeLogin(String authCode, final ILoginCallback callback) {
        ALog.e("LoginBusiness", "authCodeLogin refused: the IoT cloud is not available");
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onLoginFailed(CODE_NOT_AVAILABLE, "the IoT cloud is not available");
            }
        });
    }

    public static void logout(final ILogoutCallback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onLogoutSuccess();
            }
        });
    }

    public static void refreshSession(boolean force, final IRefreshSessionCallback callback) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                callback.onRefreshFailed();
            }
        });
    }
}
