package com.torbedor.iReader.core.serializedEpub;

/** The download keys of a serialized epub book. */
public class SerializedEpubKeys {
    public static String getDownloadKey(String bookId) {
        return "serialized_epub_" + bookId;
    }

    public static String getChapDownloadKey(String bookId) {
        return "serialized_epub_chap_" + bookId;
    }
}
