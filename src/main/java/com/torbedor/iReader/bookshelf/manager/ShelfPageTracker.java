package com.torbedor.iReader.bookshelf.manager;

import android.os.SystemClock;

import com.torbedor.iReader.plugin.MineRely;

import org.json.JSONObject;

/**
 * Times the user's stay on a shelf page: {@link #pageEnter} when it shows, {@link #pageExit} when it
 * goes, which records a "page_stay" event with the page and the milliseconds (recorded locally).
 */
public class ShelfPageTracker {

    private static final ShelfPageTracker INSTANCE = new ShelfPageTracker();

    private String mPage;
    private long mEnterTime = -1;

    public static ShelfPageTracker getInstance() {
        return INSTANCE;
    }

    public synchronized void pageEnter(String page) {
        mPage = page;
        mEnterTime = SystemClock.elapsedRealtime();
    }

    public synchronized void pageExit() {
        if (mEnterTime < 0) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("page", mPage);
            json.put("duration", SystemClock.elapsedRealtime() - mEnterTime);
            MineRely.sensorsTrack("page_stay", json);
        } catch (Exception e) {
        }
        mEnterTime = -1;
    }

    /** Drops the running stay without recording it (the account has changed). */
    public synchronized void reset() {
        mPage = null;
        mEnterTime = -1;
    }
}
