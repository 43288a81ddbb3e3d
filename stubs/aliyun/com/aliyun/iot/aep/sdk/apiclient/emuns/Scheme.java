package com.aliyun.iot.aep.sdk.apiclient.emuns;

/**
 * Stand-in for the Aliyun IoT SDK's request scheme: the protocol an IoT API request would use.
 */
public enum Scheme {
    HTTP,
    HTTPS
}
