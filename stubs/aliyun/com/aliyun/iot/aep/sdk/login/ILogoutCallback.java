package com.aliyun.iot.aep.sdk.login;

/**
 * Stand-in for the Aliyun IoT SDK's logout callback.
 */
public interface ILogoutCallback {
    void onLogoutSuccess();

    void onLogoutFailed(int code, String message);
}
