/*
 * Builds the end-of-book recommendation panel: a FrameLayout that stacks an empty/loading
 * container under a vertical content column holding a status line, a title with a reward hint, and
 * a scrolling list of book rows. The constructor builds the views, applies the night-mode colours
 * and starts a load through BookEndRecommendLoader. Results come back through a weakly held
 * callback and are posted to the UI thread. They then either fill the list, or switch to the empty
 * state and notify StateListener. Row exposure events are queued until onShown and sent at once
 * after that, while clicks are always sent immediately. The reading-gold task "pos_bookend"
 * decides whether rows carry a coin reward and whether the recommended ids are reported.
 */
package com.torbedor.iReader.read.ui.bookEnd;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dj.api.component.ui.EmptyUI;
import com.idejian.LangYRead.R;
import com.torbedor.iReader.Entrance.UrlEntrance;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.api.ApiMgr;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.task.ReadGoldTask;
import com.torbedor.iReader.read.task.ReadTaskManager;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.view.ReadPageScrollView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

// 阅读尾页-推荐区组件
public class BookEndRecommendBookView extends FrameLayout {
    private static final String TAG = "BookEndRecommendBookView";

    // 颜色常量
    public static final int COLOR_TEXT_BLACK = 0xff222222;
    public static final int COLOR_TEXT_DARK = 0xff333333;
    /**
     * The alpha bytes give roughly 50% opacity for 0x80 (128/255) and roughly 75% for 0xBF
     * (191/255) over the same dark greys.
     */
    public static final int COLOR_TRANSLUCENT_TEXT = 0x80333333;
    public static final int COLOR_TEXT_DARK_ALT = 0xff333333;
    public static final int COLOR_TEXT_DARK_DIM = 0xBF333333;
    public static final int COLOR_TEXT_BLACK_DIM = 0xBF222222;

    // 内容区
    private LinearLayout contentLayout;
    private TextView bookStatusView;
    private TextView recommendTitleView;
    private TextView rewardHintView;
    private ReadPageScrollView scrollView;
    private LinearLayout bookListContainer;

    // 空态
    private FrameLayout emptyContainer;
    private EmptyUI emptyUI;

    // 状态
    private boolean dataError = false;
    /**
     * Holds every row created by addBookItem so that applyNightMode can restyle rows added after
     * construction.
     */
    private List<BookEndItemView> itemViews = new ArrayList<>();
    /**
     * Set by onShown and cleared by onDetached; trackItem reads it to decide whether an exposure
     * is queued or sent.
     */
    private boolean attached;
    /**
     * Exposure payloads built while the panel is not shown; flushPendingTrack drains them in
     * insertion order.
     */
    private final List<JSONObject> pendingTrackEvents = new ArrayList<>();
    private StateListener listener;
    private BookEndRecommendLoader loader;

    /**
     * One listener instance is shared by every row created in addBookItem.
     */
    private BookEndItemView.OnBookClickListener itemClickListener = new BookEndItemView.OnBookClickListener() {
        @Override
        public void onBookClick(View view, ReadEndListData.SectionBook item, int position) {
            // A null item is ignored completely, so no click event is sent and no navigation
            // happens.
            if (item != null) {
                // 点击事件埋点
                trackBookClick(item.id, item.coinNum > 0);
                // 点击item埋点(公共埋点)
                trackItem(false, item, position);
                // 跳转
                String url = item.url;
                // Both click events are already sent before this check, so a click with no current
                // activity is still tracked but does not navigate.
                if (APP.getCurrActivity() != null) {
                    UrlEntrance.startUrl(url, null);
                }
            }
        }
    };
    private String itemId;

    /**
     * The loader must be assigned before init, because init ends with loadData, which calls
     * loader.load. The callback holds this view only weakly, so a pending load does not keep the
     * view alive.
     */
    public BookEndRecommendBookView(Context context, String itemId, StateListener listener) {
        super(context);
        this.itemId = itemId;
        WeakCallback callback = new WeakCallback(this);
        this.listener = listener;
        loader = new BookEndRecommendLoader(callback);
        init();
    }

    public boolean isDataError() {
        return dataError;
    }

    /**
     * The order matters. Adding the empty container first places the content column above it in
     * the FrameLayout, and buildHeader must run before applyNightMode, which dereferences the text
     * views.
     */
    private void init() {
        // 20dp of horizontal padding on both sides, with no vertical padding.
        int padding = Util.dipToPixel2(20.0F);
        setPadding(padding, 0, padding, 0);

        initEmptyView();
        buildHeader();
        applyNightMode(PluginRely.getEnableNight());
        loadData();
    }

    private void initEmptyView() {
        emptyContainer = new FrameLayout(getContext());
        emptyContainer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(emptyContainer);

        // When no factory is registered, emptyUI stays null; every later use is null-checked, so
        // the empty container then shows nothing.
        EmptyUI.Factory factory = ApiMgr.registry.get(EmptyUI.Factory.class);
        if (factory != null) {
            emptyUI = factory.create(emptyContainer);
            emptyUI.setNoneTipText("点击加载更多内容～");
            emptyUI.onLoading();
            // Tapping the error state retries by calling loadData again with the same itemId.
            emptyUI.onErrorClick(new Function1<EmptyUI, Unit>() {
                @Override
                public Unit invoke(EmptyUI emptyUI) {
                    loadData();
                    return null;
                }
            });
        }
    }

    /**
     * Creates the content column: the status line with drawables on both sides, a horizontal row
     * with the title and hint, and a scroll view wrapping the vertical list that showData fills.
     */
    private void buildHeader() {
        int drawablePadding = Util.dipToPixel2(16.0F);

        contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(contentLayout);

        bookStatusView = new TextView(getContext());
        bookStatusView.setTextColor(COLOR_TEXT_DARK_ALT);
        bookStatusView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 24);
        bookStatusView.getPaint().setFakeBoldText(true);
        bookStatusView.setIncludeFontPadding(false);
        bookStatusView.setCompoundDrawablePadding(drawablePadding);
        bookStatusView.setCompoundDrawablesWithIntrinsicBounds(
                PluginRely.getDrawable(R.drawable.ic_bookstatus_left),
                null,
                PluginRely.getDrawable(R.drawable.ic_bookstatus_right),
                null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        bookStatusView.setLayoutParams(layoutParams);
        // INVISIBLE rather than GONE keeps the line's height, so the title row does not shift when
        // text is set.
        bookStatusView.setVisibility(View.INVISIBLE);
        contentLayout.addView(bookStatusView);

        LinearLayout recommendLayout = new LinearLayout(getContext());
        recommendLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Bottom gravity aligns the 17dp title and the 13dp hint along their bottom edges.
        recommendLayout.setGravity(Gravity.BOTTOM);
        LinearLayout.LayoutParams recommendLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recommendLayout.setLayoutParams(recommendLayoutParams);
        contentLayout.addView(recommendLayout);

        recommendTitleView = new TextView(getContext());
        recommendTitleView.setTextColor(COLOR_TEXT_DARK);
        recommendTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        recommendTitleView.setMaxLines(1);
        recommendTitleView.setIncludeFontPadding(false);
        recommendTitleView.setEllipsize(TextUtils.TruncateAt.END);
        recommendTitleView.getPaint().setFakeBoldText(true);
        LinearLayout.LayoutParams recommendTvLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        recommendTitleView.setLayoutParams(recommendTvLayoutParams);
        recommendLayout.addView(recommendTitleView);

        rewardHintView = new TextView(getContext());
        rewardHintView.setTextColor(0xFF999999);
        rewardHintView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        rewardHintView.setMaxLines(1);
        rewardHintView.setIncludeFontPadding(false);
        rewardHintView.setEllipsize(TextUtils.TruncateAt.END);
        // The hint reuses the title's wrap-content params, so both shrink to their text.
        recommendLayout.addView(rewardHintView, recommendTvLayoutParams);

        scrollView = new ReadPageScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(false);
        LinearLayout.LayoutParams scrollLp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        scrollLp.topMargin = Util.dipToPixel2(10);
        scrollView.setLayoutParams(scrollLp);
        contentLayout.addView(scrollView);

        bookListContainer = new LinearLayout(getContext());
        bookListContainer.setOrientation(LinearLayout.VERTICAL);
        bookListContainer.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        scrollView.addView(bookListContainer);
    }

    /**
     * Puts the empty UI into the loading state before every request, including retries from the
     * error state.
     */
    private void loadData() {
        if (emptyUI != null) {
            emptyUI.onLoading();
        }
        loader.load(itemId);
    }

    private void logDebug(String msg) {
        LOG.I(TAG, msg);
    }

    public boolean isAttached() {
        return attached;
    }

    /**
     * Sends each queued exposure as a get_Item event and removes it, leaving the queue empty for
     * the next hidden period.
     */
    private void flushPendingTrack() {
        if (Util.isEmpty(pendingTrackEvents)) {
            return;
        }

        Iterator<JSONObject> iterator = pendingTrackEvents.iterator();
        while (iterator.hasNext()) {
            JSONObject obj = iterator.next();
            MineRely.sensorsTrack("get_Item", obj);
            iterator.remove();
        }
        pendingTrackEvents.clear();
    }

    /**
     * Being static, the callback keeps no implicit reference to the view. When the view has
     * already been collected, the result is dropped. Both paths go through the post methods, which
     * switch to the UI thread.
     */
    private static class WeakCallback implements BookEndRecommendLoader.LoadCallback {
        private WeakReference<BookEndRecommendBookView> viewRef;

        private WeakCallback(BookEndRecommendBookView view) {
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onSuccess(ReadEndListData data) {
            BookEndRecommendBookView view = viewRef.get();
            if (view != null) {
                view.postLoadSuccess(data);
            }
        }

        @Override
        public void onError() {
            BookEndRecommendBookView view = viewRef.get();
            if (view != null) {
                view.postLoadFail();
            }
        }
    }

    /**
     * position is the book's index in the section list, and rows are appended in that order. Each
     * added row also produces an exposure event through trackItem.
     */
    private void addBookItem(ReadEndListData.SectionBook item, ViewGroup parent, int position) {
        if (item == null || parent == null)
            return;
        BookEndItemView itemView = new BookEndItemView(getContext());
        itemView.setPosition(position);
        itemView.setBook(item);
        itemView.setOnBookClickListener(itemClickListener);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        itemView.setLayoutParams(params);
        parent.addView(itemView);
        itemViews.add(itemView);

        trackItem(true, item, position);
    }

    // 书尾推荐区曝光埋点
    public static void trackBookEndExposure() {
        try {
            JSONObject o = new JSONObject();
            o.put("page", "电子书阅读页"); //当前页面
            o.put("block", "item");  //模块
            o.put("position", "书尾内容推荐"); //位置
            ReadGoldTask task = ReadTaskManager.getInstance().getTask("pos_bookend");
            if (task != null) {
                o.put("reward_type1", "新书阅读时长任务奖励"); //奖励类型
            }
            MineRely.sensorsTrack("get_Item", o);
        } catch (Exception e) {
        }
    }

    /**
     * Click event in the same page/block/position shape as the exposure, plus the book id. The
     * reward type is included only when isTask is true.
     */
    public static void trackBookClick(String id, boolean isTask) {
        try {
            JSONObject o = new JSONObject();
            o.put("page", "电子书阅读页"); //当前页面
            o.put("block", "item");  //模块
            o.put("position", "书尾内容推荐"); //位置
            o.put("item_id", id);
            if (isTask) {
                o.put("reward_type1", "新书阅读时长任务奖励"); //奖励类型
            }
            MineRely.sensorsTrack("click_Item", o);
        } catch (Exception e) {
        }
    }

    // 公共埋点：曝光事件先缓存，点击事件直接上报
    private void trackItem(boolean isExp, ReadEndListData.SectionBook item, int position) {
        if (item == null) {
            return;
        }

        try {
            String eventName = isExp ? "get_Item" : "click_Item";
            String recommendType = item.recommend;
            if (TextUtils.isEmpty(recommendType)) {
                recommendType = "原样式";
            }

            try {
                JSONObject o = new JSONObject();
                o.put("page", "书尾推荐"); //当前页面
                o.put("block", "item");  //模块
                o.put("position", recommendType); //位置
                o.put("position_number", position);
                o.put("content", "书尾推荐");
                o.put("item_id", item.id);
                o.put("reward_type1", item.coinNum > 0 ? "新书阅读时长任务奖励" : "");
                // Exposures wait for onShown; once the page is shown they are sent at once.
                if (isExp && !attached) {
                    pendingTrackEvents.add(o);
                } else {
                    MineRely.sensorsTrack(eventName, o);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * attached is set before flushing, so rows tracked from now on go straight out. The panel
     * exposure is sent on every call, followed by any queued row exposures.
     */
    public void onShown() {
        attached = true;
        trackBookEndExposure();
        flushPendingTrack();
    }

    /**
     * After this, new row exposures queue again until the next onShown.
     */
    public void onDetached() {
        attached = false;
    }

    /**
     * In night mode the hint takes COLOR_TEXT_DARK, otherwise grey 0xFF999999. Rows restyle
     * themselves, but during init the list is still empty, so only the header is affected then.
     */
    public void applyNightMode(boolean enableNight) {
        if (enableNight) {
            bookStatusView.setTextColor(COLOR_TEXT_DARK);
            recommendTitleView.setTextColor(COLOR_TEXT_DARK);
            rewardHintView.setTextColor(COLOR_TEXT_DARK);
        } else {
            bookStatusView.setTextColor(COLOR_TEXT_DARK);
            recommendTitleView.setTextColor(COLOR_TEXT_DARK);
            rewardHintView.setTextColor(0xFF999999);
        }

        if (!Util.isEmpty(itemViews)) {
            for (int i = 0; i < itemViews.size(); i++) {
                itemViews.get(i).applyNightMode(enableNight);
            }
        }
    }

    /**
     * Re-reads the global night setting and applies it.
     */
    public void refreshNightMode() {
        applyNightMode(PluginRely.getEnableNight());
    }

    /**
     * The loader callback may arrive off the main thread, so the view update is posted to the UI
     * thread.
     */
    public void postLoadSuccess(ReadEndListData data) {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showData(data);
            }
        });
    }

    /**
     * Only the first section module is used. The checks fall through to showNoData with a code
     * naming the failure: 4 for null data, 3 for missing or empty sections, 2 for a null first
     * module, and 1 for a null section or an empty book list.
     */
    public void showData(ReadEndListData data) {
        if (PluginRely.isDebuggable()) {
            logDebug("onLoadSuccess");
        }

        dataError = false;
        Util.showViews(contentLayout);
        // The content column is shown and the empty container hidden before the data is checked;
        // the showNoData paths reverse this.
        Util.hideView(emptyContainer);
        hideEmpty();

        if (data != null) {
            ReadEndListData.BookInfo bookInfo = data.bookInfo;
            if (bookInfo != null) {
                String completeStateStr = bookInfo.getCompleteStateStr();
                bookStatusView.setText(completeStateStr);
            }

            ArrayList<ReadEndListData.SectionModule> sections = data.sections;
            if (sections != null && sections.size() > 0) {
                ReadEndListData.SectionModule sectionModule = data.sections.get(0);
                if (sectionModule != null) {
                    ReadEndListData.Section section = sectionModule.section;
                    if (section != null) {
                        ArrayList<ReadEndListData.SectionBook> books = section.books;
                        if (books != null && books.size() > 0) {
                            ReadGoldTask readGoldTask = ReadTaskManager.getInstance().getTask("pos_bookend");
                            recommendTitleView.setText("看过这本书的人还喜欢");
                            if (readGoldTask != null) {
                                rewardHintView.setVisibility(View.VISIBLE);
                                // The hint shows the per-book coin amount from the task; for
                                // example, a getOneBookCoin of 50 gives "（试读拿50金币）".
                                rewardHintView.setText(String.format("（试读拿%s金币）", String.valueOf(readGoldTask.getOneBookCoin())));
                            } else {
                                rewardHintView.setVisibility(View.INVISIBLE);
                            }
                            ArrayList<ReadEndListData.SectionBook> bookList = section.books;
                            StringBuilder bookIds = new StringBuilder();
                            // When the task exists, each book's id is appended comma-separated
                            // (ids a and b give "a,b"). Its coinNum is set before addBookItem, so
                            // both the row and its exposure event see the reward.
                            for (int i = 0; i < bookList.size(); i++) {
                                ReadEndListData.SectionBook book = bookList.get(i);
                                if (readGoldTask != null) {
                                    if (!TextUtils.isEmpty(bookIds)) {
                                        bookIds.append(",");
                                    }
                                    bookIds.append(book.id);
                                    book.coinNum = readGoldTask.getOneBookCoin();
                                }
                                addBookItem(book, bookListContainer, i);
                            }
                            // bookIds is non-empty only when the task is non-null and at least one
                            // book was added, so readGoldTask is never dereferenced here without a
                            // task.
                            if (!TextUtils.isEmpty(bookIds)) {
                                ReadTaskManager.getInstance().reportRecommendBooks("pos_bookend", String.valueOf(readGoldTask.getInCrId()), readGoldTask.getType(), bookIds.toString());
                            }
                            // Returning here skips the showNoData fallbacks below.
                            return;
                        }
                    }
                    showNoData(1);
                } else {
                    showNoData(2);
                }
            } else {
                showNoData(3);
            }
        } else {
            showNoData(4);
        }
    }

    /**
     * Posts the failure handling to the UI thread for the same reason as postLoadSuccess.
     */
    public void postLoadFail() {
        PluginRely.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showLoadFail();
            }
        });
    }

    /**
     * Shows the error state, whose click handler retries the load, then tells the listener that no
     * list will be shown.
     */
    public void showLoadFail() {
        if (PluginRely.isDebuggable()) {
            logDebug("onLoadFail");
        }
        dataError = true;
        Util.hideView(contentLayout);
        Util.showViews(emptyContainer);
        if (emptyUI != null) {
            emptyUI.onError();
        }
        if (listener != null) {
            listener.onDataUnavailable();
        }
    }

    /**
     * Same handling as showLoadFail except that the empty UI shows its "none" state. position is
     * only a diagnostic code written to the debug log.
     */
    public void showNoData(int position) {
        if (PluginRely.isDebuggable()) {
            logDebug("onNoData:" + position);
        }

        dataError = true;
        Util.hideView(contentLayout);
        Util.showViews(emptyContainer);
        if (emptyUI != null) {
            emptyUI.onNone();
        }
        if (listener != null) {
            listener.onDataUnavailable();
        }
    }

    /**
     * Hides the empty UI's own content; showData separately hides its container.
     */
    private void hideEmpty() {
        if (emptyUI != null) {
            emptyUI.hide();
        }
    }

    /**
     * Notified after every failed load and every response with no usable books, but not after a
     * successful load.
     */
    public interface StateListener {
        void onDataUnavailable();
    }

}
