/*
 * Wraps a TTSSaveBean and a Book for the listening session. Position reads and writes go straight
 * to the bean, so anything holding the same bean sees them, and the chapter index is derived from
 * that position on each call.
 */
package com.torbedor.iReader.read.TtsNew;

import android.util.Pair;

import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.read.Book.Book;
import com.torbedor.iReader.read.Book.BookHolder;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.listener.TTSStatusListener;

import java.util.LinkedHashMap;

/** The listened book and where listening is in it. */
public class PlayProgress {

    /** The loaded chapter's text: its pieces by position, its length and time, and the read point. */
    public class ChapterContent {
        public LinkedHashMap<Integer, Pair<JNIPositionContent, Integer>> positionMap;
        public int totalLength;
        public int duration;
        public int charIndex;
        public int currentTime;
    }

    public Book book;
    public TTSSaveBean saveBean;
    public TTSStatusListener statusListener;
    public ChapterContent content;
    public BookHolder bookHolder;
    public BookHolder configFetcher;
    public ContentCallback pendingCallback;

    public PlayProgress(TTSSaveBean bean, Book book) {
        this.saveBean = bean;
        this.book = book;
        // Both fields point at one BookHolder, so a change made through either shows through the
        // other.
        bookHolder = configFetcher = new BookHolder(book);
        // A bean with no position starts at "0:0", written back into the bean itself.
        if (bean.position == null) {
            bean.position = "0:0";
        }
    }

    public String getBookKey() {
        return String.valueOf(saveBean.getBookID());
    }

    public String getPosition() {
        return saveBean.position;
    }

    public void setPosition(String position) {
        saveBean.position = position;
    }

    /** The chapter of the position. */
    public int getChapterIndex() {
        String next = new core().convertPosition(saveBean.position, 0);
        // The part of the converted position before the first colon is the chapter, so "3:120"
        // gives 3; a null result gives -1.
        return next == null ? -1 : Integer.parseInt(next.substring(0, next.indexOf(':')));
    }
}
