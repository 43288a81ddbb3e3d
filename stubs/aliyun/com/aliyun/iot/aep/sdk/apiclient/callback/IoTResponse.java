package com.aliyun.iot.aep.sdk.apiclient.callback;

/**
 * Stand-in for the Aliyun IoT SDK's IoTResponse: a reply of the IoT cloud. Nothing here makes one,
 * since no IoT cloud answers; requests end in IoTCallback.onFailure.
 */
public interface IoTResponse {
    int getCode();

    Object getData();

    String getMessage();

    String getLocalizedMsg();
}
