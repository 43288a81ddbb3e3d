package com.fenlenia.lsplat.baselogin.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Where the login classes run their work: IO_Thread runs it on a pool of background threads.
 */
public enum ThreadWrapper {
    IO_Thread;

    private static final ExecutorService IO_POOL = Executors.newCachedThreadPool();

    public void run(Runnable runnable) {
        IO_POOL.execute(runnable);
    }
}
