package com.torbedor.iReader.read.Book;

/** A book whose chapters are downloaded one by one. */
public class EBK3Book extends Book {
    public EBK3Book(BookItem item) {
        super(item);
    }

    /** The server's chapters, also those not downloaded yet. */
    @Override
    public int getChapterCount() {
        return Math.max(super.getChapterCount(), serverChapterCount);
    }

    /** The chapter's text is not in the book file yet. */
    public boolean isChapterNeedDownload(int chapter) {
        return chapter < getChapterCount() && chapter >= super.getChapterCount();
    }
}
