package com.torbedor.iReader.setting.ui;

import android.os.Handler;

import java.io.File;

/**
 * Deletes everything in the cache folder on its own thread, then sends message 900 to the handler
 * with the bytes freed (a Long) as its obj. {@link #clean()} and {@link #start()} both start it.
 */
public class CacheCleanThread extends Thread {

    public static final int MSG_CLEAN_DONE = 900;

    private final Handler mHandler;
    private final String mDir;

    public CacheCleanThread(Handler handler, String dir) {
        super("CacheCleanThread");
        mHandler = handler;
        mDir = dir;
    }

    public void clean() {
        start();
    }

    @Override
    public void run() {
        long freed = deleteContents(new File(mDir));
        if (mHandler != null) {
            mHandler.obtainMessage(MSG_CLEAN_DONE, freed).sendToTarget();
        }
    }

    /** The bytes of the files under dir. */
    public static long sizeOf(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? sizeOf(f) : f.length();
            }
        }
        return size;
    }

    private static long deleteContents(File dir) {
        long freed = 0;
        File[] files = dir.listFiles();
        if (files == null) return 0;
        for (File f : files) {
            if (f.isDirectory()) {
                freed += deleteContents(f);
                f.delete();
            } else {
                long length = f.length();
                if (f.delete()) {
                    freed += length;
                }
            }
        }
        return freed;
    }
}
