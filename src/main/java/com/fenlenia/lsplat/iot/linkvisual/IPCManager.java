package com.fenlenia.lsplat.iot.linkvisual;

import android.content.Context;

import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.fenlenia.lsplat.iot.linkvisual.devmodel.bean.InvokeServiceRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reaches IoT cameras through the IoT cloud's thing API: reading and writing properties and
 * calling services. Each answer comes back through the IPanelCallback as {"code":..,"data":..}
 * text, code 200 meaning success.
 */
public class IPCManager {

    private static final String API_VERSION = "1.0.2";

    private static final IPCManager ourInstance = new IPCManager();

    public static IPCManager getInstance() {
        return ourInstance;
    }

    private Context context;
    private String version;
    private final Map<String, IPCDevice> devices = new HashMap<>();

    private IPCManager() {
    }

    public void init(Context context, String version) {
        this.context = context == null ? null : context.getApplicationContext();
        this.version = version;
    }

    public synchronized IPCDevice getDevice(String iotId) {
        IPCDevice device = devices.get(iotId);
        if (device == null) {
            device = new IPCDevice(iotId);
            devices.put(iotId, device);
        }
        return device;
    }

    /**
     * Like getDevice; the callback hears that the device's panel is ready, with its iotId.
     */
    public IPCDevice getDevice(String iotId, IPanelCallback callback) {
        IPCDevice device = getDevice(iotId);
        if (callback != null) {
            callback.onComplete(true, iotId);
        }
        return device;
    }

    /**
     * One camera of the account.
     */
    public static class IPCDevice {

        private final String iotId;

        IPCDevice(String iotId) {
            this.iotId = iotId;
        }

        public void getProperties(IPanelCallback callback) {
            Map<String, Object> params = new HashMap<>();
            params.put("iotId", iotId);
            send("/thing/properties/get", params, callback);
        }

        public void setProperties(Map<String, Object> properties, IPanelCallback callback) {
            Map<String, Object> params = new HashMap<>();
            params.put("iotId", iotId);
            params.put("items", properties == null ? new HashMap<String, Object>() : properties);
            send("/thing/properties/set", params, callback);
        }

        public void invokeService(InvokeServiceRequest request, IPanelCallback callback) {
            Map<String, Object> params = new HashMap<>();
            params.put("iotId", iotId);
            params.put("identifier", request.getIdentifier());
            params.put("args", request.getArgs() == null ? new HashMap<String, Object>() : request.getArgs());
            send("/thing/service/invoke", params, callback);
        }

        /**
         * Moves or zooms the camera (ActionTypeEnum codes) at the given speed.
         */
        public void PTZActionControl(int actionType, int speed, IPanelCallback callback) {
            InvokeServiceRequest request = new InvokeServiceRequest();
            request.setIotId(iotId);
            request.setIdentifier("PTZActionControl");
            Map<String, Object> args = new HashMap<>();
            args.put("ActionType", actionType);
            args.put("Step", speed);
            request.setArgs(args);
            invokeService(request, callback);
        }

        private void send(String path, Map<String, Object> params, final IPanelCallback callback) {
            IoTRequest request = new IoTRequestBuilder()
                    .setPath(path)
                    .setScheme(Scheme.HTTPS)
                    .setApiVersion(API_VERSION)
                    .setAuthType("iotAuth")
                    .setParams(params).build();
            new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
                @Override
                public void onFailure(IoTRequest ioTRequest, Exception e) {
                    if (callback != null) {
                        callback.onComplete(false, String.valueOf(e));
                    }
                }

                @Override
                public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                    if (callback == null) {
                        return;
                    }
                    if (ioTResponse == null) {
                        callback.onComplete(false, null);
                        return;
                    }
                    JSONObject result = new JSONObject();
                    try {
                        result.put("code", ioTResponse.getCode());
                        result.put("data", ioTResponse.getData());
                    } catch (JSONException ignored) {
                    }
                    callback.onComplete(true, result.toString());
                }
            });
        }
    }
}
