package com.torbedor.iReader.core.serializedEpub;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;

/** Serialized epub books. */
public class SerializedEpubUtil {
    /** A serialized epub book on the shelf. */
    public static boolean isSerialized(int bookId) {
        BookItem item = DBAdapter.getInstance().queryBookID(bookId);
        return item != null && item.mType == 24;
    }
}
