/*
 * Sets up the app process: after the framework's own setup it initializes the BitVisionIml and
 * Aliot350Iml singletons, then registers activity lifecycle callbacks. Each created activity is
 * handed to BitVisionIml.addActivity and each destroyed one to destoryActivity, and every
 * lifecycle step is logged with the activity's class name. When an AddIotDeviceSettingActivity is
 * created, TopicForSubdeviceBindService is started, and the isRun flag limits this to one start
 * per Application instance.
 */
package com.fenlenia.lsplat.lsbtvapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.alink.linksdk.tools.ThreadTools;
import com.aliyun.iot.aep.sdk.framework.AApplication;
import com.aliyun.iot.ilop.herospeed.Aliot350Iml;
import com.fenlenia.lsplat.bitdog.base.BitVisionIml;
import com.fenlenia.lsplat.lsbtvapp.ui.page.AddIotDeviceSettingActivity;
import com.longse.lsapc.lsacore.sapi.log.KLog;

public class BtvIotApplication extends AApplication {

    /**
     * Set on the first start of the bind service and not cleared by stopTopicForBindService, so
     * later AddIotDeviceSettingActivity creations in the same process send no further start
     * command.
     */
    private boolean isRun = false;

    @Override
    public void onCreate() {
        // Framework setup runs before both SDK inits, and the callbacks are registered after them,
        // so any activity created later reaches an already initialized BitVisionIml.
        super.onCreate();
        BitVisionIml.getInstance().init(this);
        Aliot350Iml.getInstance().init(this);
        listenerActivity();
        String packageName = getPackageName();
        String processName = ThreadTools.getProcessName(this, android.os.Process.myPid());
        if (!packageName.equals(processName)) {
        }

    }

    /**
     * Reached only from onActivityCreated, which Android calls on the main thread, so the plain
     * check-then-set of isRun needs no locking.
     */
    private void startTopicForBindService() {
        if (isRun) {
            return;
        } else {
            isRun = true;
            Intent intent = new Intent(this, TopicForSubdeviceBindService.class);
            startService(intent);
        }
    }

    /**
     * stopService stops the service however many start commands it received, and its onDestroy
     * then unsubscribes the topic and removes its listener.
     */
    private void stopTopicForBindService() {
        Intent intent = new Intent(this, TopicForSubdeviceBindService.class);
        stopService(intent);
    }

    private void listenerActivity() {
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                KLog.getInstance().d("ActivityLifecycle onActivityCreated " + activity.getLocalClassName()).print();
                BitVisionIml.getInstance().addActivity(activity);
                // Only this settings screen starts the bind listener service; other activities are
                // only tracked and logged.
                if (activity instanceof AddIotDeviceSettingActivity) {
                    startTopicForBindService();
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                KLog.getInstance().d("ActivityLifecycle onActivityStarted " + activity.getLocalClassName()).print();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                KLog.getInstance().d("ActivityLifecycle onActivityResumed " + activity.getLocalClassName()).print();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                KLog.getInstance().d("ActivityLifecycle onActivityPaused " + activity.getLocalClassName()).print();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                KLog.getInstance().d("ActivityLifecycle onActivityStopped " + activity.getLocalClassName()).print();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                KLog.getInstance().d("ActivityLifecycle onActivitySaveInstanceState " + activity.getLocalClassName()).print();
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                KLog.getInstance().d("ActivityLifecycle onActivityDestroyed " + activity.getLocalClassName()).print();
                // Pairs with addActivity in onActivityCreated, so BitVisionIml sees each activity
                // both created and destroyed.
                BitVisionIml.getInstance().destoryActivity(activity);
            }
        });
    }
}
