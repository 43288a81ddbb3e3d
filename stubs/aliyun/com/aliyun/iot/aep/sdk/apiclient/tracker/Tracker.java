package com.aliyun.iot.aep.sdk.apiclient.tracker;

import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestWrapper;

/**
 * Stand-in for the Aliyun IoT SDK's Tracker: told by the API client about each request it sends
 * and how it ended.
 */
public interface Tracker {
    void onSend(IoTRequest request);

    void onFailure(IoTRequest request, Exception e);

    void onResponse(IoTRequest request, IoTResponse response);

    void onRealSend(IoTRequestWrapper request);

    void onRawFailure(IoTRequestWrapper request, Exception e);

    void onRawResponse(IoTRequestWrapper request, IoTResponse response);
}
