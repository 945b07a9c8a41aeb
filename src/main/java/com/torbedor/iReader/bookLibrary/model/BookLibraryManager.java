package com.torbedor.iReader.bookLibrary.model;

import java.util.HashMap;
import java.util.Map;

/**
 * The book library tab's data: its channels by name ("channel_my": the user's own channel, the
 * reading history) and the selected channel. Cleared on an account change.
 */
public class BookLibraryManager {

    public static final String CHANNEL_MY = "channel_my";

    private static final BookLibraryManager INSTANCE = new BookLibraryManager();

    private final Map<String, Object> mChannelMap = new HashMap<>();
    private int mSelectedIndex;

    public static BookLibraryManager getInstance() {
        return INSTANCE;
    }

    public synchronized void reset() {
        mChannelMap.clear();
        mSelectedIndex = 0;
    }

    /** The user's channel data (the history list); null clears it. */
    public synchronized void setData(Object data) {
        if (data == null) {
            mChannelMap.remove(CHANNEL_MY);
        } else {
            mChannelMap.put(CHANNEL_MY, data);
        }
    }

    public synchronized Map<String, Object> getChannelMap() {
        return mChannelMap;
    }

    public synchronized int getSelectedIndex() {
        return mSelectedIndex;
    }
}
