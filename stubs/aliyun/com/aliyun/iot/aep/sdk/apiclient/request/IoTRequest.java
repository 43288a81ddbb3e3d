package com.aliyun.iot.aep.sdk.apiclient.request;

import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;

import java.util.Map;

/**
 * Stand-in for the Aliyun IoT SDK's IoTRequest: one IoT cloud API call (path, version, auth type,
 * parameters), made by IoTRequestBuilder. The host stays empty: there is no IoT cloud here.
 */
public class IoTRequest {
    private final String host;
    private final String path;
    private final Scheme scheme;
    private final String apiVersion;
    private final String authType;
    private final Map<String, Object> params;

    IoTRequest(String host, String path, Scheme scheme, String apiVersion, String authType, Map<String, Object> params) {
        this.host = host;
        this.path = path;
        this.scheme = scheme;
        this.apiVersion = apiVersion;
        this.authType = authType;
        this.params = params;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    @Override
    public String toString() {
        return scheme + " " + path + " v" + apiVersion + " (" + authType + ") " + params;
    }
}
