package com.torbedor.iReader.Entrance;

import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PluginDyncLoader;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

/**
 * The app's ways into its screens.
 */
public class EntranceHelper {

    /** Opens the book in the reader; the bundle carries the reader's keys (file, chapter, position). */
    public static void openBook(int bookId, Bundle bundle) {
        Bundle args = bundle == null ? new Bundle() : bundle;
        args.putInt(Activity_BookBrowser_TXT.KEY_BOOK_ID, bookId);
        PluginRely.startActivityOrFragment(APP.getCurrActivity(),
                PluginDyncLoader.buildPluginUrl("Activity_BookBrowser_TXT"), args);
    }
}
