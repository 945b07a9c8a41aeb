package com.torbedor.iReader.bookshelf.window;

/**
 * The shelf's operation windows (pop-ups the server may schedule over the shelf). None is scheduled
 * in this build; refresh() is where the shelf asks again on each resume, and counts the asks.
 */
public class ShelfWindowManager {

    private static final ShelfWindowManager INSTANCE = new ShelfWindowManager();

    private int mRefreshCount;

    public static ShelfWindowManager getInstance() {
        return INSTANCE;
    }

    public synchronized void refresh() {
        mRefreshCount++;
    }
}
