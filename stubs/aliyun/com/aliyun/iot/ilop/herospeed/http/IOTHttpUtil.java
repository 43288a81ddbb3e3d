package com.aliyun.iot.ilop.herospeed.http;

import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;

import java.util.Map;

/**
 * Stand-in for a device vendor's IoT HTTP helper: sends an IoT cloud API call through the IoT
 * API client and hands the answer's data (or the failure) to the NetCall. With the IoT cloud not
 * here, the client answers every call with a failure.
 */
public class IOTHttpUtil {
    private static final IOTHttpUtil INSTANCE = new IOTHttpUtil();

    public static IOTHttpUtil getInstance() {
        return INSTANCE;
    }

    public void postMapAsyn(String path, String version, Map<String, Object> params, NetCall netCall) {
        send(path, version, params, netCall);
    }

    public void postMapAsynForFirstData(String path, String version, Map<String, Object> params, NetCall netCall) {
        send(path, version, params, netCall);
    }

    private void send(String path, String version, Map<String, Object> params, final NetCall netCall) {
        IoTRequest request = new IoTRequestBuilder()
                .setPath(path)
                .setApiVersion(version)
                .setAuthType("iotAuth")
                .setParams(params)
                .build();
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                netCall.failed(String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse response) {
                if (response.getCode() != 200) {
                    netCall.failed(response.getLocalizedMsg());
                    return;
                }
                netCall.success(String.valueOf(response.getData()));
            }
        });
    }
}
