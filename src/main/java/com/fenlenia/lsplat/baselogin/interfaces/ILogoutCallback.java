package com.fenlenia.lsplat.baselogin.interfaces;

/**
 * Result of a third-party sign-out. type is the provider: 0 Google, 1 WeChat, 2 LINE.
 */
public interface ILogoutCallback {
    void onThirdLogoutSuccess(int type);

    void onThirdLogoutError(int type, String error);
}
