package com.torbedor.iReader.bookshelf.item;

import com.torbedor.iReader.read.Book.BookItem;

/**
 * A server book shown on the shelf that is not on it yet: one of the user's cloud shelf, or a
 * recommendation.
 */
public class CloudBookItem {
    public String bookId;
    public String name;
    public String author;
    /** The {@link BookItem#mBookSrc} the book gets when it is added to the shelf. */
    public int src = BookItem.SRC_CLOUD;
}
