package com.torbedor.iReader.JNI.runtime;

/** Stand-in for the reading engine's native core: a book file's type and id. */
public class Book_Property {
    private final int mType;
    private final int mId;

    public Book_Property(int type, int id) {
        mType = type;
        mId = id;
    }

    public int getBookType() {
        return mType;
    }

    public int getBookId() {
        return mId;
    }
}
