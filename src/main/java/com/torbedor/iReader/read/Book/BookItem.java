package com.torbedor.iReader.read.Book;

/**
 * One book on the bookshelf (a row of the shelf table).
 */
public class BookItem {

    /** {@link #mBookSrc}: a book the user imported. */
    public static final int SRC_LOCAL = 0;
    /** {@link #mBookSrc}: a book downloaded from the user's cloud shelf. */
    public static final int SRC_CLOUD = 1;
    /** {@link #mBookSrc}: a book added from the shelf's recommendations. */
    public static final int SRC_RECOMMEND = 2;

    /** Row id in the shelf table. */
    public long mID;
    public String mName;
    public String mAuthor;
    /** The book file's path. */
    public String mFile;
    /** The server's book id; 0 for a local book. */
    public int mBookID;
    public int mBookSrc;
    /** The shelf folder the book is in, null when none. */
    public String mClass;
    /** Where the book was left in the reader. */
    public String mReadPosition;
    public int mDownTotalSize;
    /** The book's format, as the reading history's type (9, 10: chapters downloaded one by one; 24: serialized epub). */
    public int mType;
    /** 1 when the book is finished. */
    public int mBookOverStatus;
    public int mChapterCount;
}
