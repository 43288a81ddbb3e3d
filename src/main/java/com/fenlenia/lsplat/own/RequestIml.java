/*
 * Turns a command number and a JSON parameter string into one blocking HTTP call, then posts the
 * resulting Result through Own. exec calls request, which parses the parameters and sends login,
 * third-party login, generic HTTP and the avatar upload to their own methods. Every other command
 * is looked up in ROOT_PATHS, then in ALILUYA_PATHS, and its parameter map is handed to
 * HttpRequestWrapper. Uploads instead go through HttpHelper.postFile, with the envelope that
 * HttpRequestWrapper builds sent beside the file. The static block fills the path tables once, and
 * afterwards they are only read.
 */
package com.fenlenia.lsplat.own;

import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs one numbered command (20001-20071, see OwnCmd) against the account and cloud server and
 * posts the outcome through Own.postResponse with the command and the caller's responseCmd. The
 * caller's JSON keys go unchanged into the envelope's "param" (HttpRequestWrapper), each command to
 * its endpoint in ROOT_PATHS (under HttpAPI.ROOT_API) or ALILUYA_PATHS (under
 * HttpAPI.Aliluya.BASE_API). The code posted is the reply's "code", or a transport code: 10002 bad
 * parameters, 10001 no answer, 10004 HTTP error, 10006 empty or unreadable reply, 10007 no
 * network. A command that has no endpoint posts nothing.
 */
class RequestIml {

    /**
     * Paths relative to HttpAPI.ROOT_API; the prefix is read per request, so a root changed by a
     * login applies to later commands.
     */
    static final Map<Integer, String> ROOT_PATHS = new HashMap<>();
    /**
     * Relative to HttpAPI.Aliluya.BASE_API; a command in both maps resolves through ROOT_PATHS,
     * because request checks that map first.
     */
    static final Map<Integer, String> ALILUYA_PATHS = new HashMap<>();

    static {
        ROOT_PATHS.put(OwnCmd.REQUEST_USER_INFO, "origin/user/get-user-info");
        ROOT_PATHS.put(OwnCmd.REQUEST_GROUP_LIST, "origin/device-cate/cate-list");
        ROOT_PATHS.put(OwnCmd.REQUEST_CHANGE_GROUP_NAME, "origin/device-cate/edit-cate");
        ROOT_PATHS.put(OwnCmd.REQUEST_DELETE_GROUP, "origin/device-cate/delete-cate");
        ROOT_PATHS.put(OwnCmd.REQUEST_CREATE_GROUP, "origin/device-cate/add-cate");
        ROOT_PATHS.put(OwnCmd.REQUEST_REGISTER, "as/account/register");
        ROOT_PATHS.put(OwnCmd.REQUEST_SEND_REGISTER_EMAIL_CODE, "as/account/getRegisterCode");
        ROOT_PATHS.put(OwnCmd.REQUEST_SEND_RESET_EMAIL_CODE, "as/account/getResetPasswordCode");
        ROOT_PATHS.put(OwnCmd.REQUEST_RESET_PASSWORD, "as/account/resetPassword");
        ROOT_PATHS.put(OwnCmd.REQUEST_SET_NICK_NAME, "origin/user/set-nickname");
        ROOT_PATHS.put(OwnCmd.REQUEST_CHANGE_PASSWORD, "origin/user/change-password");
        // This entry is reached only through the dedicated upload branch in request, not through
        // the generic lookup.
        ROOT_PATHS.put(OwnCmd.REQUEST_UPLOAD_USER_ICON, "origin/user/set-avatar");
        ROOT_PATHS.put(OwnCmd.REQUEST_SET_DEVICE_NAME, "origin/device/set-device-name");
        ROOT_PATHS.put(OwnCmd.REQUEST_UNBIND, "origin/device/unbind-device");
        ROOT_PATHS.put(OwnCmd.REQUEST_CHANGE_DEVICE_GROUP, "origin/device/change-device-cate");
        ROOT_PATHS.put(OwnCmd.REQUEST_GET_ALL_SHARE_USER_LIST, "origin/share/share-user-list");
        ROOT_PATHS.put(OwnCmd.REQUEST_BIND_DEVICE, "origin/device/bind-device");
        ROOT_PATHS.put(OwnCmd.REQUEST_CHANGE_DEVICE_ACCOUNT_PASSWORD, "origin/device/set-local-password");
        ROOT_PATHS.put(OwnCmd.REQUEST_GET_DEVICE_SHARE_TOKEN, "origin/share/get-share-token");
        ROOT_PATHS.put(OwnCmd.REQUEST_BIND_SHARE_DEVICE_BY_TOKEN, "origin/share/bind-by-token");
        ROOT_PATHS.put(OwnCmd.REQUEST_UNBIND_SHARE_DEVICE_BY_OWN, "origin/share/cancel-share");
        ROOT_PATHS.put(OwnCmd.REQUEST_GET_DEVICE_INFO_BY_SN, "origin/device/get-device-by-sn");
        ROOT_PATHS.put(OwnCmd.REQUEST_CHANGE_CHANNEL_NAME, "origin/device/set-channel-name");
        ROOT_PATHS.put(OwnCmd.REQUEST_CHECK_DEVICE_VERIFICATION_CODE, "origin/device/check-verify-code");
        ROOT_PATHS.put(OwnCmd.REQUEST_GET_ALARM_DEVICE_LIST, "origin/message/get-alarm-devices");
        ROOT_PATHS.put(OwnCmd.REQUEST_GET_ALARM_EVENT_LIST, "origin/message/get-alarm-messages");
        ROOT_PATHS.put(OwnCmd.REQUEST_GET_EVENT_INFO_BY_ID, "origin/message/get-alarm-message");
        ROOT_PATHS.put(OwnCmd.REQUEST_GET_ALL_CLOUD_DEVICE_LIST, "origin/cloud-storage/cloud-device-list");
        ROOT_PATHS.put(OwnCmd.REQUEST_GET_DEVICE_CLOUD_VIDEO_LIST, "origin/cloud-storage/cloud-video-list");
        ROOT_PATHS.put(20047, "origin/order/cloud-storage-order");
        ROOT_PATHS.put(20048, "origin/order/use-free-order");
        ROOT_PATHS.put(OwnCmd.REQUEST_DELETE_ALARM_EVENT_MSG, "origin/message/delete-alarm-messages");
        ROOT_PATHS.put(20050, "origin/order/wechat-order");
        ROOT_PATHS.put(20051, "origin/order/wechat-pay-result");
        ROOT_PATHS.put(OwnCmd.REQUEST_APPLY_UNBIND, "origin/device/apply-unbind");
        ROOT_PATHS.put(OwnCmd.REQUEST_GET_ACCOUNT_INFO, "origin/account/account-info");
        ROOT_PATHS.put(OwnCmd.REQUEST_GET_PRIVACY_POLICY, "common/agreement/privacy-policy");
        ROOT_PATHS.put(OwnCmd.REQUEST_GET_SERVICE_AGREEMENT, "common/agreement/service-agreement");
        ROOT_PATHS.put(OwnCmd.REQUEST_GET_CLOUD_SERVICE_AGREEMENT, "common/agreement/cloud-agreement");

        ALILUYA_PATHS.put(20060, "bitvision/user/set-country");
        ALILUYA_PATHS.put(OwnCmd.ALILUYA_REQUEST_BIND_DEVICE, "bitvision/device/bind-device");
        ALILUYA_PATHS.put(OwnCmd.ALILUYA_REQUEST_DEVICE_LIST, "bitvision/device/device-list");
        ALILUYA_PATHS.put(20065, "bitvision/order/use-free-order");
        ALILUYA_PATHS.put(20066, "bitvision/order/wechat-order");
        ALILUYA_PATHS.put(20067, "bitvision/order/wechat-pay-result");
        ALILUYA_PATHS.put(OwnCmd.ALILUYA_REQUEST_CHANGE_DEVICE_GROUP, "bitvision/device/change-device-cate");
        ALILUYA_PATHS.put(OwnCmd.ALILUYA_REQUEST_SET_DEVICE_NICK_NAME, "bitvision/device/set-device-nickname");
        ALILUYA_PATHS.put(OwnCmd.ALILUYA_REQUEST_CHECK_DEVICE_BIND_VERIFICATION, "bitvision/device/check-verify-code");
    }

    /**
     * The multipart field of an upload when the caller names none.
     */
    private static final String DEFAULT_UPLOAD_KEY = "imageFile";

    /**
     * Blocks the calling thread until the network call ends; requestCmd is only passed through to
     * postResponse.
     */
    void exec(int cmd, String params, int requestCmd) {
        Result result;
        try {
            result = request(cmd, params);
        } catch (JSONException e) {
            // Only JSONException is caught here, which includes unparsable params; String.valueOf
            // turns a null message into "null".
            result = Result.getFastResult(10002, cmd).setResponse(String.valueOf(e.getMessage()));
        }
        // A null result means the command had no endpoint, so the caller receives no reply at all.
        if (result != null) {
            Own.getInstance().postResponse(result.getCode(), cmd, requestCmd, result.getResponse());
        }
    }

    /**
     * Returns null for a command without an endpoint.
     */
    Result request(int cmd, String params) throws JSONException {
        // Empty or null params become an empty object, so commands without parameters are still
        // sent.
        JSONObject json = TextUtils.isEmpty(params) ? new JSONObject() : new JSONObject(params);
        // These cases run before the path lookup, so their own methods decide the URL and body.
        switch (cmd) {
            case 20001:
                return login(json);
            case OwnCmd.LOGIN_BY_THIRD:
                return thirdLogin(json);
            case OwnCmd.HTTP_REQUEST:
                return httpRequest(json);
            case OwnCmd.REQUEST_UPLOAD_USER_ICON: {
                Map<String, Object> map = new HashMap<>();
                // Only "file_path" is read, and the envelope is built from an empty map, so any
                // other caller keys are not sent.
                return upload(HttpAPI.ROOT_API + ROOT_PATHS.get(cmd), json.optString("file_path"), DEFAULT_UPLOAD_KEY, map);
            }
            default:
                break;
        }
        String url;
        // The ROOT_PATHS check comes first, which settles commands that appear in both tables.
        if (ROOT_PATHS.containsKey(cmd)) {
            url = HttpAPI.ROOT_API + ROOT_PATHS.get(cmd);
        } else if (ALILUYA_PATHS.containsKey(cmd)) {
            url = HttpAPI.Aliluya.BASE_API + ALILUYA_PATHS.get(cmd);
        } else {
            LogUtils.e("RequestIml unknown cmd = " + cmd);
            return null;
        }
        // All keys are sent as given, with values in their JSON types as taken by toMap.
        return HttpRequestWrapper.getInstance().requestAction(url, toMap(json));
    }

    /**
     * The account and password are kept so that HttpHelper can log in again when the server says
     * the session is gone (code 15); "save" only concerns the phone's login history.
     */
    private Result login(JSONObject json) {
        String account = json.optString("user_name");
        String password = json.optString("password");
        Map<String, Object> map = new HashMap<>();
        map.put("user_name", account);
        map.put("password", password);
        // These two fixed values are sent on every login; any extra caller keys are dropped.
        map.put("is_ali", 2);
        map.put("login_ali_by_service", 1);
        Result result = HttpRequestWrapper.getInstance().requestAction(HttpAPI.loginNew, map);
        // Credentials are stored only when the code is 0, so a failed attempt keeps the earlier
        // saved values.
        if (result.getCode() == 0) {
            OwnCmd.ACCOUNT_VALUE = account;
            OwnCmd.PASSWORD_VALUE = password;
        }
        return result;
    }

    /**
     * type 1 WeChat, 2 Google, 3 LINE, with the provider's token.
     */
    private Result thirdLogin(JSONObject json) {
        // A missing or non-numeric type reads as 0 and falls to the 10002 "type" result.
        int type = json.optInt("type");
        String url;
        if (type == 1) {
            url = HttpAPI.wechatLogin;
        } else if (type == 2) {
            url = HttpAPI.googleLogin;
        } else if (type == 3) {
            url = HttpAPI.lineLogin;
        } else {
            return Result.getFastResult(10002, OwnCmd.LOGIN_BY_THIRD).setResponse("type");
        }
        // The whole object, including "type", is sent as parameters.
        return HttpRequestWrapper.getInstance().requestAction(url, toMap(json));
    }

    /**
     * A request to any address: "url" is the address, the other keys are the parameters. With
     * "upload" true the file at "path" is sent under "uploadKey".
     */
    private Result httpRequest(JSONObject json) {
        String url = json.optString("url");
        if (TextUtils.isEmpty(url)) {
            return Result.getFastResult(10002, OwnCmd.HTTP_REQUEST).setResponse("url");
        }
        // The upload branch passes the full map, including url, upload, path and uploadKey; the
        // removals below apply only to plain requests.
        if (json.optBoolean("upload")) {
            // When "uploadKey" is absent, the fallback DEFAULT_UPLOAD_KEY is used.
            String key = json.optString("uploadKey", DEFAULT_UPLOAD_KEY);
            // HttpHelper takes url, upload, path and uploadKey out of the envelope it sends.
            return upload(url, json.optString("path"), key, toMap(json));
        }
        // Removes the address and the flag so they are not sent as parameters; this only changes
        // the locally parsed object.
        json.remove("url");
        json.remove("upload");
        return HttpRequestWrapper.getInstance().requestAction(url, toMap(json));
    }

    private Result upload(String url, String path, String key, Map<String, Object> params) {
        File file = TextUtils.isEmpty(path) ? null : new File(path);
        // A missing path, a directory or an absent file gives 10002 "path" before any network call
        // is made.
        if (file == null || !file.isFile()) {
            return Result.getFastResult(10002, 0).setResponse("path");
        }
        String envelope = HttpRequestWrapper.getInstance().buildAllParams(params);
        HttpResult<String> response = HttpHelper.getInstance().postFile(url, file, null, key, envelope);
        // A transport failure such as 10001 is passed on with HttpHelper's text as the response.
        if (response.resultCode() != 0) {
            return Result.getFastResult(response.resultCode(), 0).setResponse(response.getResult());
        }
        String body = response.getResult();
        try {
            // The reply's "code" becomes the result code, and a reply without "code" counts as 0;
            // for example, {"code":15} gives 15.
            return Result.getFastResult(new JSONObject(body).optInt("code"), 0).setResponse(body);
        } catch (Exception e) {
            // Any parse failure, including a body that is not JSON, becomes 10006 with the raw
            // body kept.
            return Result.getFastResult(10006, 0).setResponse(body);
        }
    }

    private static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // opt keeps nested objects and arrays as JSON types, and keeps JSON nulls as
            // JSONObject.NULL.
            map.put(key, json.opt(key));
        }
        return map;
    }
}
