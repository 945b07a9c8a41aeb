package com.torbedor.iReader.read.history.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One reading-history record: the book (or audio album) last read or listened to, and where.
 */
public class ReadHistoryModel {

    /** {@link #type}: a text book. */
    public static final int TYPE_BOOK = 24;
    /** {@link #type}: an audio album. */
    public static final int TYPE_ALBUM = 26;
    /** {@link #type}: a listened book. */
    public static final int TYPE_TING = 27;

    public String bookId;
    public String bookName;
    public String bookPath;
    public int type = TYPE_BOOK;
    public int chapIndex;
    public String chapName;
    public String readposition;
    /** "true" when the book was last listened to (TTS), else "false". */
    public String isLastReadStatusTTS = "false";
    public long updateTime;
    public String cover;
    /** Position in a shown list. */
    public int mDbPosition;
    public boolean isDowning;
    /** The list position, as the click events report it. */
    public String position;
    public String kocValue;

    public int getBookIdInt() {
        try {
            return Integer.parseInt(bookId);
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean isTingOrAlbum() {
        return type == TYPE_ALBUM || type == TYPE_TING;
    }

    public String getBookCover() {
        return cover;
    }

    public String getItemId() {
        return bookId;
    }

    public String getShowLocation() {
        return position;
    }

    public String getItemType() {
        return isTingOrAlbum() ? "album" : "book";
    }

    /** The key of the record: the book id, or the file of a local book without one. */
    public String getKey() {
        return getBookIdInt() > 0 ? bookId : bookPath;
    }

    public JSONObject toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("bookId", bookId);
            o.put("bookName", bookName);
            o.put("bookPath", bookPath);
            o.put("type", type);
            o.put("chapIndex", chapIndex);
            o.put("chapName", chapName);
            o.put("readposition", readposition);
            o.put("isLastReadStatusTTS", isLastReadStatusTTS);
            o.put("updateTime", updateTime);
            o.put("cover", cover);
        } catch (JSONException e) {
            // not reached: the values are plain
        }
        return o;
    }

    public static ReadHistoryModel fromJson(JSONObject o) {
        ReadHistoryModel m = new ReadHistoryModel();
        m.bookId = o.optString("bookId", null);
        m.bookName = o.optString("bookName", null);
        m.bookPath = o.optString("bookPath", null);
        m.type = o.optInt("type", TYPE_BOOK);
        m.chapIndex = o.optInt("chapIndex");
        m.chapName = o.optString("chapName", null);
        m.readposition = o.optString("readposition", null);
        m.isLastReadStatusTTS = o.optString("isLastReadStatusTTS", "false");
        m.updateTime = o.optLong("updateTime");
        m.cover = o.optString("cover", null);
        return m;
    }

    @Override
    public String toString() {
        return toJson().toString();
    }
}
