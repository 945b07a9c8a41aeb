/*
 * Runs background work on one shared pool of four daemon threads, named "bg-" plus a running
 * count, so queued tasks never keep the process alive; execute queues a runnable and returns at
 * once.
 */
package com.torbedor.iReader.threadpool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The app's pool for background work (network, database, files).
 */
public class BackgroundExecutor {

    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final ExecutorService POOL = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "bg-" + COUNT.incrementAndGet());
        t.setDaemon(true);
        return t;
    });

    public static void execute(Runnable runnable) {
        POOL.execute(runnable);
    }
}
