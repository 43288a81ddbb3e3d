/*
 * Turns numbered commands with JSON string parameters into IoT cloud HTTPS calls, account login
 * and logout, and channel topic subscriptions, and hands results back through
 * Iot.getInstance().postResponse together with the command and responseCmd. exec dispatches on the
 * command. The HTTP branches convert the JSON into plain maps and lists and all reach the
 * six-argument httpRequest, which builds an iotAuth request and routes the reply to a
 * RequestListener or to error. A successful login subscribes a topic and registers the shared
 * downstream listener field, and logout undoes both. Codes used here are 10002 for bad or
 * unparsable parameters, 10004 for transport failure or a null response, and 10006 for null result
 * data.
 */
package com.fenlenia.lsplat.iot;

import android.text.TextUtils;

import com.aliyun.alink.linksdk.channel.core.base.AError;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileDownstreamListener;
import com.aliyun.alink.linksdk.channel.mobile.api.IMobileSubscrbieListener;
import com.aliyun.alink.linksdk.channel.mobile.api.MobileChannel;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.apiclient.IoTAPIClientFactory;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTCallback;
import com.aliyun.iot.aep.sdk.apiclient.callback.IoTResponse;
import com.aliyun.iot.aep.sdk.apiclient.emuns.Scheme;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequest;
import com.aliyun.iot.aep.sdk.apiclient.request.IoTRequestBuilder;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManage;
import com.aliyun.iot.aep.sdk.credential.IotCredentialManager.IoTCredentialManageImpl;
import com.aliyun.iot.aep.sdk.login.ILoginCallback;
import com.aliyun.iot.aep.sdk.login.ILogoutCallback;
import com.aliyun.iot.aep.sdk.login.LoginBusiness;
import com.aliyun.iot.push.PushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class IotRequestIml {

    /**
     * getExceptionErr puts this before an exception's text, so a bad JSON string reaches the
     * caller as "[exc]" followed by the parser's message.
     */
    private static final String ERROR_EXCEPTION_START = "[exc]";
    private static final String ERROR_EMPTY_RESPONSE = "error_empty_resp";
    private static final String ERROR_PARAMS_EMPTY = "error_params_empty";
    private static final String ERROR_PARAMS_CONTENT = "error_params_content";
    /**
     * StringCache key for the id of the last successful auth-code login; logout overwrites it with
     * an empty string rather than removing it.
     */
    private static final String LOGIN_ID_KEY = "login_id_mk";

    /**
     * URLCMD is declared further down, but Java runs field initializers before the constructor
     * body, so the map exists here. exec looks up the path for these two commands with URLCMD.get,
     * so a command without an entry would send a null path, for which getApiVersion gives "".
     */
    IotRequestIml() {
        URLCMD.put(IotCmd.LV_IOT_CREATE_SHARE_TOKEN, "/uc/generateShareQrCode");
        URLCMD.put(IotCmd.LV_IOT_CHANGE_USER_INFO, "/iotx/account/modifyAccount");
    }

    /**
     * Kept as a field because the same instance must be passed to both registerDownstreamListener
     * and unRegisterDownstreamListener. It claims every topic via shouldHandle and then ignores
     * the command.
     */
    private final IMobileDownstreamListener iMobileDownstreamListener = new IMobileDownstreamListener() {
        @Override
        public boolean shouldHandle(String s) {
            return true;
        }

        @Override
        public void onCommand(String s, String s1) {
        }
    };

    /**
     * params is expected to be a JSON object string. Command values not listed in the switch fall
     * through, and nothing is posted for them.
     */
    void exec(int what, String params , final int responseCmd) {
        switch (what) {
            case IotCmd.LV_IOT_HTTP_REQUEST:
                // An empty or null params string is rejected with 10002 before any parsing is
                // attempted.
                if (TextUtils.isEmpty(params)) {
                    error(what, 10002, responseCmd, ERROR_PARAMS_EMPTY);
                    return;
                }
                try {
                    JSONObject paramsObject = new JSONObject(params);
                    Map<String, Object> iotRequestParams = new HashMap<>();
                    // optString gives "" for a missing key. The version is taken from the params
                    // as given, not from the getApiVersion table used elsewhere.
                    String url = paramsObject.optString("url");
                    String apiVersion = paramsObject.optString("version");
                    Iterator<String> iterator = paramsObject.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // url and version select the endpoint, so they are skipped here and every
                        // other top-level key becomes a request parameter.
                        if (TextUtils.equals("url", key) || TextUtils.equals("version", key)) {
                            continue;
                        }
                        Object value = paramsObject.opt(key);
                        // Example: {"url":"/a","version":"1.0","ids":[1,[2,3]],"q":{"k":[4]}}
                        // yields ids=[1,[2,3]] as lists and q={k=[4]} as a map, with url and
                        // version left out.
                        if (value instanceof JSONObject) {
                            Map<String, Object> map = parseRequestParams((JSONObject) value);
                            iotRequestParams.put(key, map);
                        } else if (value instanceof JSONArray) {
                            List<Object> arrayParams = new ArrayList<>();
                            JSONArray jsonArray = (JSONArray) value;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Object object = jsonArray.opt(i);
                                if (object instanceof JSONObject) {
                                    // An object inside an array is re-parsed with fastjson and its
                                    // backing map is added, so it is converted all the way down,
                                    // unlike top-level nested objects, which go through
                                    // parseRequestParams only one level deep.
                                    Map<String, Object> innerMap = com.alibaba.fastjson.JSONObject.parseObject(object.toString()).getInnerMap();
                                    arrayParams.add(innerMap);
                                } else if (object instanceof JSONArray) {
                                    List<Object> list = new ArrayList<>();
                                    JSONArray arr = (JSONArray) object;
                                    for (int j = 0; j < arr.length(); j++) {
                                        list.add(arr.opt(j));
                                    }
                                    arrayParams.add(list);
                                } else {
                                    arrayParams.add(object);
                                }
                            }
                            iotRequestParams.put(key, arrayParams);
                        } else {
                            iotRequestParams.put(key, value);
                        }
                    }
                    httpRequest(what, url, apiVersion, iotRequestParams, responseCmd);
                } catch (Exception e) {
                    // Any failure while parsing or converting is reported as 10002, with the
                    // exception text prefixed by "[exc]".
                    error(what, 10002, responseCmd, getExceptionErr(e));
                }
                break;
            case IotCmd.LV_IOT_LOGIN_BY_AUTH_CODE:
                if (TextUtils.isEmpty(params)) {
                    error(what, 10002, responseCmd, ERROR_PARAMS_EMPTY);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(params);
                    // All three fields default to "" when absent, and login is still attempted.
                    final String authCode = jsonObject.optString("code");
                    final String loginId = jsonObject.optString("id");
                    String country = jsonObject.optString("country");
                    // The login runs inside the country callback, so it starts only after the SDK
                    // has applied the country. The success flag is ignored, so login proceeds
                    // either way.
                    IoTSmart.setCountry(country, new IoTSmart.ICountrySetCallBack() {
                        @Override
                        public void onCountrySet(boolean b) {
                            authLogin(authCode, loginId, what, responseCmd);
                        }
                    });
                } catch (Exception e) {
                    error(what, 10002, responseCmd, getExceptionErr(e));
                }
                break;
            case IotCmd.LV_IOT_LOGIN_OUT:
                logout(what, responseCmd);
                break;
            case IotCmd.LV_IOT_CREATE_SHARE_TOKEN:
            case IotCmd.LV_IOT_CHANGE_USER_INFO:
                // Both commands share the same flat conversion and differ only in the path stored
                // in URLCMD.
                fastExec(params, what, responseCmd, URLCMD.get(what));
                break;
            case IotCmd.LV_IOT_GET_DEVICE_LIST: {
                // The device list always starts at page 1 with 100 entries per page and no entries
                // counted yet. listExec then walks the remaining pages.
                Map<String, Object> map = new HashMap<>();
                map.put("pageNo", 1);
                map.put("pageSize", 100);
                String url = "/uc/listBindingByAccount";
                String pageKey = "pageNo";
                listExec(map, what, responseCmd, url, pageKey,0);
                break;
            }
        }
    }

    /**
     * Converts a nested object one level deep. url and version keys are dropped at this level too,
     * arrays become lists of their raw elements, and deeper objects stay as JSONObject. A null
     * argument gives an empty map.
     */
    private Map<String, Object> parseRequestParams(JSONObject jsonObject) {
        Map<String, Object> nestedParams = new HashMap<>();
        if(jsonObject != null){
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                if (TextUtils.equals("url", key) || TextUtils.equals("version", key)) {
                    continue;
                }
                Object value = jsonObject.opt(key);
                if (value instanceof JSONArray) {
                    List<Object> arrayParams = new ArrayList<>();
                    JSONArray jsonArray = (JSONArray) value;
                    for (int i = 0; i < jsonArray.length(); i++) {
                        arrayParams.add(jsonArray.opt(i));
                    }
                    nestedParams.put(key, arrayParams);
                } else {
                    nestedParams.put(key, value);
                }
            }
        }
        return nestedParams;

    }

    /**
     * The cached login id is cleared before the login state is checked, so it is cleared even if
     * the SDK logout fails. On failure the result carries the SDK code and a {"code","msg"} JSON,
     * and the topic stays subscribed. When the user is not logged in, success is posted and the
     * topic is still unsubscribed.
     */
    private void logout(final int what,final int responseCmd) {
        StringCache.getInstance().addCache(LOGIN_ID_KEY, "");
        if (LoginBusiness.isLogin()) {
            LoginBusiness.logout(new ILogoutCallback() {
                @Override
                public void onLogoutSuccess() {
                    postResult(what, 0, "", responseCmd);
                    PushManager.getInstance().unbindUser();
                    logoutTopic();
                }

                @Override
                public void onLogoutFailed(int i, String s) {
                    postResult(what, i, createData(i, s), responseCmd);
                }
            });
        } else {
            postResult(what, 0, "", responseCmd);
            logoutTopic();
        }
    }

    /**
     * If a session already exists, it logs out first and then calls itself again, which now takes
     * the not-logged-in branch. A logout failure is posted and stops the login.
     */
    private void authLogin(final String code , final String id , final int what,final int responseCmd) {
        if (LoginBusiness.isLogin()) {
            LoginBusiness.logout(new ILogoutCallback() {
                @Override
                public void onLogoutSuccess() {
                    authLogin(code, id, what, responseCmd);
                }

                @Override
                public void onLogoutFailed(int i, String s) {
                    postResult(what, i, createData(i, s), responseCmd);
                }
            });
        } else {
            LoginBusiness.authCodeLogin(code, new ILoginCallback() {
                @Override
                public void onLoginSuccess() {
                    postResult(what, 0, "", responseCmd);
                    // The id is cached only after a successful login, and the topic subscription
                    // follows it.
                    StringCache.getInstance().addCache(LOGIN_ID_KEY, id);
                    loginTopic();
                }

                @Override
                public void onLoginFailed(int i, String s) {
                    // A failed login notifies Iot.loginError but posts code 0 with empty data, the
                    // same result as a success. The SDK code and message reach only the debug log.
                    Iot.getInstance().loginError();
                    postResult(what, 0, "", responseCmd);
                    LogUtils.d("authCodeLogin onLoginFailed errorCode = "+i+" , errorMsg = "+s);
                }
            });
        }
    }

    /**
     * The subscribe callbacks are empty, so the outcome of the subscription is not reported. The
     * downstream listener is registered regardless.
     */
    private void loginTopic(){
        MobileChannel.getInstance().subscrbie("thing/topo/add/status", new IMobileSubscrbieListener() {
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
        MobileChannel.getInstance().registerDownstreamListener(true,iMobileDownstreamListener);
    }

    /**
     * Mirrors loginTopic: a fresh callback object is passed to unSubscrbie, while the shared
     * listener field is needed to unregister.
     */
    private void logoutTopic(){
        MobileChannel.getInstance().unSubscrbie("thing/topo/add/status", new IMobileSubscrbieListener() {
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
        MobileChannel.getInstance().unRegisterDownstreamListener(iMobileDownstreamListener);
    }

    /**
     * Maps a command number to its API path and is filled only in the constructor.
     */
    private final Map<Integer, String> URLCMD = new HashMap<>();

    /**
     * With empty params, the request is sent with no parameters, and httpRequest supplies an empty
     * map. Arrays become lists of raw elements, and every other value goes through optString, so
     * {"a":5,"b":[1,2]} gives a="5" and b=[1,2]. A nested object is sent as its JSON text.
     */
    private void fastExec(String params , final int what, final int responseCmd, String url) {
        if (TextUtils.isEmpty(params)) {
            httpRequest(what, url, null, responseCmd);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            Map<String, Object> iotRequestParams = new HashMap<>();
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                JSONArray array = jsonObject.optJSONArray(key);
                if (array != null) {
                    List<Object> list = new ArrayList<>();
                    for (int i=0;i<array.length();i++) {
                        list.add(array.opt(i));
                    }
                    iotRequestParams.put(key, list);
                } else {
                    iotRequestParams.put(key, jsonObject.optString(key));
                }
            }
            httpRequest(what, url, iotRequestParams, responseCmd);
        } catch (Exception e) {
            error(what, 10002, responseCmd, getExceptionErr(e));
        }
    }

    /**
     * Same conversion as fastExec, but a successful reply goes to the given listener. With empty
     * params the default listener posts the reply directly, and the given listener is not used.
     */
    private void orderExec(String params , final int what, final int responseCmd, String url, RequestListener listener) {
        if (TextUtils.isEmpty(params)) {
            httpRequest(what, url, null, responseCmd);
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(params);
            Map<String, Object> iotRequestParams = new HashMap<>();
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                JSONArray array = jsonObject.optJSONArray(key);
                if (array != null) {
                    List<Object> list = new ArrayList<>();
                    for (int i=0;i<array.length();i++) {
                        list.add(array.opt(i));
                    }
                    iotRequestParams.put(key, list);
                } else {
                    iotRequestParams.put(key, jsonObject.optString(key));
                }
            }
            httpRequest(what, url, iotRequestParams, responseCmd, listener);
        } catch (Exception e) {
            error(what, 10002, responseCmd, getExceptionErr(e));
        }
    }

    /**
     * The same params map is mutated and reused for every page. The value under pageKey must be an
     * Integer for the cast below. Each page is posted separately, after the next request has been
     * started. With total 250 and pageSize 100, the pages give sizes 100, 200 and 250, so there
     * are three posts. A response without a "data" array throws here and is reported as a 10002
     * error with the "[exc]" prefix, and paging stops.
     */
    private void listExec(final Map<String, Object> params, final int what, final int responseCmd, final String url, final String pageKey, final int hasSize) {
        // Each page gets its own listener, which captures hasSize, the number of entries counted
        // so far. The shared params map carries the current page number.
        RequestListener requestListener = new RequestListener() {
            @Override
            public void success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int total = jsonObject.optInt("total");
                    JSONArray array = jsonObject.optJSONArray("data");
                    // A missing "data" array makes array null, and the resulting exception goes to
                    // the catch below.
                    int now = array.length();
                    int size = hasSize + now;
                    int page = (int) params.get(pageKey);
                    LogUtils.d("httpRequest listExec total = %d , now = %d , page = %d",total,now,page);
                    if (size < total) {
                        params.put(pageKey, page+1);
                        listExec(params, what, responseCmd, url, pageKey, size);
                    }
                    postResult(what, 0, response, responseCmd);
                } catch (Exception e) {
                    error(what, 10002, responseCmd, getExceptionErr(e));
                }
            }
        };
        // For the device list path, getApiVersion supplies "1.0.8".
        httpRequest(what, url, getApiVersion(url), params, responseCmd, requestListener);
    }

    /**
     * A null exception yields "" without the prefix. Otherwise the message is used, or toString
     * when the message is empty, for example "[exc]" followed by the exception class name.
     */
    private String getExceptionErr(Exception e) {
        if (e == null) {
            return "";
        } else {
            String err = e.getMessage();
            return ERROR_EXCEPTION_START + (TextUtils.isEmpty(err) ? e.toString() : err);
        }
    }

    /**
     * Fills in the version from getApiVersion and uses the default listener, which posts the raw
     * reply data.
     */
    private void httpRequest(final int what, String path, final Map<String, Object> params , final int responseCmd) {
        String version = getApiVersion(path);
        httpRequest(what, path, version, params, responseCmd);
    }

    /**
     * The default listener posts successful data with code 0 and the original command numbers.
     */
    private void httpRequest(final int what, String path, String version, final Map<String, Object> params , final int responseCmd) {
        RequestListener requestListener = new RequestListener() {
            @Override
            public void success(String data) {
                postResult(what, 0, data, responseCmd);
            }
        };
        httpRequest(what, path, version, params, responseCmd, requestListener);
    }

    /**
     * Keeps the caller's listener and fills in the version from getApiVersion.
     */
    private void httpRequest(final int what, String path, final Map<String, Object> params , final int responseCmd, final RequestListener listener) {
        String version = getApiVersion(path);
        httpRequest(what, path, version, params, responseCmd, listener);
    }

    private void httpRequest(final int what, String path, String version, Map<String, Object> params, final int responseCmd, final RequestListener listener) {
        // A null map is replaced so the identityId insertion and setParams always get a map. A
        // caller's map is modified in place.
        if (params == null) {
            params = new HashMap<>();
        }
        // 修改用户信息需要加上用户id
        if ("/iotx/account/modifyAccount".equals(path)) {
            // The identity comes from the credential manager, or is "" when no manager is
            // returned.
            params.put("identityId",getIdentityID());
        }
        IoTRequest request = new IoTRequestBuilder()
                .setPath(path)
                .setScheme(Scheme.HTTPS)
                .setApiVersion(version)
                .setAuthType("iotAuth")
                .setParams(params).build();

        // A new client is built from the factory for each request.
        new IoTAPIClientFactory().getClient().send(request, new IoTCallback() {
            @Override
            public void onFailure(IoTRequest ioTRequest, Exception e) {
                LogUtils.d("httpRequest onFailure e = " + e);
                error(what, 10004, responseCmd, getExceptionErr(e));
            }

            @Override
            public void onResponse(IoTRequest ioTRequest, IoTResponse ioTResponse) {
                if (ioTResponse != null) {
                    int code = ioTResponse.getCode();
                    // The SDK may report success as 200 or 0, and both are treated as success
                    // here.
                    if (code == 200) {
                        code = 0;
                    }
                    if (code == 0) {
                        // Null response data becomes "". With a null listener, nothing is posted
                        // for a success.
                        String data = ioTResponse.getData() != null ? ioTResponse.getData().toString() : "";
                        if (listener != null) {
                            listener.success(data);
                        }
                    } else {
                        // A non-success code is passed on as the response code, with a
                        // {"code","msg"} JSON built from the localized message.
                        error(what, code, responseCmd, createData(code, ioTResponse.getLocalizedMsg()));
                    }
                } else {
                    error(what, 10004, responseCmd, ERROR_EMPTY_RESPONSE);
                }
            }
        });
    }

    /**
     * Example: createData(401, null) returns {"code":401,"msg":""}. A put failure is swallowed,
     * and whatever fields were added are still returned.
     */
    private String createData(int code , String data) {
        if (data == null) {
            data = "";
        }
        JSONObject dataJson = new JSONObject();
        try {
            dataJson.put("code", code);
            dataJson.put("msg", data);
        } catch (Exception ignored) {
        }
        return dataJson.toString();
    }

    /**
     * Fixed path-to-version table. An empty, null or unlisted path gives "", which is then passed
     * to setApiVersion as is.
     */
    private String getApiVersion(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        if ("/uc/generateShareQrCode".equals(path)) {
            return "1.0.2";
        } else if ("/living/home/query".equals(path)) {
            return "1.1.0";
        } else if ("/uc/listBindingByDev".equals(path)) {
            return "1.0.6";
        } else if ("/iotx/account/modifyAccount".equals(path)) {
            return "1.0.7";
        } else if ("/uc/listBindingByAccount".equals(path)) {
            return "1.0.8";
        } else {
            return "";
        }
    }

    /**
     * The argument order differs from postResponse, which takes the code first and the command
     * second.
     */
    private void error(int command , int code, int responseCmd, String msg) {
        Iot.getInstance().postResponse(code, command, responseCmd, msg);
    }

    /**
     * Null data is turned into a 10006 error with an empty message. Otherwise the given code is
     * passed through unchanged, so a non-zero code is also posted as a result.
     */
    private void postResult(int command , int code , String data, int responseCmd) {
        if (data == null){
            error(command, 10006, responseCmd, "");
        }else {
            Iot.getInstance().postResponse(code, command, responseCmd, data);
        }
    }

    /**
     * The Android application instance comes from HSApplication. A null manager gives "", but a
     * null identity from the manager is returned as null.
     */
    private String getIdentityID(){
        IoTCredentialManage manage = IoTCredentialManageImpl.getInstance(HSApplication.getInstance());
        if (manage != null) {
            return manage.getIoTIdentity();
        }
        return "";
    }

    /**
     * Only success has a callback. Failures bypass the listener and go straight to error.
     */
    public interface RequestListener {
        void success(String data);
    }
}
