/*
 * Holds module-wide push settings for this package as a singleton and sends broadcasts restricted
 * to the host app. init stores the application context, which sendBroadcast needs, so init must be
 * called first. The two status checks read string flags through StringCache from the "fcm_module"
 * preference store.
 */
package com.fenlenia.lsplat.iot;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.List;

class FCMConfig {

    /**
     * 推送通道开关
     */
    private static final String SEND_NOTIFICATION_MODEL_KEY = "notification_key";
    private static final String PUSH_OPEN_STATUS_KEY = "fcm_pst_key";
    private static final String PUSH_OPEN_STATUS = "open_st";
    private Context applicationContext;


    //单例模式
    private static final FCMConfig ourInstance = new FCMConfig();

    static FCMConfig getInstance() {
        return ourInstance;
    }

    private FCMConfig() {
    }

    public void init(Context context) {
        // The application context is kept rather than the passed one, so the singleton does not
        // hold an Activity.
        applicationContext = context.getApplicationContext();
    }

    /**
     * 是否可以接受通知
     */
    public boolean isCanSendNotification() {
        String value = StringCache.getInstance().setSharedPreferencesName("fcm_module", Context.MODE_PRIVATE).queryCache(SEND_NOTIFICATION_MODEL_KEY, "0");
        // Returns true only when the value read, with "0" given as the default, equals "0".
        return TextUtils.equals("0", value);
    }

    public boolean isCurrentOpen() {
        try {
            String value = StringCache.getInstance().setSharedPreferencesName("fcm_module", Context.MODE_PRIVATE).queryCache(PUSH_OPEN_STATUS_KEY, "");
            // True only when the stored value equals PUSH_OPEN_STATUS; any exception while reading
            // yields false.
            return TextUtils.equals(PUSH_OPEN_STATUS, value);
        } catch (Exception e) {
        }
        return false;
    }


    /**
     * 发送一个广播
     */
    public void sendBroadcast(Intent intent) {
        sendBroadcast(intent, null);
    }

    /**
     * 已设置权限的方式广播
     */
    public void sendBroadcast(Intent intent, String permission) {
        if (intent == null) return;
        // setPackage limits delivery to receivers in this app.
        intent.setPackage(applicationContext.getPackageName());
        // From Android 8.0, implicit broadcasts no longer reach most manifest-declared receivers,
        // so the newer branch sends one explicit copy per matching receiver instead.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {//8.0以下直接发送
            if (TextUtils.isEmpty(permission)) applicationContext.sendBroadcast(intent);
            else applicationContext.sendBroadcast(intent, permission);
        } else {
            List<ResolveInfo> info = applicationContext.getPackageManager().queryBroadcastReceivers(intent, 0);
            // When no receiver matches, nothing is sent.
            if (info.size() < 1) return;
            Iterator iterator = info.iterator();
            while (iterator.hasNext()) {
                ResolveInfo resolveInfo = (ResolveInfo) iterator.next();
                // Each receiver gets its own copy, so setting the component does not change the
                // caller's intent; for example, two matching receivers mean two explicit sends,
                // each carrying the same permission if one is given.
                Intent receiverIntent = new Intent(intent);
                receiverIntent.setComponent(new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name));
                if (TextUtils.isEmpty(permission)) applicationContext.sendBroadcast(receiverIntent);
                else applicationContext.sendBroadcast(receiverIntent, permission);
            }
        }
    }
}
