package com.torbedor.iReader.read.Book;

/** Holds a book that may be finished (no more chapters coming). */
public class FinishedBookHolder extends BookHolder {
    public FinishedBookHolder(Book book) {
        super(book);
    }

    public boolean isFinished() {
        return getBookItem().mBookOverStatus == 1;
    }
}
