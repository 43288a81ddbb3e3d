package com.aliyun.iot.aep.sdk.apiclient;

/**
 * Stand-in for the Aliyun IoT SDK's IoTAPIClientFactory: hands out the one API client.
 */
public class IoTAPIClientFactory {
    public IoTAPIClientImpl getClient() {
        return IoTAPIClientImpl.getInstance();
    }
}
