/*
 * Runs the bookshelf screen. onCreate builds the cloud-book, sign and recommend fetchers,
 * registers for account changes and for the app's net-change broadcast, and starts a sign request;
 * onViewCreated then asks for recommendations. Sign data is loaded on a background executor and
 * posted to the main handler before it reaches the view, while recommendation results come back
 * through the RecommendCallback methods onLoading and onFinish. A reconnect, or a switch of
 * account, repeats these requests. onResume also reports, at most once per presenter, an exposure
 * event for the shelf books that came from recommendation, and onDestroy undoes both
 * registrations.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.support.v4.util.SimpleArrayMap;
import android.text.TextUtils;
import android.view.View;

import com.idejian.LangYRead.R;
import com.idejian.LangYRead.callback.RecommendCallback;
import com.idejian.LangYRead.fetcher.ShelfSignFetcher;
import com.idejian.LangYRead.model.RecommendData;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.account.AccountParamSigner;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.CloudBookItem;
import com.torbedor.iReader.bookshelf.manager.CloudBookFetcher;
import com.torbedor.iReader.bookshelf.manager.FreeActivityManager;
import com.torbedor.iReader.bookshelf.manager.ShelfTrackManager;
import com.torbedor.iReader.bookshelf.manager.ShelfPageTracker;
import com.torbedor.iReader.bookshelf.window.ShelfWindowManager;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.sign.SignManager;
import com.torbedor.iReader.threadpool.BackgroundExecutor;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 书架页面P层
 */
public class BookShelfPresenter extends FragmentPresenter<BookShelfFragment> implements View.OnClickListener, IAccountChangeCallback, RecommendCallback {

    /**
     * Created in onCreate; its cached sign data decides whether a reconnect needs a new sign
     * request.
     */
    private ShelfSignFetcher mShelfSignFetcher;
    /**
     * Created in onCreate with this presenter as its callback, so results arrive in onLoading and
     * onFinish; methods that use it skip the call while it is still null.
     */
    private RecommendFetcher mRecommendFetcher;
    private CloudBookFetcher mFetcher;
    /**
     * Kept so onDestroy can unregister the same receiver instance.
     */
    private BroadcastReceiver mReceiver;
    /**
     * Latch set on the first eventRecommend call and never cleared here, so the exposure event is
     * sent at most once per presenter instance.
     */
    private boolean mIsRecommendEvent = false;

    public BookShelfPresenter(BookShelfFragment view) {
        super(view);
    }

    /**
     * 网络是否已连接
     */
    private boolean isNetworkConnected() {
        // DeviceInfor's last network type is -1 when there is no network; any other value counts
        // as connected.
        int netType = DeviceInfor.getLastNetType(APP.getAppContext());
        return netType != -1;
    }

    /**
     * 有网时执行的动作
     */
    private void onNetWorkConnected() {
        // Sign and recommend requests run only while a view is attached, but account params are
        // refreshed in every case.
        if (isViewAttached()) {
            // Sign data already loaded is not fetched again, while recommendations are requested
            // on every reconnect.
            if (mShelfSignFetcher.getSignData() == null) {
                requestSign();
            }
            requestRecommendBook();
        }
        AccountParamSigner.refreshParams();
    }

    /**
     * 注册网络广播，监听网络恢复
     */
    private void registerBroadcast(Context context) {
        // Reacts only to the app's own net-change action, and only when a network is present; a
        // change to offline does nothing.
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if ("com.torbedor.iReader.net.change".equals(action)) {
                    if (isNetworkConnected()) {
                        onNetWorkConnected();
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.torbedor.iReader.net.change");
        // The flagged overload exists from API 33; RECEIVER_NOT_EXPORTED restricts delivery to
        // broadcasts sent from this app.
        if (android.os.Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mReceiver, filter);
        }
    }

    /**
     * 反注册网络广播
     */
    private void unRegisterBroadcast(Context context) {
        // mReceiver is null if onCreate never ran; unregisterReceiver throws when the receiver is
        // not registered, and catching that lets onDestroy still unregister the account callback.
        if (mReceiver != null) {
            try {
                context.unregisterReceiver(mReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only clears the fetcher's cache; a new fetch must be started separately, for example through
     * requestRecommendBook.
     */
    public void clearCacheAndRequestRecommend() {
        if (mRecommendFetcher != null) {
            mRecommendFetcher.clearCache();
        }
    }

    public void eventRecommend() {
        if (mIsRecommendEvent) {
            return;
        }
        // The latch is set before the database query, so an empty shelf still uses up the one
        // report.
        mIsRecommendEvent = true;

        // Scans every shelf book and keeps those whose source is SRC_RECOMMEND.
        ArrayList<BookItem> hotBooks = DBAdapter.getInstance().queryALLBook();
        if (hotBooks != null && hotBooks.size() != 0) {
            StringBuilder bookIds = new StringBuilder();
            boolean isFirst = true;
            int bookId = 0;
            for (int i = 0; i < hotBooks.size(); i++) {
                BookItem bookItem = hotBooks.get(i);
                if (bookItem.mBookSrc == BookItem.SRC_RECOMMEND) {
                    // Builds a comma-joined id list, e.g. recommended books 12 and 40 give
                    // "12,40"; if none match, isFirst stays true and no event is sent.
                    bookIds.append(isFirst ? "" : ",").append(bookItem.mBookID);
                    isFirst = false;
                    // Ends as the id of the last matching book, and only that id decides the
                    // free-activity flag for the whole event.
                    bookId = bookItem.mBookID;
                }
            }
            if (!isFirst) {
                EventMapData data = new EventMapData();
                data.page_type = "bookshelf";
                data.page_name = "书架页";
                data.cli_res_type = "expose";
                data.cli_res_id = bookIds.toString();
                // Extra fields: book_type is always "1", and activity_type is "限免" when the last
                // recommended book is in a free activity, otherwise an empty string.
                SimpleArrayMap map = new ArrayMap();
                map.put("book_type", "1");
                map.put("activity_type",
                        FreeActivityManager.getInstance().isFreeActivity(String.valueOf(bookId)) ? "限免" : "");
                data.ext = map;
                Util.showEvent(data);
            }
        }
    }

    /**
     * 账号变化前回调接口
     */
    @Override
    public boolean onBeforeAccountChange(String oldUserId, String newUserId) {

        // Returns false for every change and does nothing before the switch.
        return false;
    }

    /**
     * 账号变化回调接口
     */
    @Override
    public boolean onAfterAccountChange(String oldUserId, String newUserId) {
        // 登录新账号的时候需要刷新签到和推荐数据
        SignManager.getInstance().reset();
        // SignManager is reset before the new sign request, and both requests run even when the
        // user id did not change.
        requestSign();
        requestRecommendBook();

        // Returns true when the same non-empty id is kept, otherwise true only if nobody is logged
        // in afterwards; e.g. switching from "a" to a logged-in "b" returns false.
        if (!TextUtils.isEmpty(oldUserId) && oldUserId.equals(newUserId)) {
            return true;
        }
        return !Account.getInstance().isLoggedIn();
    }

    /**
     * 点击的时候触发
     */
    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The move-folder and delete controls must carry an Integer tag, which is unboxed and
            // passed to onEditModeClick.
            case R.id.Id_edit_move_folder: {
                mView.onEditModeClick((int) view.getTag());
                break;
            }

            case R.id.btn_select: {
                mView.selectAll();
                break;
            }

            case R.id.delete_view: {
                mView.onEditModeClick((int) view.getTag());
                break;
            }
            default:
                break;
        }
        // Tracking runs for every click, including ids not handled above.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public void onClickCloudBook(CloudBookItem item) {
        // mFetcher exists only after onCreate.
        mFetcher.openItem(item);
    }

    /**
     * 神策-书架点击事件打点
     */
    public void onClickEvent(String title) {
        // JSON or tracker exceptions are swallowed so analytics never breaks a click.
        try {
            JSONObject json = new JSONObject();
            json.put("item_type", "button");
            json.put("position", title);

            MineRely.sensorsTrack("click_Item", json);
        } catch (Exception e) {
        }
    }

    /**
     * 神策-书架点击事件打点
     */
    public void onClickMenuEvent(String button, String action) {
        // Same event name as onClickEvent, with position fixed to "更多" plus the menu button and
        // action.
        try {
            JSONObject json = new JSONObject();
            json.put("item_type", "button");
            json.put("position", "更多");
            json.put("button", button);
            json.put("action", action);
            MineRely.sensorsTrack("click_Item", json);
        } catch (Exception e) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregisterCallback in onDestroy.
        Account.getInstance().registerCallback(this);
        mFetcher = new CloudBookFetcher();
        mShelfSignFetcher = new ShelfSignFetcher();
        mRecommendFetcher = new RecommendFetcher(this);
        registerBroadcast(mView.getContext());
        // Sign is requested at creation; recommendations wait for onViewCreated.
        requestSign();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterBroadcast(mView.getContext());
        Account.getInstance().unregisterCallback(this);
    }

    @Override
    public void onFinish(RecommendData item) {
        getView().updateRecommendListData(item);
    }

    @Override
    public void onLoading() {
        // The loading state is shown only while a view is attached.
        if (isViewAttached()) {
            getView().showRecommendLoading();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Page and track timing stop here and restart in onResume.
        ShelfPageTracker.getInstance().pageExit();
        ShelfTrackManager.getInstance().pauseTrack();
    }

    @Override
    public void onResume() {
        super.onResume();
        ShelfWindowManager.getInstance().refresh();
        ShelfTrackManager.getInstance().resumeTrack();
        getView().enterPage();

        // Runs after the view's enterPage; the latch turns later resumes into no-ops.
        eventRecommend();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Recommendations are requested once the view exists, since onFinish writes their result
        // into it.
        requestRecommendBook();
    }

    /**
     * 请求推荐接口
     */
    public void requestRecommendBook() {
        if (mRecommendFetcher != null) {
            mRecommendFetcher.requestRecommend();
        }
    }

    /**
     * 请求签到接口
     */
    public void requestSign() {
        // The load runs off the main thread; its callback is posted to the main handler, and mView
        // is checked there because the view may be gone by then.
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (mShelfSignFetcher != null) {
                    mShelfSignFetcher.load(item -> {
                        IreaderApplication.getInstance().getMainHandler().post(() -> {
                            if (mView != null) {
                                mView.onUpdateSignData(item);
                            }
                        });
                    }, false);
                }
            }
        });
    }
}
