package com.fenlenia.lsplat.iot;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.aliyun.iot.aep.sdk.framework.AApplication;

import java.util.List;

/**
 * The app's Application base: an Aliyun AApplication that the IoT module can reach from anywhere.
 */
public class HSApplication extends AApplication {

    private static HSApplication instance;

    /**
     * The running application; null before it is created.
     */
    public static HSApplication getInstance() {
        return instance;
    }

    /**
     * The name of the process this runs in (Application.getProcessName exists from Android 9 on);
     * null when the system does not list it.
     */
    public static String getHsProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.pid == Process.myPid()) {
                    return process.processName;
                }
            }
        }
        return null;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }
}
