package com.fenlenia.lsplat.baselogin.interfaces;

/**
 * Result of a third-party sign-in. type is the provider: 0 Google, 1 WeChat, 2 LINE.
 */
public interface ILoginCallback {
    void onThirdLoginSuccess(int type, String code, String userName);

    void onThirdLoginError(int type, int errorCode, String errorInfo);
}
