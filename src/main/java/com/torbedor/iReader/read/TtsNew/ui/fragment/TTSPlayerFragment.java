/*
 * Shows the listening screen and forwards each user action to TTSPlayerPresenter, which pushes
 * data back through the presenter's live fields bound in onViewCreated. The list below the
 * controls mixes similar books, the other-info link, feed ads and recommended books in one mData
 * list. The bound callbacks and fetchRecommend edit that list in place before refreshing the
 * adapter. A one-second clock runs between onResume and onPause to refresh the free-time timer,
 * and presenter messages, including those of the silent chapter downloader, arrive through one
 * main-thread Handler.
 */
package com.torbedor.iReader.read.TtsNew.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.idejian.LangYRead.R;
import com.torbedor.iReader.JNI.parser.ChapterItem;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.privilege.PrivilegeControl;
import com.torbedor.iReader.read.TtsNew.TTSInstance;
import com.torbedor.iReader.recommend.bean.RecommendBean;
import com.torbedor.iReader.recommend.bean.RecommendBook;
import com.torbedor.iReader.recommend.fetch.NovelRecommendFetcher;
import com.torbedor.iReader.ui.view.NovelRecommendLoadMoreLayout;
import com.torbedor.iReader.read.TtsNew.TTSPlayerPresenter;
import com.torbedor.iReader.read.TtsNew.bean.TTSPlayPage;
import com.torbedor.iReader.read.TtsNew.bean.TTSSaveBean;
import com.torbedor.iReader.read.TtsNew.utils.TTSTimeUtil;
import com.torbedor.iReader.read.util.TTSilentSDownloadManager;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.voice.util.AudioRecoverUtils;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The listening page: the book and chapter, the play controls, seek bar, speed, voice and
 * catalogue, download, shelf and "read the original", the free-time timer and similar books.
 */
public class TTSPlayerFragment extends BaseFragment<TTSPlayerPresenter> {

    /**
     * Created in onCreateView; the bound speed callback reaches the menus through it.
     */
    public TTSMenuManager mTtsMenuManager;
    /** The user cancelled the chapter download on leaving. */
    public boolean mIsCancelDownload;

    /**
     * Messages are handled by the presenter's handleMessage; with no presenter they are reported
     * as unhandled.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper(), msg -> mPresenter != null && mPresenter.handleMessage(msg));
    /**
     * The mixed list items, shown in order by ListAdapter: similar books at the top, other items
     * in the order added, and the feed ad at its own index.
     */
    private final ArrayList<Object> mData = new ArrayList<>();
    private View mRoot;
    private TextView mBookName;
    private TextView mChapterName;
    private TextView mTimer;
    private TextView mPlayTime;
    private TextView mCoin;
    private SeekBar mSeek;
    private Button mPlay;
    private Button mSpeed;
    private Button mVoice;
    private Button mDownload;
    private Button mShelf;
    private Button mUnlock;
    private RecyclerView mList;
    private NovelRecommendLoadMoreLayout mLoadMore;
    /**
     * The last state code from the presenter; 3 is treated as playing (pause label, pause on tap,
     * isListenPause false), and 4 triggers the fee and free-time checks.
     */
    private int mPlayState;
    /**
     * True while the user drags the seek bar, so position updates don't move the thumb under the
     * finger.
     */
    private boolean mTracking;

    public TTSPlayerFragment() {
        // The presenter exists from construction, before any lifecycle call.
        setPresenter(new TTSPlayerPresenter(this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Opened by the book's path alone (not the book listened to last): the path is the book to listen to.
        Bundle args = getArguments();
        String path = args == null ? null : args.getString(TTSPlayerPresenter.TTS_OPEN_BOOKPATH);
        if (path != null && args.getSerializable(TTSPlayerPresenter.TTS_OPEN_BEAN_DATA) == null) {
            // The last session comes from the running instance if there is one, otherwise from
            // TTSTimeUtil's saved copy; when its path matches, no bean is added and the saved
            // session opens.
            TTSSaveBean saved = TTSInstance.getInstance() != null ? TTSInstance.getSaveBean() : TTSTimeUtil.getSaveBean();
            if (saved == null || !path.equals(saved.getFilePath())) {
                TTSSaveBean bean = new TTSSaveBean();
                bean.filePath = path;
                args.putSerializable(TTSPlayerPresenter.TTS_OPEN_BEAN_DATA, bean);
            }
        }
        // the user's listening privilege (grants, VIP time) from the server
        if (PluginRely.isLoginSuccess()) {
            PrivilegeControl.getInstance().requestPrivilegeData();
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.tts_player_fragment, container, false);
        mBookName = mRoot.findViewById(R.id.tts_book_name);
        mChapterName = mRoot.findViewById(R.id.tts_chapter_name);
        mTimer = mRoot.findViewById(R.id.tts_timer);
        mPlayTime = mRoot.findViewById(R.id.tts_play_time);
        mCoin = mRoot.findViewById(R.id.tts_coin);
        mSeek = mRoot.findViewById(R.id.tts_seek);
        mPlay = mRoot.findViewById(R.id.tts_play);
        mSpeed = mRoot.findViewById(R.id.tts_speed);
        mVoice = mRoot.findViewById(R.id.tts_voice);
        mDownload = mRoot.findViewById(R.id.tts_download);
        mShelf = mRoot.findViewById(R.id.tts_shelf);
        mUnlock = mRoot.findViewById(R.id.tts_unlock);
        mList = mRoot.findViewById(R.id.tts_list);
        mList.setLayoutManager(new LinearLayoutManager(getContext()));
        mList.setAdapter(new ListAdapter());
        mLoadMore = new NovelRecommendLoadMoreLayout(getContext());
        mLoadMore.setId(R.id.tts_load_more);
        mLoadMore.setOnErrorClickListener(v -> fetchRecommend());
        ((ViewGroup) mRoot).addView(mLoadMore);
        mTtsMenuManager = new TTSMenuManager(this);
        // The silent chapter downloader posts its messages to this page's handler, and so they
        // reach the presenter.
        TTSilentSDownloadManager.getInstance().setHandler(mHandler);
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final TTSPlayerPresenter p = mPresenter;
        mPlay.setOnClickListener(v -> {
            // While playing (state 3) a tap pauses; otherwise it plays from the saved position.
            if (mPlayState == 3) {
                p.onTTSPause();
            } else {
                p.onTTSPlay(null);
            }
        });
        view.findViewById(R.id.tts_prev).setOnClickListener(v -> p.onPlayPrevious());
        view.findViewById(R.id.tts_next).setOnClickListener(v -> p.onPlayNext());
        view.findViewById(R.id.tts_rewind).setOnClickListener(v -> p.onPlayRewind());
        view.findViewById(R.id.tts_forward).setOnClickListener(v -> p.onPlayForward());
        // The catalogue opens with the current chapter checked; with no chapter list the menu does
        // nothing.
        view.findViewById(R.id.tts_catalog).setOnClickListener(v -> mTtsMenuManager.showCatalog(p.mLiveChapterItemList == null ? null : p.mLiveChapterItemList.getValue(), p.mCurChapterId));
        mSpeed.setOnClickListener(v -> mTtsMenuManager.showSpeeds());
        mVoice.setOnClickListener(v -> p.openVoiceMenu());
        mDownload.setOnClickListener(v -> {
            // The download label is refreshed before chapter downloading starts from 0.
            p.invalidateChapDownloadProgress();
            p.startDownloadChap(0);
        });
        mShelf.setOnClickListener(v -> addBookShelf(true));
        view.findViewById(R.id.tts_read_original).setOnClickListener(v -> p.onOpenBook());
        mUnlock.setOnClickListener(v -> p.onClickUnLockBtn());
        mSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                mTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                mTracking = false;
                // The drop point is sent as a fraction, e.g. progress 250 of max 1000 sends 0.25.
                p.onStopTrackingTouch(seekBar.getProgress() / (float) seekBar.getMax());
            }
        });
        p.mLiveHeaderData.setBindFun(data -> {
            mBookName.setText(data.bookName);
            updateShelfStatus(data.isInBookShelf);
            notifyTimer(data.remainFreeTime, data.canUnlock, data.isShowTimer);
        });
        // A new name and a new index both redraw the same label, which combines the two.
        p.mLiveChapterName.setBindFun(name -> showChapter());
        p.mLiveCurtCatalogIndex.setBindFun(index -> showChapter());
        p.mLivePlayState.setBindFun(state -> {
            mPlayState = state;
            mPlay.setText(state == 3 ? "暂停" : "播放");
            // The seek bar is enabled only while the presenter reports the player ready.
            updateSeekBarStatus();
            // A fee chapter or VIP book stopped the player: the purchase or VIP offer; no free time left: the unlock offer.
            if (state == 4 && p.getTTSManager() != null && p.getTTSManager().isFeeBlocked()) {
                p.onBuyClick();
            } else if (state == 4 && p.getTTSManager() != null && p.getTTSManager().isFreeTimeOut()) {
                p.onClockTimerFinish(true);
                showUnlockBottomView(true);
            }
        });
        p.mLiveCurtSpeedIndex.setBindFun(index -> mTtsMenuManager.setSpeedIndex(index));
        p.mLiveSimilarityBookBean.setBindFun(bean -> {
            // Similar books replace the previous ones and go to the top of the list.
            mData.removeIf(o -> o instanceof TTSPlayPage.Book);
            mData.addAll(0, bean.books);
            notifyDataSetChanged();
        });
        p.mOtherInfo.setBindFun(info -> {
            // Only one other-info link is kept, at the end.
            mData.removeIf(o -> o instanceof TTSPlayPage.OtherInfo);
            mData.add(info);
            notifyDataSetChanged();
        });
        p.mFeedAdBean.setBindFun(bean -> {
            // The ad's index is capped by the list size; e.g. position 5 in a 3-item list inserts
            // at 3, the end.
            mData.add(Math.min(bean.position, mData.size()), bean);
            notifyDataSetChanged();
        });
        super.onViewCreated(view, savedInstanceState);
        // Recommended books are fetched once the view and its bindings are set up.
        fetchRecommend();
    }

    /** More books for the user below the similar ones: loading, then the books and "no more", or the failure (tap: again). */
    private void fetchRecommend() {
        mLoadMore.onLoading();
        new NovelRecommendFetcher().fetchRecommend(new NovelRecommendFetcher.OnFetchListener<RecommendBean>() {
            @Override
            public void onSuccess(RecommendBean bean) {
                // The answer can arrive after the page is detached; it is then dropped.
                if (!isAdded()) return;
                if (!bean.isEmpty()) {
                    // Only a non-empty answer replaces the old recommended books, which are
                    // appended after the other items.
                    mData.removeIf(o -> o instanceof RecommendBook);
                    mData.addAll(bean.books);
                    notifyDataSetChanged();
                }
                if (!bean.hasMore()) {
                    mLoadMore.showNoMore();
                }
            }

            @Override
            public void onFail(int code, String msg) {
                if (isAdded()) {
                    mLoadMore.onError();
                }
            }
        });
    }

    /** The free listening time left, once a second while the page shows. */
    private final Runnable mClock = new Runnable() {
        @Override
        public void run() {
            // The timer counts only with a tactic bundle and the timer layout shown; otherwise the
            // timer and the unlock button are hidden.
            if (mPresenter.ttsTacticBundle != null && AudioRecoverUtils.isShowTimerLayout()) {
                long remain = mPresenter.getRemainFreeTTSDuration();
                if (remain > 0) {
                    mPresenter.onClockTimer(remain, true);
                } else {
                    // At zero remaining time the presenter handles the end of free time, on every
                    // tick while it stays at zero.
                    mPresenter.onClockTimerFinish(true);
                }
            } else {
                notifyTimer(0, false, false);
            }
            // Reposts itself every second; onPause removes it and onResume starts it again.
            mHandler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        mHandler.post(mClock);
    }

    @Override
    public void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mClock);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.releaseResource(false);
        }
    }

    /** Back: asks first while chapters download, and hands the position back to the reader it came from. */
    @Override
    public boolean onBackPress() {
        // True consumes the back press while the download alert is shown.
        if (mPresenter.onCacheDownloadAlert()) {
            return true;
        }
        mPresenter.onBackPress();
        // Returning false leaves the back press to the activity.
        return false;
    }

    private void showChapter() {
        TTSPlayerPresenter p = mPresenter;
        String name = p.mLiveChapterName == null ? null : p.mLiveChapterName.getValue();
        List<ChapterItem> list = p.mLiveChapterItemList == null ? null : p.mLiveChapterItemList.getValue();
        Integer index = p.mLiveCurtCatalogIndex == null ? null : p.mLiveCurtCatalogIndex.getValue();
        // The suffix is one-based, e.g. index 4 of 20 chapters shows "  5/20"; without a list or
        // an index it is empty.
        String position = list == null || list.isEmpty() || index == null ? "" : "  " + (index + 1) + "/" + list.size();
        mChapterName.setText((name == null ? "" : name) + position);
    }

    void showSpeed(int index) {
        // The index is clamped into the speed names; e.g. 9 with 6 names shows the last one, and
        // -1 shows the first.
        mSpeed.setText("语速 " + TTSTimeUtil.getSpeedNames().get(Math.max(0, Math.min(index, TTSTimeUtil.getSpeedNames().size() - 1))));
    }

    public void bindPlayPosition(int cur, int duration) {
        mPlayTime.setText(Util.timeToMediaString(cur) + "/" + Util.timeToMediaString(duration));
        if (!mTracking && duration > 0) {
            // Multiplied as long so large times cannot overflow; e.g. cur 30 of 120 with max 1000
            // gives 250. A drag in progress or a zero duration leaves the bar as it is.
            mSeek.setProgress((int) ((long) cur * mSeek.getMax() / duration));
        }
    }

    public void updateSeekBarStatus() {
        mSeek.setEnabled(mPresenter.isTTSPlayerReady());
    }

    public void refreshCurtVoice() {
        notifyVoiceName(mPresenter.getCurVoiceStr());
    }

    public void notifyVoiceName(String name) {
        if (mVoice != null) {
            mVoice.setText(name);
        }
    }

    public void refreshWindowVoiceStatus(int percent) {
    }

    public void openVoiceMenu() {
        mTtsMenuManager.showVoices(mPresenter.getTTSManager());
    }

    public void finish() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    public void setResult(int code, Intent intent) {
        if (getActivity() != null) {
            getActivity().setResult(code, intent);
        }
    }

    /** Leaves the page (after the download was cancelled). */
    public void exitListen() {
        mPresenter.onBackPress();
        finish();
    }

    public boolean isListenPause() {
        // Anything but state 3 counts as paused, including stopped.
        return mPlayState != 3;
    }

    public void setBackground(Drawable drawable, boolean initDelay) {
        mRoot.setBackground(drawable);
    }

    public Handler getHandler() {
        return mHandler;
    }

    public void updateUserTodayGetCoin(int coin) {
        mCoin.setText("今日听书已得金币 " + coin);
    }

    /** This page shows no reading tasks. */
    public void fetcherReadTask() {
    }

    /** The free listening time left; the unlock button while more time can be unlocked. */
    public void notifyTimer(long remain, boolean canUnlock, boolean isFreePeriod) {
        mTimer.setVisibility(isFreePeriod ? View.VISIBLE : View.GONE);
        // The text is set even when the timer is hidden, so it is current when the timer shows.
        mTimer.setText("免费听书剩余 " + Util.timeToMediaString(remain));
        // The unlock button shows only in the free period and only when unlocking is possible.
        mUnlock.setVisibility(isFreePeriod && canUnlock ? View.VISIBLE : View.GONE);
    }

    /** The offer to unlock more listening time (through the privilege page). */
    public void showUnlockBottomView(boolean show) {
        // Only a true argument opens the dialog, and only while there is an activity.
        if (!show || getActivity() == null) return;
        new AlertDialog.Builder(getActivity()).setTitle("解锁听书时长").setMessage("开通会员或领取时长，继续免费听书")
                .setPositiveButton("去解锁", (d, w) -> PrivilegeControl.getInstance().openPrivilegePageSimple(PrivilegeControl.TYPE_DEFAULT, true, 0))
                .setNegativeButton("取消", null).show();
    }

    public void tryLoadPatchAdAfterLoadConfigFinish() {
        if (mPresenter.canLoadPatchAdRightNow()) {
            // Loads the patch ad for space "1" once the config is ready, if the presenter allows
            // it right now.
            fetchPatchAd("1");
        }
    }

    public void fetchPatchAd(String adSpace) {
        // Needs both ad support and permission for the given space; the ad is then loaded with no
        // argument.
        if (mPresenter.isSupportPatchAd() && mPresenter.canLoadPatchAd(adSpace)) {
            mPresenter.loadPatchAd(null);
        }
    }

    public void removeBottomAd() {
        // Removes every feed ad item and redraws the whole list.
        mData.removeIf(o -> o instanceof TTSPlayPage.FeedAdBean);
        notifyDataSetChanged();
    }

    public void addBookShelf(boolean add) {
        // The label changes only when the presenter reports the book added; a false argument does
        // nothing.
        if (add && mPresenter.add2Bookshelf()) {
            updateShelfStatus(true);
            APP.showToast("已加入书架");
        }
    }

    public void updateShelfStatus(boolean inShelf) {
        mShelf.setText(inShelf ? "已在书架" : "加入书架");
        mShelf.setEnabled(!inShelf);
        // Keeps the header data in step, so a later rebind of the header shows the same shelf
        // state.
        if (mPresenter.mLiveHeaderData != null && mPresenter.mLiveHeaderData.getValue() != null) {
            mPresenter.mLiveHeaderData.getValue().isInBookShelf = inShelf;
        }
    }

    public void initDownloadStatus() {
        mDownload.setText("下载");
    }

    public void invalidateDownloadStatus(String status, boolean done) {
        mDownload.setText(status);
        // A finished download disables the button.
        mDownload.setEnabled(!done);
    }

    public List getData() {
        return mData;
    }

    public RecyclerView getRecyclerView() {
        return mList;
    }

    public void notifyItemRemoved(int position, int count) {
        mList.getAdapter().notifyItemRangeRemoved(position, count);
    }

    public void notifyDataSetChanged() {
        mList.getAdapter().notifyDataSetChanged();
    }

    public void notifyItemChanged(int position) {
        mList.getAdapter().notifyItemChanged(position);
    }

    /**
     * RecyclerView does not allow adapter changes during a layout pass, so callers check this
     * first.
     */
    public boolean isRecyclerViewCanRefresh() {
        return mList != null && !mList.isComputingLayout();
    }

    public void showProgressDialog(String msg) {
        APP.showProgressDialog(msg);
    }

    public void hideProgressDialog() {
        APP.hideProgressDialog();
    }

    /** The purchase page of the chapters. */
    public void onPackOrder(int type) {
        // Opens the fee page with this book's id appended to the listening fee link.
        ActivityFee.startFee(getActivity(), URL.URL_TTS_FEE + "?bid=" + mPresenter.getBookId(), 0, false, true, 0f, null);
    }

    /** The VIP (or super VIP) offer for a free user. */
    public void showVipDialog(boolean svip, boolean isVipUser, boolean isVipBook) {
        if (getActivity() == null) return;
        // The title depends on svip and the message on whether the book is a VIP book; the accept
        // button opens the VIP fee page for this book.
        new AlertDialog.Builder(getActivity()).setTitle(svip ? "开通超级会员" : "开通会员")
                .setMessage(isVipBook ? "本书为会员书籍，开通会员后收听" : "开通会员，畅听全部章节")
                .setPositiveButton("开通", (d, w) -> ActivityFee.startFee(getActivity(), URL.URL_TTS_VIP + "?bid=" + mPresenter.getBookId(), 0, false, true, 0f, null))
                .setNegativeButton("取消", null).show();
    }

    /** Similar books (a tap opens its link), the feed ad's place and the link to more. */
    private class ListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView text = new TextView(parent.getContext());
            text.setPadding(8, 16, 8, 16);
            // ViewHolder is abstract, hence the empty anonymous subclass around a plain TextView.
            return new RecyclerView.ViewHolder(text) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            TextView text = (TextView) holder.itemView;
            Object item = mData.get(position);
            // Items without a link get a null click listener, which also clears any listener left
            // on a recycled view.
            String url = null;
            if (item instanceof TTSPlayPage.Book) {
                TTSPlayPage.Book b = (TTSPlayPage.Book) item;
                text.setText("《" + b.name + "》 " + b.author);
                url = b.url;
            } else if (item instanceof RecommendBook) {
                RecommendBook b = (RecommendBook) item;
                text.setText("《" + b.name + "》 " + b.author);
                url = b.url;
            } else if (item instanceof TTSPlayPage.OtherInfo) {
                text.setText(((TTSPlayPage.OtherInfo) item).title);
                url = ((TTSPlayPage.OtherInfo) item).url;
            } else {
                // Any other item, which in this code is the feed ad, shows the ad label.
                text.setText("广告");
            }
            final String link = url;
            text.setOnClickListener(link == null ? null : v -> mPresenter.jumpToUrl(link));
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }
    }
}
