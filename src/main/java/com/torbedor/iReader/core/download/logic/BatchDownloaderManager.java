/*
 * Keeps one shared list of download Futures so that stopAllDownloads can cancel them all together.
 * Both methods lock the single instance, so an add never interleaves with a stop.
 */
package com.torbedor.iReader.core.download.logic;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * The running batch (chapter) downloads; they are stopped when the user logs out.
 */
public class BatchDownloaderManager {

    private static final BatchDownloaderManager INSTANCE = new BatchDownloaderManager();

    private final List<Future<?>> mDownloads = new ArrayList<>();

    public static BatchDownloaderManager instance() {
        return INSTANCE;
    }

    public synchronized void add(Future<?> download) {
        mDownloads.add(download);
    }

    public synchronized void stopAllDownloads() {
        for (Future<?> f : mDownloads) {
            // Passing true also interrupts a download that is already running.
            f.cancel(true);
        }
        mDownloads.clear();
    }
}
