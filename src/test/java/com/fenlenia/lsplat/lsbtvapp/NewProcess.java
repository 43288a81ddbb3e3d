package com.fenlenia.lsplat.lsbtvapp;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Handler;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.startup.AppInitializer;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;
import androidx.work.impl.WorkManagerImpl;

import com.fenlenia.lsplat.btv.player.ls.BvPlayerIml;
import com.fenlenia.lsplat.live.CustomViewModelFactory;
import com.fenlenia.lsplat.player.HsMediaPlayerView;
import com.fenlenia.lsplat.lsbtvapp.page.settings.GestureScreenLockActivity;
import com.fenlenia.lsplat.work.data.AppWorkCore;
import com.fenlenia.lsplat.work.data.CoreDataCache;
import com.fenlenia.lsplat.HsPlayerControl;
import com.mellaza.player.protocol.LSPrivateProtocolIml;
import com.mellaza.player.wrapper.NativeHandler;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * All tests share one JVM and one Robolectric sandbox, so the app's process outlives each test. Before each
 * test (Robolectric finds this through META-INF/services) it ends what the last test left, as a new start of
 * the app finds it: the screens left open close, the local broadcasts (the replies' way to the view models)
 * start without listeners, the device SDK holds no streams and no player of the last test hears it (nor commands or replies of the last test in flight), no one is logged in, no devices are loaded, no
 * unlock screen was shown lately, the view models the app keeps for its lifetime start anew, and no WorkManager, app
 * start-up or process lifecycle is there before the manifest's providers make them for the new application.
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
            // the providers find no WorkManager, app start-up or process lifecycle of the last test's application
            set(WorkManagerImpl.class, "sDefaultInstance", null, null);
            WorkManagerImpl.setDelegate(null);
            set(AppInitializer.class, "sInstance", null, null);
            LifecycleOwner process = ProcessLifecycleOwner.get();
            set(ProcessLifecycleOwner.class, "mRegistry", process, new LifecycleRegistry(process));
            set(ProcessLifecycleOwner.class, "mStartedCounter", process, 0);
            set(ProcessLifecycleOwner.class, "mResumedCounter", process, 0);
            set(ProcessLifecycleOwner.class, "mPauseSent", process, true);
            set(ProcessLifecycleOwner.class, "mStopSent", process, true);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        AppWorkCore.accountUserId = "";
        AppWorkCore.aliluyaUserId = "";
        AppWorkCore.aliluyaHttpHosts = "";
        // The closed players' commands still queued on the player's worker go out before the reset, and
        // the replies the SDK has handed over are dealt out, so neither reaches the next test's players
        // on the same channel (a late stop or search reply stopped their picture).
        // A player the last test left (one that ended in a play error does not stop) would read the next
        // test's frames of its channel and hear its replies: its decoding ends and it hears no more.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("BvPlayer-")) {
                try {
                    Field owner = thread.getClass().getDeclaredField("this$0");
                    owner.setAccessible(true);
                    Object player = owner.get(thread);
                    set(BvPlayerIml.class, "decodeThread", player, null);
                    Field listener = BvPlayerIml.class.getDeclaredField("nativeMsgListener");
                    listener.setAccessible(true);
                    NativeHandler.getInstance().removeHandleMsgListener((NativeHandler.NativeMsgListener) listener.get(player));
                } catch (ReflectiveOperationException e) {
                    throw new AssertionError(e);
                }
            }
        }
        try {
            // nor does a player that never decoded (its play failed first) hear them
            Field listeners = NativeHandler.class.getDeclaredField("listeners");
            listeners.setAccessible(true);
            ((java.util.List<?>) listeners.get(NativeHandler.getInstance()))
                    .removeIf(listener -> listener.getClass().getName().startsWith(BvPlayerIml.class.getName())
                            || listener.getClass().getName().startsWith(HsMediaPlayerView.class.getName()));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        try {
            Field worker = HsPlayerControl.class.getDeclaredField("workHandler");
            worker.setAccessible(true);
            if (!ran((Handler) worker.get(HsPlayerControl.getInstance()))) {
                set(HsPlayerControl.class, "instance", null, null);
            }
            LSPrivateProtocolIml.hsPlayerSDKReset();
            if (!ran(NativeHandler.getInstance())) {
                set(NativeHandler.class, "instance", null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until a task handed to the thread has run: all that was queued there before it has. A thread that
     * gets nowhere in 10 s is told of on standard error with what it is doing, and the caller gives the next
     * test a thread of its own, as a new process has, so one stuck thread does not fail every later test.
     */
    private static boolean ran(Handler thread) {
        CountDownLatch ran = new CountDownLatch(1);
        thread.post(ran::countDown);
        try {
            if (ran.await(10, TimeUnit.SECONDS)) {
                return true;
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ThreadMXBean threads = ManagementFactory.getThreadMXBean();
        ThreadInfo stuck = threads.getThreadInfo(new long[]{thread.getLooper().getThread().getId()}, true, true)[0];
        StringBuilder report = new StringBuilder("the last test's work did not end on " + thread.getLooper().getThread().getName()
                + (stuck == null ? " (the thread has ended)" : ""));
        for (ThreadInfo info : stuck == null ? new ThreadInfo[0] : stuck.getLockOwnerId() < 0 ? new ThreadInfo[]{stuck}
                : new ThreadInfo[]{stuck, threads.getThreadInfo(new long[]{stuck.getLockOwnerId()}, true, true)[0]}) {
            report.append("\n").append(info.getThreadName()).append(' ').append(info.getThreadState())
                    .append(info.getLockName() == null ? "" : " on " + info.getLockName());
            for (StackTraceElement frame : info.getStackTrace()) {
                report.append("\n\tat ").append(frame);
            }
        }
        System.err.println(report);
        return false;
    }

    private static void set(Class<?> type, String name, Object owner, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }
}
