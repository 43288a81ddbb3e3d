package com.fenlenia.lsplat.thirdlogin;

import android.content.Context;

import com.fenlenia.lsplat.baselogin.ThirdLoginCallbackManager;
import com.fenlenia.lsplat.baselogin.interfaces.ILoginCallback;
import com.fenlenia.lsplat.baselogin.interfaces.ILoginServerCallback;
import com.fenlenia.lsplat.baselogin.interfaces.ILogoutCallback;
import com.fenlenia.lsplat.googlelogin.GoogleSignoutManager;
import com.fenlenia.lsplat.googlelogin.activity.GoogleSigninActivity;
import com.talroria.appbaselib.iml.AppCoreIml;

import thirdparty.line.LineLoginClient;
import thirdparty.wechat.WeChatClient;

/**
 * Starts the sign-in and sign-out of a third-party account: type 0 Google, 1 WeChat, 2 LINE.
 * Results go to the callbacks given at construction; a type with no sign-in goes to the server
 * callback.
 */
public class ThirdLoginControl {
    public static final int TYPE_GOOGLE = 0;
    public static final int TYPE_WECHAT = 1;
    public static final int TYPE_LINE = 2;

    /**
     * GoogleSigninActivity's error code for a provider that can't sign in on this device.
     */
    private static final int ERROR_NOT_SUPPORTED = -100006;

    private final ILoginCallback loginCallback;
    private final ILogoutCallback logoutCallback;
    private final ILoginServerCallback loginServerCallback;

    public ThirdLoginControl(ILoginCallback loginCallback, ILogoutCallback logoutCallback, ILoginServerCallback loginServerCallback) {
        this.loginCallback = loginCallback;
        this.logoutCallback = logoutCallback;
        this.loginServerCallback = loginServerCallback;
    }

    public void login(final int type) {
        Context context = AppCoreIml.getInstance().getCtx();
        if (type == TYPE_GOOGLE) {
            // The sign-in page reports through the callback manager.
            ThirdLoginCallbackManager.getInstance().setLoginCallback(loginCallback);
            GoogleSigninActivity.startActivity(context);
        } else if (type == TYPE_WECHAT) {
            WeChatClient.register(context).signIn(new WeChatClient.Callback() {
                @Override
                public void onResult(int result, String data) {
                    if (result == WeChatClient.RESULT_OK) {
                        loginCallback.onThirdLoginSuccess(type, data, "");
                    } else {
                        loginCallback.onThirdLoginError(type, ERROR_NOT_SUPPORTED, data);
                    }
                }
            });
        } else if (type == TYPE_LINE) {
            new LineLoginClient(context).signIn(new LineLoginClient.Callback() {
                @Override
                public void onResult(int result, String data) {
                    if (result == LineLoginClient.RESULT_OK) {
                        loginCallback.onThirdLoginSuccess(type, data, "");
                    } else {
                        loginCallback.onThirdLoginError(type, ERROR_NOT_SUPPORTED, data);
                    }
                }
            });
        } else if (loginServerCallback != null) {
            loginServerCallback.onLoginServerNotFound(type, "type " + type);
        }
    }

    /**
     * Google signs out of its client; WeChat and LINE keep no session in the app, so their
     * sign-out is done at once.
     */
    public void logout(int type) {
        if (type == TYPE_GOOGLE) {
            GoogleSignoutManager.signout(AppCoreIml.getInstance().getCtx(), logoutCallback);
        } else if (logoutCallback != null) {
            logoutCallback.onThirdLogoutSuccess(type);
        }
    }
}
