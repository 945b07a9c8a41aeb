/*
 * Drives the TTS listening screen: it picks the book to read aloud, keeps one shared TTSInstance
 * playing, and feeds the TTSPlayerFragment through BindFunData fields the fragment binds to.
 * onCreate builds those fields and the patch ad loader, then onViewCreated reads the TTSSaveBean
 * from the fragment arguments or the running instance and either reuses the global TTSInstance or
 * opens the book in a new one. Once the book is ready, initOnBookSuc wires the playback and
 * manager callbacks, starts or resumes speech, and starts the config, fee, chapter list and
 * recommendation fetches. Player commands pass the same gates (forbidden book, plugin not ready,
 * video ad interrupt). Seeks map a character offset through PlayProgress.content to an engine
 * position. releaseResource must be called on exit to remove the forever observers and to either
 * keep playback in the background or release an instance that is not the global one.
 */
package com.torbedor.iReader.read.TtsNew;

import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.idejian.LangYRead.R;
import com.idejian.LangYRead.chapdownload.ChapPackDownload;
import com.idejian.LangYRead.chapdownload.ChapPackDownloader;
import com.idejian.LangYRead.chapdownload.SerializedEpubCacheManager;
import com.idejian.LangYRead.fee.FeeInfoFetcher;
import com.idejian.LangYRead.observer.DownloadObservable;
import com.idejian.LangYRead.observer.DownloadObserver;
import com.idejian.LangYRead.ttsplayer.RecommendFetcher;
import com.idejian.LangYRead.ttsplayer.TTSAdLoader;
import com.idejian.LangYRead.ttsplayer.TTSConfigFetcher;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Entrance.ReadEntrance;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.EngineBaseCore;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.LoadDirction;
import com.torbedor.iReader.Plug.Tts.TTSStatus;
import com.torbedor.iReader.ad.video.VideoUnlockTactic;
import com.torbedor.iReader.adThird.GiveLogger;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.coldread.ColdReadManager;
import com.torbedor.iReader.cloud3.CloudSyncFactory;
import com.torbedor.iReader.cloud3.vo.CloudRestoreRsp;
import com.torbedor.iReader.cloud3.vo.RestoreCallback;
import com.torbedor.iReader.core.ebk3.EBK3ChapDownloadKey;
import com.torbedor.iReader.core.ebk3.EBK3DownloadListener;
import com.torbedor.iReader.core.ebk3.EBK3DownloadProgress;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubKeys;
import com.torbedor.iReader.core.serializedEpub.bean.ChapPackFeeInfo;
import com.torbedor.iReader.fileDownload.FileDownload;
import com.torbedor.iReader.fileDownload.FileDownloadConfig;
import com.torbedor.iReader.fileDownload.FileDownloadManager;
import com.torbedor.iReader.module.idriver.Callback;
import com.torbedor.iReader.module.idriver.ad.AdUtil;
import com.torbedor.iReader.module.idriver.ad.ChapterRecBookManager;
import com.torbedor.iReader.module.idriver.ad.IAdView;
import com.torbedor.iReader.plugin.AbsPlugin;
import com.torbedor.iReader.plugin.DefaultPluginItem;
import com.torbedor.iReader.plugin.GlobalFieldRely;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginDownloadState;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginItem;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.PluginUtil;
import com.torbedor.iReader.plugin.dync.PluginDyncLoader;
import com.torbedor.iReader.privilege.PrivilegeControl;
import com.torbedor.iReader.read.Book.Book;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.Book.EBK3Book;
import com.torbedor.iReader.read.Book.SerializedEpubBook;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.bean.HolderBean;
import com.torbedor.iReader.read.TtsNew.bean.SoundConfigBean;
import com.torbedor.iReader.read.TtsNew.bean.TTSDownloadBean;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.listener.TTSManagerCallback;
import com.torbedor.iReader.read.TtsNew.listener.TTSNetListener;
import com.torbedor.iReader.read.TtsNew.listener.TTSNotInstallListener;
import com.torbedor.iReader.read.TtsNew.listener.TTSPlaybackListener;
import com.torbedor.iReader.read.TtsNew.listener.TTSStatusListener;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;
import com.torbedor.iReader.read.TtsNew.ui.view.TTSProgressDialogView;
import com.torbedor.iReader.read.TtsNew.utils.BindFunData;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.read.TtsNew.utils.TTSPluginDownloader;
import com.torbedor.iReader.read.TtsNew.utils.TTSTimeUtil;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.ui.bean.ChapterFeeInfo;
import com.torbedor.iReader.read.util.TTSilentSDownloadManager;
import com.torbedor.iReader.task.TaskRsp;
import com.torbedor.iReader.task.gold.task.GoldTaskRsp;
import com.torbedor.iReader.task.read.IReadTaskProgressManager;
import com.torbedor.iReader.tools.AdSwitch;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.RepeatGuard;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fetcher.SVip;
import com.torbedor.iReader.ui.fetcher.VipBean;
import com.torbedor.iReader.ui.fetcher.VipFetcher;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;
import com.torbedor.iReader.ui.view.DialogClickListener;
import com.torbedor.iReader.ui.view.widget.dialog.IDefaultFooterListener;
import com.torbedor.iReader.ui.view.widget.dialog.ZYDialog;
import com.torbedor.iReader.voice.media.VoicePlayerManager;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Presenter bound to TTSPlayerFragment, and the TTSConfigCallback for mConfigFetcher. getView()
 * can return null once the fragment is detached, so callbacks that arrive late check it, or
 * isViewAttached(), before touching the UI.
 */
public class TTSPlayerPresenter extends FragmentPresenter<TTSPlayerFragment> implements TTSConfigFetcher.TTSConfigCallback {

    /**
     * Argument key for the serialized TTSSaveBean. When onViewCreated finds a bean under it, any
     * running playback is stopped and playback restarts for that bean; without it the screen
     * attaches to what is already playing.
     */
    public static String TTS_OPEN_BEAN_DATA = "tts_open_bean_data";
    /**
     * TTS播放进度恢复字符串，从TTS播放页返回书籍展示页的时候，将当前播放进度位置回传
     */
    public static String TTS_CLOSE_POSITION = "tts_close_with_position";
    /**
     * 表示当前TTS播放页面是从哪个书籍展示activity中打开的
     */
    public static String TTS_OPEN_SCREEN = "tts_open_screen";
    /**
     * 当前书籍展示的bookpath路径，这里作为一个附加值存储起来
     */
    public static String TTS_OPEN_BOOKPATH = "tts_open_bookpath";
    /**
     * Log tag used only by the debug output of the cloud read-position prompt.
     */
    private static final String TAG = "TTS_PlayerPage";
    /**
     * Observable values the fragment binds to. All but mFeedAdBean, which initFeedAd creates, are
     * built in onCreate. releaseResource nulls the header, chapter list and catalog index ones, so
     * code running after release must null-check them.
     */
    public BindFunData<String> mLiveChapterName;
    public BindFunData<String> mLiveVoiceName;
    public BindFunData<TTSPlayPage.VoicePlay> mLiveHeaderData;
    public BindFunData<ArrayList<ChapterItem>> mLiveChapterItemList;
    public BindFunData<Integer> mLiveCurtCatalogIndex;
    public BindFunData<TTSPlayPage.FeedAdBean> mFeedAdBean;
    public BindFunData<TTSPlayPage.RecommendBean> mLiveSimilarityBookBean;
    public BindFunData<Integer> mLiveCurtSpeedIndex;
    public BindFunData<TTSPlayPage.OtherInfo> mOtherInfo;
    public BindFunData<Integer> mLiveProcessCatalogIndex;
    /**
     * Play state posted from the manager callback: 0 stop, 1 inited (posted with a 1000 ms delay),
     * 3 play, 4 pause. initOnBookSuc also posts 3 or 4 directly when it attaches to existing
     * playback.
     */
    public BindFunData<Integer> mLivePlayState;
    /**
     * initTtsPlugStatus compares the installed plugin_tts version with this value; an installed
     * version below 42.0 goes through the download path instead of starting speech.
     */
    private static final double MIN_TTS_SUPPORT_VERSION = 42.0D;
    public int mCurPlayDuration = -1;
    /**
     * The instance this screen controls: either TTSInstance.getInstance() or a new one that
     * initOnBookSuc registers with TTSInstance.setInstance. releaseResource nulls it only when it
     * is not the global instance.
     */
    public TTSInstance mInstance = null;
    /**
     * Zero-based chapter index, updated by PlaybackListener.onChapterPlay. onClickEvent reports it
     * plus one.
     */
    public int mCurChapterId;

    /**
     * Book to play: from the fragment arguments, else from the running TTSInstance, else from
     * TTSTimeUtil. onViewCreated finishes the screen when all three are null.
     */
    private TTSSaveBean mBookBean = null;
    private String mOpenScreenName = null;
    /**
     * Together with mOpenScreenName, isShouldDirectReturnBook uses this to decide whether leaving
     * the screen should return to the reader that opened it.
     */
    private String mOpenBookPath;           //打开tts需要展示的bookpath
    /**
     * mBook and mCore are copied from mInstance in initOnBookSuc. Until then they are null, so
     * isForbidTTSRead returns false and the download helpers do nothing.
     */
    public Book mBook;
    public EngineBaseCore mCore;
    /**
     * Unlock strategy from VideoUnlockTactic. null means there is no unlock tactic, and the timer
     * UI is hidden or reset. The clock timer methods refresh it.
     */
    public Bundle ttsTacticBundle;
    private String[] mVoiceIdsOnline;
    private String[] mVoiceNamesOnline;

    private ChapPackDownload.ProgressListener mChapPackDownloadListener;
    /**
     * Last remaining free duration (ms) seen by the clock callbacks. onClockTimer uses it to spot
     * a drop of more than five minutes between ticks.
     */
    public long remainCountDownTime;
    /**
     * Makes the unlock timer exposure event fire once per timer run; onClockTimerFinish clears it
     * so the next run reports again.
     */
    public boolean hasExposeUnlockTimer;
    /**
     * Read from the voice bundle in onViewCreated. When set, initOnBookSuc fetches the server read
     * position and may offer to jump to it.
     */
    private boolean needSynchroServerReadPos;

    private AdVideoStatusListener mAdVideoStatusListener;

    /*是否是贴片广告盖在封面上*/
    private boolean isPatchAdVisible;
    private boolean isPlayerVisibleChange;
    /**
     * Copied from the save bean in setHeaderData. It forces isForbidTTSRead to true and makes the
     * voice name fall back to the default label.
     */
    private boolean isForbid;

    /**
     * Passed to loadPatchAd; the patch listener sets mPatchLoaded before calling onLoadSuccess,
     * and clears it before onLoadFail.
     */
    public interface PatchAdCallback {
        void onLoadSuccess();

        void onLoadFail();
    }

    /**
     * Receives the patch loader's video start and completion events, forwarded by
     * getPatchLoadListener while a listener is set.
     */
    public interface AdVideoStatusListener {
        void onVideoStart();

        void onVideoCompleted();
    }


    /**
     * 是否解锁时长
     */
    public boolean isUnLock(long remainFreeTime) {
        // Without an unlock tactic the remaining time never counts as unlocked.
        if (ttsTacticBundle == null) {
            return false;
        }

        // 已解锁时长
        int unLockDuration = ttsTacticBundle.getInt("param_tts_video_max_had_unlockduration", 0);

        // True when the remaining free time, converted by TTSTimeUtil.msToSeconds, is below the
        // unlocked amount. Example: a converted value of 1200 against an unlocked 1800 gives true;
        // 2000 against 1800 gives false.
        if (TTSTimeUtil.msToSeconds(remainFreeTime) < unLockDuration) {
            return true;
        }
        return false;
    }

    /**
     * Set once a chapter list reaches mLiveChapterItemList. For serialized EPUB books
     * handleAlertCloudSys refuses to prompt until it is true.
     */
    private boolean mSerializedEpubChapListOk;
    /**
     * The open-book and chapter-list observers are registered with observeForever, so they are
     * kept in fields for releaseResource to remove; otherwise they would keep this presenter
     * alive.
     */
    Observer<MsgLiveData.MsgData<Object>> mObserverOpenBook;
    MsgLiveData<Object> mMsgOpenBook;
    Observer<MsgLiveData.MsgData<ArrayList<ChapterItem>>> mObserverChapterList;
    MsgLiveData<ArrayList<ChapterItem>> mMsgChapterList;

    /**
     * Registered in initOnBookSuc through ttsManager.setPlaybackListener. It turns engine progress
     * into seek bar and chapter updates, and builds the character map used for seeking.
     */
    class PlaybackListener implements TTSPlaybackListener {

        PlaybackListener() {
        }

        @Override
        public void onPlayPosition(float percent, int curPos, int duration,
                                   boolean needUpdateUI) {
            // Position ticks that arrive after the fragment is gone are dropped.
            TTSPlayerFragment fragment = getView();
            if (fragment == null) {
                return;
            }
            fragment.bindPlayPosition(curPos, duration);
        }

        // ===========  以下部分方法是 全局tts的回调
        @Override
        public void onChapterPlay(int chapterIdx) {
            // Moves to the UI thread before touching the BindFunData values. A negative index
            // means "ask the engine for the current chapter".
            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (chapterIdx < 0) {
                        mCurChapterId = mInstance.engineManager.getCurrentChapterIndex();
                    } else {
                        mCurChapterId = chapterIdx;
                    }
                    // Returns only when both the given index and the engine's answer are negative,
                    // so no chapter name is published for an unknown chapter.
                    if (chapterIdx < 0 && mCurChapterId < 0) {
                        return;
                    }
                    mLiveChapterName.postValue(mInstance.engineManager.engineCore.getChapterNameCur());
                    if (mLiveCurtCatalogIndex != null) {
                        mLiveCurtCatalogIndex.postValue(mCurChapterId);
                    }
                }
            });
        }

        /**
         * Builds progress.content for one chapter. It fetches one block forward from chapIdx and
         * one backward, merges them, and records each block's start offset in a running character
         * count. Example: blocks of 120, 80 and 200 chars get offsets 0, 120 and 200, totalLength
         * 400, and a duration of TTSTimeUtil.charsToTime(400).
         */
        void loadChapterContents(EngineBaseCore engineCore, PlayProgress progress, String chapIdx) {

            // Cleared first, so a failed load leaves content null. beforeRewindOrForward and
            // onStopTrackingTouch treat null as "nothing to seek".
            progress.content = null;

            JNIPositionContent[] arrCurrent = mInstance.engineManager.getTtsContent(chapIdx, LoadDirction.next_here, 1, null);

            JNIPositionContent[] arrPre = mInstance.engineManager.getTtsContent(chapIdx, LoadDirction.pre, 1, null);

            JNIPositionContent[] arr = TTSTimeUtil.mergeContents(arrPre, arrCurrent);
            if (arr == null) {
                return;
            }
            progress.content = progress.new ChapterContent();
            // LinkedHashMap keeps insertion order, which is ascending offset order.
            // onPlayTTSByCharIndex depends on that when it scans for the block holding a character
            // index.
            progress.content.positionMap = new LinkedHashMap<>(arr.length);
            progress.content.totalLength = 0;
            for (JNIPositionContent c : arr) {
                // The key is the hash of the block's start position. Two blocks with an equal hash
                // would leave one entry, keeping the first slot but the later pair.
                progress.content.positionMap.put(c.posStart.hashCode(), Pair.create(c, progress.content.totalLength));
                progress.content.totalLength += c.content.length();
            }

            progress.content.duration = TTSTimeUtil.charsToTime(progress.content.totalLength);
        }

    }

    public TTSPlayerPresenter(TTSPlayerFragment fragment) {
        super(fragment);
    }

    /**
     * Codes handled here are consumed. Engine codes 111, 112 and 600 are copied to the engine
     * thread's handler but still reported as not consumed, so super.handleMessage also sees them.
     */
    @Override
    public boolean handleMessage(Message msg) {
        boolean isConsumed = true;
        switch (msg.what) {
            // Payload is a ChapPackFeeInfo for a purchased range; see
            // handleChapPackDownloadFromPurchased.
            case 920018:
                handleChapPackDownloadFromPurchased(msg);
                break;
            case 90076:
                tryToStartTTS(null);
                break;
            case 90074:
                // 改变语速
                if (getView() != null && getView().mTtsMenuManager != null)
                    getView().mTtsMenuManager.setSpeedIndex((Integer) msg.obj);
                break;
            case 8800000:
                if (isViewAttached()) {
                    getView().refreshCurtVoice();
                }
                break;
            default:
                // 引擎相关消息转发给引擎线程
                if (getEngineHandle() != null) {
                    int what = msg.what;
                    if (what == 111 || what == 112 || what == 600) {
                        // Android rejects sending a Message that is still being dispatched, so a
                        // copy is posted to the engine handler instead of msg itself.
                        Message copy = new Message();
                        copy.copyFrom(msg);
                        getEngineHandle().sendMessage(copy);
                    }
                }
                isConsumed = false;
                break;
        }
        return isConsumed || super.handleMessage(msg);
    }

    @Override
    public void onCreate(Bundle bundle) {
        // initPatchAd runs first and uses getView().getActivity(), so the fragment must already be
        // attached when onCreate is called.
        super.onCreate(bundle);
        initPatchAd(null);
        setPlayerVisibleChange(true);
        mLiveCurtSpeedIndex = new BindFunData<>();
        mLiveProcessCatalogIndex = new BindFunData<>();
        // Download progress and current catalog index start at 0 so observers never receive null
        // before real values arrive.
        mLiveProcessCatalogIndex.setValue(0);
        TTSPlayPage.VoicePlay headerData = new TTSPlayPage.VoicePlay();
        mLiveHeaderData = new BindFunData<>();
        mLiveHeaderData.setValue(headerData);
        mLiveChapterName = new BindFunData<>();
        mLiveVoiceName = new BindFunData<>();
        mLiveChapterItemList = new BindFunData<>();
        // An empty list, not null, so the catalog UI can bind before the chapter list loads.
        mLiveChapterItemList.setValue(new ArrayList<>());
        mLiveCurtCatalogIndex = new BindFunData<>();
        mLiveCurtCatalogIndex.setValue(0);
        mLivePlayState = new BindFunData<>();
        mFetcher = new RecommendFetcher();
        mLiveSimilarityBookBean = new BindFunData<>();
        initFeedAd();
        mOtherInfo = new BindFunData<>();
        // Global flag telling ColdReadManager that the TTS player has been opened.
        ColdReadManager.sTTSPlayerOpened = true;
        PluginRely.clearTempTimeNotToday();
    }

    /**
     * Destroys both ad loaders and clears the global ad-pause flag, so a later screen does not
     * inherit a pause caused by this one.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mFeedAdLoader != null) {
            mFeedAdLoader.destroy();
        }
        if (mPatchAdLoader != null) {
            mPatchAdLoader.destroy();
        }
        setAdPauseListen(false);
    }

    /**
     * Stores the sound config and shows today's coin count. If the fragment already tried to load
     * the patch ad before the config arrived, it is asked to retry now.
     */
    @Override
    public void onSuccess(SoundConfigBean configBean) {
        this.mConfigBean = configBean;
        if (isViewAttached()) {
            getView().updateUserTodayGetCoin(configBean.getTodayCoin());
            if (hasJudgeLoadPatchAdBeforeLoadedConfig()) {
                getView().tryLoadPatchAdAfterLoadConfigFinish();
            }
        }
    }

    @Override
    public void onFailure() {
        // On failure an empty bean is stored. loadConfigFinish then still returns true, and a
        // patch ad attempt that was deferred waiting for the config is retried.
        mConfigBean = new SoundConfigBean();
        if (isViewAttached() && hasJudgeLoadPatchAdBeforeLoadedConfig()) {
            getView().tryLoadPatchAdAfterLoadConfigFinish();
        }
    }


    /**
     * Set by the patch load listener, and only when a PatchAdCallback was supplied.
     */
    private boolean mPatchLoaded = false;
    /**
     * Set when the fragment tried to load the patch ad before the config was loaded; the config
     * callbacks use it to trigger a retry.
     */
    private boolean hasJudgeLoadPatchAdBeforeLoadedConfig = false;
    /**
     * Once set, canLoadPatchAdRightNow returns true without checking the listening time again.
     */
    private boolean hasJudgeLoadPatchAdAfterLoadedConfig = false;
    /*是否关闭广告*/
    private boolean isFeedAdClosed;
    /**
     * Keeps the cloud progress dialog to one prompt per fetched response. doSynchCloud resets it
     * for each new response, and handleAlertCloudSys sets it before its last checks.
     */
    private boolean mHasHandleCloudSys;
    /**
     * 用于会员中心
     */
    private VipBean mVipData;
    private VipFetcher mVipFetcher;
    private FeeInfoFetcher mFeeInfoFetcher = new FeeInfoFetcher();
    private SoundConfigBean mConfigBean;
    private TTSAdLoader mFeedAdLoader;
    private TTSAdLoader mPatchAdLoader;
    /**
     * Reports results to this presenter through onSuccess and onFailure.
     */
    private TTSConfigFetcher mConfigFetcher = new TTSConfigFetcher(this);
    private ChapterFeeInfo mFeeInfo;

    /**
     * First server read position from doSynchCloud; cleared when the progress dialog is dismissed.
     */
    private CloudRestoreRsp mCRestoreRsp;
    /**
     * Called when the TTS plugin is missing or outdated. If the plugin is already downloading,
     * only a status-5 bean is sent to TTSilentSDownloadManager; otherwise a plugin download is
     * started.
     */
    private final TTSNotInstallListener ttsNotInstallListener = new TTSNotInstallListener() {
        @Override
        public void onNotInstall() {
            AbsPlugin plugin = PluginFactory.createPlugin("plugin_tts");
            if (plugin != null && PluginDownloadState.getInstance().isDownloading(plugin)) {
                TTSDownloadBean bean = new TTSDownloadBean();
                bean.setStatus(5);
                TTSilentSDownloadManager.getInstance().notifyStatus(bean);
            } else {
                TTSPluginDownloader.getInstance().startDownload();
            }
        }
    };

    /**
     * Reads the book bean, opening screen, book path and voice bundle from the arguments, decides
     * whether this is a restart, and then either attaches to the global TTSInstance or opens the
     * book in a new one.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle voiceMap = null;
        if (getView() != null && getView().getArguments() != null) {
            mBookBean = (TTSSaveBean) getView().getArguments().getSerializable(TTS_OPEN_BEAN_DATA);
            mOpenScreenName = getView().getArguments().getString(TTS_OPEN_SCREEN, null);
            mOpenBookPath = getView().getArguments().getString(TTS_OPEN_BOOKPATH, null);
            voiceMap = getView().getArguments().getBundle(CONSTANT.TTS_VOICE_FIX_KEY);
            if (voiceMap != null) {
                needSynchroServerReadPos = voiceMap.getBoolean(CONSTANT.TTS_NEED_SYNCHRO_SERVER_READPOS, false);
            }
        }

        boolean isRestartPlay;
        // With a new bean, existing playback is stopped. stopCurrent is used when the manager
        // exists but has not started, or when it holds a different file; otherwise it is stopped
        // with notRecord. Since && binds tighter than ||, the file comparison runs whenever the
        // manager is null.
        if (mBookBean != null) {
            if (TTSInstance.getInstance() != null) {
                if (TTSInstance.getInstance().ttsManager != null && !TTSInstance.getInstance().ttsManager.isStarted()
                        || !TTSInstance.getInstance().playProgress.saveBean.getFilePath().equals(mBookBean.getFilePath())) {
                    TTSInstance.stopCurrent();
                } else {
                    TTSInstance.stop(BID.TTSStopBy.notRecord);
                }
            }
            isRestartPlay = true;
        } else {
            // 没有拿到保存的参数, 则 以维护的对象为主, 然后是 timeUtil 中的数据
            if (TTSInstance.getInstance() != null) {
                mBookBean = TTSInstance.getSaveBean();
            } else {
                mBookBean = TTSTimeUtil.getSaveBean();
            }
            if (mBookBean == null) {
                PluginRely.showToast(R.string.str_tts_failed);
                if (isViewAttached()) {
                    getView().finish();
                }
                return;
            }
            isRestartPlay = false;
        }

        // The global instance already holds an open book, so it is re-initialised with the bean
        // and wired up at once, without an open step.
        if (TTSInstance.getInstance() != null) {
            mInstance = TTSInstance.getInstance();
            mInstance.init(mBookBean, voiceMap);

            setHeaderData(mInstance.playProgress.book, mBookBean, true);
            initOnBookSuc(isRestartPlay);
        } else {
            mInstance = new TTSInstance();
            // Bookshelf membership is checked before the book is opened, so the add below only
            // happens for books that were not on the shelf.
            boolean isBookInBookShelf = PluginRely.isExistInBookshelf(
                    mBookBean.getFilePath(), String.valueOf(mBookBean.getBookID()));

            // init returns false when the bean cannot be prepared; the screen then shows a toast
            // and closes.
            if (!mInstance.init(mBookBean, voiceMap)) {
                PluginRely.showToast(R.string.str_tts_failed);
                if (isViewAttached()) {
                    getView().finish();
                }
                return;
            }

            setHeaderData(mInstance.playProgress.book, mBookBean, false);

            mMsgOpenBook = new MsgLiveData<>();
            boolean finalIsRestartPlay = isRestartPlay;
            // Open-book results: 1 is success and continues with initOnBookSuc, 2 shows a progress
            // dialog, and 3 is failure with an optional message, after which the screen closes.
            // The restart flag is captured as a final copy for the lambda.
            mObserverOpenBook = new Observer<MsgLiveData.MsgData<Object>>() {
                @Override
                public void onChanged(MsgLiveData.MsgData<Object> msgData) {
                    switch (msgData.what) {
                        case 1:
                            APP.hideProgressDialog();
                            if (isViewAttached()) {
                                initOnBookSuc(finalIsRestartPlay);
                                updateAdd2BookShelfState();
                            }
                            break;
                        case 2:
                            APP.showProgressDialog("");
                            break;
                        case 3:
                            APP.hideProgressDialog();
                            if (msgData.errMsg != null && !msgData.errMsg.isEmpty()) {
                                PluginRely.showToast(msgData.errMsg);
                            } else {
                                PluginRely.showToast(R.string.str_tts_failed);
                            }
                            if (isViewAttached()) {
                                getView().finish();
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
            // observeForever is not tied to a lifecycle; releaseResource removes this observer.
            mMsgOpenBook.observeForever(mObserverOpenBook);
            mInstance.engineManager.openBook(mMsgOpenBook);

            // Runs right after openBook is requested, not after it succeeds. It uses the book
            // object created by init.
            if (!isBookInBookShelf && mInstance != null && mInstance.playProgress != null && mInstance.playProgress.book != null) {
                Book.addToBookshelf(mInstance.playProgress.book.getBookItem());
            }
        }
    }

    /**
     * Fills the header (ids, names, cover, shelf state, forbid flag, timer info) from the bean and
     * book, and publishes it with the chapter name. Both arguments are required; a null one leaves
     * the header unchanged.
     */
    private void setHeaderData(Book book, TTSSaveBean bean, boolean isRestart) {
        if (bean == null || book == null) {
            return;
        }

        TTSPlayPage.VoicePlay data = new TTSPlayPage.VoicePlay();
        data.bookId = String.valueOf(bean.getBookID());
        data.bookName = book.getBookItem().mName;
        data.bookCoverUrl = bean.getBookCoverPath();
        // A null chapter name becomes "", which initScreenData later replaces with the engine's
        // chapter name.
        if ((data.chapterName = bean.getCurChapterName()) == null) data.chapterName = "";
        data.isInBookShelf = getIsInBookShelf(book);
        // The bean's forbid flag is copied both into the header and into isForbid, which
        // isForbidTTSRead reads.
        isForbid = data.isForbidTTS = bean.isForbid();
        initTimerInfo(data);
        mLiveHeaderData.setValue(data);
        mLiveChapterName.setValue(data.chapterName);
        // On restart the voice is resolved from the manager's live state; otherwise from the
        // configured name for the mode, where mTTSMode 0 means type 0 and any other value means
        // type 1.
        if (isRestart) {
            getView().notifyVoiceName(getCurVoiceStr());
        } else {
            getView().notifyVoiceName(getTTSVoiceName(ConfigMgr.getInstance().getReadConfig().mTTSMode == 0 ? 0 : 1));
        }
    }

    /**
     * Reports an unlock-timer analytics event with the book and current chapter; JSON and lookup
     * failures are swallowed.
     */
    public void eventUnlockTimer(String event) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("block", "page");
            jsonObject.put("position", "播放器");
            jsonObject.put("button", "解锁时长");
            jsonObject.put("content", "听书业务");
            jsonObject.put("item_id", getBookId());
            jsonObject.put("chapters_id", getCurChapterItemId());
            GiveLogger.trackEvent(event, jsonObject);
        } catch (Exception ignored) {
        }
    }

    /**
     * Fills the timer part of the header. Without a tactic the timer is hidden, unlocking is
     * allowed and the remaining time is 0. With a tactic the remaining time and canUnlock are
     * computed only when the timer layout is shown; otherwise canUnlock keeps the value VoicePlay
     * starts with.
     */
    public void initTimerInfo(TTSPlayPage.VoicePlay data2) {
        ttsTacticBundle = VideoUnlockTactic.getTacticInfo();
        if (ttsTacticBundle == null) {
            data2.isShowTimer = false;
            data2.canUnlock = true;
            data2.remainFreeTime = 0;
        } else {
            boolean isShowTimer = AudioRecoverUtils.isShowTimerLayout();
            long remainFreeTime = 0;
            if (isShowTimer) {
                remainFreeTime = getRemainFreeTTSDuration();
                data2.canUnlock = isUnLock(remainFreeTime);
            }
            data2.isShowTimer = isShowTimer;
            data2.remainFreeTime = remainFreeTime;
        }
    }

    /**
     * Pushes one timer tick to the view and sends the exposure event on the first tick of a run.
     * Without a tactic the view is reset to 0 with no unlock and no free period.
     */
    private void onFreeDurationTimerChange(long remainFreeTime, boolean isFreePeriod) {
        if (ttsTacticBundle == null) {
            getView().notifyTimer(0, false, false);
        } else {
            boolean unLocked = isUnLock(remainFreeTime);
            getView().notifyTimer(remainFreeTime, unLocked, isFreePeriod);
            if (!hasExposeUnlockTimer) {
                hasExposeUnlockTimer = true;
                eventUnlockTimer("get_Item");
            }
        }
    }

    public long getRemainFreeTTSDuration() {
        return PrivilegeControl.getInstance().getRemainDuration();
    }

    /**
     * Checks whether the purchased range is already fully local. If not, it starts a chapter pack
     * download. assetInfo is a comma list of "start-end" ranges of one-based chapter numbers, so
     * chapter x maps to book index x - 1.
     */
    private void handleChapPackDownloadFromPurchased(Message msg) {
        if (!isSerializedEpub()) return;
        if (msg.obj != null && msg.obj instanceof ChapPackFeeInfo) {
            ChapPackFeeInfo info = (ChapPackFeeInfo) msg.obj;
            // A start after the end means the purchase result is unusable; a failure toast is
            // shown and nothing is downloaded.
            if (info.startIndex > info.endIndex) {
                APP.showToast(APP.getResources().getString(R.string.chap_download_buy_fail));
            } else {
                boolean hasOwn = false;
                // An empty asset list, or any parse error below, leaves hasOwn false, so the
                // download is started.
                if (!RepeatGuard.isNullOrEmpty(info.assetInfo)) {
                    try {
                        String[] chapterRanges = info.assetInfo.split(",");
                        int max = chapterRanges.length;
                        boolean hasMissing = false;
                        int x, startEnd;
                        for (int i = 0; i < max; i++) {
                            String[] startEndChapIndex = chapterRanges[i].split("-");
                            // Entries that do not split into exactly two parts are skipped.
                            if (startEndChapIndex.length == 2) {
                                startEnd = Integer.parseInt(startEndChapIndex[1].trim());
                                // Ranges that end before the purchased start are ignored. Ranges
                                // that reach it are scanned from max(range start, startIndex).
                                // Example: "1-3,5-9" with startIndex 4 skips 1-3, then checks
                                // chapters 5..9, which are book indices 4..8.
                                if (startEnd >= info.startIndex) {
                                    x = Integer.parseInt(startEndChapIndex[0].trim());
                                    if (x <= startEnd) {
                                        if (x <= info.startIndex) {
                                            x = info.startIndex;
                                        }
                                        for (; x <= startEnd; x++) {
                                            if (((SerializedEpubBook) mBook).isChapterNeedDownload(x - 1)) {
                                                hasMissing = true;
                                                break;
                                            }
                                        }
                                    }
                                    if (hasMissing) {
                                        // 这一范围有缺失章节，直接跳出循环
                                        break;
                                    }
                                }
                            }
                        }
                        hasOwn = !hasMissing;
                    } catch (Exception e) {
                        LOG.e(e);
                    }
                }
                if (hasOwn) {
                    isViewAttached();
                } else {
                    // Downloads with an empty URL and the fee info from the message, reusing the
                    // shared observer and progress listener.
                    ChapPackDownloader.getInstance().startDownload(1, "", info, getChapPackDownloadObserver(), getChapPackDownloadListener());
                }
            }
        }
    }

    private DownloadObserver mChapPackDownloadObserver;

    /**
     * Lazily created and reused. It only reacts to a download that ends unsuccessfully, by hiding
     * the progress dialog and showing a failure toast.
     */
    private DownloadObserver getChapPackDownloadObserver() {
        if (mChapPackDownloadObserver == null) {
            mChapPackDownloadObserver = new DownloadObserver() {
                @Override
                public void update(DownloadObservable observable, boolean done, Object obj) {
                    if (!done) {
                        APP.hideProgressDialog();
                        APP.showToast(APP.getString(R.string.pack_accept_fail));
                    }
                }
            };
        }
        return mChapPackDownloadObserver;
    }

    /**
     * Lazily created and reused. Pack progress reports an end one past the last chapter, so end -
     * 1 is passed on.
     */
    private ChapPackDownload.ProgressListener getChapPackDownloadListener() {
        if (mChapPackDownloadListener == null) {
            mChapPackDownloadListener = new ChapPackDownload.ProgressListener() {
                @Override
                public void onEventProgress(ChapPackDownload.Progress progress, boolean result) {
                    updateChapDownloadProgress(result, progress.current,
                            progress.start, progress.end - 1);
                }
            };
        }
        return mChapPackDownloadListener;
    }

    /**
     * Runs on the current activity's UI thread and does nothing when there is no current activity.
     * Success shows a toast and, 500 ms later, recomputes the download label from hasNeedDownChap.
     * Progress shows a percentage label. Both cases publish end as the processed catalog index.
     */
    private void updateChapDownloadProgress(final boolean result,
                                            final int current, final int start, final int end) {
        if (APP.getCurrActivity() == null) {
            return;
        }
        APP.getCurrActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String msg = null;
                if (result) {
                    APP.showToast(R.string.chap_download_success);
                    APP.getCurrHandler().postDelayed(new Runnable() {
                        public void run() {
                            boolean showDownload = hasNeedDownChap();
                            invalidateDownloadStatus(showDownload ? "下载" : "已下载", !showDownload);
                        }
                    }, 500);
                } else {
                    msg = APP.getString(R.string.tts_chap_download_progress);
                    invalidateDownloadStatus(String.format(msg, downloadProgress(current, start, end)), false);
                }
                mLiveProcessCatalogIndex.postValue(end);
            }
        });
    }

    /**
     * Percentage of the range done, by RepeatGuard.percent. Example: current 15, start 10, end 30
     * gives done 5 and target 20, so RepeatGuard.percent(5, 20) followed by "%".
     */
    private String downloadProgress(int current, int start, int end) {
        int done = current - start;
        int target = end - start;
        return RepeatGuard.percent(done, target) + "%";
    }

    /**
     * Type 24 is the book type this presenter handles by casting to SerializedEpubBook.
     */
    private boolean isSerializedEpub() {
        return mBook != null && mBook.getBookItem() != null && mBook.getBookItem().mType == 24;
    }

    /**
     * True when the screen was opened from an activity whose name ends with
     * Activity_BookBrowser_TXT and the book being played is the file that reader showed. Leaving
     * then returns the position instead of opening the book again.
     */
    private boolean isShouldDirectReturnBook() {
        if (!TextUtils.isEmpty(mOpenScreenName) && mOpenScreenName.endsWith("Activity_BookBrowser_TXT")) {
            if (mBook != null && mBook.getBookItem() != null && mOpenBookPath.equals(mBook.getBookItem().mFile)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Runs once the book is open, directly or from the open-book observer. It copies book and
     * engine from the instance, wires listeners, starts or resumes speech, and launches config,
     * fee, download-status, cloud-sync and read-task work. A missing book or engine closes the
     * screen.
     */
    public void initOnBookSuc(boolean isRestartPlay) {
        mBook = mInstance.playProgress.book;
        mCore = mInstance.engineManager.engineCore;
        if (mBook == null || mCore == null) {
            PluginRely.showToast(R.string.str_tts_failed);
            if (isViewAttached()) {
                getView().finish();
            }
            return;
        }

        initScreenData();

        // The playback listener must be set before playback starts, or early position and chapter
        // callbacks would be lost.
        mInstance.ttsManager.setPlaybackListener(this, new PlaybackListener());

        initTTSListener();


        if (isRestartPlay) {
            // Restart with the global instance and a ready player: start if idle, or resume if it
            // is already started on this same book. Otherwise the instance becomes the global one
            // and plugin readiness is checked, which may start speech.
            if (mInstance == TTSInstance.getInstance() && isTTSPlayerReady()) {
                if (!mInstance.ttsManager.isStarted()) {
                    tryToStartTTS(null);
                } else {
                    if (TTSInstance.isPlayingBook(mBookBean.getFilePath(), mBookBean.getBookID())) {
                        mInstance.ttsManager.resumePlay();
                        mLivePlayState.postValue(3);
                    }
                }
            } else {
                TTSInstance.setInstance(mInstance);
                if (!isForbidTTSRead()) {
                    initTtsPlugStatus();
                }
            }
        } else {
            // Attaching without a restart: the instance becomes global and the UI only mirrors its
            // state. Playing posts 3; otherwise 4 is posted and the manager sends its paused
            // notification.
            TTSInstance.setInstance(mInstance);
            if (TTSInstance.isPlaying()) {
                mLivePlayState.postValue(3);
            } else {
                mLivePlayState.postValue(4);
                mInstance.ttsManager.notifyPaused();
            }
        }

        loadConfigInfo();
        loadFeeInfo(getBookId(), getCurChapterItemId());

        // showDownload here means "nothing left to download", so the label is the downloaded one
        // and the success flag is true; otherwise it is the download label.
        boolean showDownload = !hasNeedDownChap();
        invalidateDownloadStatus(showDownload ? "已下载" : "下载", showDownload);

        // A book with TTS disabled stops here, skipping the preview-page toast, cloud sync, the
        // plugin-upgrade toast and the read-task fetch.
        if (!mBook.isTTSEnabled()) {
            APP.showToast(R.string.book_forbiden_tts);
            return;
        }

        if (mCore.isHtmlFeePageCur()) {
            APP.showToast(R.string.book_pre_read_tts);
        }
        if (needSynchroServerReadPos) {
            doSynchCloud();
        }

        // The upgrade-finished flag is cleared after its toast, so the notice appears once.
        if (TTSilentSDownloadManager.getInstance().isUpgradeFinished()) {
            APP.showToast("语音朗读插件已完成升级");
            TTSilentSDownloadManager.getInstance().setUpgradeFinished(false);
        }

        mView.fetcherReadTask();
    }

    /**
     * Fetches the server read position for the current book. Errors are only logged in debug
     * builds. Only the first result is used, and the prompt check runs on the UI thread with the
     * handled flag reset for this response.
     */
    private void doSynchCloud() {
        // 执行同步操作
        CloudSyncFactory.getInstance().
                fetchReadPosition(mCore, mBook.getBookItem().mID,
                        new RestoreCallback() {
                            @Override
                            public void onError(int errCode) {
                                if (PluginRely.isDebuggable()) {
                                    LOG.D(TAG, "handleAlertCloudSys: 请求失败 " + errCode);
                                }
                            }

                            @Override
                            public void onFinish(ArrayList restores) {
                                int size = (restores == null) ? 0 : restores.size();
                                // The engine or book may have been cleared while the request was
                                // in flight; an empty result also ends here.
                                if (mCore == null || mBook == null || size <= 0) {
                                    return;
                                }
                                mCRestoreRsp = (CloudRestoreRsp) restores.get(0);
                                mHasHandleCloudSys = false;
                                PluginRely.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        handleAlertCloudSys();
                                    }
                                });
                            }
                        });
    }


    /**
     * Offers to jump to the server read position. It checks, in order: already handled, serialized
     * EPUB chapter list not ready, temporary chapter, empty positions, position on the current
     * page, comparePosition result, and another global dialog showing. Only when all pass is a
     * bottom dialog shown.
     */
    private void handleAlertCloudSys() {

        if (mCore != null && mCRestoreRsp != null) {
            // 服务端进度已处理过了
            if (mHasHandleCloudSys) {
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "handleAlertCloudSys: 已经弹窗提示过了，不弹窗提示");
                }
                return;
            }
            //epub精装连载 目录列表未成功注入，不能弹框提示
            if (isSerializedEpub() && !mSerializedEpubChapListOk) {
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "handleAlertCloudSys: epub精装连载且目录列表还未成功注入，不弹窗提示");
                }
                return;
            }

            // Marked as handled before the remaining checks, so a temporary chapter, an empty
            // position, a position on the current page or a position at or behind the current one
            // also uses up this response's one prompt.
            mHasHandleCloudSys = true;
            if (mCore.isTempChapterPosition(mCRestoreRsp.readPosition)) {
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "handleAlertCloudSys: 服务端返回进度是临时章节，不弹窗提示");
                }
                return;
            }
            // 服务端位置是空的 或者 引擎获取当前位置是空的
            if (RepeatGuard.isEmpty(mCRestoreRsp.readPosition) || RepeatGuard.isEmpty(mCore.getPosition())) {
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "handleAlertCloudSys: 服务端返回进度 empty 或者 引擎获取当前进度是 empty 不弹窗提示");
                }
                return;
            }
            // 服务端返回进度 是否在当前页显示范围内
            if (mCore.isPositionInCurPage(mCRestoreRsp.readPosition)) {
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "handleAlertCloudSys: 服务端返回进度 就在当前页 不弹窗提示");
                }
                return;
            }
            // 服务端返回进度 和当前进度位置对比后不需要弹窗
            if (core.comparePosition(mCore.getPosition(), mCRestoreRsp.readPosition) >= 0) {
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "handleAlertCloudSys: 服务端返回进度 和当前进度位置对比后不需要弹窗 不弹窗提示");
                }
                return;
            }

            // A global flag stops this prompt from stacking on another app-wide dialog. This
            // dialog sets it when shown and clears it on dismiss.
            if (GlobalFieldRely.isShowingGlobalDialog) {
                if (PluginRely.isDebuggable()) {
                    LOG.D(TAG, "handleAlertCloudSys: 已经弹出全局弹窗情况下，此次不提示进度弹框 不弹窗提示");
                }
                return;
            }

            if (!isViewAttached()) {
                return;
            }

            final Context context = getView().getContext();

            final TTSProgressDialogView progressView = new TTSProgressDialogView(context);

            String chapName = mCore.getChapterNameByPosition(mCRestoreRsp.readPosition);
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "handleAlertCloudSys: rsp.mReadpostion:" + mCRestoreRsp.readPosition + " chapName:" + chapName);
            }
            // An unresolvable chapter name is replaced by a placeholder string so the formatted
            // message still reads correctly.
            if (RepeatGuard.isEmpty(chapName)) {
                chapName = APP.getString(R.string.chap_name_none);
            }
            String message = String.format(APP.getString(R.string.read_percent_synchro_desc_sound), chapName);
            // When the server position is in the chapter now playing, a fixed same-chapter
            // question is shown; otherwise the message names the server chapter.
            progressView.setContent(chapName.equals(getCurChapterName()) ? "检测到你上次听书进度为本章节其他位置，是否继续上次进度播放？" : message, "取消", "确定");
            progressView.setTitle("上次进度提醒");
            final ZYDialog dialog = ZYDialog.newDialog(context)
                    .setTheme(R.style.tts_bottom_Dialog)
                    .setWindowFormat(PixelFormat.TRANSLUCENT)
                    .setAnimationId(R.style.animation_default_dialog_buttom)
                    .setGravity(Gravity.BOTTOM)
                    .setTransparent(true)
                    .setDimAmount(0.45f)
                    .setWindowWidth(ViewGroup.LayoutParams.MATCH_PARENT).create();
            progressView.setClickListener(new DialogClickListener() {
                @Override
                public void onClickRightBtn(View v) {
                    // The confirm button dismisses the dialog and restarts speech at the server
                    // position, but only while the view is attached and the manager exists.
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    if (isViewAttached()) {
                        if (mInstance != null && mInstance.ttsManager != null) {
                            mInstance.ttsManager.playFromPosition(mCRestoreRsp.readPosition);
                        }
                    }
                    GiveLogger.trackDialogClick("播放器听书进度弹框", "播放器听书进度弹框", "确认");
                }

                @Override
                public void onClickLeftBtn(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    GiveLogger.trackDialogClick("播放器听书进度弹框", "播放器听书进度弹框", "取消");
                }

                @Override
                public void onClickClose(View v) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    GiveLogger.trackDialogClick("播放器听书进度弹框", "播放器听书进度弹框", "关闭");
                }
            });
            // Dismissal from any button clears the global dialog flag and drops the response, so
            // another prompt needs a fresh doSynchCloud result.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    GlobalFieldRely.isShowingGlobalDialog = false;
                    mCRestoreRsp = null;
                }
            });
            dialog.setContentView(progressView);
            dialog.show();
            // Set after show(), so the flag is only raised for a dialog that actually appeared.
            GlobalFieldRely.isShowingGlobalDialog = true;
            GiveLogger.trackDialogShow("播放器听书进度弹框", "播放器听书进度弹框");

        } else {
            if (PluginRely.isDebuggable()) {
                LOG.D(TAG, "handleAlertCloudSys: 引擎为空 或者 服务端返回的进度信息为空 不弹窗提示");
            }
        }
    }


    /**
     * Stores the chapter fee info for the book and catalog id. Failures and task callbacks are
     * ignored, so earlier fee info, or none, stays in place.
     */
    public void loadFeeInfo(String bookId, String catalogIdx) {
        if (mFeeInfoFetcher == null) {
            return;
        }
        mFeeInfoFetcher.fetch(bookId, catalogIdx, new FeeInfoFetcher.Callback() {
            @Override
            public void onLoadFail() {
            }

            @Override
            public void onFeeInfo(ChapterFeeInfo fee) {
                mFeeInfo = fee;
            }

            @Override
            public void onGoldTask(GoldTaskRsp goldTaskRsp) {
            }

            @Override
            public void onTask(TaskRsp rsp) {
            }
        });
    }

    /**
     * Without fee info the fee type is 0.
     */
    public int getFeeType() {
        return mFeeInfo != null ? mFeeInfo.feeType : 0;
    }

    /**
     * Without fee info the chapter counts as free.
     */
    public boolean isCurrentFree() {
        return mFeeInfo != null ? mFeeInfo.isFree : true;
    }

    /**
     * Checks the shelf by the book's file and id; a null book counts as not on the shelf.
     */
    public boolean getIsInBookShelf(Book book) {
        if (book == null) {
            return false;
        }
        return PluginRely.isExistInBookshelf(book.getBookItem().mFile, book.getBookItem().mBookID);
    }

    /**
     * Inserts the book into the database and tells ChapterRecBookManager. It returns false without
     * doing anything when the book is not open or the view is detached.
     */
    public boolean add2Bookshelf() {
        if (mBook != null && isViewAttached()) {
            DBAdapter.getInstance().insertBook(mBook.getBookItem());
            ChapterRecBookManager.getInstance().fixAddShelf(getBookId_Int(), true);
            return true;
        }
        return false;
    }

    public void addToBookShelf(boolean add) {
        if (getView() != null) {
            getView().addBookShelf(add);
        }
    }

    public void openVoiceMenu() {
        // checkIsInValid shows its own toast or starts plugin setup, so callers just return.
        if (checkIsInValid()) {
            return;
        }
        getView().openVoiceMenu();
    }

    /**
     * Goes to the previous chapter after the common checks. It requests a patch ad for space "5"
     * first. It stops with a toast on chapter index 0, and silently when the engine has no
     * previous position.
     */
    public void onPlayPrevious() {
        if (checkIsInValid()) {
            return;
        }
        if (isViewAttached()) {
            getView().fetchPatchAd("5");
        }
        // 上一章
        if (mInstance.playProgress.getChapterIndex() == 0) {
            APP.showToast(R.string.tts_already_is_first_chapter);
            return;
        }
        String posS = mInstance.engineManager.getPrevPosition();
        if (posS == null) {
            return;
        }
        onClickEvent("上一章");
        mInstance.ttsManager.playFromPosition(posS);
    }


    /**
     * Goes to the next chapter after the common checks. It requests a patch ad for space "5"
     * first. It stops with a toast on the last index (count - 1), and silently when the engine has
     * no next position.
     */
    public void onPlayNext() {
        if (checkIsInValid()) {
            return;
        }
        if (isViewAttached()) {
            getView().fetchPatchAd("5");
        }
        // 下一章
        int count = mBook.getChapterCount();
        if (mInstance.playProgress.getChapterIndex() == count - 1) {
            APP.showToast(R.string.tts_already_is_last_chapter);
            return;
        }
        String posS = mInstance.engineManager.getNextPosition();
        if (posS == null) {
            return;
        }
        onClickEvent("下一章");
        mInstance.ttsManager.playFromPosition(posS);
    }

    /**
     * When a chapter cache download is running for this book, shows an exit dialog and returns
     * true so the caller does not exit yet. Choice 12 cancels the download and exits listening;
     * choice 1 and others keep the screen. With no book, the download key falls back to "0" and
     * the path to this presenter's hashCode.
     */
    public boolean onCacheDownloadAlert() {
        BookItem bookItem = mBook == null ? null : mBook.getBookItem();
        final String filePath = bookItem == null ? String.valueOf(hashCode()) : bookItem.mFile;
        final String serializedKey = SerializedEpubKeys.getDownloadKey(bookItem == null ? "0" : "" + bookItem.mBookID);
        if (isSerializedEpub() ? SerializedEpubCacheManager.getInstance().isDownloading(serializedKey) : EBK3ChapDownloadKey.getInstance().isDownloading(filePath)) {
            APP.showDialog(getView().getString(R.string.exit_reading),
                    APP.getString(R.string.chap_download_cache_tip),
                    R.array.chap_cache_download,
                    new IDefaultFooterListener() {

                        @Override
                        public void onEvent(int which, Object usr) {
                            if (which != 1) {
                                if (which == 12) {
                                    if (isSerializedEpub())
                                        SerializedEpubCacheManager.getInstance().cancelDownload(serializedKey);
                                    else
                                        EBK3ChapDownloadKey.getInstance().cancelDownload(filePath);
                                    getView().mIsCancelDownload = true;
                                    getView().exitListen();
                                }
                            }
                        }
                    }, null);
            return true;
        }
        return false;
    }

    /**
     * Common gate for player actions. A forbidden book shows a toast; a player that is not ready
     * starts plugin setup; a visible interrupting video ad shows a toast. It also returns true
     * when the view or play progress is gone. True means the caller must do nothing.
     */
    public boolean checkIsInValid() {
        if (isForbidTTSRead()) {
            APP.showToast(R.string.book_forbiden_tts);
            return true;
        }

        if (!isTTSPlayerReady()) {
            initTtsPlugStatus();
            return true;
        }

        if (isNeedInterruptUserAction()) {
            PluginRely.zyShowToast(APP.getString(R.string.sound_video_ad_interrupt_action_str));
            return true;
        }

        return !isViewAttached() || mInstance == null || mInstance.playProgress == null;
    }

    /**
     * On back: listening that an ad paused is resumed first. When the screen returns to the reader
     * that opened it, the current position is set as the activity result.
     */
    public void onBackPress() {
        if (isAdPauseListen()) {
            restartListen();
        }

        if (APP.getCurrActivity() != null) {
            boolean toBook = mInstance != null && mInstance.playProgress != null && isShouldDirectReturnBook();
            if (toBook) {
                Intent intent = new Intent();
                intent.putExtra(TTS_CLOSE_POSITION, mInstance.playProgress.getPosition());
                // The reader reads TTS_CLOSE_POSITION from this intent.
                getView().setResult(Activity.RESULT_OK, intent);
            }
        }
    }

    /**
     * Toggles the ad-driven pause. If the view reports listening already paused, the flag is
     * cleared; otherwise the flag is set and AdUtil pauses listening.
     */
    public void pauseListen() {
        if (!isViewAttached()) {
            return;
        }

        if (getView().isListenPause()) {
            AdUtil.isDebug();
            setAdPauseListen(false);
            return;
        }
        setAdPauseListen(true);
        AdUtil.pauseListen();
    }

    /**
     * Loads the bottom feed ad only when its loader exists, ads are switched on and this is not a
     * no-ad period. The loading flag is set before load, and the load listener clears it.
     */
    public void fetchFeedAd() {
        if (mFeedAdLoader == null) return;
        if (!AdSwitch.isAdOpen()) return;
        if (AdUtil.isInNoAdTime()) return;
        setFeedAdLoading(true);
        mFeedAdLoader.load(getView().getActivity());
    }

    /**
     * 播放界面淘书数据获取
     */
    private RecommendFetcher mFetcher;

    /**
     * Fetches recommendations for the book id. Results are published on the UI thread only while
     * the view is attached; null parts are skipped and failures are ignored. mBookBean must be
     * set, which onViewCreated ensures before initScreenData calls this.
     */
    public void fetchSimilarityBooks() {
        mFetcher.fetch(String.valueOf(mBookBean.getBookID()), new TTSNetListener<TTSPlayPage.RecommendBean, TTSPlayPage.OtherInfo>() {
            @Override
            public void onSuccess(TTSPlayPage.RecommendBean recommendBean, TTSPlayPage.OtherInfo otherInfo) {
                PluginRely.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached() || getView() == null) {
                            return;
                        }
                        if (recommendBean != null) {
                            mLiveSimilarityBookBean.setValue(recommendBean);
                        }

                        if (otherInfo != null) {
                            mOtherInfo.setValue(otherInfo);
                        }
                    }
                });
            }

            @Override
            public void onFail(int code, String msg) {

            }
        });
    }

    /**
     * Publishes a feed ad bean with position 2 on the UI thread so the fragment inserts the ad
     * row.
     */
    private void fetchFeedAdSucc() {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached() || getView() == null) return;
                TTSPlayPage.FeedAdBean bean = new TTSPlayPage.FeedAdBean();
                bean.position = 2;
                mFeedAdBean.setValue(bean);
            }
        });
    }

    /**
     * Removes feed ad rows from the fragment's data and marks the feed ad closed. It animates
     * removal of the given position, then after 2000 ms turns animation off and refreshes the
     * whole list.
     */
    public void deleteItem(TTSPlayPage.FeedAdBean bean, int position) {
        if (bean == null || getView() == null) {
            return;
        }
        if (getView().getData() != null) {
            for (int i = 0; i < getView().getData().size(); i++) {
                Object item = getView().getData().get(i);
                // Only rows that are FeedAdBean instances with the "type_player_feed_ad" holder
                // type are removed.
                if (item instanceof TTSPlayPage.FeedAdBean
                        && !TextUtils.isEmpty(((HolderBean) item).getHolderType())
                        && "type_player_feed_ad".equals(((HolderBean) item).getHolderType())) {
                    getView().getData().remove(item);
                }
            }
            setFeedAdClosed(true);
        }
        getView().getRecyclerView().setItemAnimator(new DefaultItemAnimator());
        getView().notifyItemRemoved(position, 1);
        getView().getRecyclerView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isViewAttached() && getView().getRecyclerView() != null) {
                    getView().getRecyclerView().setItemAnimator(null);
                    getView().notifyDataSetChanged();
                }
            }
        }, 2000L);
    }

    /**
     * Refreshes one row after 100 ms with animation off, and only while the view and list still
     * exist.
     */
    public void notifyItemChanged(final int position) {
        getView().getRecyclerView().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isViewAttached() && getView().getRecyclerView() != null) {
                    getView().getRecyclerView().setItemAnimator(null);
                    getView().notifyItemChanged(position);
                }
            }
        }, 100L);
    }

    /**
     * Partial refresh with a payload, skipped while the fragment says the list cannot be
     * refreshed.
     */
    public void notifyItemChanged(int position, Object payload) {
        if (isViewAttached() && getView().isRecyclerViewCanRefresh()) {
            getView().getRecyclerView().getAdapter().notifyItemChanged(position, payload);
        }
    }


    /**
     * Checks the global TTSInstance, not mInstance, so it reflects whatever instance is currently
     * registered.
     */
    public boolean isTTSPlayerReady() {
        return TTSInstance.getInstance() != null && TTSInstance.getInstance().ttsManager != null && TTSInstance.getInstance().ttsManager.isReady();
    }

    public boolean isAdPauseListen() {
        return AdUtil.isAdPauseListen();
    }

    /**
     * false until initOnBookSuc has set both mBook and mCore; after that, true when the bean
     * forbids TTS or the book disables it.
     */
    public boolean isForbidTTSRead() {
        return mBook != null && mCore != null && (isForbid || !mBook.isTTSEnabled());
    }

    /**
     * Decides whether the TTS plugin must be (re)downloaded or speech can start. An installed
     * plugin below MIN_TTS_SUPPORT_VERSION, or a newer version with a pending download task and an
     * update reported by the plugin, goes to the not-installed listener. Otherwise tryToStartTTS
     * gets the listener.
     */
    public void initTtsPlugStatus() {
        final String installFullPath = FileDownloadConfig.getDownloadFullPath("plugin_tts");
        FileDownload task = FileDownloadManager.getInstance().getTask(installFullPath);
        float currentTTSPlugVersion = SPHelperTemp.getInstance().getFloat("tts_plug_version", 0f);
        PluginItem plugin = new DefaultPluginItem("plugin_tts");
        if (plugin.isInstall(0, false) && plugin.getCurrVersion() < MIN_TTS_SUPPORT_VERSION) {
            ttsNotInstallListener.onNotInstall();
        } else {
            double pluginVersion = PluginUtil.getPluginNewestVersion("plugin_tts");
            if (task != null && currentTTSPlugVersion < pluginVersion
                    && plugin.hasUpdate(pluginVersion)) {
                ttsNotInstallListener.onNotInstall();
            } else {
                tryToStartTTS(ttsNotInstallListener);
            }
        }
    }

    /**
     * Starts the manager; only when start reports success is the progress status listener told
     * that playback started.
     */
    public void tryToStartTTS(TTSNotInstallListener listener) {
        if (mInstance != null && mInstance.ttsManager != null && mInstance.ttsManager.start(listener)) {
            if (mInstance != null && mInstance.playProgress != null) {
                TTSStatusListener cb = mInstance.playProgress.statusListener;
                if (cb != null) {
                    cb.onStatusChanged(TTSStatus.Play);
                }
            }
        }
    }

    /**
     * Handler of the engine thread, or null before the instance exists; handleMessage forwards
     * engine messages through it.
     */
    public Handler getEngineHandle() {
        if (mInstance != null && mInstance.engineManager != null) {
            return mInstance.engineManager.getHandler();
        }
        return null;
    }

    public TTSManager getTTSManager() {
        if (mInstance != null && mInstance.ttsManager != null) {
            return mInstance.ttsManager;
        }
        return null;
    }


    /**
     * Resolves the display name of the active voice. Mode and voice ids come from the read config,
     * unless the manager has its own voice type and both voice ids. A voice id equal to the
     * literal "##_##_##" picks the first name. Example: ids {"a","b"} with names {"A","B"} and
     * voice "b" gives "B". A forbidden book, a missing manager or no match gives the default
     * label.
     */
    public String getCurVoiceStr() {
        TTSManager ttsManager = getTTSManager();
        if (ttsManager != null && !isForbid) {
            String voiceL, voiceO;
            int defaultSystem = ConfigMgr.getInstance().getReadConfig().mTTSMode == 0 ? 0 : 1;
            voiceL = ConfigMgr.getInstance().getReadConfig().mTTSVoiceL;
            voiceO = ConfigMgr.getInstance().getReadConfig().mTTSVoiceO;
            int type = ttsManager.voiceType;
            if (type != -1 && ttsManager.voiceL != null
                    && ttsManager.voiceO != null) {
                defaultSystem = type;
                voiceL = ttsManager.voiceL;
                voiceO = ttsManager.voiceO;
            }

            if (defaultSystem == 1) {
                String[] namesO = ttsManager.getOnlineVoiceNames();
                String[] idsO = ttsManager.getOnlineVoiceIds();
                if (!Util.isEmpty(idsO) && !Util.isEmpty(namesO)) {
                    if (voiceO.equals("##_##_##")) {
                        return namesO[0];
                    } else {
                        // Only the indices both arrays have are compared, so arrays of different
                        // lengths cannot overrun.
                        for (int i = 0, min = Math.min(namesO.length, idsO.length); i < min; i++) {
                            if (idsO[i].equals(voiceO)) {
                                return namesO[i];
                            }
                        }
                    }
                }
            } else if (defaultSystem == 0) {
                String[] namesL = ttsManager.getLocalVoiceNames();
                String[] idsL = ttsManager.getLocalVoiceIds();
                if (!Util.isEmpty(namesL) && !Util.isEmpty(idsL)) {
                    if (voiceL.equals("##_##_##")) {
                        return namesL[0];
                    } else {
                        for (int i = 0, min = Math.min(idsL.length, namesL.length); i < min; i++) {
                            if (idsL[i].equals(voiceL)) {
                                return namesL[i];
                            }
                        }
                    }
                }
            }
        }
        return "机器朗读";
    }

    /**
     * Uses the configured name for the type (1 online, anything else local), falls back to
     * getCurVoiceStr, and shows the default label when the name is still empty, the manager is
     * missing or not started, or the book is forbidden.
     */
    private String getTTSVoiceName(int ttsType) {
        String voiceName;
        if (ttsType == 1) {
            voiceName = ConfigMgr.getInstance().getReadConfig().mTTSNameO;
        } else {
            voiceName = ConfigMgr.getInstance().getReadConfig().mTTSNameL;
        }

        if (TextUtils.isEmpty(voiceName)) {
            voiceName = getCurVoiceStr();
        }

        if (TextUtils.isEmpty(voiceName) || getTTSManager() == null || !getTTSManager().isStarted() || isForbid) {
            voiceName = "机器朗读";
        }

        return voiceName;
    }

    /**
     * Asks VideoUnlockTactic whether the "VIDEOFREE" video entry should be shown, passing 10 as
     * its numeric argument.
     */
    public boolean isShowFeeVideo() {
        return VideoUnlockTactic.isShowVideo("VIDEOFREE", "VIDEOFREE", 10);
    }

    /**
     * Links to the read entry page open the book from their bookId, encStr and previous_page query
     * values. A parse failure opens the URL through PluginDyncLoader instead, and other URLs go
     * through PluginRely.
     */
    public void jumpToUrl(String url) {
        if (isViewAttached() && !TextUtils.isEmpty(url)) {
            if (url.contains("/zybook3/u/p/gotoRead.php?")) {
                try {
                    Uri uri = Uri.parse(url);
                    ReadEntrance.gotoRead(uri.getQueryParameter("bookId"), uri.getQueryParameter("encStr"), uri.getQueryParameter("previous_page"));
                } catch (Exception e) {
                    PluginDyncLoader.open(getView().getActivity(), url, null);
                }
            } else {
                PluginRely.startActivityOrFragment(getView().getActivity(), url, null);
            }
        }
    }

    public void onBuyClick() {
        // When TTS is allowed but the player is not ready, plugin setup is started instead of the
        // purchase flow.
        if (!isForbidTTSRead() && !isTTSPlayerReady()) {
            initTtsPlugStatus();
            return;
        }

        if (isViewAttached()) {
            fetchBuy();
        }
    }

    /**
     * Shows the purchase UI from cached membership data, or fetches it first with a progress
     * dialog. Both the success and failure callbacks hop to the UI thread, hide the dialog and
     * call showVipBuy. Failure passes null, which opens the pack order path.
     */
    public void fetchBuy() {
        if (mVipData == null) {
            if (mVipFetcher == null) {
                VipFetcher.Listener listener = new VipFetcher.Listener() {
                    @Override
                    public void onLoadFail() {
                        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isViewAttached()) {
                                    getView().hideProgressDialog();
                                }
                                showVipBuy(null);
                            }
                        });
                    }

                    @Override
                    public void onLoadSuccess(VipBean bean) {
                        mVipData = bean;
                        IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isViewAttached()) {
                                    getView().hideProgressDialog();
                                }
                                showVipBuy(mVipData);
                            }
                        });
                    }
                };
                mVipFetcher = new VipFetcher(listener);
            }
            if (isViewAttached()) {
                getView().showProgressDialog("请求中...");
            }
            // The book id is read from the global TTSInstance, not from mBookBean.
            mVipFetcher.fetch(String.valueOf(TTSInstance.getInstance().playProgress.saveBean.getBookID()), getCurChapterItemId());

        } else {
            showVipBuy(mVipData);
        }
    }

    /**
     * Super membership offers take precedence when their vBuy is 1, then the regular vBuy.
     * Anything else, including missing data, goes to onPackOrder(0).
     */
    public void showVipBuy(VipBean vip) {
        if (getView() != null) {
            if (vip == null) {
                getView().onPackOrder(0);
                return;
            }
            SVip svip = vip.svip;
            if (svip != null && svip.vBuy == 1) {
                getView().showVipDialog(true, svip.isVipUser, svip.isVipBook);
            } else if (vip.vBuy == 1) {
                getView().showVipDialog(false, vip.isVipUser, vip.isVipBook);
            } else {
                getView().onPackOrder(0);
            }
        }
    }

    /**
     * Starts a chapter download from the first chapter that still needs one. It is skipped with a
     * toast while this book already has a download running, and does nothing for books that are
     * neither EBK3Book nor SerializedEpubBook.
     */
    public void startDownloadChap(int number) {
        if (mBook == null) {
            return;
        }
        onClickEvent("下载");
        BookItem book = mBook.getBookItem();
        int bookId = book.mBookID;
        boolean isCaching;
        // For type 24 both the whole-book key and the chapter key count as a running download.
        if (book.mType == 24) {
            isCaching = SerializedEpubCacheManager.getInstance().isDownloading(SerializedEpubKeys.getDownloadKey(bookId + ""));
            if (!isCaching) {
                isCaching = SerializedEpubCacheManager.getInstance().isDownloading(SerializedEpubKeys.getChapDownloadKey(bookId + ""));
            }
        } else {
            isCaching = EBK3ChapDownloadKey.getInstance().isDownloading(book.mFile);
        }
        if (isCaching) {
            APP.showToast(R.string.chap_download_ing);
            return;
        }

        int start;
        if (mBook instanceof EBK3Book || mBook instanceof SerializedEpubBook) {
            // 找到第一个需要下载的章节
            start = mBook.getStartChapterIndex();
            // Scans from the book's start chapter for the first index that still needs a download.
            // start + 1 then turns it into the one-based chapter number the download APIs take.
            // Example: index 3 needs download, so start becomes 4. If none need it, start ends at
            // count + 1.
            while (start < mBook.getChapterCount()) {
                if (book.mType == 24) {
                    if (((SerializedEpubBook) mBook).isChapterNeedDownload(start)) {
                        break;
                    }
                } else if (((EBK3Book) mBook).isChapterNeedDownload(start)) {
                    break;
                }
                start++;
            }
            start += 1;
        } else {
            return;
        }

        if (book.mType == 24) {
            ChapPackFeeInfo fee = new ChapPackFeeInfo();
            fee.bookId = bookId;
            fee.bookName = book.mName;
            fee.startIndex = start;
            final String url = URL.appendURLParam(URL.URL_EBK3_KEY_DOWNLOAD + bookId);
            // Without the no-ad privilege the pack is limited to number chapters. Example: start 4
            // and number 10 gives end 13; number 0 or less gives end 4.
            if (!PrivilegeControl.getInstance().checkPrivilegeNoAd(false, true)) {
                fee.onlyEndIndex = fee.startIndex + ((number > 0) ? number - 1 : 0);
            }
            ChapPackDownloader.getInstance().startDownload(1, url, fee,
                    getChapPackDownloadObserver(), getChapPackDownloadListener());
            return;
        } else {
            EBK3ChapDownloadKey.getInstance().startDownload(bookId, start,
                    book.mFile, mBook.getChapterCount());
        }
    }

    /**
     * Requests the sound config for the current book; results arrive in onSuccess or onFailure.
     */
    private void loadConfigInfo() {
        if (mConfigFetcher == null) {
            return;
        }
        mConfigFetcher.fetch(getBookId(), "book");
    }

    /**
     * Marks the patch loader as loading and swaps in a listener bound to this callback before
     * loading, so results reach the right caller.
     */
    public void loadPatchAd(final PatchAdCallback callback) {
        setPatchAdLoading(true);
        mPatchAdLoader.setLoadListener(getPatchLoadListener(callback));
        mPatchAdLoader.load(getView().getActivity());
    }

    /**
     * On success the ad strategy from the result bundle is copied into the patch loader (video
     * type, countdown, interrupt count, interval, timing, read times). The loaded flag and
     * callback only change when a callback was given. A failure also clears the ad-pause flag so
     * listening is not left paused.
     */
    private TTSAdLoader.LoadListener getPatchLoadListener(final PatchAdCallback callback) {
        return new TTSAdLoader.LoadListener() {
            @Override
            public void onLoadSuccess(Bundle bundle) {
                setPatchAdLoading(false);
                if (bundle != null) {
                    boolean isPatchVideo = bundle.getBoolean("AD_TYPE_VIDEO");
                    boolean isShowCountDown = bundle.getBoolean("SHOW_AD_COUNT_DOWN");
                    int interruptListenNum = bundle.getInt("SHOW_AD_INTERRUPT_LISTEN_NUM");
                    int intervalTime = bundle.getInt("SHOW_AD_INTERVAL_TIME");
                    String showAdShowingTiming = bundle.getString("SHOW_AD_SHOWING_TIMING");
                    long showAdReadTime = bundle.getLong("SHOW_AD_READ_TIME");
                    long showAdReadTimeSingleBook = bundle.getLong("SHOW_AD_READ_TIME_SINGLEBOOK");

                    if (mPatchAdLoader != null) {
                        mPatchAdLoader.setInterruptListenNum(interruptListenNum);
                        mPatchAdLoader.setShowingTiming(showAdShowingTiming);
                        mPatchAdLoader.setIntervalTime(intervalTime);
                        mPatchAdLoader.setVideoAd(isPatchVideo);
                        mPatchAdLoader.setShowCountDown(isShowCountDown);
                        mPatchAdLoader.setReadTime(showAdReadTime);
                        mPatchAdLoader.setSingleBookReadTime(showAdReadTimeSingleBook);
                    }

                    if (PluginRely.isDebuggable()) {
                        LOG.D("tts_ad", "有声书贴片策略返回 \n======================= 贴片视频广告 ========================" + "\n是否展示倒计时  ： " + isShowCountDown + "\n贴片广告是否是视频类广告  ： " + isPatchVideo + "\n第 " + interruptListenNum + " 次视频广告后打断听书\n间隔时间  ： " + intervalTime + "\n展示场景  ： " + showAdShowingTiming + "\n最低阅读时长  ： " + showAdReadTime + "\n单本书阅读时长  ： " + showAdReadTimeSingleBook + "\n=================================================================");
                    }
                }
                if (callback != null) {
                    setPatchLoaded(true);
                    callback.onLoadSuccess();
                    if (PluginRely.isDebuggable()) {
                        LOG.D("tts_ad", "听书页贴片广告 本次拉取广告成功");
                    }
                }
            }

            @Override
            public void onLoadFail() {
                setPatchAdLoading(false);
                if (callback != null) {
                    setPatchLoaded(false);
                    callback.onLoadFail();
                }
                setAdPauseListen(false);
                if (PluginRely.isDebuggable()) {
                    LOG.D("tts_ad", "听书页贴片广告 本次加载广告失败 听书页不展示贴片广告");
                }
            }

            @Override
            public void onVideoStart() {
                if (mAdVideoStatusListener != null) {
                    mAdVideoStatusListener.onVideoStart();
                }
            }

            @Override
            public void onVideoCompleted() {
                if (mAdVideoStatusListener != null) {
                    mAdVideoStatusListener.onVideoCompleted();
                }
            }
        };
    }

    /**
     * Fills the screen once the book is open. It sets the chapter name when it is still the empty
     * placeholder, posts the saved speed, and loads the chapter list on the view's handler. It
     * also requests recommendations and refreshes download and seek bar state.
     */
    private void initScreenData() {
        if (!isViewAttached()) {
            return;
        }

        if (mLiveChapterName.getValue() != null && mLiveChapterName.getValue().isEmpty()) {
            String chapterName = mCore.getChapterNameCur() == null ? "版权信息" : mCore.getChapterNameCur();
            mLiveChapterName.setValue(chapterName);
        }

        mLiveCurtSpeedIndex.postValue(ConfigMgr.getInstance().getReadConfig().mTTSSpeed);

        getView().getHandler().post(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached()) {
                    return;
                }

                // getChapterList may return the list at once or deliver it later through
                // mMsgChapterList with what == 1. Both paths publish the list and the current
                // catalog index, and mark the list as ready for the cloud prompt.
                if (mMsgChapterList == null) {
                    mMsgChapterList = new MsgLiveData<>();
                    mObserverChapterList = new Observer<MsgLiveData.MsgData<ArrayList<ChapterItem>>>() {
                        @Override
                        public void onChanged(MsgLiveData.MsgData<ArrayList<ChapterItem>> arrayListMsgData) {
                            if (arrayListMsgData == null || arrayListMsgData.what != 1) {
                                return;
                            }

                            if (arrayListMsgData.value == null) {
                                return;
                            }

                            if (mLiveChapterItemList != null) {
                                mSerializedEpubChapListOk = true;
                                mLiveChapterItemList.postValue(arrayListMsgData.value);
                            }

                            if (mLiveCurtCatalogIndex != null) {
                                mLiveCurtCatalogIndex.postValue(mBook.getCurCatalogIndex());
                            }
                        }
                    };
                    mMsgChapterList.observeForever(mObserverChapterList);
                }

                ArrayList<ChapterItem> msgData = mBook.getChapterList(false, mMsgChapterList);

                if (msgData != null) {
                    if (mLiveChapterItemList != null) {
                        mSerializedEpubChapListOk = true;
                        mLiveChapterItemList.postValue(msgData);
                    }

                    if (mLiveCurtCatalogIndex != null) {
                        mLiveCurtCatalogIndex.postValue(mBook.getCurCatalogIndex());
                    }
                }
            }
        });

        fetchSimilarityBooks();

        if (isViewAttached()) {
            getView().initDownloadStatus();
            getView().updateSeekBarStatus();
        }
    }

    /**
     * Pauses and returns true, or returns false with a toast for a forbidden book, or false when
     * there is no manager.
     */
    public boolean onTTSPause() {
        if (isForbidTTSRead()) {
            APP.showToast(R.string.book_forbiden_tts);
            return false;
        }

        if (mInstance != null && mInstance.ttsManager != null) {
            mInstance.ttsManager.pause();
            return true;
        }
        return false;
    }

    /**
     * Pauses without the forbidden-book check or toast.
     */
    public void pauseTTS() {
        if (mInstance != null && mInstance.ttsManager != null) {
            mInstance.ttsManager.pause();
        }
    }

    /**
     * A manager that has not started begins at the saved progress position. A started one first
     * stops any other voice playback, then resumes with the given runnable.
     */
    public void onTTSPlay(Runnable runnable) {
        if (isForbidTTSRead()) {
            APP.showToast(R.string.book_forbiden_tts);
            return;
        }

        if (!isTTSPlayerReady()) {
            initTtsPlugStatus();
            return;
        }

        if (mInstance != null && mInstance.ttsManager != null) {
            if (!mInstance.ttsManager.isStarted()) {
                mInstance.ttsManager.playFromPosition(mInstance.playProgress.getPosition());
            } else {
                VoicePlayerManager.getInstance().stopPlay();
                mInstance.ttsManager.play(runnable);
            }
        }
    }

    /**
     * Steps back by the character count TTSTimeUtil gives for 15000 ms. onPlayTTSByCharIndex
     * clamps the result at 0.
     */
    public void onPlayRewind() {
        PlayProgress progress = beforeRewindOrForward();
        if (progress == null) {
            return;
        }

        if (isNeedInterruptUserAction()) {
            PluginRely.zyShowToast(APP.getString(R.string.sound_video_ad_interrupt_action_str));
            return;
        }

        onPlayTTSByCharIndex(progress, progress.content.charIndex + TTSTimeUtil.timeToChars(-15000));
        onClickEvent("后退15秒");
    }

    /**
     * Seek bar release: the fraction is scaled to the loaded characters. Example: 0.25 of 400
     * chars gives index 100. It does nothing without a ready player or loaded content.
     */
    public void onStopTrackingTouch(float percent) {
        if (!isViewAttached()) {
            return;
        }
        if (!isTTSPlayerReady()) {
            return;
        }
        if (mInstance == null) {
            return;
        }
        PlayProgress progress = mInstance.playProgress;
        if (progress == null) {
            return;
        }
        if (progress.content == null) {
            return;
        }
        if (progress.content.totalLength == 0) {
            return;
        }
        onClickEvent("听书进度条");
        onPlayTTSByCharIndex(progress, Math.round(percent * progress.content.totalLength));
    }

    /**
     * Steps forward by the character count for 15000 ms. The target is clamped to totalLength.
     */
    public void onPlayForward() {
        PlayProgress progress = beforeRewindOrForward();
        if (progress == null) {
            return;
        }

        if (isNeedInterruptUserAction()) {
            PluginRely.zyShowToast(APP.getString(R.string.sound_video_ad_interrupt_action_str));
            return;
        }

        onPlayTTSByCharIndex(progress, progress.content.charIndex + TTSTimeUtil.timeToChars(15000));
        onClickEvent("前进15秒");
    }

    /**
     * Shared gate for the 15-second jumps. It returns the play progress only when TTS is allowed,
     * the player is ready, the view is attached and content with characters is loaded; otherwise
     * null, with a toast or plugin setup where that applies.
     */
    private PlayProgress beforeRewindOrForward() {
        if (isForbidTTSRead()) {
            APP.showToast(R.string.book_forbiden_tts);
            return null;
        }

        if (!isTTSPlayerReady()) {
            initTtsPlugStatus();
            return null;
        }

        if (!isViewAttached()) {
            return null;
        }
        PlayProgress progress = mInstance.playProgress;
        if (progress.content == null || progress.content.totalLength == 0) {
            return null;
        }
        return progress;
    }

    /**
     * Seeks to a global character index. It clamps the index to [0, totalLength], picks the last
     * block whose offset is not beyond it, and turns the offset into a position inside that block.
     * It then updates the seek bar, moves the saved position and restarts speech there.
     */
    private void onPlayTTSByCharIndex(PlayProgress progress, int globalIdx) {
        progress.content.charIndex = Math.min(Math.max(0, globalIdx), progress.content.totalLength);
        Map.Entry<Integer, Pair<JNIPositionContent, Integer>> preEntry = null;
        for (Map.Entry<Integer, Pair<JNIPositionContent, Integer>> entry : progress.content.positionMap.entrySet()) {
            // Offsets rise in map order, so the scan stops at the first block that starts past the
            // index. Example: offsets 0, 120 and 200 with index 150 select the block at 120.
            if (entry.getValue().second > progress.content.charIndex) {
                break;
            }
            preEntry = entry;
        }
        // With maps built by loadChapterContents the first offset is 0, so this only returns for
        // an empty map.
        if (preEntry == null) {
            return;
        }
        core jniCore = mInstance.engineManager.getEngine();
        // Local index is the distance into the block, capped at its last character. Example: index
        // 400 in the block at 200 with 200 chars gives min(200, 199) = 199.
        int localIdx = Math.min(Math.max(0, progress.content.charIndex - preEntry.getValue().second), preEntry.getValue().first.content.length() - 1);
        progress.content.currentTime = TTSTimeUtil.charsToTime(progress.content.charIndex);
        TTSPlayerFragment fragment = getView();
        if (fragment == null) {
            return;
        }
        fragment.bindPlayPosition(progress.content.currentTime, progress.content.duration);
        String posThisS = jniCore.convertPosition(preEntry.getValue().first.posStart, localIdx);
        // A null converted position leaves the saved position and playback untouched, although the
        // seek bar has already moved.
        if (posThisS != null) {
            progress.setPosition(posThisS);
            mInstance.ttsManager.playFromPosition(posThisS);
            TTSInstance.notifyPositionChanged();
        }
    }

    public IAdView getFeedAdView() {
        return mFeedAdLoader.getAdView();
    }

    public Callback getFeedAdViewCallback() {
        return mFeedAdLoader.getAdViewCallback();
    }

    public IAdView getPatchAdView() {
        return mPatchAdLoader.getAdView();
    }

    /**
     * true once onSuccess or onFailure has stored a config bean.
     */
    public boolean loadConfigFinish() {
        return mConfigBean != null;
    }

    /**
     * After the post-config check has run, loading is allowed without more checks. Otherwise the
     * config's TTS time must reach the patch loader's minimum.
     */
    public boolean canLoadPatchAdRightNow() {
        if (hasJudgeLoadPatchAdAfterLoadedConfig) {
            return true;
        }
        if (mPatchAdLoader != null) {
            long ttsTime = mPatchAdLoader.getMinTtsTime();
            if (mConfigBean.getTtsTime() < ttsTime) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    public boolean isNeedLoadPatchAd(String adSpace) {
        return mPatchAdLoader != null && mPatchAdLoader.isNeedLoad(adSpace);
    }

    public boolean needLoadPatchAd() {
        return mPatchAdLoader != null && mPatchAdLoader.needLoad();
    }

    /**
     * Patch ads load only outside no-ad time, with no patch ad visible or loading, with the player
     * visibility flag set, and when the loader wants this ad space.
     */
    public boolean canLoadPatchAd(String adSpace) {
        // 广告时间段 | 正在显示广告 | 正在加载广告
       return !AdUtil.isInNoAdTime() && !isPatchAdVisible() && !isPatchAdLoading() && isPlayerVisibleChange()&& isNeedLoadPatchAd(adSpace);
    }

    public void refreshAdShowTime() {
        if (mPatchAdLoader != null) {
            mPatchAdLoader.refreshShowTime();
        }
    }

    public void recordCloseAdTime() {
        if (mPatchAdLoader != null) {
            mPatchAdLoader.recordCloseTime();
        }
    }

    public void recordShowAdCount() {
        if (mPatchAdLoader != null) {
            mPatchAdLoader.recordShowCount();
        }
    }

    public void setBackgroundBlurBg(Bitmap bitmap, boolean initDelay) {
        if (!isViewAttached()) {
            return;
        } else {
            getView().setBackground(new BitmapDrawable(bitmap), initDelay);
        }
    }

    public boolean isFeedAdClosed() {
        return isFeedAdClosed;
    }

    public void setFeedAdClosed(boolean feedAdClosed) {
        isFeedAdClosed = feedAdClosed;
    }

    public boolean isSupportFeedAd() {
        return mFeedAdLoader != null && mFeedAdLoader.isSupport();
    }

    public boolean isSupportPatchAd() {
        return mPatchAdLoader != null && mPatchAdLoader.isSupport();
    }

    /**
     * Jumps to a chapter chosen in the catalog after the common checks and a patch ad request for
     * space "5". Choosing the chapter that is already marked current and playing does nothing.
     */
    public void onGotoChapter(int chapterId) {
        if (checkIsInValid()) {
            return;
        }
        if (isViewAttached()) {
            getView().fetchPatchAd("5");
        }

        if (mLiveCurtCatalogIndex != null && mLiveCurtCatalogIndex.getValue() != null && mLiveCurtCatalogIndex.getValue() == chapterId
                && TTSInstance.getInstance().ttsManager.isStatus(TTSStatus.Play)) {
            // 如果目录为已经播放的章节则不作处理
            return;
        }


        String posS = mInstance.engineManager.getChapterPosition(chapterId);
        mInstance.ttsManager.playFromPosition(posS);
    }

    /**
     * Set to true in onCreate; canLoadPatchAd needs it to be true.
     */
    public void setPlayerVisibleChange(boolean playerVisibleChange) {
        isPlayerVisibleChange = playerVisibleChange;
    }

    public void setPatchAdVisible(boolean patchAdVisible) {
        this.isPatchAdVisible = patchAdVisible;
    }

    public boolean isPlayerVisibleChange() {
        return isPlayerVisibleChange;
    }

    public boolean isPatchAdVisible() {
        return isPatchAdVisible;
    }

    public boolean isPatchAdLoading() {
        return mPatchAdLoader != null && mPatchAdLoader.isLoading();
    }

    public boolean isFeedAdLoading() {
        return mFeedAdLoader != null && mFeedAdLoader.isLoading();
    }

    public void setPatchAdLoading(boolean loading) {
        if (mPatchAdLoader != null) {
            mPatchAdLoader.setLoading(loading);
        }
    }

    public void setFeedAdLoading(boolean loading) {
        if (mFeedAdLoader != null) {
            mFeedAdLoader.setLoading(loading);
        }
    }

    public boolean isShowCountDown() {
        return mPatchAdLoader != null && mPatchAdLoader.isShowCountDown();
    }

    public boolean isPatchVideoAd() {
        return mPatchAdLoader != null && mPatchAdLoader.isVideoAd();
    }

    public boolean isPatchLoaded() {
        return mPatchLoaded;
    }

    public void setPatchLoaded(boolean patchLoaded) {
        this.mPatchLoaded = patchLoaded;
    }


    // ========= TTSManagerCallback 回调实现
    private void initTTSListener() {
        // Maps manager statuses to mLivePlayState codes: Inited 1 after 1000 ms plus a seek bar
        // refresh, Play 3, Pause 4, Stop 0. It also keeps the online voice lists and the character
        // cursor current. releaseResource removes this callback.
        if (mInstance != null && mInstance.ttsManager != null) {
            mInstance.ttsManager.setManagerCallback(new TTSManagerCallback() {


                @Override
                public void onStatusChanged(TTSStatus status) {
                    if (getView() == null) {
                        return;
                    }
                    switch (status) {
                        case Inited:
                            IreaderApplication.getInstance().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isViewAttached()) {
                                        getView().updateSeekBarStatus();
                                    }
                                }
                            });
                            // The delay comes from BindFunData.postValue(value, delay). The seek
                            // bar refresh above runs on the UI thread without that delay.
                            mLivePlayState.postValue(1, 1000L);
                            break;
                        case Play:
                            mLivePlayState.postValue(3);
                            break;
                        case Pause:
                            mLivePlayState.postValue(4);
                            break;
                        case Stop:
                            mLivePlayState.postValue(0);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onVoiceChanged() {
                    if (getView() == null) {
                        return;
                    }
                    getView().notifyVoiceName(getCurVoiceStr());
                    voiceShowEvent();
                }

                @Override
                public void setOnlineVoices(String[] voiceNames, String[] voiceIds) {
                    // The manager stores its online voice lists here and reads them back through
                    // the two getters.
                    mVoiceIdsOnline = voiceIds;
                    mVoiceNamesOnline = voiceNames;
                }

                @Override
                public String[] getOnlineVoiceNames() {
                    return mVoiceNamesOnline;
                }

                @Override
                public void onVoiceStatusChanged(int percent) {
                    if (getView() == null) {
                        return;
                    }
                    getView().refreshWindowVoiceStatus(percent);
                    getView().notifyVoiceName(getCurVoiceStr());
                }

                @Override
                public void onChapterStart() {
                    // At a chapter start the seek bar and the character cursor go back to 0, and
                    // the duration stays that of the loaded content.
                    if (isViewAttached() && mInstance != null && mInstance.playProgress != null && mInstance.playProgress.content != null) {
                        getView().bindPlayPosition(0, mInstance.playProgress.content.duration);
                        mInstance.playProgress.content.charIndex = 0;
                    }
                }

                @Override
                public String[] getOnlineVoiceIds() {
                    return mVoiceIdsOnline;
                }

                // Keeps the character cursor in step with speech, so the 15-second jumps start
                // from the spoken position.
                @Override
                public void onPlayProgress(int charIndex) {
                    // Progress moves the char cursor; the play state is not touched.
                    if (mInstance != null && mInstance.playProgress != null && mInstance.playProgress.content != null) {
                        mInstance.playProgress.content.charIndex = charIndex;
                    }
                }

                @Override
                public void onStateCode(int code) {
                }

                @Override
                public void onMessage(String message) {
                }

                @Override
                public void onSpeedChanged(int speed) {
                }
            });
        }
    }

    /**
     * Updates the shelf button only when the actual shelf state differs from the one in the
     * header.
     */
    private void updateAdd2BookShelfState() {
        if (!isViewAttached() || mBook == null) return;
        if (mLiveHeaderData == null || mLiveHeaderData.getValue() == null) return;
        boolean isInBookShelf = mLiveHeaderData.getValue().isInBookShelf;
        boolean inBookShelf = getIsInBookShelf(mBook);
        if (isInBookShelf != inBookShelf) getView().updateShelfStatus(inBookShelf);
    }

    /**
     * Sends the voice analytics event only while the manager is started in online mode; failures
     * are swallowed.
     */
    private void voiceShowEvent() {
        try {
            if (mInstance == null || mInstance.ttsManager == null) return;
            if (mInstance.ttsManager.isStarted()) {
                if (mInstance.ttsManager.isOnlineMode()) {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("position", "TTS音色");
                    jsonObject.put("position1", getCurVoiceStr());
                    MineRely.sensorsTrack("get_Item", jsonObject);
                }
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Page-entry analytics with speed, online voice when started, book and chapter; each failure
     * is swallowed.
     */
    private void enterPageEvent() {
        try {
            JSONObject object = new JSONObject();
            object.put("block", "页面");
            object.put("position", "TTS听书页");
            object.put("position1", getCurSpeedStr());
            if (mInstance != null && mInstance.ttsManager != null) {
                if (mInstance.ttsManager.isStarted()) {
                    if (mInstance.ttsManager.isOnlineMode()) {
                        object.put("position2", getCurVoiceStr());
                    }
                }
            }
            object.put("content", "听书业务");
            object.put("item_id", getBookId_Int());
            try {
                object.put("chapters_id", getCurChapterItemId());
            } catch (Exception e) {
            }
            MineRely.sensorsTrack("enter_Page", object);
        } catch (Exception ignored) {
        }
    }

    /**
     * Reports the click, then opens the unlock sheet when the remaining free time counts as
     * unlocked; otherwise a toast shows the remaining hours.
     */
    public void onClickUnLockBtn() {
        if (isViewAttached()) {
            eventUnlockTimer("click_Item");

            if (isUnLock(getRemainFreeTTSDuration())) {
                getView().showUnlockBottomView(true);
            } else {
                APP.showToast("还可听" + TTSTimeUtil.toHourString(getRemainFreeTTSDuration()) + "小时，快去听书吧～～");
            }
        }
    }


    /**
     * Full timer refresh: re-reads the unlock tactic on every call before updating the view.
     */
    public void updateClockTimerUI(long surplusDuration, boolean isFreePeriod) {
        if (!isViewAttached()) {
            return;
        }

        ttsTacticBundle = VideoUnlockTactic.getTacticInfo();
        remainCountDownTime = surplusDuration;
        onFreeDurationTimerChange(surplusDuration, isFreePeriod);

    }

    public void onClockTimer(long surplusDuration, boolean isFreePeriod) {
        if (!isViewAttached()) {
            return;
        }

        // Re-reads the tactic only when the remaining time dropped by more than five minutes
        // (300000 ms) since the last tick. Example: 900000 then 500000 is a drop of 400000, so it
        // refreshes; a rise gives a negative difference and no refresh.
        if (remainCountDownTime - surplusDuration > 5 * 60 * 1000) {
            ttsTacticBundle = VideoUnlockTactic.getTacticInfo();
        }
        remainCountDownTime = surplusDuration;
        onFreeDurationTimerChange(surplusDuration, isFreePeriod);
    }

    /**
     * Resets the exposure flag and shows an unlocked zero timer. The free-period flag only holds
     * while a tactic exists.
     */
    public void onClockTimerFinish(boolean isFreePeriod) {
        if (isViewAttached()) {
            hasExposeUnlockTimer = false;
            getView().notifyTimer(0, true, isFreePeriod && ttsTacticBundle != null);
        }
    }

    /**
     * Opens the book text at the spoken position. It returns the position to the reader that
     * opened this screen when it is the same book; otherwise it opens the local file, or the
     * online book when the file is missing.
     */
    public void onOpenBook() {
        if (APP.getCurrActivity() == null) {
            return;
        }

        if (!isViewAttached()) {
            return;
        }

        if (mBook == null) {
            return;
        }

        if (mInstance == null || mInstance.playProgress == null) {
            return;
        }

        onClickEvent("阅读原文");

        if (isShouldDirectReturnBook()) {
            Intent intent = new Intent();
            intent.putExtra(TTS_CLOSE_POSITION, mInstance.playProgress.getPosition());
            getView().setResult(Activity.RESULT_OK, intent);
            getView().finish();
        } else {
            if (FILE.isExist(mBook.getBookItem().mFile)) {
                ReadEntrance.openBook(APP.getCurrActivity(), mBook.getBookItem().mFile,
                        mInstance.playProgress.getPosition(), !getIsInBookShelf(mBook));
            } else {
                Bundle bundle = new Bundle();
                bundle.putString(Activity_BookBrowser_TXT.KEY_TTS_POSITION,
                        mInstance.playProgress.getPosition());
                ReadEntrance.openOnlineBook(getBookId_Int(), bundle);
            }
        }
    }

    /**
     * Speed label for the saved speed index; any lookup failure gives "".
     */
    private String getCurSpeedStr() {
        try {
            return (String) TTSTimeUtil.getSpeedNames().get(ConfigMgr.getInstance().getReadConfig().mTTSSpeed);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Click analytics; chapters_id is the zero-based mCurChapterId plus one.
     */
    public void onClickEvent(String btnName) {
        try {
            JSONObject object = new JSONObject();
            object.put("block", "item");
            object.put("position", "TTS听书");
            object.put("content", "听书业务");
            object.put("button", btnName);
            object.put("item_id", getBookId());
            object.put("chapters_id", mCurChapterId + 1);
            GiveLogger.trackEvent("click_Item", object);
        } catch (Exception e) {
        }
    }

    public void onMenuWindowEvent(String event, String position, String button) {
        try {
            JSONObject object = new JSONObject();
            object.put("block", "弹窗");
            object.put("position", position);
            object.put("content", "听书业务");
            object.put("button", button);
            object.put("item_id", getBookId());
            object.put("chapters_id", getCurChapterItemId());
            GiveLogger.trackEvent(event, object);
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shelf state can change while the screen is hidden, so it is re-checked on every resume
        // along with the page and voice events.
        updateAdd2BookShelfState();
        enterPageEvent();
        voiceShowEvent();
    }


    public void setFreeVideoShowSuccess(boolean freeVideoShowSuccess) {
        if (mPatchAdLoader != null) {
            mPatchAdLoader.setFreeVideoShowSuccess(freeVideoShowSuccess);
        }
    }

    public boolean isFreeVideoShowSuccess() {
        return mPatchAdLoader != null && mPatchAdLoader.isFreeVideoShowSuccess();
    }

    public void setHasJudgeLoadPatchAdBeforeLoadedConfig(boolean hasJudgeLoadPatchAdBeforeLoadedConfig) {
        this.hasJudgeLoadPatchAdBeforeLoadedConfig = hasJudgeLoadPatchAdBeforeLoadedConfig;
    }

    public void setHasJudgeLoadPatchAdAfterLoadedConfig(boolean hasJudgeLoadPatchAdAfterLoadedConfig) {
        this.hasJudgeLoadPatchAdAfterLoadedConfig = hasJudgeLoadPatchAdAfterLoadedConfig;
    }

    public boolean hasJudgeLoadPatchAdBeforeLoadedConfig() {
        return hasJudgeLoadPatchAdBeforeLoadedConfig;
    }

    /**
     * 返回true代表此次交互打断听书，播放器不执行操作
     */
    public boolean isNeedInterruptUserAction() {
        // True only while a video patch ad is visible and its strategy interrupts listening; the
        // player commands then refuse to act.
        return mPatchAdLoader != null && isPatchAdVisible && mPatchAdLoader.isVideoAd() && mPatchAdLoader.isInterruptListen();
    }

    public boolean needInterruptListen() {
        return mPatchAdLoader != null && mPatchAdLoader.isInterruptListen();
    }

    /**
     * The pause flag lives in AdUtil, so it is shared beyond this presenter.
     */
    public void setAdPauseListen(boolean needPauseListen) {
        AdUtil.setAdPauseListen(needPauseListen);
    }

    public void setHotLaunch() {
        if (mPatchAdLoader != null) {
            mPatchAdLoader.setHotLaunch();
        }
    }


    public void restartListen() {
        if (PluginRely.isDebuggable()) {
            StringBuilder builder = new StringBuilder();
            builder.append("广告结束 ，重新打开听书 \n");
            builder.append(" 是否是广告打断的听书 ？ : ").append(isAdPauseListen()).append("\n").append(" 是否免费听书时长到期了 或者正在播放激励视频 ？ : ").append(AdUtil.isPlayUnlockTimeVideo()).append("\n\n").append("本次是否重启听书 ？ : ").append(isAdPauseListen() && !AdUtil.isPlayUnlockTimeVideo());
        }

        // Listening that an ad paused is resumed for this book unless an unlock-time video is
        // playing. The pause flag is cleared in every case.
        if (isAdPauseListen()) {
            if (PluginRely.isDebuggable()) {
                int lastTingBookId = AudioRecoverUtils.getLastTingBookId();
                int listenBookId = getListenBookId();
                StringBuilder builder = new StringBuilder();
                builder.append("重新启动听书  \n  关闭应用时最后的播放任务的id : ").append(lastTingBookId).append("\n  当前即将开始的bookId ？ : ").append(listenBookId).append("\n  是否满足播放要求  ？ : ").append(lastTingBookId == listenBookId);
            }
            if (!AdUtil.isPlayUnlockTimeVideo()) {
                AdUtil.resumeTTSListen(getListenBookId());
            }
        }
        setAdPauseListen(false);
    }

    /**
     * 书籍id
     */
    private int getListenBookId() {
        // Book id from the open book, or 0 before the book is open.
        if (mBook != null && mBook.getBookItem() != null) {
            return mBook.getBookItem().mBookID;
        } else {
            return 0;
        }
    }

    public void setAdVideoStatusListener(AdVideoStatusListener mAdVideoStatusListener) {
        this.mAdVideoStatusListener = mAdVideoStatusListener;
    }

    public String getAdOrientation() {
        return mPatchAdLoader.getAdOrientation();
    }

    /**
     * Taken from the open book, so it is "0" until initOnBookSuc; getBookId_Int reads the save
     * bean instead.
     */
    public String getBookId() {
        if (mBook != null && mBook.getBookItem() != null) {
            return String.valueOf(mBook.getBookItem().mBookID);
        }
        return "0";
    }

    public int getBookId_Int() {
        if (mBookBean == null) return 0;
        return mBookBean.getBookID();
    }

    public String getCurChapterItemId() {
        // One-based id of the current catalog item from the global instance's engine, or "-1" when
        // the current item is not a ChapterItem.
        Object itemCur = TTSInstance.getInstance().engineManager.engineCore.getCatalogItemCur();
        return String.valueOf((itemCur instanceof ChapterItem) ? ((ChapterItem) itemCur).getId() + 1 : -1);
    }

    public String getCurChapterName() {
        // Name of the current catalog item, or "" without an engine or ChapterItem.
        if (mCore == null) return "";
        Object itemCur = mCore.getCatalogItemCur();
        return (itemCur != null && (itemCur instanceof ChapterItem)) ? ((ChapterItem) itemCur).getName() : "";
    }

    public int getIntervalTime() {
        return mPatchAdLoader != null ? mPatchAdLoader.getIntervalTime() : 0;
    }

    public boolean isColdLaunch() {
        return mPatchAdLoader != null && mPatchAdLoader.isColdLaunch();
    }

    /**
     * Delegates to Util.hasNeedDownChap; false before the book is open.
     */
    public boolean hasNeedDownChap() {
        if (mBook == null) {
            return false;
        }
        return Util.hasNeedDownChap(mBook);
    }

    /**
     * Re-attaches download progress reporting for a running download. Types 9 and 10 use the EBK3
     * listener with end as is; type 24 uses the pack listener with end - 1, matching
     * getChapPackDownloadListener.
     */
    public void invalidateChapDownloadProgress() {
        if (mBook == null) {
            return;
        }
        BookItem book = mBook.getBookItem();
        if (book.mType == 9 || book.mType == 10) {
            EBK3ChapDownloadKey.getInstance().setProgressListener(new EBK3DownloadListener() {
                @Override
                public void onEventProgress(EBK3DownloadProgress progress,
                                            boolean result) {
                    updateChapDownloadProgress(result, progress.current,
                            progress.start, progress.end);
                }
            });
        } else if (book.mType == 24) {
            ChapPackDownloader.getInstance().setProgressListener("" + book.mBookID, new ChapPackDownload.ProgressListener() {
                @Override
                public void onEventProgress(ChapPackDownload.Progress progress, boolean result) {
                    updateChapDownloadProgress(result, progress.current,
                            progress.start, progress.end - 1);
                }
            });
        }
    }


    /**
     * Forwards the download label and success flag to the view if it still exists.
     */
    private void invalidateDownloadStatus(String status, boolean isDownloadSuccess) {
        if (getView() == null) {
            return;
        }
        getView().invalidateDownloadStatus(status, isDownloadSuccess);
    }

    /**
     * Detaches this screen from the TTS instance: it removes the forever observers, unbinds and
     * nulls the bound values, and removes the manager callbacks. Playback then moves to the
     * background when it is playing and not forced to stop. Otherwise the instance is released
     * only when it is not the global one.
     */
    public void releaseResource(boolean forceStop) {
        if (mInstance == null) {
            return;
        }
        if (mMsgChapterList != null && mObserverChapterList != null) {
            mMsgChapterList.removeObserver(mObserverChapterList);
        }
        if (mMsgOpenBook != null && mObserverOpenBook != null) {
            mMsgOpenBook.removeObserver(mObserverOpenBook);
        }
        if (mLiveHeaderData != null) {
            mLiveHeaderData.setBindFun(null);
            mLiveHeaderData = null;
        }

        if (mLiveChapterItemList != null) {
            mLiveChapterItemList.setBindFun(null);
            mLiveChapterItemList = null;
        }
        if (mInstance.ttsManager != null) {
            mInstance.ttsManager.setManagerCallback(null);
            mInstance.ttsManager.setPlaybackListener(this, null);
        }
        if (mLiveCurtCatalogIndex != null) {
            mLiveCurtCatalogIndex.setBindFun(null);
            mLiveCurtCatalogIndex = null;
        }
        // Passes null so the manager stops reporting read-task progress to this screen.
        setReadTaskProgressManager(null);
        // 如果要继续播放
        if ((mInstance.ttsManager != null && !forceStop)
                && mInstance.ttsManager.isPlaying()) {
            TTSInstance.moveToBackground();
        } else {
            // The global instance is left alone here, so another owner can still use or stop it.
            if (mInstance != TTSInstance.getInstance()) {
                if (mInstance != null && mInstance.ttsManager != null
                        && mInstance.engineManager != null) {
                    mInstance.ttsManager.release();
                    mInstance.engineManager.release();
                    mInstance = null;
                }
            }
        }
    }

    public void setReadTaskProgressManager(IReadTaskProgressManager manager) {
        if (mInstance != null && mInstance.ttsManager != null) {
            mInstance.ttsManager.setReadTaskProgressManager(manager);
        }
    }


    /**
     * Saves the speed index to the read config before applying it to the manager, so the next
     * session starts at the same speed.
     */
    public void setTTSSpeed(int speedIndex) {
        ConfigMgr.getInstance().getReadConfig().changeTTSSpeedTo(speedIndex);
        mInstance.ttsManager.setSpeed(speedIndex);
    }

    /**
     * Creates the bottom feed ad loader for the "PLAYEBOTTOM" space. Success clears loading and
     * inserts the ad row; failure only clears loading. The loader's removal hook removes the row
     * while the view is attached.
     */
    private void initFeedAd() {
        mFeedAdLoader = new TTSAdLoader("PLAYEBOTTOM");
        mFeedAdLoader.setLoadListener(new TTSAdLoader.LoadListener() {
            @Override
            public void onLoadSuccess(Bundle bundle) {
                if (PluginRely.isDebuggable()) {
                    LOG.D("tts_ad", "【听书底部广告】听书页底部广告加载成功，插入广告");
                }
                setFeedAdLoading(false);
                fetchFeedAdSucc();
            }

            @Override
            public void onLoadFail() {
                if (PluginRely.isDebuggable()) {
                    LOG.D("tts_ad", "【听书底部广告】听书页底部广告加载失败，本次不插入听书底部广告");
                }
                setFeedAdLoading(false);
            }

            @Override
            public void onVideoStart() {

            }

            @Override
            public void onVideoCompleted() {

            }
        });
        mFeedAdLoader.setOnAdRemoved(new Runnable() {
            @Override
            public void run() {
                if (isViewAttached()) {
                    getView().removeBottomAd();
                }
            }
        });
        mFeedAdBean = new BindFunData<>();
    }

    /**
     * Creates and prepares the patch ad loader for the "PLAYERPATCH" space. onCreate passes a null
     * callback, so this first listener never changes the loaded flag.
     */
    private void initPatchAd(PatchAdCallback patchAdCallback) {
        mPatchAdLoader = new TTSAdLoader("PLAYERPATCH");
        mPatchAdLoader.setLoadListener(getPatchLoadListener(patchAdCallback));
        mPatchAdLoader.prepare(getView().getActivity());
    }
}
