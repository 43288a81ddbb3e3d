package com.fenlenia.lsplat.lsbtvapp;

import android.app.Activity;
import android.app.Instrumentation;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.lsbtvapp.page.settings.GestureScreenLockActivity;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.CoreDataCache;
import com.mellaza.player.protocol.LSPrivateProtocolIml;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.reflect.Field;

/**
 * All tests share one JVM and one Robolectric sandbox, so the app's process outlives each test. Before each
 * test (Robolectric finds this through META-INF/services) it ends what the last test left, as a new start of
 * the app finds it: the screens left open close, the local broadcasts (the replies' way to the view models)
 * start without listeners, the device SDK holds no streams, no one is logged in, no devices are loaded, no
 * unlock screen was shown lately, and the view models the app keeps for its lifetime start anew.
 */
public final class NewProcess implements TestEnvironmentLifecyclePlugin {

    private static boolean started;

    @Override
    public void onSetupApplicationState() {
        if (!started) {
            // the first test starts the process
            started = true;
            return;
        }
        try {
            Instrumentation instrumentation = new Instrumentation();
            for (Stage stage : new Stage[]{Stage.RESUMED, Stage.PAUSED, Stage.STARTED, Stage.STOPPED, Stage.CREATED}) {
                for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(stage)) {
                    try {
                        if (stage == Stage.RESUMED) {
                            instrumentation.callActivityOnPause(activity);
                        }
                        if (stage != Stage.STOPPED && stage != Stage.CREATED) {
                            instrumentation.callActivityOnStop(activity);
                        }
                        instrumentation.callActivityOnDestroy(activity);
                    } catch (RuntimeException closed) {
                        // Robolectric has reset the last test's window manager (a dialog can't be dismissed)
                    }
                }
            }
        } catch (IllegalStateException noMonitor) {
            // the last test ran no activity
        }
        try {
            set(LocalBroadcastManager.class, "mInstance", null, null);
            set(CustomViewModelFactory.class, "sInstance", null, null);
            set(AppWorkCore.class, "dataCache", AppWorkCore.getInstance(), new CoreDataCache());
            set(GestureScreenLockActivity.class, "lastUnlockTime", null, 0L);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AppWorkCore.accountUserId = "";
        AppWorkCore.aliluyaUserId = "";
        AppWorkCore.aliluyaHttpHosts = "";
        LSPrivateProtocolIml.hsPlayerSDKReset();
    }

    private static void set(Class<?> type, String name, Object owner, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
