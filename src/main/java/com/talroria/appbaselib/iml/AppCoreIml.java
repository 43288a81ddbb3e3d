/*
 * Keeps one process-wide instance that holds the application context and tracks the app's
 * activities. `init` must run first: it stores the context and registers lifecycle callbacks.
 * Those callbacks keep `activitys` (soft references, most recently created last) and a
 * started-minus-stopped counter; `finishAllActivity` and `reStartApp` use the activity list.
 * Commands from `exec` go to `Request`, which either hands them to an interceptor or broadcasts
 * them through `sendBroadcast` inside the app's own package. A static key-value map
 * (`putData`/`queryData`) is shared with `ResponseReceiver`, which uses it to resolve results
 * passed by key.
 */
package com.talroria.appbaselib.iml;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.talroria.appbaselib.log.KLog;
import com.fenlenia.lsplat.lsbtvapp.utils.photo.CameraPhoto;
import com.fenlenia.lsplat.lsbtvapp.utils.photo.CameraPhotoIml;
import com.talroria.appbaselib.settings.LanguageManager;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AppCoreIml {
    private final static String TAG = "AppBaseIml";

    public final static String LIB_VERSION = "0.0.2";

    /**
     * Incremented in `onActivityStarted` and decremented in `onActivityStopped`, so it holds the
     * number of activities currently started but not yet stopped.
     */
    private int ActivitySize = 0;
    private static final AppCoreIml ourInstance = new AppCoreIml();

    public static AppCoreIml getInstance() {
        return ourInstance;
    }

    private String appKey;
    /**
     * Soft references let the list hold activities without keeping them strongly reachable;
     * `addActivity` prunes entries whose referent has been cleared.
     */
    private List<SoftReference<Activity>> activitys = new ArrayList<>();
    private Request request = new Request();
    private Context ctx;
    /**
     * Static, so it is shared by every caller in the process; `putData` removes a key when given
     * null, so no key maps to null.
     */
    private static Map<String, Object> cacheData = new HashMap<>();

    /**
     * With a null `ctx` nothing is initialised and `getCtx` stays null. Later calls that use `ctx`
     * without checking it, such as `sendBroadcast`, then fail.
     */
    public void init(Context ctx, String appKey) {
        if (ctx == null)
            return;
        // The application context is kept rather than the caller's context, so the singleton never
        // pins an activity.
        this.ctx = ctx.getApplicationContext();

        KLog.d(TAG + " lib version : " + LIB_VERSION);

        // The cast assumes the application context is an `Application`; if it fails, the error is
        // logged and the rest of init still runs, but activity tracking stays off.
        try {
            ((Application) this.ctx).registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        } catch (Exception e) {
            KLog.e(TAG + " init ", e);
        }

        this.appKey = appKey;

        // Runs after `this.ctx` is set because the string cache is initialised with it.
        StringCache.getInstance().init(this.ctx);

        //设置语言相关
        LanguageManager.initAppLanguage();

        initOther(this.appKey);

        KLog.d(TAG + " init over");
    }

    private static final String INIT_ACTION = "com.hs.app.base.lib.action.SEND_INIT";

    private static final String REQUEST_JSON_KEY = "app_resp_json_key";

    /**
     * Announces initialisation by broadcasting the app key under the same extra name that
     * `Request` uses for its JSON payload.
     */
    private void initOther(String appKey) {
        Intent intent = new Intent(INIT_ACTION);

        intent.putExtra(REQUEST_JSON_KEY, appKey);

        sendBroadcast(intent, null);
    }


    /**
     * Package-private so that `Request` can reuse it. Every broadcast is limited to this app's
     * package.
     */
    void sendBroadcast(Intent intent, String permission) {
        if (intent == null)
            return;

        intent.setPackage(ctx.getPackageName());

        // Before Android 8.0 one broadcast reaches all matching receivers; the permission is
        // passed only when it is non-empty.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            if (TextUtils.isEmpty(permission)) {
                ctx.sendBroadcast(intent);
            } else {
                ctx.sendBroadcast(intent, permission);
            }

        } else {
            // Android 8.0+ 隐式广播受限，逐个指定组件发送
            PackageManager pm = ctx.getPackageManager();
            // If no receiver in the package matches, nothing is sent. Each match gets its own copy
            // of the intent with an explicit component, so one receiver's delivery does not affect
            // the others.
            List<ResolveInfo> infoList = pm.queryBroadcastReceivers(intent, 0);
            if (infoList.size() >= 1) {
                for (ResolveInfo info : infoList) {
                    Intent tempIntent = new Intent(intent);
                    String pkgName = info.activityInfo.applicationInfo.packageName;
                    String clsName = info.activityInfo.name;
                    ComponentName comp = new ComponentName(pkgName, clsName);
                    tempIntent.setComponent(comp);
                    if (!TextUtils.isEmpty(permission)) {
                        ctx.sendBroadcast(tempIntent, permission);
                    } else {
                        ctx.sendBroadcast(tempIntent);
                    }
                }
            }
        }
    }


    /**
     * 执行命令
     *
     * @param cmd
     * @param jsonStr 建议json
     */
    public void exec(int cmd, String jsonStr) {
        // When no separate response command is given, the response is labelled with the same
        // command.
        request.exec(cmd, jsonStr, cmd);
    }

    public void exec(int cmd, String jsonStr, int realCmd) {
        request.exec(cmd, jsonStr, realCmd);
    }


    /**
     * Each entry is removed through the iterator before `finish` is called. Removing through the
     * iterator avoids a concurrent-modification error. When `onActivityDestroyed` later runs
     * `destroyActivity`, it finds no matching entry and removes nothing.
     */
    public void finishAllActivity() {
        if (activitys != null) {
            Iterator<SoftReference<Activity>> iterator = activitys.iterator();
            while (iterator.hasNext()) {
                SoftReference<Activity> next = iterator.next();
                Activity activity = next.get();

                iterator.remove();

                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Does nothing before `init`. `launchSelf` throws when the package has no launch intent (the
     * null intent fails at `setFlags`). In that case `launchApp` is tried, and if it also fails
     * the error is ignored.
     */
    public void reStartApp() {
        if (ctx != null) {
            finishAllActivity();
            try {
                launchSelf();

            } catch (Exception e) {
                try {
                    launchApp(ctx.getPackageName());
                } catch (Exception e1) {
                    // 两种启动方式均失败时忽略
                }
            }
        }
    }


    public Context getCtx() {
        return this.ctx;
    }

    public ICache<String, String> getStringCache() {
        return StringCache.getInstance();
    }


    public boolean isLogEnable() {
        return KLog.enable();
    }

    public void setLogEnable(boolean enable) {
        KLog.setLogEnable(enable);
    }

    public CameraPhoto takePhotoAndGallery() {
        return CameraPhotoIml.getInstance();
    }

    /**
     * `clsThread` picks the executor through `thread`: 1 gives IO, 2 background, 3 main, and 4 the
     * current thread. Values outside that range are clamped.
     */
    public void post(Runnable mainRun, int clsThread) {
        ThreadWrapper threadWrapper = thread(clsThread);

        if (threadWrapper != null) {
            threadWrapper.run(mainRun);
        }
    }

    private ThreadWrapper thread(int clsThread) {
        ThreadWrapper[] threadWrappers = {ThreadWrapper.IO_Thread,
                ThreadWrapper.Background_Thread,
                ThreadWrapper.AndroidMainThread,
                ThreadWrapper.Current_Thread,
        };

        // clsThread 从 1 开始，超出范围时取边界值
        int index = clsThread - 1;
        if (index >= threadWrappers.length) {
            index = threadWrappers.length - 1;
        }

        if (index < 0) {
            index = 0;
        }

        return threadWrappers[index];
    }


    /**
     * Returns the authority of the FileProvider declared in this app's manifest. The AndroidX
     * class is checked first, then the support-library class. Returns an empty string if neither
     * is declared or `init` has not run.
     */
    public String getFileProviderName() {
        if (ctx == null)
            return "";

        String prov = "";
        try {
            ComponentName componentName = new ComponentName(ctx, "androidx.core.content.FileProvider");

            PackageManager packageManager = ctx.getPackageManager();
            ProviderInfo providerInfo = packageManager.getProviderInfo(componentName, PackageManager.GET_META_DATA);

            prov = providerInfo.authority;
        } catch (PackageManager.NameNotFoundException e) {
            try {
                ComponentName componentName = new ComponentName(ctx, "android.support.v4.content.FileProvider");

                PackageManager packageManager = ctx.getPackageManager();
                ProviderInfo providerInfo = packageManager.getProviderInfo(componentName, PackageManager.GET_META_DATA);
                prov = providerInfo.authority;
            } catch (PackageManager.NameNotFoundException e1) {
                // 未声明 FileProvider，返回空字符串
            }
        }

        return prov;
    }

    /**
     * Registered on the application in `init`; from then on it runs for every activity of the app.
     */
    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            KLog.d(TAG + activity.getLocalClassName() + " onActivityCreated ");

            // Activities are tracked from creation until `onActivityDestroyed` removes them.
            addActivity(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
            ActivitySize++;

            KLog.d(TAG + activity.getLocalClassName() + " onActivityStarted ");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            KLog.d(TAG + activity.getLocalClassName() + " onActivityResumed ");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            KLog.d(TAG + activity.getLocalClassName() + " onActivityPaused ");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            ActivitySize--;

            KLog.d(TAG + activity.getLocalClassName() + " onActivityStopped ");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            KLog.d(TAG + activity.getLocalClassName() + " onActivitySaveInstanceState ");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            KLog.d(TAG + activity.getLocalClassName() + " onActivityDestroyed ");

            destroyActivity(activity);

        }
    };

    /**
     * Walks the list and removes cleared references; decrementing `i` and `size` after each
     * removal keeps the next element from being skipped. An activity already present is moved to
     * the end instead of being added twice. Example: [A,B,C] with A again gives `--size` = 2,
     * `swap(0,2)`, result [C,B,A]. Otherwise the activity is appended, so the newest is last.
     */
    private void addActivity(Activity activity) {
        int size = activitys.size();
        for (int i = 0; i < size; i++) {
            SoftReference<Activity> reference = activitys.get(i);
            Activity held = reference.get();

            if (held == null) {
                activitys.remove(reference);
                i--;
                size--;
                continue;
            }
            if (held == activity) {
                if (i != --size)
                    Collections.swap(activitys, i, size);
                return;
            }
        }
        activitys.add(new SoftReference<>(activity));
    }

    /**
     * Removes only the first entry that refers to this activity. Cleared references are skipped,
     * not pruned; if there is no match, the list is unchanged.
     */
    private void destroyActivity(Activity activity) {
        int size = activitys.size();
        for (int i = 0; i < size; i++) {
            SoftReference<Activity> reference = activitys.get(i);
            Activity held = reference.get();

            if (held == null) {
                continue;
            }
            if (held == activity) {
                activitys.remove(reference);
                break;
            }
        }
    }

    private void launchSelf() {
        PackageManager packageManager = ctx.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(ctx.getPackageName());
        // `NEW_TASK` is required because the activity is started from the application context, not
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
        ctx.startActivity(intent);
    }


    /**
     * @param packageName 目标应用安装包名
     */
    private void launchApp(String packageName) {
        //判断是否安装    
        Intent resolveIntent = new Intent();
        resolveIntent.setPackage(packageName);
        PackageManager pManager = ctx.getPackageManager();
        List apps = pManager.queryIntentActivities(resolveIntent, 0);
        Collections.sort(apps, new ResolveInfo.DisplayNameComparator(pManager));
        if (apps.size() > 0) {
            //取排序后的第一个 Activity
            ResolveInfo ri = (ResolveInfo) apps.iterator().next();
            ActivityInfo activity = ri.activityInfo;
            ComponentName cn = new ComponentName(activity.applicationInfo.packageName, activity.name);

            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cn);

            ctx.startActivity(intent);
        }
    }

    /**
     * An empty or null key is ignored; a null value deletes the entry.
     */
    public static void putData(String key, Object value) {
        if (TextUtils.isEmpty(key))
            return;
        if (value == null)
            cacheData.remove(key);
        else
            cacheData.put(key, value);
    }

    /**
     * Returns null for an empty key and for an absent key.
     */
    public static Object queryData(String key) {
        if (TextUtils.isEmpty(key))
            return null;
        if (!cacheData.containsKey(key))
            return null;
        else
            return cacheData.get(key);
    }

    /**
     * Private, so `ourInstance` is the only instance.
     */
    private AppCoreIml() {
    }


    /**
     * 响应命令接收
     */
    public static final String RESPONSE_DATA_ACTION = "com.hs.app.base.lib.action.RESPONSE_DATA_DO";

    /**
     * These keys name the extras of the local response broadcast. `ResponseReceiver.handle` puts
     * the confirmed command under `RESPONSE_CMD_KEY` and the incoming command under
     * `RESPONSE_REAL_CMD_KEY`.
     */
    public static final String RESPONSE_CMD_KEY = "local_cmd_key_dm";

    public static final String RESPONSE_CODE_KEY = "local_code_key_dm";

    public static final String RESPONSE_DATA_KEY = "local_data_key_dm";

    public static final String RESPONSE_REAL_CMD_KEY = "local_real_cmd_key_dm";

}
