package com.torbedor.iReader.read.TtsNew;

import android.os.Bundle;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.read.Book.Book;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.utils.TTSTimeUtil;
import com.torbedor.iReader.tools.FILE;

/** One listening session: the book and its progress, its engine and its player. One is current. */
public class TTSInstance {

    private static TTSInstance sInstance;

    public TTSManager ttsManager;
    public PlayProgress playProgress;
    public EngineManager engineManager;

    public static TTSInstance getInstance() {
        return sInstance;
    }

    public static void setInstance(TTSInstance instance) {
        sInstance = instance;
    }

    /** Stops and releases the current session. */
    public static void stopCurrent() {
        if (sInstance != null) {
            notifyPositionChanged();
            sInstance.ttsManager.release();
            sInstance.engineManager.release();
            sInstance = null;
        }
    }

    public static void stop(BID.TTSStopBy by) {
        if (sInstance != null) {
            sInstance.ttsManager.stopPlay(by, true, 0);
        }
    }

    public static void stop() {
        stop(BID.TTSStopBy.notRecord);
    }

    public static void reset() {
        stopCurrent();
    }

    /**
     * The session's book is one of the server: a chapter its file lacks is fetched from the server
     * under the book's fee terms (the player's gates come first); a local book has none to fetch.
     */
    public static boolean isFeeNeeded() {
        return sInstance != null && sInstance.playProgress.book.getBookId() > 0;
    }

    public static TTSSaveBean getSaveBean() {
        return sInstance == null ? null : sInstance.playProgress.saveBean;
    }

    public static boolean isPlayingBook(String filePath, int bookId) {
        return isPlaying() && sInstance.playProgress.saveBean.getFilePath().equals(filePath)
                && sInstance.playProgress.saveBean.getBookID() == bookId;
    }

    public static boolean isPlaying() {
        return sInstance != null && sInstance.ttsManager.isPlaying();
    }

    /** Saves where listening is, so the book can be listened to again from there. */
    public static void notifyPositionChanged() {
        if (sInstance != null) {
            TTSSaveBean bean = sInstance.playProgress.saveBean;
            bean.chapterName = sInstance.engineManager.getEngine().getChapterNameCur();
            TTSTimeUtil.saveBean(bean);
        }
    }

    /** The page closes while playing: the session goes on without it. */
    public static void moveToBackground() {
        notifyPositionChanged();
    }

    /** Takes the book of the bean (re-attaching when it is this session's book); false when it cannot be had. */
    public boolean init(TTSSaveBean bean, Bundle voiceMap) {
        if (playProgress != null && playProgress.saveBean.getFilePath().equals(bean.getFilePath())) {
            return true;
        }
        if (bean.getFilePath() == null || !FILE.isExist(bean.getFilePath())) {
            return false;
        }
        BookItem item = null;
        for (BookItem b : DBAdapter.getInstance().queryALLBook()) {
            if (bean.getFilePath().equals(b.mFile)) {
                item = b;
            }
        }
        if (item == null) {
            item = new BookItem();
            item.mFile = bean.getFilePath();
            item.mBookID = bean.getBookID();
            String name = new java.io.File(item.mFile).getName();
            item.mName = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
        }
        bean.bookId = item.mBookID;
        playProgress = new PlayProgress(bean, Book.create(item));
        engineManager = new EngineManager(playProgress);
        ttsManager = new TTSManager(this);
        return true;
    }
}
