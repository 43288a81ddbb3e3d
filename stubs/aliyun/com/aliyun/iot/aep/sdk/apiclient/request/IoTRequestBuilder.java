package com.aliyun.iot.aep.sdk.apiclient.request;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

import java.util.Map;

/**
 * Stand-in for the Aliyun IoT SDK's IoTRequestBuilder: collects what the app sets and builds an
 * IoTRequest from it.
 */
public class IoTRequestBuilder {
    private String path;
    private Scheme scheme = Scheme.HTTPS;
    private String apiVersion;
    private String authType;
    private Map<String, Object> params;

    public IoTRequestBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public IoTRequestBuilder setScheme(Scheme scheme) {
        this.scheme = scheme;
        return this;
    }

    public IoTRequestBuilder setApiVersion(String apiVersion) {
        this.apiVersion = apiVersion;
        return this;
    }

    public IoTRequestBuilder setAuthType(String authType) {
        this.authType = authType;
        return this;
    }

    public IoTRequestBuilder setParams(Map<String, Object> params) {
        this.params = params;
        return this;
    }

    public IoTRequest build() {
        return new IoTRequest("", path, scheme, apiVersion, authType, params);
    }
}
