package com.torbedor.iReader.read.TtsNew.download;

import android.content.Context;
import android.os.Message;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.core.ebk3.EBK3ChapDownloadKey;
import com.torbedor.iReader.read.Book.BookHolder;

/** Downloads a book's missing chapters and keeps its listening progress (the chapter, one-based). */
public class CatalogDownloader {

    /** A download's progress and result. */
    public interface Listener {
        void onProgress(int cur, int all);

        void onError(int type, String err, Object retObj);

        void onDone();
    }

    private final BookHolder mHolder;
    private int mBookId;
    private String mBookName;

    private CatalogDownloader(BookHolder holder) {
        mHolder = holder;
    }

    public static CatalogDownloader create(BookHolder holder) {
        return new CatalogDownloader(holder);
    }

    public void handleMessage(Message msg) {
    }

    public void setBookInfo(int bookId, String name) {
        mBookId = bookId;
        mBookName = name;
    }

    /**
     * Fetches the needed chapter (one-based) of the book from the server into the book file, with
     * the chapters before it that the file lacks (the file keeps them in order); reports progress
     * and done when it is in, or the error (the server's message) of a chapter it cannot get.
     */
    public void download(int bookId, int needChapter, boolean free, Listener listener) {
        int from = needChapter - 1;
        while (from > 0 && mHolder.getBook().isChapterNeedDownload(from - 1)) {
            from--;
        }
        fetch(bookId, from, needChapter, listener);
    }

    private void fetch(int bookId, int chapter, int needChapter, Listener listener) {
        EBK3ChapDownloadKey.appendChapter(bookId, chapter, mHolder.getFilePath(), () -> true, (code, message) -> {
            if (code != 0) {
                listener.onError(code, message, null);
            } else if (chapter + 1 < needChapter) {
                fetch(bookId, chapter + 1, needChapter, listener);
            } else {
                listener.onProgress(needChapter, needChapter);
                listener.onDone();
            }
        });
    }

    public void saveProgress(int bookId, int chapter) {
        APP.getAppContext().getSharedPreferences("tts_progress", Context.MODE_PRIVATE).edit()
                .putInt(String.valueOf(bookId), chapter).apply();
    }
}
