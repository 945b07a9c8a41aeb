package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.EngineBaseCore;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;

import java.util.ArrayList;

/** A book opened in the engine: its shelf record, catalogue and which chapters may be listened to. */
public class Book {

    protected final BookItem mBookItem;
    protected EngineBaseCore mEngine;
    /** From this chapter on the chapters cost a fee (-1: none); a VIP book needs a VIP user. */
    public int feeFromChapter = -1;
    public boolean isVipBook;
    public boolean isVipUser;
    public boolean ttsForbidden;

    public Book(BookItem item) {
        mBookItem = item;
    }

    /** The book of a shelf record, by its type. */
    public static Book create(BookItem item) {
        if (item.mType == 9 || item.mType == 10) {
            return new EBK3Book(item);
        }
        if (item.mType == 24) {
            return new SerializedEpubBook(item);
        }
        return new Book(item);
    }

    /** Puts the book on the shelf unless it is there. */
    public static void addToBookshelf(BookItem item) {
        if (item == null) return;
        for (BookItem b : DBAdapter.getInstance().queryALLBook()) {
            if (b.mFile != null && b.mFile.equals(item.mFile)) return;
        }
        DBAdapter.getInstance().insertBook(item);
    }

    public void setEngine(EngineBaseCore engine) {
        mEngine = engine;
    }

    public BookItem getBookItem() {
        return mBookItem;
    }

    public int getBookType() {
        return mBookItem.mType;
    }

    public int getBookId() {
        return mBookItem.mBookID;
    }

    public boolean isZYEpubTrail() {
        return false;
    }

    /** The catalogue's chapters: for a book of the server also those not downloaded yet. */
    public int getChapterCount() {
        return mEngine == null ? 0 : mEngine.getCatalogCount();
    }

    /** The chapter's text is not in the book file yet. */
    public boolean isChapterNeedDownload(int chapter) {
        return mEngine != null && mEngine.isTempChapterPosition(mEngine.createPositionByCatalog(chapter, false));
    }

    public boolean isTTSEnabled() {
        return !ttsForbidden;
    }

    /** A free chapter, or a fee chapter or VIP book the user has (purchases are never made here). */
    public boolean canListen(int chapter) {
        if (isVipBook && !isVipUser) return false;
        return feeFromChapter < 0 || chapter < feeFromChapter;
    }

    public int getStartChapterIndex() {
        return getCurCatalogIndex();
    }

    public int getCurCatalogIndex() {
        return mEngine == null ? 0 : mEngine.getCatalogIndexCur();
    }

    /** The catalogue; also posted (what 1) to the live data. */
    public ArrayList<ChapterItem> getChapterList(boolean reload, MsgLiveData<ArrayList<ChapterItem>> live) {
        ArrayList<ChapterItem> list = mEngine == null ? null : mEngine.getCatalog();
        if (live != null && list != null) {
            live.postData(1, list);
        }
        return list;
    }
}
