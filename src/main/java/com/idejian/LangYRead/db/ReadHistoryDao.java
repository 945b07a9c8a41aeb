/*
 * Keeps the reading history in a SQLite table with one row per model key and maps rows back into
 * ReadHistoryModel objects. getInstance hands out one helper per application context. save upserts
 * a row by key and delete removes one by key. Every read goes through the private query, which
 * sorts rows by update_time, newest first, so the single-book lookups return the most recent
 * match. The table is created when the database is first opened.
 */
package com.idejian.LangYRead.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The reading-history store (Android SQLite): one record per book, the latest read first.
 */
public class ReadHistoryDao extends SQLiteOpenHelper {

    private static final String DB_NAME = "read_history.db";
    /**
     * SQLiteOpenHelper compares this with the stored version, and raising it makes it call
     * onUpgrade.
     */
    private static final int DB_VERSION = 1;

    private static final String TABLE = "read_history";
    /**
     * This is the table's primary key: save's conflict replace and delete both match rows on it.
     */
    private static final String C_KEY = "book_key";
    private static final String C_BOOK_ID = "book_id";
    private static final String C_NAME = "name";
    private static final String C_PATH = "path";
    private static final String C_TYPE = "type";
    private static final String C_CHAP_INDEX = "chap_index";
    private static final String C_CHAP_NAME = "chap_name";
    private static final String C_READ_POSITION = "read_position";
    private static final String C_TTS = "tts";
    private static final String C_COVER = "cover";
    private static final String C_UPDATE_TIME = "update_time";

    private static ReadHistoryDao sInstance;

    private final Context mContext;

    private ReadHistoryDao(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        mContext = context;
    }

    /** The store of the running application (a new application, as in each test, gets its own). */
    public static synchronized ReadHistoryDao getInstance() {
        Context app = APP.getAppContext();
        // The context is compared by identity, so a different context object builds a fresh
        // helper, while the same one gets the cached helper back.
        if (sInstance == null || sInstance.mContext != app) {
            sInstance = new ReadHistoryDao(app);
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet. The tts value is stored as TEXT and
        // read back with getString. update_time is an INTEGER so that rows sort numerically.
        db.execSQL("CREATE TABLE " + TABLE + " (" + C_KEY + " TEXT PRIMARY KEY, " + C_BOOK_ID + " TEXT, "
                + C_NAME + " TEXT, " + C_PATH + " TEXT, " + C_TYPE + " INTEGER, " + C_CHAP_INDEX + " INTEGER, "
                + C_CHAP_NAME + " TEXT, " + C_READ_POSITION + " TEXT, " + C_TTS + " TEXT, " + C_COVER + " TEXT, "
                + C_UPDATE_TIME + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Adds the record, or replaces the book's earlier one. */
    public void save(ReadHistoryModel m) {
        ContentValues v = new ContentValues();
        v.put(C_KEY, m.getKey());
        v.put(C_BOOK_ID, m.bookId);
        v.put(C_NAME, m.bookName);
        v.put(C_PATH, m.bookPath);
        v.put(C_TYPE, m.type);
        v.put(C_CHAP_INDEX, m.chapIndex);
        v.put(C_CHAP_NAME, m.chapName);
        v.put(C_READ_POSITION, m.readposition);
        v.put(C_TTS, m.isLastReadStatusTTS);
        v.put(C_COVER, m.cover);
        v.put(C_UPDATE_TIME, m.updateTime);
        // With CONFLICT_REPLACE, an existing row with the same book_key is removed and this one
        // inserted, so each key has at most one row. getWritableDatabase opens the database,
        // creating it on first use.
        getWritableDatabase().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** All records, the latest first. */
    public List<ReadHistoryModel> queryAll() {
        return query(null, null);
    }

    public ReadHistoryModel queryByBookId(String bookId) {
        // book_id is not unique. If several rows share it, the first element is the newest one,
        // because query sorts by update_time descending.
        List<ReadHistoryModel> list = query(C_BOOK_ID + "=?", new String[]{bookId});
        return list.isEmpty() ? null : list.get(0);
    }

    public ReadHistoryModel queryByPath(String path) {
        List<ReadHistoryModel> list = query(C_PATH + "=?", new String[]{path});
        return list.isEmpty() ? null : list.get(0);
    }

    public void delete(ReadHistoryModel m) {
        getWritableDatabase().delete(TABLE, C_KEY + "=?", new String[]{m.getKey()});
    }

    private List<ReadHistoryModel> query(String where, String[] args) {
        List<ReadHistoryModel> list = new ArrayList<>();
        // Null where and args select every row. Try-with-resources closes the cursor even when
        // getColumnIndexOrThrow throws for a missing column.
        try (Cursor c = getReadableDatabase().query(TABLE, null, where, args, null, null, C_UPDATE_TIME + " DESC")) {
            while (c.moveToNext()) {
                ReadHistoryModel m = new ReadHistoryModel();
                m.bookId = c.getString(c.getColumnIndexOrThrow(C_BOOK_ID));
                m.bookName = c.getString(c.getColumnIndexOrThrow(C_NAME));
                m.bookPath = c.getString(c.getColumnIndexOrThrow(C_PATH));
                m.type = c.getInt(c.getColumnIndexOrThrow(C_TYPE));
                m.chapIndex = c.getInt(c.getColumnIndexOrThrow(C_CHAP_INDEX));
                m.chapName = c.getString(c.getColumnIndexOrThrow(C_CHAP_NAME));
                m.readposition = c.getString(c.getColumnIndexOrThrow(C_READ_POSITION));
                m.isLastReadStatusTTS = c.getString(c.getColumnIndexOrThrow(C_TTS));
                m.cover = c.getString(c.getColumnIndexOrThrow(C_COVER));
                m.updateTime = c.getLong(c.getColumnIndexOrThrow(C_UPDATE_TIME));
                list.add(m);
            }
        }
        return list;
    }
}
