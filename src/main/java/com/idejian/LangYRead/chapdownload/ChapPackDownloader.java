package com.idejian.LangYRead.chapdownload;

import com.idejian.LangYRead.observer.DownloadObservable;
import com.idejian.LangYRead.observer.DownloadObserver;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;

import java.util.HashMap;
import java.util.Map;

/** Downloads packs of chapters of serialized epub books. */
public class ChapPackDownloader {
    private static final ChapPackDownloader sInstance = new ChapPackDownloader();
    private final Map<String, ChapPackDownload.ProgressListener> mListeners = new HashMap<>();

    public static ChapPackDownloader getInstance() {
        return sInstance;
    }

    /** No serialized epub book is sold here: a pack download fails at once. */
    public void startDownload(int type, String url, ChapPackFeeInfo fee, DownloadObserver observer, ChapPackDownload.ProgressListener listener) {
        if (observer != null) {
            observer.update(new DownloadObservable(), false, fee);
        }
    }

    public void setProgressListener(String bookId, ChapPackDownload.ProgressListener listener) {
        mListeners.put(bookId, listener);
    }
}
