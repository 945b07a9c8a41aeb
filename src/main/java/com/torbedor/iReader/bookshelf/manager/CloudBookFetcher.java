package com.torbedor.iReader.bookshelf.manager;

import android.app.Activity;
import android.os.Bundle;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.CloudBookItem;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * Cloud books of the shelf: lists the signed-in user's cloud shelf, and opens a cloud book by
 * downloading it (its chapters from /api/book/detail into a book file) onto the shelf and opening
 * it in the reader through the router.
 */
public class CloudBookFetcher {

    /** The router's page of the reader; the bundle carries the book file. */
    public static final String READER_URL = "page://main/Activity_BookBrowser_TXT";
    public static final String KEY_BOOK_PATH = "bookPath";

    public interface CloudBooksCallback {
        /** The user's cloud books, or null when they could not be loaded; on the main thread. */
        void onCloudBooks(ArrayList<CloudBookItem> books);
    }

    /** Opens the book: from the shelf when it is there, else after downloading it onto the shelf. */
    public void openItem(CloudBookItem item) {
        int bookId = parseId(item.bookId);
        BookItem local = bookId > 0 ? DBAdapter.getInstance().queryBookID(bookId) : null;
        if (local != null) {
            openBook(local);
            return;
        }
        download(bookId, item.src, book -> openDownloaded(book, CloudBookFetcher::openBook));
    }

    /** Hands the downloaded book on; toasts when the download failed (null). */
    public static void openDownloaded(BookItem book, Consumer<BookItem> then) {
        if (book == null) {
            APP.showToast("书籍下载失败，请稍后重试");
        } else {
            then.accept(book);
        }
    }

    /** Downloads the book onto the shelf, then hands it on (on the main thread); null when it failed. */
    public static void download(int bookId, int src, Consumer<BookItem> then) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((task, event, obj) -> {
            BookItem book = null;
            if (event == HttpChannel.EVENT_DATA) {
                book = saveBook(String.valueOf(obj), src);
            }
            final BookItem done = book;
            IreaderApplication.getInstance().post(() -> then.accept(done));
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_BOOK_DETAIL + "?bid=" + bookId));
    }

    /** Loads the signed-in user's cloud shelf. */
    public void fetchCloudBooks(CloudBooksCallback callback) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((task, event, obj) -> {
            ArrayList<CloudBookItem> books = null;
            if (event == HttpChannel.EVENT_DATA) {
                try {
                    JSONObject json = new JSONObject(String.valueOf(obj));
                    if (json.optInt("code", -1) == 0) {
                        books = new ArrayList<>();
                        JSONArray list = json.getJSONObject("body").optJSONArray("books");
                        for (int i = 0; list != null && i < list.length(); i++) {
                            JSONObject o = list.getJSONObject(i);
                            CloudBookItem book = new CloudBookItem();
                            book.bookId = o.optString("id");
                            book.name = o.optString("name");
                            book.author = o.optString("author");
                            book.src = BookItem.SRC_CLOUD;
                            books.add(book);
                        }
                    }
                } catch (Exception e) {
                    LOG.e(e);
                }
            }
            final ArrayList<CloudBookItem> result = books;
            IreaderApplication.getInstance().post(() -> callback.onCloudBooks(result));
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_SHELF_CLOUD));
    }

    /** Writes the book's chapters (those bought) to its file and adds it to the shelf; null when the answer is not a book. */
    public static BookItem saveBook(String answer, int src) {
        try {
            JSONObject json = new JSONObject(answer);
            if (json.optInt("code", -1) != 0) {
                return null;
            }
            JSONObject body = json.getJSONObject("body");
            BookItem book = new BookItem();
            book.mBookID = body.getInt("id");
            book.mName = body.getString("name");
            book.mAuthor = body.optString("author");
            book.mBookSrc = src;
            book.mType = body.optInt("type");
            StringBuilder text = new StringBuilder();
            JSONArray chapters = body.optJSONArray("chapters");
            // the chapters up to the first the user has not bought (it comes without its text); a
            // book of type 9 (downloaded chapter by chapter) keeps its first, the others come later
            int count = chapters == null ? 0 : book.mType == 9 ? Math.min(1, chapters.length()) : chapters.length();
            for (int i = 0; i < count && chapters.getJSONObject(i).has("content"); i++) {
                JSONObject c = chapters.getJSONObject(i);
                text.append(c.optString("name")).append("\n\n").append(c.optString("content")).append("\n\n");
            }
            book.mFile = PATH.getBookDir() + book.mBookID + ".txt";
            if (!FILE.writeText(book.mFile, text.toString())) {
                return null;
            }
            FreeActivityManager.getInstance().setFreeActivity(String.valueOf(book.mBookID), body.optBoolean("free_activity"));
            synchronized (CloudBookFetcher.class) {
                BookItem existing = DBAdapter.getInstance().queryBookID(book.mBookID);
                if (existing != null) {
                    return existing;
                }
                DBAdapter.getInstance().insertBook(book);
            }
            return book;
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }

    /** Opens the book file in the reader through the router. */
    public static void openBook(BookItem book) {
        Activity activity = APP.getCurrActivity();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_BOOK_PATH, book.mFile);
        PluginRely.startActivityOrFragment(activity, READER_URL, bundle);
    }

    private static int parseId(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
