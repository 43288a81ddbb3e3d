/*
 * Builds JSON request bodies, posts them through HttpHelper, and turns the reply into a Result.
 * requestAction picks one of two body builders. buildParams drops the pId head entry unless the
 * target lies under HttpAPI.Aliluya.BASE_API, and it may unwrap a single parameter. buildAllParams
 * keeps every head entry and adds clientId. Both read the header map that Own.init fills from the
 * app key. A successful login reply rewrites the shared HttpAPI base URLs and cookie state that
 * later requests use.
 */
package com.fenlenia.lsplat.own;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class HttpRequestWrapper {

    private static final HttpRequestWrapper ourInstance = new HttpRequestWrapper();

    static HttpRequestWrapper getInstance() {
        return ourInstance;
    }

    private HttpRequestWrapper() {
    }

    /**
     * Returns the host app's versionName. Any failure, including a null context before Own.init,
     * yields an empty string so that body building carries on.
     */
    private String getAppVersion() {
        try {
            return Own.getInstance().getContext().getPackageManager().getPackageInfo(Own.getInstance().getContext().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    private String buildParams(Map<String, ?> params) {
        return buildParams(params, false);
    }

    /**
     * Assembles the fixed envelope fields, then the non-empty head entries, then the caller's
     * params under param. Returns an empty string if JSON building throws.
     */
    private String buildParams(Map<String, ?> params, boolean isAliAPI) {
        try {
            JSONObject jsonParam = new JSONObject();

            // requestNo is the current time in milliseconds, so two bodies built in the same
            // millisecond share it.
            jsonParam.put("requestNo", "" + System.currentTimeMillis());
            jsonParam.put("liveTime", "30");
            jsonParam.put("type", "android");
            jsonParam.put("appVersion", getAppVersion());

            Map<String, String> headParams = Own.getInstance().getHttpHeadParamMap();
            for (Map.Entry<String, String> entry : headParams.entrySet()) {
                if (TextUtils.isEmpty(entry.getValue())) {
                    continue;
                }

                // pId is sent only when isAliAPI is set. Every other non-empty head entry is
                // copied either way.
                if (isAliAPI || !"pId".equals(entry.getKey()))
                    jsonParam.put(entry.getKey(), entry.getValue());
            }

            // With no params the param key is still present, set to an empty string rather than
            // left out.
            if (params == null || params.size() == 0) {
                jsonParam.put("param", "");
                return jsonParam.toString();
            }
            JSONObject jsonParams = new JSONObject();

            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null)
                    continue;

                // With exactly one entry and isAliAPI false, the bare value replaces the object:
                // {"k":5} sends param 5. Because size also counts entries with null values, a map
                // of one real entry plus one null-valued entry still takes the object path.
                if (!isAliAPI && params.size() == 1) {
                    jsonParam.put("param", entry.getValue());
                    return jsonParam.toString();
                }
                jsonParams.put(entry.getKey(), entry.getValue());
            }

            // Entries with a null key or value are skipped, so a map of only nulls sends an empty
            // object.
            jsonParam.put("param", jsonParams);
            return jsonParam.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Like buildParams, but it always wraps params in an object, keeps pId with the other
     * non-empty head entries, and adds clientId "1".
     */
    public String buildAllParams(Map<String, ?> params) {
        try {
            JSONObject jsonParam = new JSONObject();

            jsonParam.put("requestNo", "" + System.currentTimeMillis());
            jsonParam.put("liveTime", "30");
            jsonParam.put("type", "android");
            jsonParam.put("clientId", "1");
            jsonParam.put("appVersion", getAppVersion());

            Map<String, String> headParams = Own.getInstance().getHttpHeadParamMap();
            for (Map.Entry<String, String> entry : headParams.entrySet()) {
                if (TextUtils.isEmpty(entry.getValue())) {
                    continue;
                }
                jsonParam.put(entry.getKey(), entry.getValue());
            }

            if (params == null || params.size() == 0) {
                jsonParam.put("param", "");
                return jsonParam.toString();
            }
            JSONObject jsonParams = new JSONObject();

            for (Map.Entry<String, ?> entry : params.entrySet()) {
                if (entry.getKey() == null || entry.getValue() == null)
                    continue;
                jsonParams.put(entry.getKey(), entry.getValue());
            }
            jsonParam.put("param", jsonParams);
            return jsonParam.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The Result code is chosen in this order. It is 10006 when HttpHelper returns null or the
     * body is empty or not JSON. Otherwise it is the transport resultCode when that is non-zero.
     * Otherwise it is the body's code field, which optInt reads as 0 when absent. The flag key is
     * removed from the caller's paramsMap, so that map is changed.
     */
    public Result requestAction(String api, Map<String, Object> paramsMap) {
        // The prefix check uses the current BASE_API, which an earlier login reply may have
        // replaced.
        boolean isAliApi = api.startsWith(HttpAPI.Aliluya.BASE_API);
        // a true "bv_one_pr_a_t_k" flag makes the request use the full parameter set
        boolean isForceNonAll = false;
        if (paramsMap != null && paramsMap.containsKey("bv_one_pr_a_t_k")) {
            try {
                // A non-Boolean or null value throws, and the flag falls back to false. The key
                // then stays in the map because remove is never reached.
                isForceNonAll = (Boolean) paramsMap.get("bv_one_pr_a_t_k");
                paramsMap.remove("bv_one_pr_a_t_k");
            } catch (Exception e) {
                isForceNonAll = false;
            }
        }

        HttpResult<String> response;
        // The flag or any of the five listed device endpoints selects buildAllParams. Every other
        // api gets buildParams with the prefix result.
        if (!isForceNonAll
                && !(HttpAPI.ROOT_API + "common/bitdog-device/check-device-is-exist").equals(api)
                && !(HttpAPI.ROOT_API + "as/device/getAllDevices").equals(api)
                && !(HttpAPI.ROOT_API + "as/device/getVrDevices").equals(api)
                && !(HttpAPI.ROOT_API + "as/device/getLocaleDevices").equals(api)
                && !(HttpAPI.ROOT_API + "origin/device/get-smart-devices").equals(api)
        )
            response = HttpHelper.getInstance().postString(api, buildParams(paramsMap, isAliApi), null);
        else response = HttpHelper.getInstance().postString(api, buildAllParams(paramsMap), null);

        if (response == null)
            return Result.getFastResult(10006, 0);

        int httpErrorCode = response.resultCode();
        if (httpErrorCode == 0) {
            String httpResponse = response.getResult();
            if (!TextUtils.isEmpty(httpResponse)) {
                try {
                    LogUtils.d(api + " http request result length = %s", httpResponse.length());
                    JSONObject responseJson = new JSONObject(httpResponse);
                    int code = responseJson.optInt("code");
                    // Code 15 and every other non-zero code skip the post-processing below, but
                    // they are still returned as the Result code.
                    if (code != 15) {
                        if (code == 0) {

                            // On the four login endpoints, the whole data object is cached so that
                            // Own.init can restore the hosts on the next start. The base URLs and
                            // cookie are then updated.
                            if (HttpAPI.loginNew.equals(api) || HttpAPI.wechatLogin.equals(api) || HttpAPI.lineLogin.equals(api) || HttpAPI.googleLogin.equals(api)) {
                                try {
                                    JSONObject data = responseJson.optJSONObject("data");
                                    if (data != null)
                                        StringCache.getInstance().addCache(Own.LAST_LOGIN_KEY, data.toString());

                                    // A bv_host of "h" sets ROOT_API to "h/". An empty value
                                    // leaves ROOT_API as it was.
                                    if (data.has("bv_host")) {
                                        String bvHost = data.optString("bv_host");
                                        if (!TextUtils.isEmpty(bvHost)) {
                                            HttpAPI.ROOT_API = bvHost + "/";
                                        }
                                    }

                                    // ali_host is applied only when ali_code is also present. The
                                    // optString call on ali_code has no effect.
                                    if (data.has("ali_code")) {
                                        data.optString("ali_code");
                                        if (data.has("ali_host")) {
                                            String aliHost = data.optString("ali_host");
                                            if (!TextUtils.isEmpty(aliHost)) {
                                                HttpAPI.Aliluya.BASE_API = aliHost + "/";
                                            }
                                        }
                                    }

                                    // Login replies store the cookie through saveCookie, while the
                                    // register-code reply below uses setCookie.
                                    if (data.has("cookie")) {
                                        String cookie = data.optString("cookie");
                                        HttpHelper.getInstance().saveCookie(cookie);
                                    }

                                } catch (Exception e) {
                                }
                            } else if ((HttpAPI.ROOT_API + "as/account/getRegisterCode").equals(api)) {
                                try {
                                    JSONObject data = responseJson.optJSONObject("data");
                                    if (data != null && data.has("cookie")) {
                                        String cookie = data.optString("cookie");
                                        HttpHelper.getInstance().setCookie(cookie);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // Every reply that parses is returned with its raw body attached, whatever its
                    // code.
                    return Result.getFastResult(code, 0).setResponse(httpResponse);
                } catch (JSONException ignored) {
                }
                // Reached when the body is not valid JSON.
                return Result.getFastResult(10006, 0).setResponse(httpResponse);
            }
            // Reached when the transport succeeded but the body is empty.
            return Result.getFastResult(10006, 0).setResponse(httpResponse);
        }
        // A transport failure passes its own code through, together with whatever body HttpHelper
        // returned.
        return Result.getFastResult(httpErrorCode, 0).setResponse(response.getResult());
    }

    /**
     * Posts the code as ali_code to the Aliluya base using the isAliAPI body, so pId is included.
     * The reply is not read.
     */
    private void uploadAuthCode(String authCode) {
        if (TextUtils.isEmpty(authCode))
            return;
        Map<String, Object> params = new HashMap<>();
        params.put("ali_code", authCode);

        HttpHelper.getInstance().postString(HttpAPI.Aliluya.BASE_API + "common/usual/set-user-auth-code", buildParams(params, true), null);
    }
}
