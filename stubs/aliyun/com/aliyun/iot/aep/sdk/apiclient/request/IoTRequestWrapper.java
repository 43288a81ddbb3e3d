package com.aliyun.iot.aep.sdk.apiclient.request;

/**
 * Stand-in for the Aliyun IoT SDK's IoTRequestWrapper: the request as the client sends it, handed
 * to a Tracker.
 */
public class IoTRequestWrapper {
    public final IoTRequest request;

    public IoTRequestWrapper(IoTRequest request) {
        this.request = request;
    }
}
