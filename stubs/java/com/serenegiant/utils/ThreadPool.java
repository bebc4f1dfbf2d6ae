package com.serenegiant.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the ThreadPool of the com.serenegiant library (not served by the registry): runs
 * queued tasks on a shared pool of daemon worker threads.
 */
public class ThreadPool {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "ThreadPool");
        thread.setDaemon(true);
        return thread;
    });

    private ThreadPool() {
    }

    public static void queueEvent(Runnable task) {
        EXECUTOR.execute(task);
    }
}
