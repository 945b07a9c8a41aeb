/*
 * Keeps the bookshelf in one SQLite table, booklist, with one row per book and the book's folder
 * name in its class column. getInstance hands out one helper per application context. insertBook
 * stamps shelforder with the insert time, and every book read goes through queryBooks, which
 * orders by that stamp and then by row id, newest first. Folders have no table of their own: they
 * are the distinct non-empty class values, so a folder exists only while some book is in it.
 */
package com.torbedor.iReader.DB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;

import java.util.ArrayList;

/**
 * The app's database (Android SQLite): the bookshelf's books and folders.
 */
public class DBAdapter extends SQLiteOpenHelper {

    private static final String DB_NAME = "ireader.db";
    private static final int DB_VERSION = 1;

    private static final String TABLE_BOOK = "booklist";
    private static final String C_ID = "id";
    private static final String C_NAME = "name";
    private static final String C_AUTHOR = "author";
    private static final String C_PATH = "path";
    private static final String C_BOOK_ID = "bookid";
    private static final String C_SRC = "src";
    private static final String C_CLASS = "class";
    private static final String C_SHELF_ORDER = "shelforder";
    private static final String C_TYPE = "type";
    private static final String C_READ_POSITION = "readposition";
    private static final String C_DOWN_TOTAL_SIZE = "downtotalsize";

    /**
     * Held until the application context changes; getInstance replaces it then.
     */
    private static DBAdapter sInstance;

    private final Context mContext;

    private DBAdapter(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /** The database of the running application (a new application, as in each test, gets its own). */
    public static synchronized DBAdapter getInstance() {
        Context app = APP.getAppContext();
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new DBAdapter(app);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Columns with DEFAULT 0 read back as 0 when a row was inserted without them. Only name is
        // required, so a BookItem with a null mName makes the insert fail.
        db.execSQL("CREATE TABLE " + TABLE_BOOK + " (" + C_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + C_NAME + " TEXT NOT NULL, " + C_AUTHOR + " TEXT, " + C_PATH + " TEXT, "
                + C_BOOK_ID + " INTEGER DEFAULT 0, " + C_SRC + " INTEGER DEFAULT 0, " + C_CLASS + " TEXT, "
                + C_SHELF_ORDER + " INTEGER DEFAULT 0, " + C_TYPE + " INTEGER DEFAULT 0, "
                + C_READ_POSITION + " TEXT, " + C_DOWN_TOTAL_SIZE + " INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** All books of the shelf, the latest added first. */
    public ArrayList<BookItem> queryALLBook() {
        return queryBooks(null, null);
    }

    /** The shelf's book with this server book id, or null. */
    public BookItem queryBookID(int bookId) {
        // With duplicate book ids, the first row of queryBooks wins, which is the one highest in
        // shelf order.
        ArrayList<BookItem> list = queryBooks(C_BOOK_ID + "=?", new String[]{String.valueOf(bookId)});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The shelf's book with this server book id and history type, or null. The shelf table holds
     * text books only (type 24), so another type finds none.
     */
    public BookItem queryBookID(int bookId, int type) {
        return type == ReadHistoryModel.TYPE_BOOK ? queryBookID(bookId) : null;
    }

    /** The names of the shelf's folders, in name order. */
    public ArrayList<String> queryAllShelfFolder() {
        ArrayList<String> folders = new ArrayList<>();
        // The distinct query, ordered by class, returns each folder name once, sorted by SQLite's
        // text comparison. Rows whose class is NULL or '' are left out as being in no folder.
        try (Cursor c = getReadableDatabase().query(true, TABLE_BOOK, new String[]{C_CLASS},
                C_CLASS + " IS NOT NULL AND " + C_CLASS + "<>''", null, null, null, C_CLASS, null)) {
            while (c.moveToNext()) {
                folders.add(c.getString(0));
            }
        }
        return folders;
    }

    /** Adds the book to the shelf, first in order; sets and returns its row id. */
    public long insertBook(BookItem item) {
        ContentValues values = bookValues(item);
        // The current time in milliseconds exceeds any earlier stamp, so the new book sorts first
        // under queryBooks' descending order. bookValues leaves shelforder out, so updateBook
        // keeps a book's place.
        values.put(C_SHELF_ORDER, System.currentTimeMillis());
        // insert returns the new row id, or -1 if the insert failed, and that value is stored in
        // mID either way.
        item.mID = getWritableDatabase().insert(TABLE_BOOK, null, values);
        return item.mID;
    }

    /** Puts the book in the folder (null takes it out of any folder). */
    public void updateShelfItemFolder(long id, String folder) {
        ContentValues values = new ContentValues();
        // A null folder is written as SQL NULL, which queryAllShelfFolder skips.
        values.put(C_CLASS, folder);
        getWritableDatabase().update(TABLE_BOOK, values, C_ID + "=?", new String[]{String.valueOf(id)});
    }

    /** Writes the book's fields to its row. */
    public void updateBook(BookItem item) {
        // Matches by mID, so an item whose mID names no row updates nothing.
        getWritableDatabase().update(TABLE_BOOK, bookValues(item), C_ID + "=?", new String[]{String.valueOf(item.mID)});
    }

    /**
     * Maps every BookItem field except the row id and shelforder; SQLite assigns the id and
     * insertBook sets the order.
     */
    private static ContentValues bookValues(BookItem item) {
        ContentValues values = new ContentValues();
        values.put(C_NAME, item.mName);
        values.put(C_AUTHOR, item.mAuthor);
        values.put(C_PATH, item.mFile);
        values.put(C_BOOK_ID, item.mBookID);
        values.put(C_SRC, item.mBookSrc);
        values.put(C_CLASS, item.mClass);
        values.put(C_TYPE, item.mType);
        values.put(C_READ_POSITION, item.mReadPosition);
        values.put(C_DOWN_TOTAL_SIZE, item.mDownTotalSize);
        return values;
    }

    public void deleteBook(long id) {
        // Deleting an id that has no row changes nothing.
        getWritableDatabase().delete(TABLE_BOOK, C_ID + "=?", new String[]{String.valueOf(id)});
    }

    private ArrayList<BookItem> queryBooks(String where, String[] args) {
        ArrayList<BookItem> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE_BOOK, null, where, args, null, null,
                C_SHELF_ORDER + " DESC, " + C_ID + " DESC")) {
            while (c.moveToNext()) {
                BookItem item = new BookItem();
                // getColumnIndexOrThrow throws if a column is missing rather than reading a wrong
                // index.
                item.mID = c.getLong(c.getColumnIndexOrThrow(C_ID));
                item.mName = c.getString(c.getColumnIndexOrThrow(C_NAME));
                item.mAuthor = c.getString(c.getColumnIndexOrThrow(C_AUTHOR));
                item.mFile = c.getString(c.getColumnIndexOrThrow(C_PATH));
                item.mBookID = c.getInt(c.getColumnIndexOrThrow(C_BOOK_ID));
                item.mBookSrc = c.getInt(c.getColumnIndexOrThrow(C_SRC));
                item.mClass = c.getString(c.getColumnIndexOrThrow(C_CLASS));
                item.mType = c.getInt(c.getColumnIndexOrThrow(C_TYPE));
                item.mReadPosition = c.getString(c.getColumnIndexOrThrow(C_READ_POSITION));
                item.mDownTotalSize = c.getInt(c.getColumnIndexOrThrow(C_DOWN_TOTAL_SIZE));
                list.add(item);
            }
        }
        return list;
    }
}
