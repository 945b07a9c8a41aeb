package com.torbedor.iReader.Entrance;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.bookshelf.item.CloudBookItem;
import com.torbedor.iReader.bookshelf.manager.CloudBookFetcher;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;

/** The ways into the reader. */
public class ReadEntrance {

    /** Opens the book of the server (from the shelf, or downloaded onto it) in the reader. */
    public static void gotoRead(String bookId, String encStr, String previousPage) {
        CloudBookItem item = new CloudBookItem();
        item.bookId = bookId;
        item.src = BookItem.SRC_RECOMMEND;
        new CloudBookFetcher().openItem(item);
    }

    /** Opens the book file in the reader at the position. */
    public static void openBook(Activity activity, String file, String position, boolean notOnShelf) {
        Bundle bundle = new Bundle();
        bundle.putString(CloudBookFetcher.KEY_BOOK_PATH, file);
        bundle.putString(Activity_BookBrowser_TXT.KEY_TTS_POSITION, position);
        PluginRely.startActivityOrFragment(activity, CloudBookFetcher.READER_URL, bundle);
    }

    /** Opens the book of the server in the reader; the bundle is for the reader page. */
    public static void openOnlineBook(int bookId, Bundle bundle) {
        gotoRead(String.valueOf(bookId), null, null);
    }
}
