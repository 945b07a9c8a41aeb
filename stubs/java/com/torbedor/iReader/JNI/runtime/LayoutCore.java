package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;

/** Stand-in for the reading engine's native core: a book file's properties (from the shelf's record). */
public class LayoutCore {
    public static Book_Property getFileBookProperty(String path) {
        BookItem item = null;
        for (BookItem b : DBAdapter.getInstance().queryALLBook()) {
            if (b.mFile != null && b.mFile.equals(path)) item = b;
        }
        return new Book_Property(item == null ? 1 : item.mType, item == null ? 0 : item.mBookID);
    }
}
