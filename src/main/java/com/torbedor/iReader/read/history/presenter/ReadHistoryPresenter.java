/*
 * Drives the reading-history screen: it keeps the current search keyword and page context, asks a
 * ReadHistoryFetcher to search or delete history entries, and hands the results to the attached
 * ReadHistoryFragment. Lifecycle calls set the order of work: onViewCreated reads arguments and
 * restored state, onActivityCreated runs the first search and registers the account and playback
 * listeners, onResume reruns the search when an account change has flagged it, and onDestroy
 * unregisters the listeners. Clicks, long presses and selection changes are routed to the
 * fragment's management mode, to opening a book, or to adding it to the shelf, and opening and
 * shelf-adding also send analytics events. Playback callbacks only reset the fragment's
 * voice-playing icon.
 */
package com.torbedor.iReader.read.history.presenter;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;
import android.view.View;

import com.idejian.LangYRead.R;
import com.idejian.LangYRead.db.ReadHistoryDao;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.PageTrackHelper;
import com.torbedor.iReader.account.IAccountChangeCallback;
import com.torbedor.iReader.adThird.GiveLogger;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.FileItem;
import com.torbedor.iReader.bookshelf.manager.ShelfBookManager;
import com.torbedor.iReader.plugin.MineRely;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.history.model.ReadHistoryFetcher;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.history.ui.ReadHistoryFragment;
import com.torbedor.iReader.read.history.ui.ReadHistoryAdapter;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class ReadHistoryPresenter extends FragmentPresenter<ReadHistoryFragment> implements View.OnClickListener,
        ReadHistoryAdapter.OnModelActionListener, ReadHistoryAdapter.OnModelSelectListener, ReadHistoryFetcher.Callback, PluginRely.OnPlayStateChangedListener, IAccountChangeCallback {

    /**
     * Bundle key that carries mKeywords from onSaveInstanceState to onViewCreated.
     */
    public static final String KEY_TAG_SELECTED = "key_tag_selected";
    public static final String DEFAULT_PAGE_TYPE = "书架";
    /**
     * Comes from the "previous_page" argument and falls back to a fixed name in onViewCreated. It
     * is sent as the content field of click events and passed to logAddBookshelf.
     */
    public String mFromSource;
    private ReadHistoryFetcher mReadHistoryFetcher;
    /**
     * Keyword of the latest search; onSearchFinish binds only results whose tag equals it.
     */
    private String mKeywords;
    /**
     * Set by onAfterAccountChange and consumed once in onResume.
     */
    private boolean needUpdateList;
    private boolean showTitleBarStyle;
    private String mPageType;

    /**
     * The keyword starts at "全部". The fetcher gets this presenter as its Callback, so
     * onSearchFinish and onDelFinish are called back here.
     */
    public ReadHistoryPresenter(ReadHistoryFragment viewDelegate) {
        super(viewDelegate);
        mKeywords = "全部";
        mPageType = DEFAULT_PAGE_TYPE;
        mReadHistoryFetcher = new ReadHistoryFetcher(this);
    }

    /**
     * A null keyword becomes "全部". The keyword is stored before searching so that onSearchFinish
     * can match the returned tag against it.
     */
    public void doSearch(String keywords) {
        if (keywords == null) {
            keywords = "全部";
        }
        mKeywords = keywords;
        mReadHistoryFetcher.search(keywords);
    }

    /**
     * The fetcher reports completion through onDelFinish.
     */
    public void deleteModels(Set<ReadHistoryModel> models) {
        mReadHistoryFetcher.delete(models);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // A click inside the quick-click window is still reported to tracking but does nothing
        // else.
        if (Util.inQuickClick()) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view);
            return;
        }
        switch (view.getId()) {
            case R.id.tv_cancel:
                getView().exitMgrMode();
                break;
            case R.id.btn_select:
                getView().toggleSelectAll();
                break;
            case R.id.delete_view:
                getView().showDeleteDialog();
                break;
            case R.id.Id_manager_tv:
                getView().enterMgrMode("");
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    @Override
    public void onModelClick(ReadHistoryModel model) {
        // 管理模式下不打开
        if (!getView().isInMgrMode()) {
            // A plain item click passes openType 2, which openModel logs as a "book" click with an
            // empty button. openType 1 logs the "立即阅读" button instead.
            openModel(model, 2);
        }

    }

    @Override
    public void openModel(ReadHistoryModel model, int openType) {
        // Null entries and entries whose isDowning flag is set are ignored.
        if (model == null || model.isDowning) {
            return;
        }
        // When the shelf manager intercepts the open, nothing is logged and the book is not
        // opened.
        if (ShelfBookManager.Holder.getInstance().interceptOpen(model.bookId, true)) {
            return;
        }

        // 1是立即阅读
        if (openType == 1) {
            clickBookEvent(model.getItemId(), model.position,"立即阅读","button", mFromSource, getView().getSelectTab(),model.kocValue);
        } else {
            clickBookEvent(model.getItemId(), model.position,"", "book", mFromSource, getView().getSelectTab(),model.kocValue);
        }
        GiveLogger.logOpenItem(model.getItemId(), model.getShowLocation(), model.getItemType());

        // The open-origin globals are set only for models where isTingOrAlbum is false.
        if (!model.isTingOrAlbum()) {
            APP.mCurOpenReadFrom = "阅读记录";
            APP.mCurOpenReadBillboard = null;
        }

        PluginRely.openBook(model);
    }

    @Override
    public boolean onModelLongClick(ReadHistoryModel model, final int position) {
        // Enters management mode at the pressed position and returns true so the long press is
        // consumed.
        getView().enterMgrMode("长按", position);
        return true;
    }

    @Override
    public boolean addBookShelf(ReadHistoryModel model) {
        if (model == null) {
            return false;
        }

        {
            // Page-level click event for the add-to-shelf button, keyed by the book's id and name.
            ArrayMap<String, String> pageInfo = new ArrayMap<>();
            pageInfo.put("page_type", "reading_log");
            pageInfo.put("page_name", "阅读记录页");
            pageInfo.put("page_key", "");
            pageInfo.put("cli_res_type", "add_bookcase");
            pageInfo.put("cli_res_name", "加入书架");
            pageInfo.put("block_type", "bk");
            pageInfo.put("block_id", model.bookId);
            pageInfo.put("block_name", model.bookName);
            BEvent.clickEvent(pageInfo, true, null);

            // 加入书架 点击事件
            GiveLogger.logAddBookshelf(model.bookId, true,mFromSource);
            clickBookEvent(model.getItemId(), model.position,"加入书架","button", mFromSource, getView().getSelectTab());
        }

        // For isTingOrAlbum models the add is handed to the plugin with type, id and name, and
        // false is returned without any database insert.
        if (model.isTingOrAlbum()) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("type", String.valueOf(model.type));
            params.put("albumId", model.bookId);
            params.put("albumName", model.bookName);
            PluginRely.add2Bookshelf(params);
            return false;
        }

        // When the local file exists, a BookItem is inserted straight into the database.
        // Integer.parseInt throws NumberFormatException if bookId is not numeric.
        if (FILE.isExist(model.bookPath)) {
            BookItem bookItem = new BookItem();
            bookItem.mBookID = Integer.parseInt(model.bookId);
            bookItem.mName = model.bookName;
            bookItem.mFile = model.bookPath;
            bookItem.mType = model.type;
            bookItem.mReadPosition = model.readposition;
            // Type 28 keeps its type and gets a fixed download size; any other type is replaced by
            // the type derived from the file extension.
            if (model.type == 28) {
                bookItem.mDownTotalSize = 4369;
            } else if (!model.isTingOrAlbum()) {
                bookItem.mType = FileItem.getBookType(FILE.getExt(model.bookPath));
            }
            DBAdapter.getInstance().insertBook(bookItem);
            if (isViewAttached()) {
                getView().onAddShelfFinish(model.bookId);
            }
            return false;
        } else {
            // Without a local file the add is delegated by numeric id, and the method returns true
            // only if the file is still missing after that call. All other paths return false.
            PluginRely.addToBookShelf(Integer.parseInt(model.bookId));
            return !FILE.isExist(model.bookPath);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        boolean result = false;
        // The codes handled here mark the message as consumed; any other code goes to the
        // superclass at the end.
        switch (msg.what) {
            case 920006:
            // Both codes carry the book id in arg1. The view is told the add finished, and then
            // the read position stored in the history DAO is copied into the shelf record, so the
            // shelf copy resumes where history left off. The copy happens only when both records
            // exist.
            case 920007: {
                if (isViewAttached()) {
                    getView().onAddShelfFinish(String.valueOf(msg.arg1));
                }
                int bookId = msg.arg1;
                BookItem bookItem = DBAdapter.getInstance().queryBookID(bookId);
                if (bookItem != null) {
                    ReadHistoryModel history = ReadHistoryDao.getInstance().queryByBookId(String.valueOf(bookId));
                    if (history != null) {
                        bookItem.mReadPosition = history.readposition;
                        DBAdapter.getInstance().updateBook(bookItem);
                    }
                }
                result = true;
                break;
            }
            case 920043:
                if (isViewAttached()) {
                    getView().enterMgrMode("");
                }
                result = true;
                break;
            case 920044:
                if (isViewAttached()) {
                    getView().enterSearchPage();
                }
                result = true;
                break;
            default:
                break;
        }

        if (!result) result = super.handleMessage(msg);

        return result;
    }

    @Override
    public void onSelectChange(ReadHistoryModel model, boolean isSelected) {
        // Any selection change just refreshes the selected count, whatever the model or state.
        getView().updateSelectedCount();
    }

    @Override
    public void onDelFinish(Set<ReadHistoryModel> models) {
        // Runs only while the view is attached: it hides the progress dialog, leaves management
        // mode, and reruns the current search so the deleted entries drop out of the list.
        if (isViewAttached()) {
            PluginRely.hideProgressDialog(getView().getActivity());
            getView().exitMgrMode();
            doSearch(mKeywords);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The initial load is triggered here. Both listeners registered below are removed in
        // onDestroy.
        super.onActivityCreated(savedInstanceState);
        //触发加载
        doSearch(mKeywords);
        MineRely.addGlobalAccountChangeCallback(this);
        PluginRely.addPlayStateCallback(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // showTitleBarStyle defaults to true, and the page type defaults to DEFAULT_PAGE_TYPE when
        // its argument is absent.
        Bundle arg = getView().getArguments();
        if (arg != null) {
            mFromSource = arg.getString("previous_page");
            showTitleBarStyle = arg.getBoolean("showTitleBarStyle", true);
            mPageType = arg.getString("argument_pageType", DEFAULT_PAGE_TYPE);
        }

        // A restored keyword replaces the constructor default, so the first search in
        // onActivityCreated uses it.
        if (savedInstanceState != null) {
            mKeywords = savedInstanceState.getString(KEY_TAG_SELECTED, "全部");
        }
        // Covers both a missing argument bundle and an empty "previous_page".
        if (TextUtils.isEmpty(mFromSource)) {
            mFromSource = "阅读记录_我的";
        }
    }

    @Override
    public void cancel(int type, int item) {
        if (isViewAttached()) {
            getView().cancelPlayVoiceIcon();
        }
    }

    @Override
    public void loadPlayTasker(int type, int item) {

    }

    @Override
    public void loadFeeTasker(Bundle bundle) {
    }

    @Override
    public void loadPlayTaskerFinish(Bundle bundle) {

    }

    @Override
    public void onPlayPositionChanged(Bundle bundle, int asyncState) {

    }

    @Override
    public void onBufferingProgressChanged(Bundle bundle, int asyncState) {

    }

    @Override
    public void onMediaParepared(Bundle bundle, int asyncState) {

    }

    @Override
    public void onPlayerStateChanged(Bundle bundle, int asyncState) {

        // Only asyncState values 0, 3 and 4 reset the voice icon; other states are ignored.
        if (isViewAttached() && (asyncState == 0 || asyncState == 3 || asyncState == 4)) {
            getView().cancelPlayVoiceIcon();
        }

    }

    @Override
    public void onMediaError(int what, int extra, Exception e) {
        if (isViewAttached()) {
            getView().cancelPlayVoiceIcon();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in onViewCreated so the same keyword is searched after recreation.
        outState.putString(KEY_TAG_SELECTED, mKeywords);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MineRely.removeGlobalAccountChangeCallback(this);
        PluginRely.removePlayStateCallback(this);
    }

    @Override
    public boolean onBeforeAccountChange(String uid, String newUid) {
        // Takes no action before an account change.
        return false;
    }

    @Override
    public boolean onAfterAccountChange(String oldUid, String newUid) {
        // Flags a refresh only when the new uid is non-empty and the old one is empty or differs
        // ignoring case. For example, "" to "a1" flags a refresh, while "a1" to "A1" does not.
        if (!TextUtils.isEmpty(newUid)) {
            if (TextUtils.isEmpty(oldUid) || !oldUid.equalsIgnoreCase(newUid)) {
                setNeedUpdateList(true);
            }
        }
        return false;
    }

    public void setNeedUpdateList(boolean update) {
        this.needUpdateList = update;
    }

    public String getCurSearchKey() {
        return mKeywords;
    }

    public void onClickNoSearchResult(String key) {
        //无搜索结果时，唤起搜索插件
        Bundle bundle = new Bundle();
        // The plugin is launched with the keyword under "keyWord" and the value 3.
        bundle.putString("keyWord", key);
        PluginFactory.launchSearchPlugin(getView().getActivity() , bundle , 3);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (needUpdateList) {
            // The flag is cleared before searching, so one account change causes one reload.
            setNeedUpdateList(false);
            doSearch(mKeywords);
        }
        // Page-enter tracking; any exception is discarded so that a tracking failure does not
        // interrupt onResume.
        try {
            JSONObject obj = new JSONObject();
            PageTrackHelper.putPageInfo(obj,"阅读记录",mPageType);
            MineRely.sensorsTrack("enter_Page",obj);
        } catch (Exception e) { }
    }

    @Override
    public void onSearchFinish(String tag, List<ReadHistoryModel> models) {
        // Drops stale results. If "全部" is searched and then "x", a late "全部" result carries a tag
        // that does not equal mKeywords and is not bound.
        if (isViewAttached() && mKeywords.equals(tag)) {
            getView().bindModels(models, tag);
        }
    }

    public boolean isShowTitleBarStyle() {
        return showTitleBarStyle;
    }

    public String getPageType() {
        return mPageType;
    }

    /**
     * Passes an empty content1, so the event carries no "content1" key.
     */
    public static void clickBookEvent(String itemId,String position, String button, String type, String content, String tab) {
        clickBookEvent(itemId, position, button, type, content, tab, "");
    }

    /**
     * 阅读记录页面书籍/专辑点击事件,
     * @param itemId item的ID
     * @param position item的位置
     * @param button 增加button标示
     * @param type 书籍/专辑
     * @param content 来源
     * @param tab 选中tab
     * @param content1 koc
     */
    public static void clickBookEvent(String itemId,String position, String button, String type, String content, String tab, String content1) {
        // Builds the click_Item payload. "content1" is added only when it is non-empty, and a JSON
        // or tracking exception is printed and swallowed.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("page", "阅读记录");
            jsonObject.put("block", "item");
            jsonObject.put("position", position);
            jsonObject.put("item_id", itemId);
            jsonObject.put("item_type", type);
            jsonObject.put("button", button);
            jsonObject.put("content", content);
            if (!TextUtils.isEmpty(content1)) {
                jsonObject.put("content1", content1);
            }
            jsonObject.put("tab", tab);
            GiveLogger.track("click_Item", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
