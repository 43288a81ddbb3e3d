package com.fenlenia.lsplat.baselogin;

import com.fenlenia.lsplat.baselogin.interfaces.ILoginCallback;

/**
 * Hands the result of a sign-in page (such as GoogleSigninActivity, which nobody holds a
 * reference to) to the callback of the sign-in that started it. A result with no callback set is
 * dropped.
 */
public class ThirdLoginCallbackManager {
    private static final ThirdLoginCallbackManager INSTANCE = new ThirdLoginCallbackManager();

    private volatile ILoginCallback loginCallback;

    private ThirdLoginCallbackManager() {
    }

    public static ThirdLoginCallbackManager getInstance() {
        return INSTANCE;
    }

    public void setLoginCallback(ILoginCallback callback) {
        this.loginCallback = callback;
    }

    public void onThirdLoginSuccess(int type, String token, String userName) {
        ILoginCallback callback = loginCallback;
        if (callback != null) {
            callback.onThirdLoginSuccess(type, token, userName);
        }
    }

    public void onThirdLoginError(int type, int errorCode, String errorInfo) {
        ILoginCallback callback = loginCallback;
        if (callback != null) {
            callback.onThirdLoginError(type, errorCode, errorInfo);
        }
    }
}
