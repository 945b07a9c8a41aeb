package com.torbedor.iReader.module.idriver.ad;

import java.util.HashSet;
import java.util.Set;

/** Books recommended at a chapter end. */
public class ChapterRecBookManager {
    private static final ChapterRecBookManager sInstance = new ChapterRecBookManager();
    private final Set<Integer> mOnShelf = new HashSet<>();

    public static ChapterRecBookManager getInstance() {
        return sInstance;
    }

    /** Notes that the book was put on (or taken off) the shelf, so it is not recommended again. */
    public void fixAddShelf(int bookId, boolean added) {
        if (added) {
            mOnShelf.add(bookId);
        } else {
            mOnShelf.remove(bookId);
        }
    }
}
