/*
 * Drives listening for one TTSInstance. playFromPosition checks the free-time and fee gates,
 * fetches a chapter that is not yet in the book file and retries, loads the chapter's full text
 * once per chapter, then hands the text from the position onward to TTSDevice. The device's
 * progress callbacks turn char indexes back into "chapter:offset" positions, which update
 * PlayProgress, the engine and the playback listener. Its done callback moves through
 * onChapterDone to the next position until none is left. Each change made through setStatus is
 * broadcast to the app's pages and the manager callback, and history is saved through
 * ReadHistoryDao on pause, on each chapter load and on a recorded stop.
 */
package com.torbedor.iReader.read.TtsNew;

import android.util.Pair;

import com.idejian.LangYRead.R;
import com.idejian.LangYRead.db.ReadHistoryDao;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.runtime.EngineBaseCore;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.LoadDirction;
import com.torbedor.iReader.Plug.Tts.TTSDevice;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.ad.video.VideoUnlockTactic;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.DefaultPluginItem;
import com.torbedor.iReader.privilege.PrivilegeControl;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.listener.TTSManagerCallback;
import com.torbedor.iReader.read.TtsNew.listener.TTSNotInstallListener;
import com.torbedor.iReader.read.TtsNew.listener.TTSPlaybackListener;
import com.torbedor.iReader.read.TtsNew.utils.TTSTimeUtil;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.task.read.IReadTaskProgressManager;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;

import java.util.LinkedHashMap;

/**
 * The player of a session: it reads the book's text from the engine chapter by chapter (a chapter
 * the book file lacks is downloaded first) and has the speech device speak it, keeping the
 * progress, the loaded chapter's text and the state, and records the listening in the reading
 * history (on pause, on a stop that is to be recorded, on each chapter).
 */
public class TTSManager {

    /** The voice chosen in the player (-1: the settings' voice), 0 local, 1 online. */
    public int voiceType = -1;
    /**
     * The last chosen voice id of each type, local and online; setVoice keeps the other type's id,
     * or falls back to that type's first id.
     */
    public String voiceL;
    public String voiceO;

    private final TTSInstance mInstance;
    private final TTSDevice mDevice = new TTSDevice();
    /**
     * Changed through setStatus when listeners must hear it; notifyPaused, release and a silent
     * stopPlay write it directly without any broadcast.
     */
    private TTSStatus mStatus = TTSStatus.Stop;
    /**
     * Set as soon as playFromPosition runs, even if a gate then pauses; cleared by stopPlay and
     * release. stopPlay saves history only while it is set.
     */
    private boolean mStarted;
    /**
     * Set when the current chapter cannot be listened to, and cleared as soon as a position passes
     * that check; the page reads it to offer the purchase.
     */
    private boolean mFeeBlocked;
    private TTSPlaybackListener mPlaybackListener;
    private TTSManagerCallback mCallback;
    private IReadTaskProgressManager mReadTaskProgressManager;
    /** The chapter whose text is loaded, and the offset in it where the spoken text starts. */
    private int mLoadedChapter = -1;
    private int mSpeakFrom;

    TTSManager(TTSInstance instance) {
        mInstance = instance;
        // Status changes reported by the progress object go through setStatus, so they are
        // broadcast the same way as the manager's own.
        instance.playProgress.statusListener = this::setStatus;
    }

    /** A logged-in user without the listening privilege has no free listening time left (the server's tactic on). */
    public boolean isFreeTimeOut() {
        // All four must hold: the timer layout is shown, no privilege is unlocked, a tactic is
        // present, and the remaining duration is at or below zero.
        return AudioRecoverUtils.isShowTimerLayout() && !PrivilegeControl.getInstance().hasUnlockedPrivilege()
                && VideoUnlockTactic.getTacticInfo() != null && PrivilegeControl.getInstance().getRemainDuration() <= 0;
    }

    /** Whether a fee chapter stopped the player. */
    public boolean isFeeBlocked() {
        return mFeeBlocked;
    }

    /** The speech plugin is installed. */
    public boolean isReady() {
        return new DefaultPluginItem("plugin_tts").isInstall(0, false);
    }

    public boolean isStarted() {
        return mStarted;
    }

    public boolean isPlaying() {
        return mStatus == TTSStatus.Play;
    }

    public boolean isStatus(TTSStatus status) {
        return mStatus == status;
    }

    public boolean isOnlineMode() {
        // A voiceType of -1 defers to the read config's mode; e.g. voiceType -1 with mTTSMode 1
        // gives online, while voiceType 0 gives local whatever the config says.
        return (voiceType == -1 ? ConfigMgr.getInstance().getReadConfig().mTTSMode : voiceType) == 1;
    }

    public void setPlaybackListener(Object owner, TTSPlaybackListener listener) {
        mPlaybackListener = listener;
    }

    public void setManagerCallback(TTSManagerCallback callback) {
        mCallback = callback;
    }

    public void setReadTaskProgressManager(IReadTaskProgressManager manager) {
        mReadTaskProgressManager = manager;
    }

    public String[] getOnlineVoiceNames() {
        return TTSDevice.ONLINE_VOICE_NAMES;
    }

    public String[] getOnlineVoiceIds() {
        return TTSDevice.ONLINE_VOICE_IDS;
    }

    public String[] getLocalVoiceNames() {
        return TTSDevice.LOCAL_VOICE_NAMES;
    }

    public String[] getLocalVoiceIds() {
        return TTSDevice.LOCAL_VOICE_IDS;
    }

    /** Starts playing from the saved position (false when a gate stops it); without the speech plugin tells the listener. */
    public boolean start(TTSNotInstallListener listener) {
        if (!isReady()) {
            if (listener != null) {
                listener.onNotInstall();
            }
            return false;
        }
        playFromPosition(mInstance.playProgress.getPosition());
        // Returns whatever status the attempt leaves: a gate sets Pause, so the result is false; a
        // chapter still being fetched leaves the earlier status as it was.
        return isPlaying();
    }

    public void play(Runnable runnable) {
        // Replays from the saved position first, then runs the optional action after the play
        // attempt.
        resumePlay();
        if (runnable != null) {
            runnable.run();
        }
    }

    public void resumePlay() {
        playFromPosition(mInstance.playProgress.getPosition());
    }

    public void pause() {
        // The device stops before the status broadcast; the position notice and the history record
        // follow, and pause saves history whether or not a session was started.
        mDevice.stop();
        setStatus(TTSStatus.Pause);
        TTSInstance.notifyPositionChanged();
        saveHistory();
    }

    /** Marks a session that is not playing as paused. */
    public void notifyPaused() {
        mStatus = TTSStatus.Pause;
    }

    /** Stops; the listening is recorded in the reading history unless the reason says not to. */
    public void stopPlay(BID.TTSStopBy by, boolean notify, int reason) {
        mDevice.stop();
        // notRecord stops, used for the last chapter and a failed fetch, skip the history record.
        if (mStarted && by != BID.TTSStopBy.notRecord) {
            saveHistory();
        }
        mStarted = false;
        // With notify false the status changes silently: no player-state broadcast and no
        // onStatusChanged.
        if (notify) {
            setStatus(TTSStatus.Stop);
        } else {
            mStatus = TTSStatus.Stop;
        }
    }

    public void release() {
        mDevice.stop();
        mStarted = false;
        mStatus = TTSStatus.Stop;
    }

    public void setSpeed(int speedIndex) {
        if (mCallback != null) {
            mCallback.onSpeedChanged(speedIndex);
        }
        if (mInstance.playProgress.content != null) {
            // The callback hears the new index first; then the chapter's duration is recomputed
            // from its character count with TTSTimeUtil.
            mInstance.playProgress.content.duration = TTSTimeUtil.charsToTime(mInstance.playProgress.content.totalLength);
        }
        if (isPlaying()) {
            // While playing, restarting from the saved position makes the device speak again from
            // there.
            resumePlay();
        }
    }

    /** Chooses a voice: type 0 local, 1 online. */
    public void setVoice(int type, String voiceId) {
        voiceType = type;
        // E.g. setVoice(0, "x") with voiceO null sets voiceL to "x" and voiceO to the first online
        // id; a later setVoice(1, "y") keeps voiceL as "x".
        voiceL = type == 0 ? voiceId : (voiceL == null ? getLocalVoiceIds()[0] : voiceL);
        voiceO = type == 1 ? voiceId : (voiceO == null ? getOnlineVoiceIds()[0] : voiceO);
        if (mCallback != null) {
            mCallback.onVoiceChanged();
        }
    }

    /** Plays from a position, on through the following chapters. */
    public void playFromPosition(String position) {
        if (position == null) {
            return;
        }
        PlayProgress progress = mInstance.playProgress;
        EngineManager engine = mInstance.engineManager;
        // Any speech in progress is cut first, so a replay or the next chapter never overlaps it.
        mDevice.stop();
        mStarted = true;
        // The position is stored and the engine moved before the gates, so even a gated attempt
        // leaves the page at the requested place.
        progress.setPosition(position);
        engine.getEngine().onGotoPosition(position);
        int chapter = progress.getChapterIndex();
        // Free-time gate: pauses without setting the fee flag or sending a message; the page
        // reacts to the paused state.
        if (isFreeTimeOut()) {
            setStatus(TTSStatus.Pause);
            return;
        }
        if (!progress.book.canListen(chapter)) {
            mFeeBlocked = true;
            setStatus(TTSStatus.Pause);
            if (mCallback != null) {
                mCallback.onMessage(APP.getString(R.string.tts_need_fee));
            }
            return;
        }
        mFeeBlocked = false;
        // onContent and onRetry both replay the same position. onError stops without recording
        // history and shows the server message, or a generic failure text when it is empty. A
        // token request is ignored.
        if (engine.getEngine().isTempChapterPosition(position)) {
            // not in the book file yet: the engine has it downloaded, and it plays once it is in
            engine.getTtsContent(position, LoadDirction.next_here, 1, new ContentCallback() {
                @Override
                public void onContent(JNIPositionContent[] content) {
                    playFromPosition(position);
                }

                @Override
                public void onError(int code, String message, Object obj) {
                    stopPlay(BID.TTSStopBy.notRecord, true, 0);
                    APP.showToast(message == null || message.isEmpty() ? APP.getString(R.string.str_tts_play_failed) : message);
                }

                @Override
                public void onTokenNeeded() {
                }

                @Override
                public void onRetry(int playChapter, int needChapter) {
                    playFromPosition(position);
                }
            });
            return;
        }
        // Only a chapter change reloads the full chapter text, which also saves history and fires
        // the chapter-start callbacks; moving within a chapter skips it.
        if (chapter != mLoadedChapter) {
            loadChapter(engine, chapter);
        }
        // Only the text from the position onward is spoken, joined from the engine's pieces.
        JNIPositionContent[] pieces = engine.getTtsContent(position, LoadDirction.next_here, 1, null);
        final StringBuilder text = new StringBuilder();
        if (pieces != null) {
            for (JNIPositionContent c : pieces) {
                text.append(c.content);
            }
        }
        // Nothing to speak, whether no pieces or only empty ones, counts as a finished chapter and
        // moves on to the next position.
        if (text.length() == 0) {
            onChapterDone();
            return;
        }
        // Positions are "chapter:offset"; the offset after the colon is the base that the device's
        // char indexes are added to, e.g. "3:120" with charIndex 15 reports offset 135. A
        // non-numeric offset throws NumberFormatException.
        mSpeakFrom = Integer.parseInt(position.substring(position.indexOf(':') + 1));
        setStatus(TTSStatus.Play);
        // The second argument is the character count that TTSTimeUtil maps to 1000 ms.
        mDevice.speak(text.toString(), TTSTimeUtil.timeToChars(1000), new TTSDevice.Listener() {
            @Override
            public void onProgress(int charIndex) {
                onSpoken(mSpeakFrom + charIndex);
            }

            @Override
            public void onDone() {
                onChapterDone();
            }
        });
    }

    /** Loads the chapter's whole text for the seek bar, rewind and forward, and tells the page. */
    private void loadChapter(EngineManager engine, int chapter) {
        PlayProgress progress = mInstance.playProgress;
        // Recorded before the fetch, so the chapter is not reloaded for the next position in it,
        // even when the engine returns nothing.
        mLoadedChapter = chapter;
        JNIPositionContent[] arr = engine.getTtsContent(engine.getChapterPosition(chapter), LoadDirction.next_here, 1, null);
        progress.content = progress.new ChapterContent();
        progress.content.positionMap = new LinkedHashMap<>();
        if (arr != null) {
            for (JNIPositionContent c : arr) {
                // Each piece is keyed by its start position's hash and paired with its character
                // offset in the chapter; e.g. pieces of 100 and 250 chars map to offsets 0 and 100
                // and give a totalLength of 350.
                progress.content.positionMap.put(c.posStart.hashCode(), Pair.create(c, progress.content.totalLength));
                progress.content.totalLength += c.content.length();
            }
        }
        progress.content.duration = TTSTimeUtil.charsToTime(progress.content.totalLength);
        // Reports progress, saves history and tells both listeners after the content is set, so
        // they can read the new length and duration.
        engine.reportProgress(chapter);
        saveHistory();
        if (mCallback != null) {
            mCallback.onChapterStart();
        }
        if (mPlaybackListener != null) {
            mPlaybackListener.onChapterPlay(chapter);
        }
    }

    private void onSpoken(int offset) {
        // The free-time gate is checked on every progress tick, so listening pauses mid-chapter
        // when the time runs out.
        if (isFreeTimeOut()) {
            pause();
            return;
        }
        PlayProgress progress = mInstance.playProgress;
        // The chapter stays the one already in progress; only the offset changes.
        String position = progress.getChapterIndex() + ":" + offset;
        progress.setPosition(position);
        EngineBaseCore core = mInstance.engineManager.getEngine();
        core.onGotoPosition(position);
        // The percent is offset over chapter length, e.g. 500 of 2000 chars gives 0.25; with no
        // loaded content or a zero length the listener is not told.
        if (progress.content != null && progress.content.totalLength > 0) {
            progress.content.charIndex = offset;
            progress.content.currentTime = TTSTimeUtil.charsToTime(offset);
            if (mPlaybackListener != null) {
                mPlaybackListener.onPlayPosition(offset / (float) progress.content.totalLength,
                        progress.content.currentTime, progress.content.duration, true);
            }
        }
    }

    private void onChapterDone() {
        String next = mInstance.engineManager.getNextPosition();
        // The next position is fetched before the position notice; null means there is no further
        // chapter.
        TTSInstance.notifyPositionChanged();
        if (next == null) {
            stopPlay(BID.TTSStopBy.notRecord, true, 0);
            if (mCallback != null) {
                mCallback.onMessage(APP.getString(R.string.tts_already_is_last_chapter));
            }
            return;
        }
        // Recursive hand-off: the next chapter goes through the same gates as any other start.
        playFromPosition(next);
    }

    /** Records where listening is as the book's reading history, the way the reader page records its chapter. */
    private void saveHistory() {
        PlayProgress progress = mInstance.playProgress;
        BookItem book = progress.book.getBookItem();
        ReadHistoryModel record = new ReadHistoryModel();
        // The earlier record for the same file path supplies the cover, which this new record
        // would otherwise lose.
        ReadHistoryModel old = ReadHistoryDao.getInstance().queryByPath(progress.saveBean.getFilePath());
        // A book without a server id (0 or less) is saved with a null bookId.
        record.bookId = book.mBookID > 0 ? String.valueOf(book.mBookID) : null;
        record.bookName = book.mName;
        record.bookPath = progress.saveBean.getFilePath();
        record.chapIndex = progress.getChapterIndex();
        record.chapName = mInstance.engineManager.getEngine().getChapterNameByPosition(progress.getPosition());
        record.readposition = progress.getPosition();
        // Stored as the string "true" to mark that the last reading was listening.
        record.isLastReadStatusTTS = "true";
        record.cover = old == null ? null : old.cover;
        record.updateTime = System.currentTimeMillis();
        ReadHistoryDao.getInstance().save(record);
    }

    private void setStatus(TTSStatus status) {
        mStatus = status;
        // the app's pages hear the player's state (2 playing, 3 paused, 4 stopped) for its book
        android.os.Bundle state = new android.os.Bundle();
        state.putString(com.torbedor.iReader.plugin.PluginRely.PLAY_KEY_BOOK_ID,
                String.valueOf(mInstance.playProgress.book.getBookId()));
        com.torbedor.iReader.plugin.PluginRely.notifyPlayerStateChanged(state,
                status == TTSStatus.Play ? 2 : status == TTSStatus.Pause ? 3 : status == TTSStatus.Stop ? 4 : 0);
        if (mCallback != null) {
            mCallback.onStatusChanged(status);
        }
    }
}
