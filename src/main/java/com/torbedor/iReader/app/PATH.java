package com.torbedor.iReader.app;

import java.io.File;

/**
 * The app's folders.
 */
public class PATH {

    /** Where books downloaded to the bookshelf are kept (ends with a slash). */
    public static String getBookDir() {
        File dir = new File(APP.getAppContext().getFilesDir(), "books");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }
}
