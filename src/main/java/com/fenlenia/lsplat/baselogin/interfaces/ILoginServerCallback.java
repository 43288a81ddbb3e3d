package com.fenlenia.lsplat.baselogin.interfaces;

/**
 * Told when a sign-in is asked of a provider that this app has no sign-in for.
 */
public interface ILoginServerCallback {
    void onLoginServerNotFound(int type, String loginServer);
}
