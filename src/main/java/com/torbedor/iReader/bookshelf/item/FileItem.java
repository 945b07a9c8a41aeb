package com.torbedor.iReader.bookshelf.item;

/**
 * Book files by type.
 */
public class FileItem {

    /** A text book (as the history's type 24). */
    public static final int TYPE_TXT = 24;
    public static final int TYPE_EPUB = 25;
    /** A file that is no book. */
    public static final int TYPE_UNKNOWN = 0;

    /** The book type of a file extension. */
    public static int getBookType(String ext) {
        if ("txt".equalsIgnoreCase(ext)) {
            return TYPE_TXT;
        }
        if ("epub".equalsIgnoreCase(ext)) {
            return TYPE_EPUB;
        }
        return TYPE_UNKNOWN;
    }
}
