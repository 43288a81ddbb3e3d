/*
 * Handles the commands for setting and reading device configuration. The route depends on the JSON
 * text passed to exec. With "iotId" and "properties", it writes or reads device properties through
 * IPCManager. With "iotId" alone, it calls a cloud service, "SyncDeviceConfig" by default; a
 * SyncDeviceConfig reply comes back as a downstream message on the reply topic, and the topic
 * listener is registered once per process. Without "iotId", it normalizes the channel and sends a
 * device setting request through PlatformManager. Every outcome, including parse failures, is
 * reported through AppWorkCore.postResponse(cmd, code, text). The static flag and the static
 * syncCmd are shared across calls.
 */
package com.fenlenia.lsplat.work.data;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.channel.core.base.AError;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileSubscrbieListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.alink.linksdk.tmp.device.panel.listener.IPanelCallback;
import com.fenlenia.lsplat.btv.player.PlatformManager;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.iot.linkvisual.IPCManager;
import com.fenlenia.lsplat.iot.linkvisual.devmodel.bean.InvokeServiceRequest;
import com.fenlenia.lsplat.work.HsCmd;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;
import com.mellaza.player.protocol.LSPrivateProtocolIml;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class BVDeviceConfigWork implements IWork {

    /**
     * Default service identifier. The downstream listener also matches it against "serviceCode" to
     * pick out replies to this service.
     */
    private static final String IOT_DEVICE_ATTR_SERVICE = "SyncDeviceConfig";
    /**
     * The only topic whose downstream messages are parsed; every other topic is ignored in
     * onCommand.
     */
    private static final String TOPIC_DEVICE_ATTR_CHANGED = "/thing/service/invoke/reply";

    /**
     * Static, so the IPCManager init, the subscription and the downstream listener are set up once
     * per process, whichever instance runs exec first.
     */
    private static boolean iotIPCDeviceInit = false; // 仅初始化一次

    /**
     * Read only by the downstream listener, to choose the cmd for a -1 reply. Volatile so the
     * write in exec is visible to the thread running the listener.
     */
    private static volatile int syncCmd = HsCmd.GET_DEVICE_INFO_CMD; // cmd of the latest SyncDeviceConfig call

    /**
     * @param cmd 100004 设置设备配置, 100005 请求设备配置
     */
    @Override
    public void exec(int cmd, String ext) {

        try {

            // Text that is not valid JSON throws here; the outer catch posts -1 with empty text
            // under the incoming cmd.
            JSONObject jsonObject = new JSONObject(ext);

            if (jsonObject.has("iotId")) {

                final String iotId;

                if (jsonObject.has("properties")) {

                    // The routing keys are stripped so the remaining keys are the property
                    // payload. For example, {"iotId":"a","properties":1,"x":5} sends {"x":5}.
                    iotId = jsonObject.optString("iotId");

                    jsonObject.remove("iotId");
                    jsonObject.remove("properties");

                    // DEVICE_SETTING_CMD writes properties; any other cmd reaches the read branch.
                    if (cmd == HsCmd.DEVICE_SETTING_CMD) {
                        // setProperties takes a fastjson object, so the org.json object is
                        // serialized and parsed again.
                        IPCManager.getInstance().getDevice(iotId).setProperties(com.alibaba.fastjson.JSONObject.parseObject(jsonObject.toString()), new IPanelCallback() {
                            @Override
                            public void onComplete(boolean success, Object result) {
                                if (success) {
                                    if (result != null) {
                                        final String ret = String.valueOf(result);
                                        // 解析返回结果
                                        try {
                                            JSONObject retJson = new JSONObject(ret);
                                            // Code 200 maps to 0; any other code passes through; a
                                            // missing "code" gives -1. For example, {"code":200}
                                            // gives 0 and {"code":460} gives 460.
                                            final int respCode = retJson.optInt("code", -1) == 200 ? 0 : retJson.optInt("code", -1);
                                            String retText = String.valueOf(result);
                                            // The reply is posted from a new thread after a
                                            // 5-second sleep, so this callback returns at once. An
                                            // interrupted sleep is swallowed and the reply is
                                            // still posted.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    try {
                                                        Thread.sleep(5000L);
                                                    } catch (Exception e) {
                                                    }

                                                    AppWorkCore.getInstance().postResponse(HsCmd.DEVICE_SETTING_CMD,
                                                            respCode,
                                                            retText);
                                                }
                                            }).start();
                                        } catch (Exception e) {
                                            AppWorkCore.getInstance().postResponse(HsCmd.DEVICE_SETTING_CMD,
                                                    -1,
                                                    "");
                                        }
                                    } else {
                                        AppWorkCore.getInstance().postResponse(HsCmd.DEVICE_SETTING_CMD,
                                                -1,
                                                "");
                                    }
                                } else {
                                    AppWorkCore.getInstance().postResponse(HsCmd.DEVICE_SETTING_CMD,
                                            -1,
                                            "");
                                }
                            }
                        });
                    } else {
                        // The stripped JSON is not used here. The reply is always posted as
                        // GET_DEVICE_INFO_CMD, whatever cmd came in.
                        IPCManager.getInstance().getDevice(iotId).getProperties(new IPanelCallback() {
                            @Override
                            public void onComplete(boolean success, Object result) {
                                if (success) {
                                    if (result != null) {
                                        final String ret = String.valueOf(result);
                                        // 解析返回结果
                                        try {
                                            JSONObject retJson = new JSONObject(ret);
                                            // Same code mapping as the write branch: 200 becomes
                                            // 0, other codes pass through, missing gives -1.
                                            int respCode = retJson.optInt("code", -1) == 200 ? 0 : retJson.optInt("code", -1);
                                            AppWorkCore.getInstance().postResponse(HsCmd.GET_DEVICE_INFO_CMD,
                                                    respCode,
                                                    String.valueOf(result));
                                        } catch (Exception e) {
                                            AppWorkCore.getInstance().postResponse(HsCmd.GET_DEVICE_INFO_CMD,
                                                    -1,
                                                    "");
                                        }
                                    } else {
                                        AppWorkCore.getInstance().postResponse(HsCmd.GET_DEVICE_INFO_CMD,
                                                -1,
                                                "");
                                    }
                                } else {
                                    AppWorkCore.getInstance().postResponse(HsCmd.GET_DEVICE_INFO_CMD,
                                            -1,
                                            "");
                                }
                            }
                        });
                    }

                } else {


                    if (!iotIPCDeviceInit) {
                        iotIPCDeviceInit = true;
                        IPCManager.getInstance().init(AppCoreIml.getInstance().getCtx(), "2.0.0");

                        MobileChannel.getInstance().subscrbie(TOPIC_DEVICE_ATTR_CHANGED, new IMobileSubscrbieListener() {

                            @Override
                            public void onSuccess(String s) {

                            }

                            @Override
                            public void onFailed(String s, AError aError) {

                            }

                            @Override
                            public boolean needUISafety() {
                                return false;
                            }
                        });

                        // shouldHandle accepts every topic, so filtering happens in onCommand by
                        // comparing the topic string.
                        MobileChannel.getInstance().registerDownstreamListener(true, new IMobileDownstreamListener() {

                            @Override
                            public boolean shouldHandle(String topic) {
                                return true;
                            }

                            @Override
                            public void onCommand(String topic, String data) {

                                KLog.d("debug IPCManager onComplete topic= %s , data = %s", topic, data);


                                if (TextUtils.equals(TOPIC_DEVICE_ATTR_CHANGED, topic)) {

                                    boolean syncReply = false;
                                    try {
                                        JSONObject iotDataJson = new JSONObject(data);
                                        if (iotDataJson.has("serviceCode") && TextUtils.equals(iotDataJson.optString("serviceCode"), IOT_DEVICE_ATTR_SERVICE)) {
                                            // Set before descending into "output"/"value". If
                                            // either is missing, the NullPointerException lands in
                                            // the catch and the fallback below still posts -1.
                                            syncReply = true;
                                            iotDataJson = iotDataJson.optJSONObject("output").optJSONObject("value");
                                            String installConfigStr = iotDataJson.optString("deviceConfig");
                                            int code = iotDataJson.optInt("responseCode");
                                            int operateType = iotDataJson.optInt("operateType");

                                            // A reply with an empty config and code 0 posts
                                            // nothing.
                                            if (TextUtils.isEmpty(installConfigStr) && code == 0) {
                                                return;
                                            }

                                            // operateType 1 maps back to DEVICE_SETTING_CMD and
                                            // anything else to GET_DEVICE_INFO_CMD, mirroring how
                                            // operateType is set when the service is invoked.
                                            AppWorkCore.getInstance().postResponse(operateType == 1 ? HsCmd.DEVICE_SETTING_CMD : HsCmd.GET_DEVICE_INFO_CMD, code, installConfigStr);
                                            return;
                                        }
                                    } catch (Exception e) {
                                    }

                                    // This posts -1 only for a SyncDeviceConfig reply that fails
                                    // to parse. It uses the cmd of the latest SyncDeviceConfig call.
                                    if (syncReply) {
                                        AppWorkCore.getInstance().postResponse(syncCmd, -1, "");
                                    }
                                }
                            }
                        });
                    }


                    // "iotId" and "identifier" are removed, so only caller parameters remain to
                    // build the service arguments.
                    iotId = jsonObject.optString("iotId");
                    jsonObject.remove("iotId");
                    String identifier = IOT_DEVICE_ATTR_SERVICE;

                    if (jsonObject.has("identifier")) {
                        identifier = jsonObject.optString("identifier", IOT_DEVICE_ATTR_SERVICE);
                        jsonObject.remove("identifier");
                    }

                    InvokeServiceRequest request = new InvokeServiceRequest();
                    request.setIotId(iotId);
                    request.setIdentifier(identifier);
                    Map<String, Object> args = new HashMap<>();

                    int syncResp = 0; // 1 结果由下行消息回复 0 使用回调消息

                    // For SyncDeviceConfig, the remaining JSON goes as one string, "settingParam",
                    // with operateType 1 for setting and 0 otherwise. syncCmd is recorded here
                    // before the call, and the success reply is left to the downstream listener.
                    if (TextUtils.equals(identifier, IOT_DEVICE_ATTR_SERVICE)) {

                        args.put("operateType", cmd == HsCmd.DEVICE_SETTING_CMD ? 1 : 0);
                        syncCmd = cmd;
                        args.put("settingParam", jsonObject.toString());
                        syncResp = 1;

                    } else {
                        // For any other identifier, each remaining top-level key becomes a service
                        // argument with its value unchanged.
                        Iterator<String> keyIts = jsonObject.keys();
                        while (keyIts.hasNext()) {
                            String key = keyIts.next();
                            args.put(key, jsonObject.opt(key));
                        }
                    }

                    request.setArgs(args);

                    // An effectively final copy is needed because the anonymous callback below
                    // reads it.
                    int finalSyncResp = syncResp;
                    // The getDevice callback posts only failures. With syncResp 0, the
                    // invokeService callback posts the success reply.
                    IPCManager.getInstance().getDevice(iotId, new IPanelCallback() {
                        @Override
                        public void onComplete(boolean success, Object result) {

                            KLog.d("debug IPCManager onComplete b= %s , o = %s", success, result);

                            if (!success) {
                                // The failure text is String.valueOf(result), so a null result
                                // posts the text "null".
                                AppWorkCore.getInstance().postResponse(cmd,
                                        -1,
                                        String.valueOf(result));
                            }
                        }
                    }).invokeService(request, new IPanelCallback() {
                        @Override
                        public void onComplete(boolean success, Object result) {

                            KLog.d("debug IPCManager invokeService onComplete b= %s , o = %s", success, result);

                            if (!success) {
                                AppWorkCore.getInstance().postResponse(cmd,
                                        -1,
                                        String.valueOf(result));
                            } else if (finalSyncResp == 0) {
                                AppWorkCore.getInstance().postResponse(cmd,
                                        0,
                                        String.valueOf(result));
                            }
                        }
                    });

                }

            } else {

                // The request counts as direct only when both "ip" and "port" are present.
                boolean isDirect = jsonObject.has("ip") && jsonObject.has("port");
                String deviceId = jsonObject.optString("device_id");
                int chl = -1;
                // "channel" overrides "channel_id"; with neither present, or with an explicit -1,
                // the value becomes 0, and both keys are then written. For example,
                // {"channel_id":2,"channel":3} ends with 3 in both keys.
                if (jsonObject.has("channel_id")) {
                    chl = jsonObject.optInt("channel_id");
                }
                if (jsonObject.has("channel")) {
                    chl = jsonObject.optInt("channel");
                }
                if (chl == -1) chl = 0;
                jsonObject.put("channel_id", chl);
                jsonObject.put("channel", chl);

                if (jsonObject.has("httpSDKParam")) {
                    try {
                        JSONObject http3Json = jsonObject.optJSONObject("httpSDKParam");
                        // For these URLs a missing "data.channel" is filled with the resolved
                        // channel, and an existing one is kept. A missing "data" object throws,
                        // and the exception is printed; the request is still sent.
                        if (TextUtils.equals(http3Json.optString("url"), "/api/channel/privacy-mask") ||
                                TextUtils.equals(http3Json.optString("url"), "/api/channel/osd") ||
                                TextUtils.equals(http3Json.optString("url"), "/api/channel/camera-info") ||
                                TextUtils.equals(http3Json.optString("url"), "/api/channel/channel-audio-info") ||
                                TextUtils.equals(http3Json.optString("url"), "/api/channel/channel-light-info") ||
                                TextUtils.equals(http3Json.optString("url"), "/api/channel/detection-channel-param") ||
                                TextUtils.equals(http3Json.optString("url"), "/api/surveillance/notification") ||
                                TextUtils.equals(http3Json.optString("url"), "/api/surveillance/email") ||
                                TextUtils.equals(http3Json.optString("url"), "/api/surveillance/buzzer") ||
                                TextUtils.equals(http3Json.optString("url"), "/api/surveillance/ipcamera") ||
                                TextUtils.equals(http3Json.optString("url"), "/api/channel/image-param")
                        ) {
                            JSONObject dataJson = http3Json.optJSONObject("data");
                            if (!dataJson.has("channel")) {
                                dataJson.put("channel", chl);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String configParam = jsonObject.toString();

                PlatformManager.getInstance().deviceSettingRequest(isDirect, deviceId, configParam, new PlatformManager.DeviceSettingListener() {
                    @Override
                    public void success(JniResponseBean bean) {

                        if (bean != null) {
                            int code = bean.getResponseCode();
                            String configInfo = bean.getJsonData();

                            try {
                                // If configInfo is not JSON, the exception is swallowed and the
                                // platform code is posted unchanged.
                                JSONObject json = new JSONObject(configInfo);

                                if (json.has("responseCode")) {
                                    int internalCode = json.optInt("responseCode");

                                    // When the platform code and the inner responseCode disagree
                                    // on success, the number of top-level keys decides: more than
                                    // 7 gives 0, otherwise -1. For example, code 0, responseCode 5
                                    // and 3 keys give -1.
                                    if ((code == 0 && internalCode != 0) || (code != 0 && internalCode == 0)) {
                                        code = json.length() > 7 ? 0 : -1;
                                    }
                                }

                                if (json.has("restart")) {
                                    if (json.optBoolean("restart")) {
                                        // A reply with "restart": true drops the player session
                                        // for this device.
                                        LSPrivateProtocolIml.hsPlayerDeleteSession(deviceId);

                                    }
                                }
                            } catch (Exception e) {
                            }
                            AppWorkCore.getInstance().postResponse(cmd,
                                    code,
                                    configInfo);

                        } else {
                            AppWorkCore.getInstance().postResponse(cmd,
                                    -1,
                                    "");
                        }

                    }

                    @Override
                    public void error(int code) {
                        // The platform error code is passed through as the response code, with
                        // empty text.
                        AppWorkCore.getInstance().postResponse(cmd,
                                code,
                                "");
                    }
                });
            }


        } catch (Exception e) {
            AppWorkCore.getInstance().postResponse(cmd,
                    -1,
                    "");
        }
    }

    @Override
    public boolean isMyCmd(int cmd) {
        // Claims exactly the two configuration commands; any other cmd is refused.
        return cmd == HsCmd.DEVICE_SETTING_CMD || cmd == HsCmd.GET_DEVICE_INFO_CMD;
    }
}
