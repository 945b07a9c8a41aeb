/*
 * Redirects calls to the Executors factory methods so that each returns a ManagedThreadPool or
 * ManagedScheduledThreadPool built with that factory's core size, maximum and queue, passing along
 * any ThreadFactory argument. Empty ReplaceNewInvoke methods declare constructor swaps for thread
 * pools and threads through their parameter types. trimThreadPool lets a pool's idle core threads
 * end.
 */
package com.zalmevel.proxythread.threadopt;

import com.idejian.LangYRead.threadpool.ManagedScheduledThreadPool;
import com.idejian.LangYRead.threadpool.ManagedThreadPool;
import com.idejian.LangYRead.threadpool.PoolKind;
import com.idejian.LangYRead.threadpool.ThreadCallSite;
import com.idejian.LangYRead.threadpool.ThreadInfo;
import com.idejian.LangYRead.threadpool.ThreadPoolConfig;
import com.knightboost.lancet.api.Scope;
import com.knightboost.lancet.api.annotations.Group;
import com.knightboost.lancet.api.annotations.ReplaceInvoke;
import com.knightboost.lancet.api.annotations.ReplaceNewInvoke;
import com.knightboost.lancet.api.annotations.TargetClass;
import com.knightboost.lancet.api.annotations.TargetMethod;
import com.knightboost.lancet.api.annotations.Weaver;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@Weaver
@Group(value = "threadOptimize")
public class ThreadOptimize {

    public static boolean extraThreadPoolCreate = false;

    @ReplaceInvoke(isStatic = true)
    @TargetClass(value = "java.util.concurrent.Executors", scope = Scope.SELF)
    @TargetMethod(methodName = "newScheduledThreadPool")
    public static ScheduledExecutorService newScheduledThreadPool(int corePoolSize) {
        // Only the core size is passed through; the managed class decides the rest of the
        // scheduled pool's setup.
        return new ManagedScheduledThreadPool(corePoolSize);
    }

    @ReplaceInvoke(isStatic = true)
    @TargetClass(value = "java.util.concurrent.Executors", scope = Scope.SELF)
    @TargetMethod(methodName = "newCachedThreadPool")
    public static ExecutorService replaceNewCachedThreadPool() {

        // Same shape as the JDK cached pool, with zero core threads, an unbounded maximum and a
        // hand-off SynchronousQueue, but idle threads end after 1 second instead of 60.
        ManagedThreadPool managedThreadPool = new ManagedThreadPool(0, Integer.MAX_VALUE, 1L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
        // Only the cached-pool replacements set poolKind; the fixed and scheduled factories here
        // leave it unset.
        managedThreadPool.poolKind = PoolKind.CACHED;
        return managedThreadPool;
    }

    @ReplaceInvoke(isStatic = true)
    @TargetClass(value = "java.util.concurrent.Executors", scope = Scope.SELF)
    @TargetMethod(methodName = "newFixedThreadPool")
    public static ExecutorService replaceNewFixedThreadPool(int nThreads) {
        // Core equals maximum, with zero keep-alive and an unbounded LinkedBlockingQueue, so
        // nThreads of 3 runs at most 3 tasks at once and queues the rest.
        return new ManagedThreadPool(nThreads, nThreads, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    }

    @ReplaceInvoke(isStatic = true)
    @TargetClass(value = "java.util.concurrent.Executors", scope = Scope.SELF)
    @TargetMethod(methodName = "newFixedThreadPool")
    public static ExecutorService newFixedThreadPool(int nThreads,
                                                     ThreadFactory threadFactory) {
        // Same fixed-pool shape as above, with the caller's ThreadFactory creating the threads.
        return new ManagedThreadPool(nThreads, nThreads,
                0L, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                threadFactory);
    }

    @ReplaceInvoke(isStatic = true)
    @TargetClass(value = "java.util.concurrent.Executors", scope = Scope.SELF)
    @TargetMethod(methodName = "newCachedThreadPool")
    public static ExecutorService replaceNewCachedThreadPool(ThreadFactory threadFactory) {
        ManagedThreadPool managedThreadPool = new ManagedThreadPool(0, Integer.MAX_VALUE,
                1L, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>(),
                threadFactory);

        managedThreadPool.poolKind = PoolKind.CACHED;

        return managedThreadPool;
    }

    @ReplaceInvoke(isStatic = true)
    @TargetClass(value = "java.util.concurrent.Executors", scope = Scope.SELF)
    @TargetMethod(methodName = "newScheduledThreadPool")
    public static ScheduledExecutorService newScheduledThreadPool(int corePoolSize, ThreadFactory threadFactory) {
        return new ManagedScheduledThreadPool(corePoolSize, threadFactory);
    }


    /**
     * 让线程池的核心线程可在空闲时释放
     */
    public static void trimThreadPool(final ThreadPoolExecutor pool) {

        // Trimming happens only when ThreadPoolConfig enables it; otherwise the pool is left
        // untouched.
        if (ThreadPoolConfig.isTrimEnabled()) {
            try {
                // ThreadPoolExecutor interrupts idle workers only when the timeout setting
                // actually changes, so a pool that already allows it is switched off first to make
                // the next call take effect.
                if (pool.allowsCoreThreadTimeOut() == true) {
                    pool.allowCoreThreadTimeOut(false);
                }
                // Throws IllegalArgumentException when the keep-alive is zero, as in the fixed
                // pools above; the empty catch swallows it, leaving the pool as it was.
                pool.allowCoreThreadTimeOut(true); // 释放所有核心线程
            } catch (Exception e) {

            }
        }
    }

    /**
     * The parameter types declare the swap: constructions of ScheduledThreadPoolExecutor become
     * ManagedScheduledThreadPool.
     */
    @ReplaceNewInvoke
    public static void replaceNewScheduledThreadPoolExecutor(
            java.util.concurrent.ScheduledThreadPoolExecutor scheduledThreadPoolExecutor,
            com.idejian.LangYRead.threadpool.ManagedScheduledThreadPool pool) {
    }

    /**
     * Constructions of ThreadPoolExecutor become ManagedThreadPool, as declared by the two
     * parameter types.
     */
    @ReplaceNewInvoke
    public static void replaceNewThreadPoolExecutor(
            java.util.concurrent.ThreadPoolExecutor threadPoolExecutor,
            ManagedThreadPool pool) {
    }

    /**
     * Declares that new Thread constructions map to ThreadInfo, with ThreadCallSite as the third
     * parameter type; the body is empty.
     */
    @ReplaceNewInvoke
    public static void replaceNewThread(Thread thread, ThreadInfo threadInfo, ThreadCallSite threadCallSite) {
    }

}
