/*
 * Holds process-wide SDK state: the application context, header entries decoded from the app key,
 * and the iot flag. init must run before the context is used, and it restores the base URLs from
 * the login reply that HttpRequestWrapper cached. postResponse reports a result by broadcasting an
 * intent limited to the app's own package. Oversized payloads are handed over by key through a
 * reflective putData call instead.
 */
package com.fenlenia.lsplat.own;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Own {

    private static final String TAG = "Own";

    public static final String LAST_LOGIN_KEY = "last_login_dk";

    /**
     * Set by parseAppKey whenever the decoded key has an iot entry, whatever that entry's value.
     * It is left unchanged if the key is not valid JSON.
     */
    public static boolean isSupportIot;

    private static final String RESPONSE_ACTION = "com.hs.app.base.lib.action.SEND_RESPONSE";

    private static final String RESPONSE_CMD_KEY = "app_resp_cmd_key";
    private static final String RESPONSE_SURE_CMD_KEY = "app_resp_sure_cmd_key";

    private static final String RESPONSE_CODE_KEY = "app_resp_code_key";
    private static final String RESPONSE_RESULT_KEY = "app_resp_ret_key";

    /**
     * Byte limit for a result string carried directly in the intent. Longer results go through
     * putData.
     */
    private static final int INTENT_MAX_DATA_LENGTH = 51200;

    private static final Own ourInstance = new Own();

    static Own getInstance() {
        return ourInstance;
    }

    private Own() {
    }

    public Context getContext() {
        return applicationContext;
    }

    public Map<String, String> getHttpHeadParamMap() {
        return httpHeadParamMap;
    }

    private Context applicationContext;
    /**
     * Filled by parseAppKey and handed out by reference through getHttpHeadParamMap, so readers
     * see the live map.
     */
    private final Map<String, String> httpHeadParamMap = new HashMap<>();

    /**
     * StringCache must be initialised before its cached login data is read. Malformed cached data
     * is ignored, which leaves the HttpAPI defaults in place.
     */
    void init(Context context, String appKey) {
        this.applicationContext = context.getApplicationContext();
        StringCache.getInstance().init(applicationContext);

        parseAppKey(appKey);
        String lastLoginKey = StringCache.getInstance().queryCache(LAST_LOGIN_KEY, "");
        if (!TextUtils.isEmpty(lastLoginKey)) {
            try {
                JSONObject data = new JSONObject(lastLoginKey);
                // Mirrors the login handling in HttpRequestWrapper, so hosts chosen by the last
                // login survive a restart.
                if (data.has("bv_host")) {
                    String bvHost = data.optString("bv_host");
                    if (!TextUtils.isEmpty(bvHost)) {
                        HttpAPI.ROOT_API = bvHost + "/";
                    }
                }

                if (data.has("ali_code")) {
                    data.optString("ali_code");
                    if (data.has("ali_host")) {
                        String aliHost = data.optString("ali_host");
                        if (!TextUtils.isEmpty(aliHost)) {
                            HttpAPI.Aliluya.BASE_API = aliHost + "/";
                        }
                    }
                }
            } catch (Exception ignore) {
            }
        }
    }

    /**
     * Broadcasts code, cmdRet and cmdSure along with the result. A null param is sent as an empty
     * string.
     */
    void postResponse(int code, int cmdRet, int cmdSure, String param) {
        if (param == null) {
            param = "";
        }

        Intent intent = new Intent(RESPONSE_ACTION);
        intent.putExtra(RESPONSE_CMD_KEY, cmdRet);
        intent.putExtra(RESPONSE_SURE_CMD_KEY, cmdSure);
        intent.putExtra(RESPONSE_CODE_KEY, code);
        // oversized results are handed over by key instead of inside the intent
        if (param.getBytes().length > INTENT_MAX_DATA_LENGTH) {
            // Length is counted in default-charset bytes, so multi-byte text reaches the limit
            // with fewer characters. The key joins the result key, "Own" and cmdRet; cmdRet 7
            // gives "app_resp_ret_keyOwn7". A later large result with the same cmdRet reuses that
            // key.
            String key = RESPONSE_RESULT_KEY + "Own" + cmdRet;
            putData(key, param);
            intent.putExtra(RESPONSE_RESULT_KEY, key);
        } else {
            intent.putExtra(RESPONSE_RESULT_KEY, param);
        }
        sendBroadcast(intent, null);
    }

    /**
     * Restricts delivery to this app's package. Below Android O it sends one implicit broadcast.
     * From O on, manifest-declared receivers no longer get most implicit broadcasts, so it sends
     * one explicit copy to each matching receiver.
     */
    private void sendBroadcast(Intent send, String permission) {
        if (getContext() == null || send == null) {
            return;
        }
        send.setPackage(getContext().getPackageName());
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (TextUtils.isEmpty(permission)) {
                getContext().sendBroadcast(send);
            } else {
                getContext().sendBroadcast(send, permission);
            }
            return;
        }
        List<ResolveInfo> matches = getContext().getPackageManager().queryBroadcastReceivers(send, 0);
        // When no receiver matches, nothing is sent.
        if (matches.size() >= 1) {
            for (ResolveInfo info : matches) {
                Intent intent = new Intent(send);
                ComponentName cn = new ComponentName(info.activityInfo.applicationInfo.packageName,
                        info.activityInfo.name);
                intent.setComponent(cn);
                if (!TextUtils.isEmpty(permission)) {
                    getContext().sendBroadcast(intent, permission);
                } else {
                    getContext().sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Calls a static putData(String, Object) found by reflection. If the class or method is
     * missing, only an error is logged, and the broadcast still carries the key even though this
     * call stored nothing.
     */
    private void putData(String key, String param) {
        try {
            Class baselibClass = Class.forName("com.talroria.appbaselib.iml.AppCoreIml");
            final Method putData = baselibClass.getMethod("putData", String.class, Object.class);
            putData.setAccessible(true);
            putData.invoke(null, key, param);
        } catch (Exception e) {
            LogUtils.e("own putData error , key = " + key + ", e = " + e);
        }
    }

    /**
     * The app key is Base64 of a JSON object. Each object in btv.head adds its pairs to the header
     * map, and a later pair overwrites an earlier one with the same key. Invalid JSON only logs an
     * error.
     */
    private void parseAppKey(String key) {
        byte[] decode = Base64.decode(key, Base64.DEFAULT);
        String keyJsonStr = new String(decode);
        try {
            JSONObject jsonObject = new JSONObject(keyJsonStr);
            isSupportIot = jsonObject.has("iot");
            if (jsonObject.has("btv")) {
                JSONObject btvParam = jsonObject.optJSONObject("btv");
                if (btvParam != null && btvParam.has("head")) {
                    JSONArray heads;
                    heads = btvParam.optJSONArray("head");
                    if (heads != null) {
                        for (int i = 0; i < heads.length(); i++) {
                            JSONObject headJson = heads.optJSONObject(i);
                            Iterator<String> iterator = headJson.keys();
                            while (iterator.hasNext()) {
                                String curKey = iterator.next();
                                // optString turns non-string values into text, so 3 is stored as
                                // "3".
                                String curVal = headJson.optString(curKey);
                                httpHeadParamMap.put(curKey, curVal);
                            }
                        }
                        LogUtils.d("own init parseAppKey http head OK ");
                    }
                }
            }
        } catch (JSONException e) {
            LogUtils.e("own init parseAppKey error , e = " + e);
        }
    }

}
