package com.torbedor.iReader.bookshelf.manager;

import com.torbedor.iReader.app.APP;

import java.util.HashSet;
import java.util.Set;

/**
 * The shelf's books being downloaded onto it: such a book does not open until it is there.
 */
public class ShelfBookManager {

    public static class Holder {
        private static final ShelfBookManager INSTANCE = new ShelfBookManager();

        public static ShelfBookManager getInstance() {
            return INSTANCE;
        }
    }

    private final Set<String> mDownloading = new HashSet<>();

    public synchronized void setDownloading(String bookId, boolean downloading) {
        if (downloading) {
            mDownloading.add(bookId);
        } else {
            mDownloading.remove(bookId);
        }
    }

    /** True (and a toast when asked) when the book is still being downloaded onto the shelf. */
    public boolean interceptOpen(String bookId, boolean showToast) {
        boolean downloading;
        synchronized (this) {
            downloading = bookId != null && mDownloading.contains(bookId);
        }
        if (downloading && showToast) {
            APP.showToast("书籍正在加入书架，请稍候");
        }
        return downloading;
    }
}
