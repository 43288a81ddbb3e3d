package com.aliyun.iot.aep.sdk.login;

/**
 * Stand-in for the Aliyun IoT SDK's login callback.
 */
public interface ILoginCallback {
    void onLoginSuccess();

    void onLoginFailed(int code, String message);
}
