package com.torbedor.iReader.JNI.runtime;

import com.torbedor.iReader.JNI.JNIHandler;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.app.PATH;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/**
 * Stand-in for the reading engine's native core (a renderer). It reads a book file of chapters
 * ("NAME", a blank line, "TEXT", a blank line, ...) and serves its catalogue and its text from a
 * position ("CHAPTER:OFFSET") in pieces of one sentence. The current position is where reading is.
 * A book of the server lists its chapters on the server past those of the file (the catalogue
 * download's file, read on setCatalogUpdated): such a chapter is not downloaded yet, and asking
 * for its text asks the handler to download it (90009, arg1 the book, arg2 the chapter).
 */
public class EngineBaseCore extends core {

    /** The end of the book. */
    public static final int ERROR_LAST_CHAPTER = 510;
    /** The chapter is not downloaded yet. */
    public static final int ERROR_NOT_DOWNLOADED = 90009;

    private final JNIHandler mHandler;
    private final ArrayList<String> mNames = new ArrayList<>();
    /** The texts of the file's chapters, the first of the catalogue. */
    private final ArrayList<String> mTexts = new ArrayList<>();
    /** The chapters' names on the server. */
    private final ArrayList<String> mServerNames = new ArrayList<>();
    private String mPath;
    private int mBookId;
    private int mBookType;
    private final ZLError mOpenError = new ZLError();
    private String mPosition = "0:0";
    private boolean mOpened;

    public EngineBaseCore(JNIHandler handler) {
        mHandler = handler;
    }

    public static int mapCodeInJava(int code) {
        return code;
    }

    public void setTokenLoader(JNITokenLoader loader) {
    }

    public void setCatalogStatus(boolean finished) {
    }

    public void setCatalogUpdated() {
        try {
            File catalog = new File(PATH.getCatalogPathName(mBookId));
            if (mBookId > 0 && catalog.exists()) {
                mServerNames.clear();
                mServerNames.addAll(Files.readAllLines(catalog.toPath(), StandardCharsets.UTF_8));
                appendChap(mPath, new ZLError());
            }
        } catch (Exception e) {
            // the catalogue of the file stays
        }
    }

    public ZLError getOpenError() {
        return mOpenError;
    }

    /** 0 when the book opened, else the error code (also in getOpenError()). */
    public int openBook(String path, String drmPath) {
        Book_Property property = LayoutCore.getFileBookProperty(path);
        mBookId = property.getBookId();
        mBookType = property.getBookType();
        mPath = path;
        if (!load(path)) {
            mOpenError.code = -1;
            return -1;
        }
        mOpened = !mNames.isEmpty() || mBookId > 0;
        mOpenError.code = mOpened ? 0 : -1;
        if (mOpened && mHandler != null && mHandler.getHandler() != null) {
            // the catalogue is loaded
            mHandler.getHandler().sendEmptyMessage(90004);
        }
        return mOpenError.code;
    }

    private boolean load(String path) {
        mNames.clear();
        mTexts.clear();
        try {
            String text = new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
            String[] parts = text.split("\n\n");
            for (int i = 0; i + 1 < parts.length; i += 2) {
                mNames.add(parts[i].trim());
                mTexts.add(parts[i + 1].trim());
            }
            for (int i = mNames.size(); i < mServerNames.size(); i++) mNames.add(mServerNames.get(i));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isOpened() {
        return mOpened;
    }

    public void close() {
        mOpened = false;
    }

    public int getCatalogCount() {
        return mNames.size();
    }

    public ArrayList<ChapterItem> getCatalog() {
        ArrayList<ChapterItem> list = new ArrayList<>();
        for (int i = 0; i < mNames.size(); i++) list.add(new ChapterItem(i, mNames.get(i)));
        return list;
    }

    public int getCatalogIndexCur() {
        int[] p = parse(mPosition);
        return p == null ? 0 : p[0];
    }

    public String createPositionByCatalog(int index, boolean end) {
        return index < 0 || index >= mNames.size() ? null : index + ":0";
    }

    public String getPosition() {
        return mPosition;
    }

    /** Reading goes on at this position. */
    public void onGotoPosition(String position) {
        if (parse(position) != null) mPosition = position;
    }

    public String getChapterNameCur() {
        return getChapterNameByPosition(mPosition);
    }

    public String getChapterNameByPosition(String position) {
        int[] p = parse(position);
        return p == null || p[0] >= mNames.size() ? null : mNames.get(p[0]);
    }

    public Object getCatalogItemCur() {
        int i = getCatalogIndexCur();
        return i < mNames.size() ? new ChapterItem(i, mNames.get(i)) : null;
    }

    public boolean isHtmlFeePageCur() {
        return false;
    }

    /** The position is in a chapter not downloaded yet. */
    public boolean isTempChapterPosition(String position) {
        int[] p = parse(position);
        return p != null && p[0] >= mTexts.size() && p[0] < mNames.size();
    }

    /** The page holds about 300 characters from the current position. */
    public boolean isPositionInCurPage(String position) {
        int[] a = parse(mPosition);
        int[] b = parse(position);
        return a != null && b != null && a[0] == b[0] && b[1] >= a[1] && b[1] < a[1] + 300;
    }

    /**
     * The chapter's text after (dir 0) or before (dir 1) the position, one sentence a piece; error
     * 510 after the last chapter, 90009 for a chapter not downloaded (asked for when async: the
     * handler's arg2 is one-based for types 9 and 10, else zero-based).
     */
    public JNIPositionContent[] getTTSContent(String position, int dir, int max, int len, boolean async, ZLError err) {
        int[] p = parse(position);
        if (p == null || p[0] >= mNames.size()) {
            err.code = ERROR_LAST_CHAPTER;
            return null;
        }
        if (p[0] >= mTexts.size()) {
            err.code = ERROR_NOT_DOWNLOADED;
            if (async && mHandler != null && mHandler.getHandler() != null) {
                mHandler.getHandler().obtainMessage(ERROR_NOT_DOWNLOADED, mBookId,
                        mBookType == 9 || mBookType == 10 ? p[0] + 1 : p[0]).sendToTarget();
            }
            return null;
        }
        String text = mTexts.get(p[0]);
        int from = dir == 0 ? Math.min(p[1], text.length()) : 0;
        int to = dir == 0 ? text.length() : Math.min(p[1], text.length());
        ArrayList<JNIPositionContent> list = new ArrayList<>();
        int start = from;
        for (int i = from; i < to; i++) {
            if ("。！？\n".indexOf(text.charAt(i)) >= 0 || i == to - 1) {
                list.add(new JNIPositionContent(p[0] + ":" + start, text.substring(start, i + 1)));
                start = i + 1;
            }
        }
        return list.toArray(new JNIPositionContent[0]);
    }

    public boolean appendEpub(String file) {
        return false;
    }

    /** The book file got a chapter more: read it again. */
    public boolean appendChap(String file, ZLError err) {
        String position = mPosition;
        boolean ok = load(file);
        mPosition = position;
        err.code = ok ? 0 : -1;
        return ok;
    }
}
