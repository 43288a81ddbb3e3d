/*
 * Keeps the app-wide IoT state as one eagerly created singleton and connects the host app to the
 * IoTSmart SDK. `init` runs the setup in order: it stores the application context, reads FCM push
 * IDs from a Base64 JSON app key, starts the SDK, sets the SDK language from the device locale,
 * and starts the string and FCM caches. `init` sets `isSupport` only after all of these steps
 * succeed, and `loginError` clears it again. `postResponse` sends a command result back as a
 * broadcast limited to this app's package, so `init` must run first or nothing is sent.
 */
package com.fenlenia.lsplat.iot;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.aliyun.alink.linksdk.alcs.coap.AlcsCoAP;
import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.IoTSmart;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.aep.sdk.framework.language.LanguageManager;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

class Iot {
    /**
     * Limit in bytes (51,200) for a result carried directly in the response Intent; it is compared
     * with the default-charset encoding of the result string.
     */
    private static final int INTENT_MAX_DATA_LENGTH = 50 * 1024;
    private static final String RESPONSE_ACTION = "com.hs.app.base.lib.action.SEND_RESPONSE";
    private static final String RESPONSE_CODE_KEY = "app_resp_code_key";
    private static final String RESPONSE_RESULT_KEY = "app_resp_ret_key";
    private static final String RESPONSE_CMD_KEY = "app_resp_cmd_key";
    private static final String RESPONSE_SURE_CMD_KEY = "app_resp_sure_cmd_key";
    private static final String TAG = "Iot";

    private static final Iot ourInstance = new Iot();

    public static Iot getInstance() {
        return ourInstance;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /**
     * Null until `init` runs; `getLocale` returns null and `sendBroadcast` sends nothing while it
     * is unset.
     */
    private Context applicationContext;
    private String fcmSenId;
    private String fcmApplicationId;

    private Iot() {
    }

    void init(Context context, String appKey) {
        applicationContext = context.getApplicationContext();

        // Must run before `initIot`, which reads `fcmSenId` and `fcmApplicationId` when it builds
        // the push config. A Base64 decode failure is thrown here outside any try, so it leaves
        // `init` before SDK setup.
        parseAppKey(appKey);

        try {
            initIot();
        } catch (Exception e) {
            // If SDK startup fails, support stays off and the caches are never initialised.
            isSupport = false;
            return;
        }
        try {
            Locale lastLocale = getLocale();
            if (lastLocale != null) {
                // Records the language seen at init; `updateLanguage` compares later locales
                // against this value.
                lastLanguage = LanguageManager.makeLanguageString(lastLocale);
                setIotLanguage(LanguageManager.makeLanguageString(lastLocale));
                LogUtils.e("iot init lastLanguage = " + lastLanguage);
            }
        } catch (Exception e) {
        }
        StringCache.getInstance().init(context);
        FCMStringCache.getInstance().init(context);
        FCMConfig.getInstance().init(context);
        // Set last, so callers that check `isSupport()` only proceed once every step above has
        // finished.
        isSupport = true;
    }

    private String lastLanguage = "";
    private boolean isSupport = false;

    boolean isSupport() {
        return isSupport;
    }

    public void loginError() {
        isSupport = false;
    }

    void updateLanguage() {
        try {
            Locale lastLocale = getLocale();
            if (lastLocale != null) {
                String s = LanguageManager.makeLanguageString(lastLocale);
                // `lastLanguage` is not reassigned here, so while the locale differs from the one
                // seen at init, every call re-applies the language to the SDK.
                if (lastLanguage != null && !lastLanguage.equals(s)) {
                    setIotLanguage(LanguageManager.makeLanguageString(lastLocale));
                }
            }
        } catch (Exception e) {
        }
    }

    public void setLanguage(Locale locale) {
        // Applies the mapped language to the SDK first, then tells every page to refresh.
        setIotLanguage(LanguageManager.makeLanguageString(locale));
        //通知所有页面的语言刷新
        LanguageManager.handleLanguageChanged();
    }

    private void setIotLanguage(String language) {
        // Only exact, case-sensitive tags from this list reach the SDK. For example, "fr-FR"
        // passes as is, while "en-GB", "fr-CA" or null fall through to "en-US".
        String[] array = new String[]{"zh-CN", "en-US", "fr-FR", "de-DE", "ja-JP", "ko-KR", "es-ES", "ru-RU", "it-IT", "hi-IN", "pt-PT", "pl-PL", "nl-NL"};

        for (String zz : array) {
            if (TextUtils.equals(language, zz)) {
                IoTSmart.setLanguage(language);
                return;
            }
        }

        IoTSmart.setLanguage("en-US");
    }

    /**
     * Reads the FCM push settings from the Base64-encoded JSON app key.
     *
     * @param appKey
     */
    private void parseAppKey(String appKey) {
        // Base64 text is decoded into bytes, then into a String with the platform default charset.
        byte[] bytes = Base64.decode(appKey, Base64.DEFAULT);
        String json = new String(bytes);

        try {
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.has("iot")) {
                JSONObject iot = jsonObject.optJSONObject("iot");
                if (iot != null) {
                    if (iot.has("push")) {
                        JSONObject push = iot.optJSONObject("push");
                        if (push != null) {
                            // Walks the path iot → push → fcm. `optString` yields an empty string
                            // for a missing "senId" or "appId", and `initIot` then leaves the push
                            // IDs unset.
                            JSONObject fcmObj = push.optJSONObject("fcm");
                            fcmSenId = fcmObj.optString("senId");
                            fcmApplicationId = fcmObj.optString("appId");
                            LogUtils.d("iot init parseAppKey fcm value OK ");
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while parsing or walking the JSON is only logged; the FCM fields keep
            // whatever value they had.
            LogUtils.e("iot init parseAppKey error , e = " + e);
        }
    }

    private void initIot() {
        final String packageName = applicationContext.getPackageName();
        LogUtils.d("initIot iot packageName = " + packageName);
        // The SDK is started only in the main process, whose name equals the package name. Other
        // processes return here without error, and `init` still goes on to mark support.
        if (!packageName.equals(ThreadTools.getProcessName(applicationContext, android.os.Process.myPid()))) {
            return;
        }
        IoTSmart.InitConfig config = new IoTSmart.InitConfig()
                .setRegionType(0)
                .setDebug(LogUtils.enable());

        IoTSmart.PushConfig pushConfig = new IoTSmart.PushConfig();
        // Both IDs must be non-empty; otherwise the SDK gets an empty push config.
        if (!TextUtils.isEmpty(fcmSenId) && !TextUtils.isEmpty(fcmApplicationId)) {
            pushConfig.fcmSendId = fcmSenId;
            pushConfig.fcmApplicationId = fcmApplicationId;
        }
        config.setPushConfig(pushConfig);
        // The application context must be an `AApplication`; a failed cast throws, and `init`
        // catches it as a failed setup.
        IoTSmart.init((AApplication) applicationContext.getApplicationContext(), config);
        IoTSmart.setProductScope("product_scope_published");
        IoTSmart.setDebug(LogUtils.enable());
        AlcsCoAP.setLogLevelEx(4);
    }

    /**
     * `cmd` and `surenCmd` echo the request's command pair so the receiver can match the answer. A
     * null result is sent as an empty string.
     */
    void postResponse(int returnCode, int cmd, int surenCmd, String s) {
        if (s == null) {
            s = "";
        }
        Intent intent = new Intent(RESPONSE_ACTION);
        intent.putExtra(RESPONSE_CMD_KEY, cmd);
        intent.putExtra(RESPONSE_SURE_CMD_KEY, surenCmd);
        intent.putExtra(RESPONSE_CODE_KEY, returnCode);
        // Results too large for an Intent are stored elsewhere and only their key is sent
        if (s.getBytes().length > INTENT_MAX_DATA_LENGTH) {
            final String key = RESPONSE_RESULT_KEY + "Iot" + cmd;
            putData(key, s);
            intent.putExtra(RESPONSE_RESULT_KEY, key);
        } else {
            intent.putExtra(RESPONSE_RESULT_KEY, s);
        }

        sendBroadcast(intent, null);
    }


    private void sendBroadcast(Intent intent, String permission) {
        if (this.applicationContext != null && intent != null) {
            // Limits delivery to this app's own package.
            intent.setPackage(this.applicationContext.getPackageName());
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                if (TextUtils.isEmpty(permission)) {
                    this.applicationContext.sendBroadcast(intent);
                } else {
                    this.applicationContext.sendBroadcast(intent, permission);
                }
            } else {
                // From Android O on, implicit broadcasts do not reach manifest-declared receivers.
                // So each matching receiver gets its own explicit copy of the Intent; if none
                // match, nothing is sent.
                List<ResolveInfo> receivers = this.applicationContext.getPackageManager().queryBroadcastReceivers(intent, 0);
                if (receivers.size() >= 1) {
                    Iterator<ResolveInfo> iterator = receivers.iterator();

                    while (iterator.hasNext()) {
                        ResolveInfo info = iterator.next();
                        Intent explicitIntent = new Intent(intent);
                        explicitIntent.setComponent(new ComponentName(info.activityInfo.applicationInfo.packageName, info.activityInfo.name));
                        if (TextUtils.isEmpty(permission)) {
                            this.applicationContext.sendBroadcast(explicitIntent);
                        } else {
                            this.applicationContext.sendBroadcast(explicitIntent, permission);
                        }
                    }
                }

            }
        }
    }

    private Locale getLocale() {
        if (applicationContext != null) {
            Configuration config = applicationContext.getResources().getConfiguration();
            Locale locale = config.locale;
            // On N and later, the first entry of the locale list is preferred; `config.locale` is
            // the fallback when the list throws or gives null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    locale = config.getLocales().get(0);
                } catch (Exception e) {
                    locale = config.locale;
                }
                if (locale == null) {
                    locale = config.locale;
                }
            }
            return locale;
        }

        return null;
    }

    private void putData(String key, String value) {
        try {
            // Calls a static `putData(String, Object)` found by reflection on the named class. If
            // the call fails, the error is only logged, and the broadcast still carries the key.
            Class<?> gzls = Class.forName("com.talroria.appbaselib.iml.AppCoreIml");
            Method put = gzls.getMethod("putData", String.class, Object.class);
            put.setAccessible(true);
            put.invoke(null, key, value);
        } catch (Exception e) {
            LogUtils.e("Iot putData error , key = " + key + ", e = " + e);
        }

    }
}
