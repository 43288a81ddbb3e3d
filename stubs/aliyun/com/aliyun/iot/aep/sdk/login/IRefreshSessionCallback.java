package com.aliyun.iot.aep.sdk.login;

/**
 * Stand-in for the Aliyun IoT SDK's session refresh callback.
 */
public interface IRefreshSessionCallback {
    void onRefreshSuccess();

    void onRefreshFailed();
}
