package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.plugin.MineRely;

import org.json.JSONObject;

/**
 * Exposure tracking of the shelf's books: while resumed, each book shown is recorded once as a
 * "book_expose" event (recorded locally); pausing stops it, resuming starts a new round.
 */
public class ShelfTrackManager {

    private static final ShelfTrackManager INSTANCE = new ShelfTrackManager();

    private final java.util.Set<String> mExposed = new java.util.HashSet<>();
    private boolean mTracking;

    public static ShelfTrackManager getInstance() {
        return INSTANCE;
    }

    public synchronized void resumeTrack() {
        mTracking = true;
        mExposed.clear();
    }

    public synchronized void pauseTrack() {
        mTracking = false;
    }

    /** A book is shown on the shelf. */
    public synchronized void trackExpose(String bookId, String name) {
        if (!mTracking || !mExposed.add(bookId)) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            json.put("book_id", bookId);
            json.put("book_name", name);
            MineRely.sensorsTrack("book_expose", json);
        } catch (Exception e) {
        }
    }
}
