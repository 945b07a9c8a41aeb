/*
 * Pairs a Book with the engine: setEngine hands the engine on to the book, so the chapter count
 * asked for here and whether the book is opened both depend on that call having been made.
 */
package com.torbedor.iReader.read.Book;

import com.torbedor.iReader.JNI.runtime.EngineBaseCore;

/** Holds a book for the engine: the book, its file and whether the engine opened it. */
public class BookHolder {
    protected final Book mBook;
    protected EngineBaseCore mEngine;
    protected String mBookKey;

    public BookHolder(Book book) {
        mBook = book;
    }

    public void setEngine(EngineBaseCore engine) {
        mEngine = engine;
        mBook.setEngine(engine);
    }

    public String getFilePath() {
        return mBook.getBookItem().mFile;
    }

    public Book getBook() {
        return mBook;
    }

    public BookItem getBookItem() {
        return mBook.getBookItem();
    }

    public int getChapterCount() {
        return mBook.getChapterCount();
    }

    public void setBookKey(String key) {
        mBookKey = key;
    }

    /**
     * False until an engine is set, then whatever the engine reports.
     */
    public boolean isOpened() {
        return mEngine != null && mEngine.isOpened();
    }
}
