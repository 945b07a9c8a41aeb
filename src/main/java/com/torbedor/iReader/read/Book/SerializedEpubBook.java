package com.torbedor.iReader.read.Book;

/** A serialized epub book, its chapters downloaded in packs. */
public class SerializedEpubBook extends Book {
    public SerializedEpubBook(BookItem item) {
        super(item);
    }

    public boolean isChapterNeedDownload(int chapter) {
        return chapter >= getChapterCount();
    }
}
