package com.torbedor.iReader.read.Book;

/** A book whose chapters are downloaded one by one. */
public class EBK3Book extends Book {
    public EBK3Book(BookItem item) {
        super(item);
    }
}
