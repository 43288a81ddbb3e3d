/*
 * Runs as a WorkManager task that sends one settings command for a device channel through
 * PlatformManager and waits for the asynchronous answer. The constructor reads the input Data and
 * normalizes the channel and request JSON once. doWork then fills missing login credentials from
 * the cached device lists, issues the request and blocks on a one-count latch for up to TIME_OUT
 * seconds. The listener writes ret and retData, may delete the device session, calls the
 * onHandlerResult hook and caches successful responses in the Room device config table. The worker
 * result carries retData on success or the ret code on failure, both under ret_key.
 */
package com.taltator.ibpct.worker;

import android.content.Context;
import android.text.TextUtils;

import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fenlenia.lsplat.btv.player.PlatformManager;
import com.fenlenia.lsplat.btv.player.bean.JniResponseBean;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.DeviceItem;
import com.mellaza.player.protocol.LSPrivateProtocolIml;
import com.taltator.ibpct.model.room.AppDatabaseIml;
import com.taltator.ibpct.model.room.entity.DeviceConfig;
import com.talroria.appbaselib.log.KLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取设备的配置信息
 */
public class DeviceSDKWork extends Worker {

    /**
     * Input Data keys read in the constructor; the device source defaults to 1 when absent and the
     * delete flag to false.
     */
    public static final String REQUEST_JSON_DATA_KEY = "req_key";
    public static final String DEVICE_ID_KEY = "device_id_key";
    public static final String DEVICE_SOURCE_KEY = "device_source_key";
    public static final String REQUEST_DELETE_SESSION_KEY = "delete_session_key";
    /**
     * Stored as the cache URL of a saved response that has no httpSDKParam; the constructor picks
     * the channel variant when cmd_type is channel_info.
     */
    public static final String OLD_VERSION_DEVICE_DEF_URL = "old_version_device_info"; //旧版本定义的默认URL
    public static final String OLD_VERSION_CHANNEL_DEF_URL = "old_version_channel_info"; //旧版本定义的默认URL
    /**
     * Values of the response type field; the success listener processes only the set and get
     * kinds.
     */
    private static final String DEVICE_RESPONSE_GET_PARAM = "get_param";
    private static final String DEVICE_RESPONSE_SESSION = "session_status";
    private static final String DEVICE_RESPONSE_SET_PARAM = "set_param";
    /**
     * Seconds doWork waits for the answer before treating the call as failed with -1.
     */
    private static final long TIME_OUT = 20L;
    /**
     * Failure code returned when the wait on the latch throws, for example on interruption.
     */
    private static final int USER_CANCEL = -892;
    /**
     * 设备号
     */
    private String deviceId;
    /**
     * 请求参数
     */
    private String requestData;
    /**
     * 通道号
     */
    private int channel = 0;
    /**
     * 是否删除Session
     */
    private boolean shouldDeleteSession = false;

    /**
     * 来源
     */
    private int deviceSource;

    /**
     * 是否局域网请求处理
     */
    private int isLocal = 0;

    /**
     * 同步锁
     */
    private CountDownLatch countDownLatch;

    /**
     * 旧版本默认通道信息URL
     */
    private String defUrl = OLD_VERSION_DEVICE_DEF_URL;

    /**
     * 修改后结果
     */
    private volatile String retData = "";
    /**
     * 结果
     */
    private volatile int ret = 0;

    /**
     * 是否需要保存
     */
    private boolean shouldSave = false;

    /**
     * Parses the input once so doWork receives a normalized request. If the request JSON cannot be
     * parsed, the catch leaves requestData as given and the other fields at their defaults:
     * channel 0, not local, no save and the device default URL.
     */
    public DeviceSDKWork(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        deviceId = getInputData().getString(DEVICE_ID_KEY);
        requestData = getInputData().getString(REQUEST_JSON_DATA_KEY);
        shouldDeleteSession = getInputData().getBoolean(REQUEST_DELETE_SESSION_KEY, false);
        deviceSource = getInputData().getInt(DEVICE_SOURCE_KEY, 1);
        try {
            JSONObject jsonObject = new JSONObject(requestData);
            // Any non-empty dev_local_ip marks the request as LAN; the flag is fixed here and
            // later passed to deviceSettingRequest.
            String local_ip = jsonObject.optString("dev_local_ip");
            if(!TextUtils.isEmpty(local_ip)) {
                isLocal = 1;
            } else {
                isLocal = 0;
            }

            String cmd = jsonObject.optString("cmd");
            String cmdType = jsonObject.optString("cmd_type");
            // Responses to a cmd_get_param request are cached even when the response type is not
            // get_param.
            shouldSave = TextUtils.equals(cmd, "cmd_get_param");
            if(TextUtils.equals(cmdType, "channel_info")) {
                defUrl = OLD_VERSION_CHANNEL_DEF_URL; //定义的数据库缓存URL
            } else {
                defUrl = OLD_VERSION_DEVICE_DEF_URL; //定义的数据库缓存URL
            }
            jsonObject.optString("device_id");
            // channel overrides channel_id, and a value of -1 or absence of both falls back to 0:
            // {channel_id: 2} gives 2, {channel_id: 2, channel: 5} gives 5 and {} gives 0. Both
            // keys are then written, so the request carries the one number the success listener
            // later compares against.
            int channel_id = jsonObject.has("channel_id") ? jsonObject.optInt("channel_id"): -1;
            channel_id = jsonObject.has("channel") ? jsonObject.optInt("channel") : channel_id;
            channel = channel_id != -1 ? channel_id : 0;

            jsonObject.put("channel_id",channel);
            jsonObject.put("channel",channel);

            if (jsonObject.has("httpSDKParam")) {
                try {
                    JSONObject httpParamObj = jsonObject.optJSONObject("httpSDKParam");
                    // For these channel and surveillance endpoints the channel is injected into
                    // httpSDKParam.data unless the caller already set it. A missing data object
                    // throws inside the inner try, which only logs and keeps the rest of the
                    // normalization.
                    if(  TextUtils.equals(httpParamObj.optString("url"), "/api/channel/privacy-mask") ||
                            TextUtils.equals(httpParamObj.optString("url"), "/api/channel/osd") ||
                            TextUtils.equals(httpParamObj.optString("url"), "/api/channel/camera-info") ||
                            TextUtils.equals(httpParamObj.optString("url"), "/api/channel/channel-audio-info") ||
                            TextUtils.equals(httpParamObj.optString("url"), "/api/channel/channel-light-info") ||
                            TextUtils.equals(httpParamObj.optString("url"), "/api/channel/detection-channel-param") ||
                            TextUtils.equals(httpParamObj.optString("url"), "/api/surveillance/notification") ||
                            TextUtils.equals(httpParamObj.optString("url"), "/api/surveillance/email") ||
                            TextUtils.equals(httpParamObj.optString("url"), "/api/surveillance/buzzer") ||
                            TextUtils.equals(httpParamObj.optString("url"), "/api/surveillance/ipcamera") ||
                            TextUtils.equals(httpParamObj.optString("url"), "/api/channel/image-param")) {
                        JSONObject data = httpParamObj.optJSONObject("data");
                        if(!data.has("channel")) {
                            data.put("channel",channel);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // request data may carry device credentials, so only the device is logged
                    KLog.d("debug DeviceSDKWork request failed, deviceId = " + deviceId );
                }
            }
            // Writes the normalized JSON back, including both channel keys.
            requestData = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public ListenableWorker.Result doWork() {
        // The latch is created before the request, so the listener always finds one to count down,
        // even if it answers before await is reached.
        countDownLatch = new CountDownLatch(1);
        if(shouldDeleteSession) {
            // Drops any existing session for the device before sending, when the caller asked for
            // it.
            LSPrivateProtocolIml.hsPlayerDeleteSession(deviceId);
        }

        //补充登录参数
        try {
            JSONObject jsonObject = new JSONObject(requestData);
            String username = jsonObject.optString("dev_username");
            String userPwd = jsonObject.optString("dev_passwd");
            // Credentials are looked up only when the request lacks a username or password; both
            // are then overwritten from the cached device whose serial number equals deviceId.
            // Sources 1, 2 and 3 read different cache lists, and any other source or no match
            // sends the request without new credentials.
            if(TextUtils.isEmpty(username) || TextUtils.isEmpty(userPwd)) {
                List<DeviceItem> deviceItems = new ArrayList<>();
                DeviceItem currentItem = null;
                if(deviceSource == 1) {
                    // Copying into a local list means a null cache list simply yields no match.
                    List<DeviceItem> items = AppWorkCore.getInstance().getDataCache().getBtvDeviceList();
                    if(items != null) {
                        deviceItems.addAll(items);
                    }
                    for (DeviceItem item: deviceItems) {
                        if(TextUtils.equals(deviceId, item.getSerialNumber())) {
                            currentItem = item;
                            break;
                        }
                    }
                    if(currentItem != null) {
                        // The attribute string is parsed as JSON with account and password fields;
                        // a parse error leaves the request without new credentials.
                        String attr = currentItem.queryDeviceAttr(2);
                        try {
                            JSONObject attrJson = new JSONObject(attr);
                            String account = attrJson.optString("account");
                            String password = attrJson.optString("password");
                            jsonObject.put("dev_username", account);
                            jsonObject.put("dev_passwd", password);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }else if(deviceSource == 2) {
                    List<DeviceItem> items = AppWorkCore.getInstance().getDataCache().getLocalDirectDeviceList();
                    if(items != null) {
                        deviceItems.addAll(items);
                    }
                    for (DeviceItem item: deviceItems) {
                        if(TextUtils.equals(deviceId, item.getSerialNumber())) {
                            currentItem = item;
                            break;
                        }
                    }
                    if(currentItem != null) {
                        String attr = currentItem.queryDeviceAttr(2);
                        try {
                            JSONObject attrJson = new JSONObject(attr);
                            String account = attrJson.optString("account");
                            String password = attrJson.optString("password");
                            jsonObject.put("dev_username", account);
                            jsonObject.put("dev_passwd", password);
                            // Directly connected devices also get their LAN ip and port; isLocal
                            // was already fixed in the constructor, so adding them here does not
                            // by itself make the call local.
                            String ip = attrJson.optString("ip");
                            String port = attrJson.optString("port");
                            jsonObject.put("dev_local_ip", ip);
                            jsonObject.put("dev_local_port", port);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }else if(deviceSource == 3) {
                    List<DeviceItem> items = AppWorkCore.getInstance().getDataCache().getLocalSNDeviceList();
                    if(items != null) {
                        deviceItems.addAll(items);
                    }
                    for (DeviceItem item: deviceItems) {
                        if(TextUtils.equals(deviceId, item.getSerialNumber())) {
                            currentItem = item;
                            break;
                        }
                    }
                    if(currentItem != null) {
                        String attr = currentItem.queryDeviceAttr(2);
                        try {
                            JSONObject attrJson = new JSONObject(attr);
                            String account = attrJson.optString("account");
                            String password = attrJson.optString("password");
                            jsonObject.put("dev_username", account);
                            jsonObject.put("dev_passwd", password);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                requestData = jsonObject.toString();
            }
        }catch (Exception e) {
            e.printStackTrace();
        }
        //调用SDK接口获取设备配置信息
        PlatformManager.getInstance().deviceSettingRequest(isLocal == 1, deviceId, requestData, new PlatformManager.DeviceSettingListener() {
            @Override
            public void success(JniResponseBean msg) {
                // A null message skips straight to the countdown with ret unchanged, which is
                // still its initial 0 unless another callback set it, so the worker would then
                // succeed with an empty retData.
                if(msg != null) {
                    String sdkMsg = msg.getJsonData();
                    try {
                        JSONObject jsonObject = new JSONObject(sdkMsg);
                        String key = jsonObject.optString("type");
                        // code defaults to 0, so a response without it counts as success at this
                        // stage.
                        int retValue = jsonObject.optInt("code", 0);
                        String devId = jsonObject.optString("device_id");
                        KLog.d("debug DeviceSDKWork sdkMsg = " + sdkMsg);
                        int channel_id = 0;
                        if(jsonObject.has("channel_id")) {
                            channel_id = jsonObject.optInt("channel_id");
                        } else if(jsonObject.has("channel")) {
                            channel_id = jsonObject.optInt("channel");
                        }
                        // Answers for another device or channel return before the countdown, so
                        // the wait goes on until a matching answer or the timeout. The response
                        // channel comes from channel_id, else channel, else 0.
                        if(!TextUtils.equals(deviceId, devId) || channel != channel_id) {
                            return;
                        }
                        ret = retValue;
                        if(TextUtils.equals(DEVICE_RESPONSE_SET_PARAM, key) || TextUtils.equals(DEVICE_RESPONSE_GET_PARAM, key)) {
                            retData = sdkMsg;
                            if(jsonObject.has("responseCode")) {
                                int responseCode = jsonObject.optInt("responseCode");
                                // When code and responseCode disagree, the number of top-level
                                // keys decides: more than 7 counts as success, 7 or fewer as
                                // failure. Example: code 0 and responseCode 3 in a 6-key message
                                // give ret -1.
                                if((retValue == 0 && responseCode != 0) || (retValue != 0 && responseCode == 0)) {
                                    int length = jsonObject.length();
                                    if(length > 7) {
                                        ret = 0;
                                    } else {
                                        ret = -1;
                                    }
                                }
                            }

                            if (jsonObject.has("restart")) {
                                boolean isRestart = jsonObject.optBoolean("restart");
                                if(isRestart) {
                                    // A response with restart set to true drops the device's
                                    // session.
                                    LSPrivateProtocolIml.hsPlayerDeleteSession(deviceId);
                                }
                            }

                            if(jsonObject.has("httpSDKParam")) {
                                JSONObject httpParamObj = jsonObject.optJSONObject("httpSDKParam");
                                // When present, the nested HTTP code decides ret, overriding both
                                // values above; its default of 0 means success.
                                ret = httpParamObj.optInt("code", 0);
                            }
                            // The subclass hook sees only successful set and get responses.
                            if(ret == 0) {
                                onHandlerResult(sdkMsg, deviceId, channel);
                            }
                            // A success is cached when the response is get_param or the request
                            // was cmd_get_param, stored with device, channel, URL, receive time
                            // and the raw message. The URL comes from httpSDKParam.url when
                            // present, else from the old-version default chosen in the
                            // constructor.
                            if(ret == 0 && (TextUtils.equals(DEVICE_RESPONSE_GET_PARAM, key) || shouldSave)) {
                                DeviceConfig dbInfo = new DeviceConfig();
                                dbInfo.setDeviceId(deviceId);
                                dbInfo.setChannel(channel);
                                dbInfo.setData(sdkMsg);
                                long modTime = System.currentTimeMillis();
                                dbInfo.setTime(modTime);
                                if(jsonObject.has("httpSDKParam")) {
                                    JSONObject httpParamObj = jsonObject.optJSONObject("httpSDKParam");
                                    if(ret == 0) {
                                        String url = httpParamObj.optString("url");
                                        httpParamObj.optString("action");
                                        dbInfo.setUrl(url);
                                        if(ret == 0) {
                                            //插入到数据库
                                            AppDatabaseIml.getInstance().getAppDatabase().deviceConfigDao().insert(dbInfo);
                                        }
                                    }
                                } else {
                                    dbInfo.setUrl(defUrl);
                                    if(ret == 0) {
                                        //插入到数据库
                                        AppDatabaseIml.getInstance().getAppDatabase().deviceConfigDao().insert(dbInfo);
                                    }
                                }
                            }
                        }
                    } catch (Exception exception) {
                        exception.printStackTrace();
                        // Any parse or processing failure marks the call as failed but still
                        // releases the wait below.
                        ret = -1;
                    }
                }
                // Every success call that reaches this point releases doWork, whatever ret is.
                try {
                    countDownLatch.countDown();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void error(int errorCode) {
                // SDK errors pass their code through unchanged as the failure output.
                ret = errorCode;
                try {
                    countDownLatch.countDown();
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        try {
            // ret and retData are written on the callback thread, hence volatile; the outcome
            // depends only on ret, and a timed out or interrupted wait counts as failure.
            if (!countDownLatch.await(TIME_OUT, TimeUnit.SECONDS)) {
                ret = -1;
            }
        }catch (Exception e) {
            e.printStackTrace();
            ret = USER_CANCEL;
        }
        if(ret == 0) {
            // ret_key holds the response JSON string on success and the int code on failure, so
            // readers must check the result state before choosing the getter.
            return ListenableWorker.Result.success(new Data.Builder().putString("ret_key", retData).build());
        } else {
            return ListenableWorker.Result.failure(new Data.Builder().putInt("ret_key", ret).build());
        }
    }

    /**
     * 子类继承处理返回结果
     */
    public void onHandlerResult(String msg, String deviceId, int channel) {
    }
}
