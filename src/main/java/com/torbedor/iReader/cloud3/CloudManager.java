package com.torbedor.iReader.cloud3;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.idejian.LangYRead.sync.SyncTimeStore;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The signed-in user's cloud books as last synced, kept in the database (Android SQLite) per user
 * and in memory. {@link #reload()} reads them again for the user signed in now.
 */
public class CloudManager {

    private static final String TABLE = "cloudbook";
    private static CloudManager sInstance;

    private final Helper mHelper;
    private List<CloudBook> mBooks = new ArrayList<>();
    private String mUser = "";

    private CloudManager(Context context) {
        mHelper = new Helper(context);
    }

    /** The manager of the running application (a new application, as in each test, gets its own). */
    public static synchronized CloudManager getInstance() {
        if (sInstance == null || sInstance.mHelper.mContext != APP.getAppContext()) {
            sInstance = new CloudManager(APP.getAppContext());
            sInstance.reload();
        }
        return sInstance;
    }

    /** Reads the signed-in user's books from the database. */
    public synchronized void reload() {
        mUser = Account.getInstance().getUserName();
        List<CloudBook> books = new ArrayList<>();
        try (Cursor c = mHelper.getReadableDatabase().query(TABLE, null, "user=?", new String[]{mUser},
                null, null, "time DESC")) {
            while (c.moveToNext()) {
                CloudBook b = new CloudBook();
                b.mBookId = c.getInt(c.getColumnIndexOrThrow("bookid"));
                b.mBookName = c.getString(c.getColumnIndexOrThrow("name"));
                b.mAuthor = c.getString(c.getColumnIndexOrThrow("author"));
                b.mTime = c.getLong(c.getColumnIndexOrThrow("time"));
                books.add(b);
            }
        }
        mBooks = books;
    }

    /** Adds or updates the synced books; the newest time among them starts the next sync. */
    public synchronized void saveBooks(List<CloudBook> books) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        long newest = SyncTimeStore.getInstance().getLastSyncTime();
        for (CloudBook b : books) {
            ContentValues values = new ContentValues();
            values.put("user", mUser);
            values.put("bookid", b.mBookId);
            values.put("name", b.mBookName);
            values.put("author", b.mAuthor);
            values.put("time", b.mTime);
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            newest = Math.max(newest, b.mTime);
        }
        SyncTimeStore.getInstance().setLastSyncTime(newest);
        reload();
    }

    /** All books, newest first. */
    public synchronized List<CloudBook> getAllBooks() {
        return new ArrayList<>(mBooks);
    }

    /** The books that are (true) or are not (false) on the local bookshelf, newest first. */
    public synchronized List<CloudBook> getBooks(boolean onShelf) {
        List<CloudBook> list = new ArrayList<>();
        for (CloudBook b : mBooks) {
            if ((DBAdapter.getInstance().queryBookID(b.mBookId) != null) == onShelf) {
                list.add(b);
            }
        }
        return list;
    }

    /** All books in the other order: by the pinyin of their names. */
    public synchronized List<CloudBook> getOtherBooks() {
        List<CloudBook> list = new ArrayList<>(mBooks);
        Collections.sort(list, (l, r) -> l.getPinYin().compareTo(r.getPinYin()));
        return list;
    }

    /** The books whose name or author holds the keyword, newest first. */
    public synchronized List<CloudBook> searchBooks(String keyword) {
        List<CloudBook> list = new ArrayList<>();
        for (CloudBook b : mBooks) {
            if ((b.mBookName != null && b.mBookName.contains(keyword)) || (b.mAuthor != null && b.mAuthor.contains(keyword))) {
                list.add(b);
            }
        }
        return list;
    }

    public synchronized int getBookCount() {
        return mBooks.size();
    }

    /**
     * Removes the book from the user's cloud shelf on the server, then here; tells the callback
     * whether it was removed, on the request's thread.
     */
    public void deleteBook(CloudBook book, DeleteCallback callback) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((task, event, obj) -> {
            boolean ok = false;
            if (event == HttpChannel.EVENT_DATA) {
                try {
                    ok = new JSONObject(String.valueOf(obj)).optInt("code", -1) == 0;
                } catch (Exception e) {
                    ok = false;
                }
            }
            if (ok) {
                synchronized (CloudManager.this) {
                    mHelper.getWritableDatabase().delete(TABLE, "user=? AND bookid=?",
                            new String[]{mUser, String.valueOf(book.mBookId)});
                    reload();
                }
            }
            callback.onDeleted(ok);
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_CLOUD_DELETE + "?bid=" + book.mBookId));
    }

    public interface DeleteCallback {
        void onDeleted(boolean ok);
    }

    private static class Helper extends SQLiteOpenHelper {
        final Context mContext;

        Helper(Context context) {
            super(context, "cloud.db", null, 1);
            mContext = context;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (user TEXT NOT NULL, bookid INTEGER NOT NULL, name TEXT, "
                    + "author TEXT, time INTEGER DEFAULT 0, PRIMARY KEY (user, bookid))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
