package com.torbedor.iReader.bookshelf.manager;

import android.text.TextUtils;

import com.torbedor.iReader.DB.SPHelper;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The books in a limited-time-free activity, as the server last said (kept in the preferences).
 */
public class FreeActivityManager {

    private static final String KEY = "shelf_free_activity_books";
    private static final FreeActivityManager INSTANCE = new FreeActivityManager();

    public static FreeActivityManager getInstance() {
        return INSTANCE;
    }

    public synchronized boolean isFreeActivity(String bookId) {
        return read().contains(bookId);
    }

    /** Records whether the server lists this book as limited-time free. */
    public synchronized void setFreeActivity(String bookId, boolean free) {
        Set<String> ids = read();
        if (free ? ids.add(bookId) : ids.remove(bookId)) {
            SPHelper.getInstance().setString(KEY, TextUtils.join(",", ids));
        }
    }

    private Set<String> read() {
        String saved = SPHelper.getInstance().getString(KEY, "");
        Set<String> ids = new LinkedHashSet<>();
        if (!TextUtils.isEmpty(saved)) {
            ids.addAll(Arrays.asList(saved.split(",")));
        }
        return ids;
    }
}
