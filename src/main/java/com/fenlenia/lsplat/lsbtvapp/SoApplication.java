/*
 * Sets up the app process on start: it gives each non-main process its own WebView data directory
 * and prunes notification channels, and only in the main process does it initialise the app's
 * singletons, logging, Firebase IDs and, for some regions, backup API hosts. An activity lifecycle
 * callback lays each activity out edge to edge, pads it for the system bars and keeps a list of
 * soft references to created activities. The same callback tracks the most recently started
 * activity and whether a MainActivity exists. A process lifecycle observer shows the gesture lock
 * screen whenever the whole app returns to the foreground after its first start. Every Resources
 * lookup is first passed through LanguageManager.
 */
package com.fenlenia.lsplat.lsbtvapp;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.messaging.FirebaseMessaging;
import com.fenlenia.lsplat.FileUploader;
import com.fenlenia.lsplat.LogUploadManager;
import com.fenlenia.lsplat.TipsMessageHandler;
import com.fenlenia.lsplat.btv.player.BVLoginManager;
import com.talroria.appbaselib.iml.StringCache;
import com.fenlenia.lsplat.iot.HSApplication;
import com.fenlenia.lsplat.iot.IotCmd;
import com.fenlenia.lsplat.lsbtvapp.ad.AdManager;
import com.fenlenia.lsplat.lsbtvapp.page.home.MainActivity;
import com.fenlenia.lsplat.lsbtvapp.page.settings.GestureScreenLockActivity;
import com.fenlenia.lsplat.own.HttpAPI;
import com.fenlenia.lsplat.work.HsCmd;
import com.fenlenia.lsplat.work.StatusDataManager;
import com.fenlenia.lsplat.work.cache.BtvStringCache;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.talroria.appbaselib.iml.AppCoreIml;
import com.talroria.appbaselib.log.KLog;
import com.talroria.appbaselib.settings.LanguageManager;
import com.mellaza.player.protocol.LSPrivateProtocolIml;
import com.taltator.ibpct.model.Repository;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class SoApplication extends HSApplication {

    /**
     * Passed to AppCoreIml.init in onCreate, together with this Application.
     */
    private static final String APP_KEY = "eyJidHYiOnwswDGmEGK2A2bmDKFcJZIzUqGqCh7tucPeQAPhFbKzDf0isNeqoD35Tfc2KjM0n0riDolyJuOiIzp3NvWjmdegZjgpSbK0AmLtJHjiDIK0XikaZVPzDMVhNqFpTgz1HnN9XWD2CGX3BlmngzRej3cmDhLaWPHpXEq8KmQ5KaBsLepbLIOpX0SvvH98vU==";

    /**
     * Set when any MainActivity is created and cleared when any MainActivity is destroyed, so with
     * two instances, destroying either one clears it.
     */
    private boolean isMainActivityActive = false;

    /**
     * Replaced on every onActivityStarted; onActivityStopped clears it only while it still points
     * to the activity that stopped.
     */
    private SoftReference<Activity> currentActivity = null;
    /**
     * Holds created, not yet destroyed activities; addActivity prunes cleared references and moves
     * a re-added activity to the end, and destroyActivity removes them.
     */
    private List<SoftReference<Activity>> activitys = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    @Override
    public void onCreate() {

        super.onCreate();

        // On API 28+ a WebView data directory can't be shared by several processes, so each
        // secondary process gets a suffix named after itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = getProcessName();
            if (!getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        // Runs in every process, because the main-process check comes after it.
        clearPushChannel();

        // Everything below runs only in the main process; below API 28 getMyProcessName uses
        // getHsProcessName instead.
        if (!getPackageName().equals(getMyProcessName())) {
            return;
        }
        //主进程
        System.out.println("Mask app pid = " + android.os.Process.myPid());
        // Only the first recorded value is kept here, while HsCmd.APP_START_TIME is overwritten on
        // every onCreate.
        if(IotCmd.appStartTime == 0) {
            IotCmd.appStartTime = System.currentTimeMillis();
        }
        HsCmd.APP_START_TIME = System.currentTimeMillis();

        AdManager.getInstance().init(this);

        AppCoreIml.getInstance().init(this, APP_KEY);
        // Logging is on when FileUploader's log status is set or the build is debuggable, as
        // decided in isDebugMode.
        AppCoreIml.getInstance().setLogEnable(isDebugMode());

        AppWorkCore.getInstance().init(this);

        Repository.getInstance().init(this);

        // The player takes the log flag as an int, 1 for on and 0 for off.
        LSPrivateProtocolIml.hsPlayerLogEnable(isDebugMode() ? 1 : 0);

        setRULink();

        TipsMessageHandler.getInstance().init(this);

        initFcmKey();

        handleUCrop();

        FileUploader.getInstance().init(this);
        LogUploadManager.getInstance().init(this);
        // startSize counts ON_START events for the whole process, and the first one is the launch
        // itself; for example, launch makes it 1 and no lock appears, while backgrounding and
        // returning makes it 2 and shows the lock if gesture lock is enabled.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new LifecycleEventObserver() {

            private int startSize = 0;
            @Override
            public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
                KLog.d("debug ProcessLifecycleOwner event = %s , startSize = %d",event,startSize);
                if(event == Lifecycle.Event.ON_START) {
                    ++startSize;
                    if(startSize > 1) {
                        if(StatusDataManager.getInstance().isGestureLockStatusOpen()) {
                            GestureScreenLockActivity.startForUnlockWithoutThrottle(SoApplication.this);
                        }
                    }
                }
            }
        });
    }

    private void setRULink() {

        // Lowercasing with Locale.US keeps the comparison independent of the device locale; a
        // country of "UA" becomes "ua" and matches.
        String country = getSystemLocale().getCountry().toLowerCase(Locale.US);
        // Both conditions must hold: the country is Ukraine or Russia, and the cached flag equals
        // "1"; when the flag is absent its default "0" keeps the normal hosts.
        if (("UA".toLowerCase(Locale.US).equals(country) || "RU".toLowerCase(Locale.US).equals(country))
                && TextUtils.equals(BtvStringCache.getInstance().queryCache("support_ru_backup_link", "0"), "1")) {
            // Overwrites the static endpoint fields in place, so it only affects requests built
            // after onCreate reaches this call.
            HttpAPI.ROOT_API = "https://www-ru.backup-host.example/";
            HttpAPI.loginNew = "https://www-ru.backup-host.example/origin/account/login";
            HttpAPI.wechatLogin = "https://www-ru.backup-host.example/as/account/WxLogin";
            HttpAPI.lineLogin = "https://www-ru.backup-host.example/origin/account/line-login";
            HttpAPI.googleLogin = "https://www-ru.backup-host.example/origin/account/google";
            HsCmd.getInstance().setBvHost("https://www-ru.backup-host.example/");
            BVLoginManager.getInstance().REQUEST_SERVICE_IP = "https://www-ru.backup-host.example/common/account/getUserServerIP";
            // Empties the cached video record URL and server address entries.
            StringCache.getInstance().addCache("videoRecordUrl","");
            StringCache.getInstance().addCache("http_req_server_ip","");
            StringCache.getInstance().addCache("http_req_server_port","");
            StringCache.getInstance().addCache("http_req_server_tcp_port","");
        }
    }

    private void clearPushChannel() {

        try {
            // Notification channels exist only from API 26, so older devices skip the whole step.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                // Runs on a separate thread; the outer try only covers creating and starting it.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(SoApplication.this);

                        List<NotificationChannel> notificationChannels = notificationManagerCompat.getNotificationChannels();

                        // Counts only non-IOT channels and keeps the first of them; for example,
                        // with channels [A, IOT_CHANNEL, B, C], A is kept, IOT_CHANNEL is skipped,
                        // and B and C are deleted. Which channel survives depends on the order
                        // getNotificationChannels returns.
                        int cur_index = 0;
                        if (notificationChannels != null) {
                            for (NotificationChannel notificationChannel : notificationChannels) {
                                KLog.d("debug deleteNotificationChannel id = "
                                        + notificationChannel.getId() +", size = " + notificationChannels.size());

                                if(TextUtils.equals("IOT_CHANNEL",notificationChannel.getId())) {
                                    continue;
                                }

                                // keep the first non-IOT channel
                                ++cur_index;
                                if (cur_index == 1) {
                                    continue;
                                }
                                notificationManagerCompat.deleteNotificationChannel(notificationChannel.getId());
                            }
                        }
                    }
                }).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isDebugMode() {

        // FileUploader's log status forces debug mode even on non-debuggable builds; otherwise the
        // manifest debuggable flag decides.
        if(FileUploader.getInstance().isLogStatus()){
            return true;
        } else {
            return (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
    }

    /**
     * Both requests are asynchronous, so fcmUuid and fcmToken stay unset until their success
     * callbacks run; there are no failure listeners, so a failed request leaves the field
     * unchanged.
     */
    private void initFcmKey() {

        FirebaseInstallations.getInstance().getId()
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String s) {
                        AppWorkCore.fcmUuid = s;
                        KLog.d("debug firebase uuid = %s", s);
                    }
                });

        FirebaseMessaging.getInstance().getToken()
                .addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(String s) {
                        AppWorkCore.fcmToken = s;
                        KLog.d("debug firebase token = %s ", s);
                    }
                });
    }

    /**
     * Returns null if the most recently started activity has stopped, if the soft reference was
     * cleared, or if the activity is finishing.
     */
    public Activity getCurrentActivity() {

        // The soft reference may have been cleared by the garbage collector even though
        // onActivityStopped never ran.
        if(currentActivity != null) {
            Activity activity = currentActivity.get();
            if(activity != null && !activity.isFinishing()) {
                return activity;
            }
        }
        return null;
    }
    private void handleUCrop() {

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {

            private int activeSize = 0;

            @Override
            public void onActivityCreated(@NonNull Activity activity, Bundle bundle) {
                // Turns off system-window fitting so content draws behind the bars; the inset
                // listeners below then add the padding by hand.
                WindowCompat.setDecorFitsSystemWindows(activity.getWindow(), false);
                View mView = activity.findViewById(android.R.id.content);

                // HsBaseActivity screens get no top padding and are padded only for the navigation
                // bar; other activities also get top padding equal to the status bar height.
                if(activity instanceof HsBaseActivity) {
                    ViewCompat.setOnApplyWindowInsetsListener(mView, new OnApplyWindowInsetsListener() {
                        @Override
                        public WindowInsetsCompat onApplyWindowInsets(View v,
                                                                      WindowInsetsCompat insets) {
                            Insets systembar = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                            Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());

                            //设置掉落空隙的虚拟按键
                            v.setPadding(navigationBars.left,
                                    0,
                                    navigationBars.right,
                                    navigationBars.bottom);
                            // Returning CONSUMED stops the insets from reaching child views, so
                            // they don't apply the same padding again.
                            return WindowInsetsCompat.CONSUMED;
                        }
                    });
                } else {
                    // Sets dark status bar icons; the call replaces the decor view's whole
                    // visibility flag set rather than adding to it.
                    activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);

                    ViewCompat.setOnApplyWindowInsetsListener(mView, new OnApplyWindowInsetsListener() {
                        @Override
                        public WindowInsetsCompat onApplyWindowInsets(View v,
                                                                      WindowInsetsCompat insets) {
                            Insets systembar = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                            Insets navigationBars = insets.getInsets(WindowInsetsCompat.Type.navigationBars());

                            //设置statusbar的空隙
                            //设置掉落空隙的虚拟按键
                            v.setPadding(navigationBars.left,
                                    systembar.top,
                                    navigationBars.right,
                                    navigationBars.bottom);
                            return WindowInsetsCompat.CONSUMED;
                        }
                    });
                }

                if(activity instanceof MainActivity) {
                    isMainActivityActive = true;
                }
                addActivity(activity);
            }

            @Override
            public void onActivityStarted(@NonNull Activity activity) {
                activeSize++;
                // When a new activity starts before the previous one stops, this points to the new
                // one, and the later stop of the old one leaves it unchanged thanks to the
                // identity check in onActivityStopped.
                currentActivity = new SoftReference<>(activity);
            }

            @Override
            public void onActivityResumed(@NonNull Activity activity) {

            }

            @Override
            public void onActivityPaused(@NonNull Activity activity) {

            }

            @Override
            public void onActivityStopped(@NonNull Activity activity) {

                // The reference is cleared only when the activity it points to stops.
                activeSize--;
                if(currentActivity != null && currentActivity.get() == activity) {
                    currentActivity = null;
                }
            }

            @Override
            public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(@NonNull Activity activity) {
                if(activity instanceof MainActivity) {
                    isMainActivityActive = false;
                }
                destroyActivity(activity);
            }
        });
    }

    /**
     * Finishes only the first live match in list order, and isInstance also matches subclasses of
     * mClass.
     */
    public void finishActivity(Class mClass) {

        for (SoftReference<Activity> item : activitys) {

            if(item != null
                    && item.get() != null
                    && mClass.isInstance(item.get())) {
                item.get().finish();
                break;
            }
        }
    }

    private void addActivity(Activity activity) {

        //删除所有已销毁的,同时判断是否添加过
        int index = 0;
        // Trace for adding B to [A, cleared, B]: index 0 holds A, so move on; index 1 is cleared
        // and removed, so index drops back and size becomes 2; B is then found at the last index,
        // so nothing is swapped and the method returns. Adding A to [A, B] swaps it to the end,
        // giving [B, A].
        int size = activitys.size();
        while (index < size) {

            SoftReference<Activity> data = activitys.get(index);
            Activity mActivity = data.get();
            if(mActivity == null) {
                activitys.remove(data);
                // Stepping index back offsets the ++index below, so the element that shifted into
                // this slot is checked next.
                --index;
                --size;
            } else if (mActivity == activity) {

                if(index != size - 1) {
                    Collections.swap(activitys,index,size - 1);
                }

                return;
            }

            ++index;
        }

        // Reached only when the activity isn't in the list yet, so no activity is listed twice.
        activitys.add(new SoftReference<>(activity));
    }

    private void destroyActivity(Activity activity) {

        // Removes only the first reference to this activity; cleared references are left for
        // addActivity to prune.
        int index = 0;
        int size = activitys.size();
        while (index < size) {

            SoftReference<Activity> item = activitys.get(index);
            Activity mActivity = item.get();
            if(mActivity != null && mActivity == activity) {

                activitys.remove(item);
                break;
            }

            ++index;
        }
    }
    public boolean isMainActivityActive() {
        return isMainActivityActive;
    }

    /**
     * 重写Resources对象，以便修复语言
     */
    @Override
    public Resources getResources() {
        // LanguageManager updates the returned Resources on every call, so even lookups made
        // before any activity exists use the app's chosen language.
        Resources resources = super.getResources();
        LanguageManager.updateApplicationLanguage(resources);
        return resources;
    }

    public static Locale getSystemLocale() {
        return LanguageManager.getSystemLocale();
    }

    /**
     * Below API 28, Application.getProcessName is unavailable, so the HSApplication helper is used
     * instead.
     */
    private String getMyProcessName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return getProcessName();
        } else {
            return getHsProcessName(this);
        }
    }
}
