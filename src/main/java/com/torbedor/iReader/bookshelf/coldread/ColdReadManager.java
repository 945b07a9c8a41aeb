package com.torbedor.iReader.bookshelf.coldread;

/** Continue-reading of the book last read or listened to. */
public class ColdReadManager {
    /** The listening page was opened in this run. */
    public static boolean sTTSPlayerOpened;
}
