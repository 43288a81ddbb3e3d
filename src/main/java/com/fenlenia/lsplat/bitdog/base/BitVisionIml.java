/*
 * Process-wide singleton that starts the app's core services from the Application and keeps a
 * registry of open activities. init takes the Application and does the setup. It registers worker
 * classes, initialises the core interface, native player, language, directories and sharing, sets
 * the refresh-label text and installs activity lifecycle callbacks. Those callbacks count started
 * activities to detect when the app goes to the background, and on the next resume they may start
 * the gesture lock screen. The activity list holds soft references: addActivity fills it,
 * destoryActivity trims it, and every query skips entries whose activity has been cleared.
 */
package com.fenlenia.lsplat.bitdog.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.fenlenia.lsplat.bitdog.ui.activity.CloudServiceActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.GestureLockActivity;
import com.fenlenia.lsplat.bitdog.ui.activity.MainActivity;
import com.fenlenia.lsplat.bitdog.utils.MyUtils;
import com.fenlenia.lsplat.third.ShareSDKHandle;
import com.fenlenia.lsplat.third.ThirdWork;
import com.fenlenia.lsplat.third.WebLoginOrPayWork;
import com.fenlenia.lsplat.work.IotWork;
import com.fenlenia.lsplat.work.WebDeviceDetailWork;
import com.fenlenia.lsplat.work.WebDeviceWork;
import com.fenlenia.lsplat.work.Work;
import com.fenlenia.lsplat.work.db.SQLiteHelper;
import com.fenlenia.lsplat.work.file.FileManager;
import com.longse.lsapc.lsacore.BitdogInterface;
import com.longse.lsapc.lsacore.sapi.log.KLog;
import com.longse.lsapc.lsacore.sapi.sharedPreferences.StringCache;
import com.longse.lsplat.lsacore.BuildConfig;
import com.longse.player.DeviceWorker;
import com.mob.tools.utils.Strings;
import com.rdsmart.bitpark.R;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.xc.p2pVideo.NativeMediaPlayer;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BitVisionIml {
    private static final String TAG = "BitVisionIml";
    //单例对象
    private static final BitVisionIml ourInstance = new BitVisionIml();

    /**
     * An entry whose activity has been garbage-collected yields null from get(); addActivity
     * prunes such entries, and the other methods just skip them.
     */
    private List<SoftReference<Activity>> activitys = new ArrayList<>();

    private Application application;

    private BitVisionIml() {
    }

    public static BitVisionIml getInstance() {
        return ourInstance;
    }

    public void init(Application application) {
        this.application=application;
        MyUtils.setDefaultLocale(Locale.getDefault());
        KLog.getInstance().d("onCreate running.").tag("BitVisionIml").print();
        // All worker classes are registered before BitdogInterface.init is called with the SQLite
        // helper.
        BitdogInterface.getInstance().registeredWorker(Work.class);
        BitdogInterface.getInstance().registeredWorker(WebDeviceWork.class);
        BitdogInterface.getInstance().registeredWorker(DeviceWorker.class);
        BitdogInterface.getInstance().registeredWorker(WebDeviceDetailWork.class);
        BitdogInterface.getInstance().registeredWorker(WebLoginOrPayWork.class);
        BitdogInterface.getInstance().registeredWorker(ThirdWork.class);
        BitdogInterface.getInstance().registeredWorker(IotWork.class);
        BitdogInterface.getInstance().init(application, new SQLiteHelper(application));
        NativeMediaPlayer.JniInitClassToJni();
        // Native debug logging is set to 1 in debug builds and 0 otherwise.
        NativeMediaPlayer.JniEnableDebugLog(BuildConfig.DEBUG ? 1 : 0);
        // Resets the cached login user id to an empty string on every init.
        StringCache.getInstance().addCache("login_user_id", "");
        // The language is applied before setString, so the refresh labels are read after it has
        // been set.
        setlanguage();
        FileManager.initDir();
        ShareSDKHandle.init(application);

        setString();
        listenerActivity(application);

    }

    private void setlanguage() {
        try {
            // A missing key yields "-1", which is parsed and written back, so after this the key
            // is stored. For example, a stored "2" is parsed to 2 and passed to
            // MyUtils.setLanguage. A non-numeric value throws NumberFormatException, which is
            // caught and printed, leaving the language unset and the stored value unchanged.
            String key = StringCache.getInstance().queryCache("language_key", "-1");
            int language = Integer.parseInt(key);
            StringCache.getInstance().addCache("language_key", String.valueOf(language));
            MyUtils.setLanguage(application, language);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setString() {
        // These are static fields of the refresh library's ClassicsHeader and ClassicsFooter, so
        // the text is shared by every header and footer that reads them; they are set once, from
        // init.
        ClassicsHeader.REFRESH_HEADER_PULLING = Strings.getString(R.string.pull_down_refresh);
        ClassicsHeader.REFRESH_HEADER_REFRESHING = Strings.getString(R.string.refreshing);
        ClassicsHeader.REFRESH_HEADER_LOADING = Strings.getString(R.string.loading);
        ClassicsHeader.REFRESH_HEADER_RELEASE = Strings.getString(R.string.release_to_refresh);
        ClassicsHeader.REFRESH_HEADER_FINISH = Strings.getString(R.string.refresh_complete);
        ClassicsHeader.REFRESH_HEADER_FAILED = Strings.getString(R.string.refresh_failed);
        ClassicsHeader.REFRESH_HEADER_UPDATE = Strings.getString(R.string.last_update);
        ClassicsFooter.REFRESH_FOOTER_PULLING = Strings.getString(R.string.pull_up_load);
        ClassicsFooter.REFRESH_FOOTER_RELEASE = Strings.getString(R.string.realse_load);
        ClassicsFooter.REFRESH_FOOTER_REFRESHING = Strings.getString(R.string.refreshing);
        ClassicsFooter.REFRESH_FOOTER_LOADING = Strings.getString(R.string.loading);
        ClassicsFooter.REFRESH_FOOTER_FINISH = Strings.getString(R.string.load_complete);
        ClassicsFooter.REFRESH_FOOTER_FAILED = Strings.getString(R.string.load_failed);
        ClassicsFooter.REFRESH_FOOTER_NOTHING = Strings.getString(R.string.load_all);
    }

    public void addActivity(Activity activity) {
        boolean isExsit = false;
        // Cleared references are removed, with i and j stepped back so no entry is skipped. A
        // found activity is swapped into the last slot and the loop stops; otherwise a new
        // reference is appended. Example: for [A, B, C], adding A gives [C, B, A] and adding D
        // gives [A, B, C, D]. Cleared entries after the match are not pruned.
        for (int i = 0, j = activitys.size(); i < j; i++) {
            SoftReference<Activity> reference = activitys.get(i);
            Activity held = reference.get();
            if (held == null) {
                activitys.remove(reference);
                i--;
                j--;
            } else {
                if (held == activity) {
                    isExsit = true;
                    if (i != j - 1) {
                        Collections.swap(activitys, i, j - 1);
                    }
                    break;
                }

            }
        }
        if (!isExsit) {
            activitys.add(new SoftReference<>(activity));
        }

    }

    public List<SoftReference<Activity>> queryActivity() {
        // Returns the registry list itself, so changes a caller makes to it change the registry;
        // the lifecycle callback below reads its size.
        return activitys;
    }

    public void destoryActivity(Activity activity) {
        // Removes only the first entry that holds the given activity and does not finish it;
        // cleared entries are passed over.
        for (int i = 0, j = activitys.size(); i < j; i++) {
            SoftReference<Activity> reference = activitys.get(i);
            Activity held = reference.get();
            if (held != null) {
                if (held == activity) {
                    activitys.remove(reference);
                    break;
                }
            }
        }
    }

    public void destoryActivityIsNotMain() {
        // Calls finish on every tracked activity whose exact class is not MainActivity but leaves
        // the entries in the list. The inner size check keeps get(i) in range if the list has
        // shrunk since j was read.
        for (int i = 0, j = activitys.size(); i < j; i++) {
            if (i < activitys.size()) {
                SoftReference<Activity> reference = activitys.get(i);
                Activity held = reference.get();
                if (held != null) {
                    if (held.getClass() != MainActivity.class) {
                        held.finish();
                    }
                }
            }

        }
    }

    /**
     * Matches the exact class, so a subclass of MainActivity does not count; cleared entries are
     * skipped.
     */
    public boolean hasMain() {
        boolean hasMain = false;
        for (int i = 0, j = activitys.size(); i < j; i++) {
            SoftReference<Activity> reference = activitys.get(i);
            Activity held = reference.get();
            if (held != null) {
                if (held.getClass() == MainActivity.class) {
                    hasMain = true;
                    break;
                }
            }

        }
        return hasMain;
    }
    /**
     * Same exact-class scan as hasMain, applied to CloudServiceActivity.
     */
    public boolean hasCloudServiceActivity() {
        boolean found = false;
        for (int i = 0, j = activitys.size(); i < j; i++) {
            SoftReference<Activity> reference = activitys.get(i);
            Activity held = reference.get();
            if (held != null) {
                if (held.getClass() == CloudServiceActivity.class) {
                    found = true;
                    break;
                }
            }

        }
        return found;
    }

    /**
     * Finishes every activity still referenced; the list itself is not changed here.
     */
    public void exit() {
        for (SoftReference<Activity> activitySoftReference : activitys) {
            Activity held = activitySoftReference.get();
            if (held != null) {
                held.finish();
            }
        }
    }

    private void listenerActivity(Application application) {
         application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Counts activities between onStart and onStop; it lives in this callback object, so
            // each callback registration keeps its own count.
            private int ActivitySize=0;


            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                ActivitySize++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Each resume clears Constant.isPhotoOrCamera, so the flag only affects the next
                // time the started count drops to zero.
                Constant.isPhotoOrCamera=false;
                // Constant.isActive being false means the last stop left no started activity, so
                // this resume counts as a return from the background. The flag is set first so
                // that later resumes skip this block.
                if (!Constant.isActive) {
                    Constant.isActive=true;
                        //进来这里说明是从后台回来
                        //判断手势设置
                        if ("true".equals(StringCache.getInstance().queryCache("gesture_lock","false"))) {
                            // The lock screen starts only when the cached gesture_lock setting is
                            // "true" and islogin reads "true"; if the activity resuming is the
                            // lock screen itself, the method returns early so it is not started
                            // again.
                            if ("true".equals(BitdogInterface.getInstance().getData("islogin"))) {
                                if (activity instanceof GestureLockActivity) {
                                    return;
                                }
                                // 跳转手势解锁界面
                                if (BitVisionIml.getInstance().queryActivity().size() > 1) {
                                    Action.startGestureLockActivity(activity, 911,false);
                                } else {
                                    Action.startGestureLockActivity(activity, 911,true);
                                }
                            }
                        }
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                ActivitySize--;
                //全部停止为后台
               if(ActivitySize<=0){
                   if(!Constant.isPhotoOrCamera){
                       Constant.isActive=false;
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * 判断app在前台还是后台
     */
    private boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager)BitdogInterface.getInstance().
                getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        //获取程序包名
        String packageName = BitdogInterface.getInstance().getApplicationContext().getPackageName();
        // Returns true if any running process has the app's package name and foreground
        // importance; a null process list gives false.
        List<ActivityManager.RunningAppProcessInfo> tasks = activityManager.getRunningAppProcesses();
        if (tasks == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : tasks) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
