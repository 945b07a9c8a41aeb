package com.idejian.LangYRead.threadpool;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The thread pool that the weaving hook {@code OkhttpThreadOpt} puts in place of each {@code new ThreadPoolExecutor}.
 */
public class ThreadPoolRecord extends ThreadPoolExecutor {

    public ThreadPoolRecord(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                            BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }
}
