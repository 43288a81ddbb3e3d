package com.talroria.appbaselib.iml;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Where AppCoreIml.post runs a task: a pool for blocking I/O, one background thread that runs
 * tasks in order, the main thread, or the calling thread.
 */
public enum ThreadWrapper {

    IO_Thread {
        private final ExecutorService executor = Executors.newCachedThreadPool();

        @Override
        public void run(Runnable runnable) {
            executor.execute(runnable);
        }
    },

    Background_Thread {
        private final ExecutorService executor = Executors.newSingleThreadExecutor();

        @Override
        public void run(Runnable runnable) {
            executor.execute(runnable);
        }
    },

    AndroidMainThread {
        @Override
        public void run(Runnable runnable) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run();
            } else {
                new Handler(Looper.getMainLooper()).post(runnable);
            }
        }
    },

    Current_Thread {
        @Override
        public void run(Runnable runnable) {
            runnable.run();
        }
    };

    public abstract void run(Runnable runnable);
}
