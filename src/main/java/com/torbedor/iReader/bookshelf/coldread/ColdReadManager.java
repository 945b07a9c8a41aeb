package com.torbedor.iReader.bookshelf.coldread;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.idejian.LangYRead.db.ReadHistoryDao;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.bookLibrary.model.BookLibraryManager;
import com.torbedor.iReader.bookshelf.manager.CloudBookFetcher;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.PluginDyncLoader;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.TTSPlayerPresenter;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.ui.fragment.BookLibraryFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Cold reading: continuing a book that was last listened to in the listening screen, and the
 * "continue reading" pop of the recent books on the book library tab.
 */
public class ColdReadManager {

    /** The most books the pop shows. */
    public static final int POP_MAX_BOOKS = 4;

    /** The user closed the pop; it is not shown again in this run. */
    public static boolean isPopClosed;
    /** The listening screen has been opened in this run. */
    public static boolean sTTSPlayerOpened;

    /**
     * Opens the listening screen for the book (its shelf file, else the record's) where the record
     * left it; with cold read on, a book without its file is first fetched onto the shelf.
     */
    public static void startColdRead(ReadHistoryModel item, BookItem bookItem, boolean coldReadEnabled) {
        String path = bookItem != null && !TextUtils.isEmpty(bookItem.mFile) ? bookItem.mFile : item.bookPath;
        LOG.APM_D(LOG.DJ_CONTINUE_READ_POP, "startColdRead " + item.bookId + " path: " + path + " coldRead: " + coldReadEnabled);
        if (!FILE.isExist(path) && coldReadEnabled && item.getBookIdInt() > 0) {
            CloudBookFetcher.download(item.getBookIdInt(), BookItem.SRC_CLOUD,
                    book -> CloudBookFetcher.openDownloaded(book, b -> startColdRead(item, b, false)));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString(TTSPlayerPresenter.TTS_OPEN_BOOKPATH, path);
        if (!TextUtils.isEmpty(item.readposition)) {
            // this device's record: listening goes on at its position
            TTSSaveBean bean = new TTSSaveBean();
            bean.filePath = path;
            bean.bookId = item.getBookIdInt();
            bean.position = item.readposition;
            bean.chapterName = item.chapName;
            bundle.putSerializable(TTSPlayerPresenter.TTS_OPEN_BEAN_DATA, bean);
        } else if (PluginRely.isLoginSuccess() && item.getBookIdInt() > 0) {
            // the server's record: the player offers the reading position the server keeps
            Bundle sync = new Bundle();
            sync.putBoolean(CONSTANT.TTS_NEED_SYNCHRO_SERVER_READPOS, true);
            bundle.putBundle(CONSTANT.TTS_VOICE_FIX_KEY, sync);
        }
        PluginRely.startActivityOrFragment(APP.getCurrActivity(), PluginDyncLoader.buildPluginUrl("TTSPlayerFragment"), bundle);
    }

    /**
     * Shows the pop on the book library tab with the book first and then the latest other records,
     * up to {@link #POP_MAX_BOOKS}; nothing once the user has closed it.
     */
    public static void showColdRead(ReadHistoryModel item, BookItem bookItem) {
        if (isPopClosed) {
            return;
        }
        BookLibraryFragment fragment = findLibrary();
        if (fragment == null) {
            return;
        }
        List<ReadHistoryModel> books = new ArrayList<>();
        books.add(item);
        for (ReadHistoryModel m : recentBooks()) {
            if (books.size() >= POP_MAX_BOOKS) break;
            if (!TextUtils.equals(m.getKey(), item.getKey())) books.add(m);
        }
        fragment.showColdPop(books);
    }

    /** The library's history list (the store and the server's copy), else the store's. */
    @SuppressWarnings("unchecked")
    private static List<ReadHistoryModel> recentBooks() {
        Object data = BookLibraryManager.getInstance().getChannelMap().get(BookLibraryManager.CHANNEL_MY);
        if (data instanceof List) {
            return (List<ReadHistoryModel>) data;
        }
        return ReadHistoryDao.getInstance().queryAll();
    }

    private static BookLibraryFragment findLibrary() {
        Activity activity = APP.getCurrActivity();
        if (!(activity instanceof FragmentActivity)) {
            return null;
        }
        for (Fragment f : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (f instanceof BookLibraryFragment && f.isAdded()) {
                return (BookLibraryFragment) f;
            }
        }
        return null;
    }
}
