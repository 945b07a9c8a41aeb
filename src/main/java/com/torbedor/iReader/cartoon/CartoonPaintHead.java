/*
 * Holds one comic chapter's page list and per-page danmu counts. Each CartoonPage entry lazily
 * owns a DanmuLoader and asks the shared head for its count through getPageDanmuCount. There, -1
 * means no count map and 0 means no entry for that page. fetchLoader refreshes chapter info when
 * the count is -1 or mFetchChapterDanmuInfoTime is over 300000 ms old. It then requests the page's
 * danmu if the count is nonzero. mPages is read and changed under its own lock.
 */
package com.torbedor.iReader.cartoon;

import com.idejian.LangYRead.danmu.DanmuLoader;
import com.idejian.LangYRead.time.TimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class CartoonPaintHead implements Serializable {

    public static class CartoonPage implements Serializable {

        // Made again on demand, so it is not serialized.
        private transient DanmuLoader danmuLoader;
        public String pageKey;
        public long danmuFetchTime;
        public String pageTitle;
        public int pageIndex;
        public int startOffset;
        public int endOffset;
        public int charCount;
        public int sourceType;
        public int fetchStatus;

        public int chapterIndex;

        public CartoonPaintHead paintHead;

        public CartoonPage(CartoonPaintHead head) {
            paintHead = head;
        }

        /**
         * Creates the loader if needed, but fetches chapter danmu info only when the page has a
         * head; without one the new loader stays idle.
         */
        private void ensureLoader() {

            if (danmuLoader == null) {
                danmuLoader = new DanmuLoader();
            }

            if (paintHead != null) {
                danmuLoader.fetchChapterDanmuInfo(this);
            }

        }

        public void resetDanmu() {
            danmuFetchTime = 0;
            // Raises the page's count by one. For example, 3 becomes 4, a missing entry becomes 1,
            // and nothing changes when the head has no count map.
            paintHead.addPageDanmuCount(pageIndex);
        }

        public void stopDanmuLoad() {
            if (danmuLoader != null) {
                danmuLoader.stop();
            }
        }

        public void loadDanmu(String text) {
            if (danmuLoader == null) {
                danmuLoader = new DanmuLoader();
            }
            if (paintHead != null) {
                danmuLoader.loadDanmu(text, this);
            }
        }

        public synchronized void releaseLoader() {
            if (danmuLoader != null) {
                danmuLoader.release();
                danmuLoader = null;
            }
        }

        public boolean isOverLimit() {
            // At exactly 2000 characters the page already counts as over the limit.
            return charCount >= 2000;
        }

        public int getDanmuCount() {
            if (paintHead != null) {

                return paintHead.getPageDanmuCount(pageIndex);
            }
            return -1;
        }

        public int getDanmuLimit() {
            return 1000;
        }

        // Refreshes chapter danmu info when the count is unknown or stale, then requests this page's danmu.
        public synchronized DanmuLoader fetchLoader(boolean req) {
            if (danmuLoader == null) {
                danmuLoader = new DanmuLoader();
            }

            if (paintHead == null) {
                return danmuLoader;
            }

            if (paintHead.getPageDanmuCount(pageIndex) == -1 ||
                    TimeUtil.isExpired(paintHead.mFetchChapterDanmuInfoTime, 300000L)) {
                ensureLoader();
            }

            // -1 is not 0, so a page whose count is unknown (no count map) is still requested.
            if (paintHead.getPageDanmuCount(pageIndex) != 0 && req) {
                danmuLoader.requestPageDanmu(this);
            }

            return danmuLoader;
        }

        public DanmuLoader getLoader() {
            if (danmuLoader == null) {
                danmuLoader = new DanmuLoader();
            }
            return danmuLoader;
        }

    }

    public int mOpenType;

    public String mBookId;

    public String mBookName;

    public String mChapName;

    public List<CartoonPage> mPages = new ArrayList<CartoonPage>();

    public String mEpubURL;

    public int mReadType;

    public int mChapID;

    public int mSize;

    public long mFetchChapterDanmuInfoTime;

    public void changeReaderTypeToLine() {
        // The value 2 marks line reading mode, and isCartoonLine tests the same value.
        mReadType = 2;
    }

    public boolean isCartoonLine() {
        return mReadType == 2;
    }

    /**
     * Maps pageIndex to danmu count; while null, counts read as -1 and increments are ignored.
     */
    public ConcurrentHashMap<Integer, Integer> mChapteDanmuCounts;

    public CartoonPaintHead() {
    }

    public void addPage(CartoonPage page) {

        synchronized (mPages) {
            // Pages are unique by pageIndex: a later page with an index already present is
            // dropped, and the first one kept.
            for (int i = 0, len = mPages.size(); i < len; i++) {
                CartoonPage p = mPages.get(i);

                if (p.pageIndex == page.pageIndex) {
                    return;
                }

            }
            mPages.add(page);
        }
    }

    public int getPageSize() {
        synchronized (mPages) {
            return mPages.size();
        }
    }

    public List<CartoonPage> getPages() {
        synchronized (mPages) {
            // Returns the live list itself, so the lock does not cover callers that iterate or
            // change it afterwards.
            return mPages;
        }
    }

    public CartoonPage getPage(int index) {
        synchronized (mPages) {
            // An index out of range gives null rather than an exception.
            if (index < mPages.size() && index >= 0) {
                return mPages.get(index);
            }
            return null;
        }
    }

    private void addPageDanmuCount(int pageIndex) {
        if (mChapteDanmuCounts != null) {

            int count = 0;
            if (mChapteDanmuCounts.get(pageIndex) != null) {
                count = mChapteDanmuCounts.get(pageIndex);
                count++;
            } else {
                count = 1;
            }

            mChapteDanmuCounts.put(pageIndex, count);
        }
    }

    private int getPageDanmuCount(int pageIndex) {
        try {
            if (mChapteDanmuCounts != null) {
                // Missing entries read as 0, and any Throwable from the lookup falls through to
                // -1.
                return mChapteDanmuCounts.get(pageIndex) == null ? 0 : mChapteDanmuCounts.get(pageIndex);
            }
        } catch (Throwable e) {

        }
        return -1;
    }

}
