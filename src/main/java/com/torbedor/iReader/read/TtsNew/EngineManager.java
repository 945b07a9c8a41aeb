/*
 * Runs a native layout engine for spoken playback of a book. It opens the book, finishes catalog
 * loading and hands chapter text to callers through getTtsContent. When the engine reports a
 * recoverable error code, the caller's request is parked in pendingRequest, or the open result
 * stays in pendingLiveData. Main-thread handler messages from the engine then start chapter
 * downloads, token fetches or resource downloads. On success each path calls retryPending, which
 * reruns the catalog finish while catalogReady is false and otherwise reruns the parked request.
 * On failure notifyError resolves and clears whichever of the two is pending.
 */
package com.torbedor.iReader.read.TtsNew;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.idejian.LangYRead.R;
import com.idejian.LangYRead.dFdgFddg.TaskManager;
import com.idejian.LangYRead.dFdgFddg.TokenTask;
import com.idejian.LangYRead.dFdgFddg.EpubResourceTask;
import com.idejian.LangYRead.dFdgFgFF.Task;
import com.idejian.LangYRead.dFdgFgFF.TaskCallback;
import com.idejian.LangYRead.log.Logger;
import com.torbedor.iReader.JNI.JNIHandler;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.engine.JNIPositionContent;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.EngineBaseCore;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.JNI.ui.JNITokenLoader;
import com.torbedor.iReader.Platform.Collection.behavior.BID;
import com.torbedor.iReader.Plug.Tts.LoadDirction;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.Device;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.core.drm.DRMHelper;
import com.torbedor.iReader.core.drm.DRMCallback;
import com.torbedor.iReader.core.drm.DRMPaths;
import com.torbedor.iReader.core.serializedEpub.SerializedEpubUtil;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookHolder;
import com.torbedor.iReader.read.Book.FinishedBookHolder;
import com.torbedor.iReader.read.TtsNew.download.CatalogDownload;
import com.torbedor.iReader.read.TtsNew.download.CatalogDownloader;
import com.torbedor.iReader.read.TtsNew.utils.MsgLiveData;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.RepeatGuard;
import com.torbedor.iReader.voice.media.VoicePlayer;

import java.util.List;

/**
 * 引擎管理器
 */
public class EngineManager implements JNITokenLoader {

/**
 * Holds the callback of a content request parked after a recoverable error. retryPending calls
 * reGetContent and drops the request once it returns true.
 */
public abstract static class RequestCallbackData<T, C> {

    /** 回调 */
    C callback = null;
    /**
     * Stores the callback as given. createRequest never builds one with a null callback.
     */
    RequestCallbackData(C requestCallback) {
        this.callback = requestCallback;
    }

    public C getCallback() {
        return callback;
    }

    /**
     * 重新发一次获取内容请求
     * @param errCode  获取上次失败的错误id
     * @return true 已通知回调, false 仍需等待
     */
    public boolean reGetContent(int errCode) {
        // The base version reports the callback as already notified, so retryPending discards a
        // request of this plain type on its first retry.
        return true;
    }
}


    /** 这个预留分类标识.  */
    private final String engineTag = "TTS_Engine";
    /** 引擎核心*/
    EngineBaseCore engineCore = null;
    /** 书籍配置等数据 */
    private BookHolder bookHolder;

    /** 是否已经成功打开 */
    private boolean catalogReady=false;
    /** 当请书籍没有打开时挂起的返回结果 */
    private MsgLiveData<Object> pendingLiveData = null;
    /** 当请求内容发现需要token等错误挂起的回调 */
    private RequestCallbackData<JNIPositionContent[],ContentCallback> pendingRequest = null;

    /**
     * Field initializers run before this body, so the handler returned to the engine already
     * exists. Registering this object as token loader makes the engine call loadToken. The
     * engine-side holder is host.configFetcher, not host.bookHolder, which only supplies the file
     * path.
     */
    public EngineManager(PlayProgress host) {
        this.host = host;
        engineCore = new EngineBaseCore(new JNIHandler() {
            @Override
            public Handler getHandler() {
                return handler;
            }
        });

        engineCore.setTokenLoader(this);

        bookPath = host.bookHolder.getFilePath();
        // May be null. isSpecialBookType and getDrmFilePath check for that before reading it.
        bookProperty = LayoutCore.getFileBookProperty(bookPath);
        bookKey = host.getBookKey();

        host.configFetcher.setEngine(engineCore);
        bookHolder = host.configFetcher;
    }

    protected Book_Property bookProperty;
    protected String bookKey;
    protected String bookPath;

    private PlayProgress host;

    private boolean isSpecialBookType() {
        // Only type 24 counts. It decides how requestChapterFee filters repeats and whether a
        // token failure deletes and re-downloads the chapter.
        return bookProperty!=null && bookProperty.getBookType() == 24;
    }

    /**
     * Engine messages are handled on the main looper, so every field change below happens on that
     * one thread.
     */
    public Handler handler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 111:
            case 112:
            case 600:
            case 90071:
            case 90072:
                // catalogDownloader stays null until openBook succeeds, so these codes are dropped
                // before then.
                if (catalogDownloader != null) {
                    catalogDownloader.handleMessage(msg);
                }
                break;
            case 410:
                // Reopening passes null, which also replaces any stored pendingLiveData with null.
                openBook(null);
                break;
            case 90004:
                // Marks the catalog not ready and tries a fresh catalog download before finishing
                // the load.
                catalogReady = false;
                finishCatalogLoad(true);
                break;
            case 90009:
            case 90010:
            case 90050:
                // Types 10 and 9 pass arg2 unchanged, other types pass arg2 + 1. For example,
                // arg1=3, arg2=7 gives downloadChapters(3,7) for type 10 and (3,8) otherwise.
                if (bookHolder != null && bookHolder.getBook() != null
                        && (bookHolder.getBook().getBookType() == 10
                            || bookHolder.getBook().getBookType() == 9)) {
                    downloadChapters(msg.arg1, msg.arg2);
                } else {
                    downloadChapters(msg.arg1, msg.arg2 + 1);
                }
                break;
            case 90063: {
                if (catalogDownloader != null) {
                    // When a fee is needed for type 10 or 5, the error is reported and no book
                    // info is set on the downloader.
                    if (TTSInstance.isFeeNeeded()
                            && bookHolder!=null && bookHolder.getBook() != null
                            && (bookHolder.getBook().getBookType() == 10 || bookHolder.getBook().getBookType() == 5)) {
                        notifyError(90009, -1, APP.getString(R.string.tts_need_fee), null);
                        return;
                    }
                    if (bookHolder != null && bookHolder.getBookItem() != null) {
                        catalogDownloader.setBookInfo(bookHolder.getBookItem().mBookID, bookHolder.getBookItem().mName);
                    }
                }
                break;
            }
            case 90056: {
                // Special books pass arg2 + 1 as the chapter. Others pass the fixed -9527, because
                // for them only feeChecked decides whether to repeat.
                requestChapterFee(msg.arg1, isSpecialBookType()? msg.arg2 + 1 : -9527, false);
                break;
            }
            case 90058:
            {
                // Same as 90056, but task=true, so a successful token makes requestChapterFee
                // retry with code 90058.
                requestChapterFee(msg.arg1, isSpecialBookType()?msg.arg2+1:-9527,true);
                break;
            }
            case 90057: {
                fetchDrmToken();
                break;
            }
            case 90067:
                downloadEpubResource();
                break;
            default:
                break;
            }
        }
    };

    void downloadEpubResource(){
        // Downloads to the version-0 resource path, then renames the file to the path for the
        // version stored inside it. For example, a file reporting version 3 moves from path(id,0)
        // to path(id,3).
        int bookId = bookHolder.getBook().getBookId();
        String url = URL.URL_EPUB_PUB_RES_DOWNLOAD + "&bookId=" + bookId;
        final String resPath = PATH.getSerializedEpubResPathName(bookId,0);
        try {
            EpubResourceTask task = new EpubResourceTask(bookId, url, resPath);
            TaskManager.getInstance().submit(task, new TaskCallback() {
                @Override
                public void update(Task task, boolean isOK, Object obj) {
                    APP.hideProgressDialog();
                    if (isOK) {
                        // Before the catalog is ready, a serialized book with no downloaded file
                        // finishes the catalog load directly and skips the rename and retry.
                        if(!catalogReady){
                            if (!FILE.isExist(resPath)) {
                                if(SerializedEpubUtil.isSerialized(bookId)) {
                                    finishCatalogLoad(false);
                                    return;
                                }
                            }
                        }
                        int version = core.getSerialEpubPubResVersion(resPath);
                        String verPath = PATH.getSerializedEpubResPathName(bookId, version);

                        isOK = FILE.rename(resPath,verPath);
                        if(!isOK){
                            // A failed rename still counts as success when the versioned file
                            // already exists.
                            isOK = FILE.isExist(verPath);
                        }
                        if(isOK){
                            retryPending(90067);
                        }
                    }
                    if(!isOK){
                        notifyError(90067,0,"",null);
                    }
                }
            });
        }catch (Exception e){
        }
    }

    /**
     * finish 结果
     * @param checkDownCatalog,是否再下载一次目录文件
     */
    private final void finishCatalogLoad(boolean checkDownCatalog ) {
        // With checkDownCatalog set, the catalog download runs first. Its success reenters this
        // method with false, and its failure posts 3 with the message. The method then pushes
        // finished status and chapter count into the engine and checks isOpened. It posts 1 when
        // opened and 3 on a non-recoverable error. On recoverable codes it keeps pendingLiveData
        // for a later retryPending.
        boolean bookOpened = false;
        if(checkDownCatalog && (catalogDownload!=null) ) {
            bookOpened = catalogDownload.start( new CatalogDownload.Listener() {
                        @Override
                        public void onChapters(List<ChapterItem> chapterItems) {
                        }

                    @Override
                    public void onSuccess(List<ChapterItem> chapterItems) {
                        finishCatalogLoad(false);
                    }

                    @Override
                    public void onFail(int code, String message) {

                        if(pendingLiveData != null) {
                            pendingLiveData.postValue(3, message);
                            pendingLiveData = null;
                        }
                    }
                }
            );
            // When start returns false, 2 is posted and the method returns without clearing
            // pendingLiveData.
            if(!bookOpened){
                if(pendingLiveData != null) {
                    pendingLiveData.postValue(2);
                }
                return;
            }
        }

        // instanceof is false for a null holder, so this test can come before the null check
        // without throwing.
        if (bookHolder instanceof FinishedBookHolder) {
            engineCore.setCatalogStatus(((FinishedBookHolder) bookHolder).isFinished());
            if(bookHolder.getBookItem() != null )
                bookHolder.getBookItem().mBookOverStatus = ((FinishedBookHolder) bookHolder).isFinished() ? 1 : 0;
        }
        if(bookHolder == null){
            if(pendingLiveData !=null){
                pendingLiveData.postValue(3);
                pendingLiveData = null;
            }
            return;
        }

        // Covers holders that are not FinishedBookHolder but whose item already records the
        // finished status 1.
        if( bookHolder.getBookItem() != null && bookHolder.getBookItem().mBookOverStatus == 1)
            engineCore.setCatalogStatus(true);	// 是否在引擎中设置已完结

        engineCore.setCatalogUpdated();

        if (bookHolder.getBookItem() != null)
            bookHolder.getBookItem().mChapterCount = bookHolder.getChapterCount();
        bookHolder.setBookKey(bookKey);

        bookOpened = bookHolder.isOpened();

        if( !bookOpened ){
            //下载类错误，在回调中处理，下载完成后会再次尝试梳理
            switch (EngineBaseCore.mapCodeInJava(engineCore.getOpenError().code)){
                // These codes are resolved by a handler message that starts a download or token
                // fetch. Its success calls retryPending, which calls this method again while
                // catalogReady is false.
                case 90009:
                case 90056:
                case 90057:
                case 90058:
                case 90063:
                case 90067:{
                    break;
                }
                default:{//其他错误只能上层停止播放了
                    if(pendingLiveData !=null){
                        pendingLiveData.postValue(3);
                        pendingLiveData = null;
                    }
                }
                break;
            }
            return;
        }

        // From here on, retryPending reruns pendingRequest instead of this method.
        catalogReady = true;

        if(pendingLiveData !=null){
            pendingLiveData.postValue(1);
            pendingLiveData = null;
        }
    }

    /**
     * 下载章节
    */
    private final void downloadChapters(final int playChapter, final int needChapter) {
        // Checks run in order: fee needed on type 5, no network, no downloader, then no fee on
        // type 10 or 9, which stops playback. Only if all pass does the chapter download start.
        // Every progress tick retries the parked request with 90009. onDone asks the parked
        // callback to retry without clearing pendingRequest.
        if (TTSInstance.isFeeNeeded() && (bookHolder != null && bookHolder.getBook() != null) &&
                bookHolder.getBook().getBookType() == 5) {
            notifyError(90009, -1, APP.getString(R.string.tts_need_fee), null);
            return;
        }
        if (Device.getNetType() == -1) {
            notifyError(90009, -1, APP.getString(R.string.online_net_error_tip), null);
            return;
        }
        if (catalogDownloader == null) {
            return;
        }

        if ((!TTSInstance.isFeeNeeded()) && (bookHolder != null && bookHolder.getBook() != null ) &&
                (bookHolder.getBook().getBookType() == 10
                        || bookHolder.getBook().getBookType() == 9) ) {
            TTSInstance.stop();
            TTSInstance.reset();
            VoicePlayer.getInstance().setPlayState(4, false); //关闭播放器整个服务啊
            return;
        }

        catalogDownloader.download(playChapter,needChapter,!TTSInstance.isFeeNeeded(), new CatalogDownloader.Listener() {

                    @Override
                    public void onProgress(int cur,int all) {
                        // If the retried content still fails with 90009, reGetContent reports the
                        // error and the request is dropped. A different code keeps it parked.
                        retryPending(90009);
                    }

                    @Override
                    public void onError(int type, String err,Object retObj) {
                        notifyError(90009,type,err,retObj);
                    }

                    @Override
                    public void onDone() {
                        // Without a required fee, finishing the download ends the whole player
                        // rather than resuming.
                        if (!TTSInstance.isFeeNeeded()) {
                            TTSInstance.stop();
                            TTSInstance.reset();
                            VoicePlayer.getInstance().setPlayState(4, false); //关闭播放器整个服务啊
                            return;
                        }
                        if (pendingRequest != null) {
                            pendingRequest.getCallback().onRetry(playChapter, needChapter);
                        }
                    }
                }
        );
    }

    /**
     * 请求一次 TOKEN
     */
    private final void fetchDrmToken(){

        // With no network, this goes straight to setPlayTime with a null token, which falls back
        // to the phone clock. Helper callbacks are posted to the application's main thread before
        // setPlayTime runs.
        if (DeviceInfor.getNetTypeImmediately(APP.getAppContext()) == -1) {
            setPlayTime(null,"NET_TYPE_INVALID=true");
            return ;
        }

        DRMHelper helper = new DRMHelper();
        helper.setCallback(new DRMCallback() {
            @Override
            public void onToken(final String token) {
                IreaderApplication.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        setPlayTime(token,"onComplete");
                    }
                });
            }

            @Override
            public void onError(final String message) {
                IreaderApplication.getInstance().post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty error message does nothing, so any parked request stays
                        // pending. Longer messages are cut to 500 characters; an 800-character
                        // message keeps its first 500.
                        if(!TextUtils.isEmpty(message)) {
                            setPlayTime(null,"onError="+(message.length() > 500 ? message.substring(0, 500) : message));
                        }
                    }
                });
            }
        });
        helper.start();
        return ;
    }

    /**
     * 请求某一章的 token
     */
    private final void requestChapterFee(int bookId, int chapter, boolean task) {

        // Special books skip a chapter equal to lastFeeChapter, and other books skip once
        // feeChecked is set. On success the parked work is retried with 90058 when task is true
        // and 90056 otherwise. On failure special books delete the chapter file and download
        // again, while others report 90056.
        if (Device.getNetType() == -1) {
            notifyError(90009, -1, APP.getString(R.string.online_net_error_tip), null);
            return;
        }

        if( isSpecialBookType()){
            if(lastFeeChapter==chapter) return;
        }else if(feeChecked) return;

        Logger.getInstance().log( "chapFee,onJNIEventDRMTokenInner,bookId="+bookId+",chapter="+chapter );
        TokenTask tokenTask = new TokenTask(bookId, chapter, task);
        TaskManager.getInstance().submit(tokenTask, new TaskCallback() {
            @Override
            public void update(Task state, boolean isOK, Object obj) {
                if (isOK) {
                    if(task){
                        retryPending(90058);
                    }else{
                        retryPending(90056);
                    }
                }else{
                    // 获取token失败时删除章节文件并重新下载
                    if( isSpecialBookType() ) {
                        String fn = PATH.getSerializedEpubChapPathName(bookId, chapter);
                        if (FILE.isExist(fn)) {
                            FILE.delete(fn);
                        }
                        downloadChapters(bookId,chapter);
                    }else
                        notifyError(90056,-1,"获取token失败",null);
                }
            }
        });
    }

    private String tokenText ;
    /**
     * 读取 token
     */
    @Override
    public byte[] loadToken(int chapter, int enCode) {
        // The engine calls this as its token loader and gets the bytes synchronously. TokenTask
        // also fills sb with text, and that text is copied into tokenText on the main thread
        // through a post.
        final StringBuilder sb = new StringBuilder();
        byte[] data = TokenTask.loadTokenBytes(chapter,enCode,sb);
        IreaderApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                tokenText = sb.toString();
            }
        });
        return data;
    }

    /**
     * 设置 DRM 时间
     * @return true 成功 false 失败
     */
    private boolean setPlayTime(String drmToken,String token) {
        // The token is applied only when RepeatGuard does not flag it. A skipped or failed attempt
        // leaves tRet nonzero and falls back to the phone time in seconds. For example, a repeated
        // token leaves -1, then setPhoneCurtTime(millis/1000) runs. A result of 0 retries with
        // 90057; anything else reports 90057.
        boolean isSuccess;

        int tRet = -1;
        if( !RepeatGuard.isRepeat(drmToken) ){
            tRet = core.setMemTime(drmToken);
        }

        if (tRet != 0) {
            tRet = core.setPhoneCurtTime(System.currentTimeMillis() / 1000);
        }

        if (tRet == 0) {
            isSuccess = true;

            retryPending(90057);
        } else {
            isSuccess = false;
            notifyError(90057,0,"",null);
        }

        return isSuccess;
    }

    /**
     * 获取Drm文件的路径
     */
    private String getDrmFilePath() {
        // Only type 5 books whose file exists get a path; every other case passes null to
        // openBook.
        if (bookProperty == null) return  null;
        if( bookProperty.getBookType() != 5) return null;

        String drmPath = DRMPaths.getPath(bookProperty.getBookId());
        return FILE.isExist(drmPath) ? drmPath : null;
    }

    /**  上次请求收费的章节  */
    int lastFeeChapter = -1;

    /**  是否已经判断过欠费 */
    boolean feeChecked = false;

    /** 在线下载构造器 */
    private CatalogDownloader catalogDownloader;
    /**
     * Created together with catalogDownloader the first time openBook succeeds.
     */
    private CatalogDownload catalogDownload;

    public void setBookPath(String str ){
        // Only affects later openBook calls; an already open engine keeps its file.
        bookPath = str;
    }

    /**
     * 重新发起请求章节内容
    */
    void retryPending(int errCode){
        // While the catalog is not ready, every successful download or token step reruns
        // finishCatalogLoad. After that it reruns the parked request, keeping it when reGetContent
        // returns false.
        if(!catalogReady) {
            finishCatalogLoad(false);
        } else if (pendingRequest !=null) {
            if(pendingRequest.reGetContent(errCode)){
                pendingRequest = null;
            }
        }
    }

    /**
     * 分发下载结果,在没有书打开情况直接中断.直接中断将上报给回调，外层可决定是否关闭播放器或准备播放器.
    */
    void notifyError(int errorCode,int errCode, String message, Object retObj){
        // With nothing pending, the failure cannot be handed to a caller, so playback stops and a
        // toast shows the message or a generic text. Otherwise the live data receives the message
        // and the request callback receives errCode, and both are cleared so each is notified at
        // most once.
        if( pendingLiveData ==null &&  pendingRequest==null) {
            if(TTSInstance.getInstance() != null && TTSInstance.getInstance().ttsManager!=null) {
                TTSInstance.getInstance().ttsManager.stopPlay(BID.TTSStopBy.notRecord, true, 2);
            }
            if (message != null && message.length()>0) {
                APP.showToast(message);
            }else {
                PluginRely.showToast(R.string.str_tts_play_failed);
            }
        }

        if(pendingLiveData !=null) {
            pendingLiveData.postValue(3, message);
            pendingLiveData = null;
        }
        if (pendingRequest !=null && pendingRequest.getCallback()!=null) {
            pendingRequest.getCallback().onError(errCode,message,retObj) ;
            pendingRequest = null;
        }
    }


    /**
     * 资源释放
     */
    public void release() {
        // Once bookHolder is null, a later finishCatalogLoad posts 3, and the host no longer
        // references its pending callback.
        if( getEngine()!=null )
            getEngine().close();
        bookHolder=null;
        if(host!=null) {
            host.pendingCallback = null;
            host = null;
        }
    }

    public EngineBaseCore getEngine() {
    	return engineCore;
    }

    public void openBook(MsgLiveData<Object> pendingLiveData){
        // A nonzero open result posts 3 at once. Success creates the two downloaders only once.
        // The live data is stored in both cases, replacing any earlier one, for finishCatalogLoad
        // to resolve.
        if(engineCore.openBook(bookPath, getDrmFilePath())!=0) {
            if(pendingLiveData!=null) pendingLiveData.postValue(3);
        } else if(catalogDownload ==null){
            catalogDownloader =  CatalogDownloader.create(host.configFetcher);
            catalogDownload = CatalogDownload.create(host.configFetcher);
        }
        this.pendingLiveData = pendingLiveData;
    }

    public String getNextPosition() {
        // With 10 chapters and current index 9, 10 < 10 fails and null is returned.
        if (getCurrentChapterIndex() + 1 < engineCore.getCatalogCount()) {
            return getChapterPosition(getCurrentChapterIndex() + 1);
        }
        return null;
    }

    public String getPrevPosition() {
        // Null when the current chapter is the first one.
        if(getCurrentChapterIndex()-1 >=0) {
            return getChapterPosition(getCurrentChapterIndex()-1);
        }
        return null;
    }

    /** 上报阅读进度 */
    public void reportProgress(int position) {
        if (catalogDownloader != null) {
            // Saved as 1-based, so position 0 is stored as 1.
            catalogDownloader.saveProgress(bookProperty.getBookId(), position + 1);
        }
    }

    public RequestCallbackData<JNIPositionContent[],ContentCallback> createRequest(final String pos, final LoadDirction dir,final int len,final ContentCallback callback) {
        // A null callback gives a null request, which getTtsContent then stores as pendingRequest.
        if(callback == null) return null;

        return new RequestCallbackData<JNIPositionContent[],ContentCallback>(callback) {
            @Override
            public boolean reGetContent(int errCode) {
                ZLError err = new ZLError();
                // The retry always fetches with the flag set to true, as an asynchronous
                // getTtsContent call does.
                JNIPositionContent[] data = engineCore.getTTSContent(pos, dir.ordinal(), 10000, len,true, err);
                if (data!=null) {
                    callback.onContent(data);
                    return true;
                }
                // Still failing with the same code counts as final, and the callback gets an
                // error. Another code returns false so the request stays parked.
                if(EngineBaseCore.mapCodeInJava(err.code) == errCode){
                    callback.onError(0, "获取章节内容失败！", null);
                    return true;
                }
                return false;
            }
        };
    }

    public int getCurrentChapterIndex(){
        // A non-negative chapter index from the host wins over the engine's current catalog index.
        if( host.getChapterIndex() >=0 ) return host.getChapterIndex();
        return engineCore.getCatalogIndexCur();
    }

    public String getChapterPosition(int catalogIdx) {
	// Indexes outside 0 to count-1 give null. A null position for an isZYEpubTrail book also posts
	// 90063 so the handler can set book info or report a needed fee.
	if(catalogIdx >= engineCore.getCatalogCount() || catalogIdx<0)
	     return null;
	String posStr = engineCore.createPositionByCatalog(catalogIdx, false);
    if(posStr == null && bookHolder.getBook().isZYEpubTrail())
    {
        handler.sendEmptyMessage(90063);
    }
	return posStr;
    }

    public Handler getHandler(){
        return handler;
    }

    /**
     * 获取内容
     * @param requestCallback 回调,为null说明同步返回内容
     * @return 内容,null则出错
     */
    public JNIPositionContent[] getTtsContent(final String positionStr, final LoadDirction dir, final int len,final ContentCallback requestCallback) {
        // Clearing first means only the latest request can be retried. Without a callback the raw
        // result returns, even null or empty. With one, -1 and last chapter report errors, and the
        // six recoverable codes park the request and call onTokenNeeded. Other codes return null
        // without calling the callback.
        pendingRequest =  null;
    	if (positionStr==null) return null;
        String info = "";
        ZLError err = new ZLError();
        JNIPositionContent[] data = null;
        data = engineCore.getTTSContent(positionStr, dir.ordinal(), 10000, len,(requestCallback!=null), err);

        if((data != null && data.length != 0) || requestCallback == null){
            return data;
        }
        int code = EngineBaseCore.mapCodeInJava(err.code);
        if (code == -1) {
            requestCallback.onError(0, info, null);
        } else if (code == EngineBaseCore.ERROR_LAST_CHAPTER) {
            requestCallback.onError(EngineBaseCore.ERROR_LAST_CHAPTER, APP.getString(R.string.tts_already_is_last_chapter),  null);
        } else {
            switch (code){
                case 90009:
                case 90056:
                case 90057:
                case 90058:
                case 90063:
                case 90067:
                    pendingRequest = createRequest(positionStr,dir,len,requestCallback);
                    requestCallback.onTokenNeeded();
                    break;
                default:
                    break;
            }
        }
        return null;
    }

    public boolean appendContent(String contentFile, int book_type, ZLError err) {
        // Type 5 appends as EPUB and leaves err unset; other types append a chapter and let the
        // engine fill err.
        if (book_type == 5) {
            return engineCore.appendEpub(contentFile);
        }
        return engineCore.appendChap(contentFile, err);
    }
}
