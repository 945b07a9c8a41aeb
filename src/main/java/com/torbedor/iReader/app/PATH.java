package com.torbedor.iReader.app;

import java.io.File;

/**
 * The app's folders, each ending with a separator.
 */
public class PATH {

    private static String dir(String name) {
        File dir = new File(APP.getAppContext().getFilesDir(), name);
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** Where books downloaded to the bookshelf are kept. */
    public static String getBookDir() {
        return dir("books");
    }

    /** Downloaded chapters that are kept encrypted. */
    public static String getDRMDir() {
        return dir("drm");
    }

    /** Cartoon chapters cached while reading. */
    public static String getCartoonCacheDir() {
        return dir("cartoon_cache");
    }

    /** The start of a cartoon chapter's file names. */
    public static String getCartoonDirNameStart(String chapterId) {
        return "cartoon_" + chapterId + "_";
    }

    /** The app's cache (cleared by the settings' clear cache). */
    public static String getCacheDir() {
        return dir("cache");
    }

    /** A book's catalogue on the server: its chapters' names, one a line. */
    public static String getCatalogPathName(int bookId) {
        return dir("catalog") + bookId;
    }

    /** A serialized epub book's public resource file of that version. */
    public static String getSerializedEpubResPathName(int bookId, int version) {
        return dir("epub") + bookId + "_res_" + version;
    }

    /** A serialized epub book's chapter file. */
    public static String getSerializedEpubChapPathName(int bookId, int chapter) {
        return dir("epub") + bookId + "_" + chapter;
    }
}
