package com.torbedor.iReader.read.TtsNew.download;

import android.content.Context;
import android.os.Message;

import com.torbedor.iReader.app.APP;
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

    /** The book file holds all its chapters: nothing is missing. */
    public void download(int playChapter, int needChapter, boolean free, Listener listener) {
        listener.onDone();
    }

    public void saveProgress(int bookId, int chapter) {
        APP.getAppContext().getSharedPreferences("tts_progress", Context.MODE_PRIVATE).edit()
                .putInt(String.valueOf(bookId), chapter).apply();
    }
}
