/*
 * Shows three tabs of the user's cloud data (books, purchased albums and reservations) as plain
 * text rows, with a sort row per tab, a search box, refresh and a manage toggle that turns taps
 * into delete or cancel confirmations. The presenter fetches the data and calls back into the bind
 * methods. These drop stale results by data tag, store the list, set that tab's entry in mState
 * and redraw. render rebuilds the tab colours, sort row, rows and status text from these fields
 * every time, so any state change only needs a render call after it. Server deletes report back
 * through a main-thread post before the lists are touched.
 */
package com.torbedor.iReader.cloud3.ui;

import android.app.AlertDialog;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.idejian.LangYRead.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.item.CloudBookItem;
import com.torbedor.iReader.bookshelf.manager.CloudBookFetcher;
import com.torbedor.iReader.cloud3.CloudManager;
import com.torbedor.iReader.cloud3.vo.Album;
import com.torbedor.iReader.cloud3.vo.CloudAlbum;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudReserveBean;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.CloudPresenter;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The cloud shelf ("我的书籍"): the user's cloud books, purchased albums and reserved books, each
 * tab with its sort or filter, a search, refresh and a manage mode that deletes. {@link
 * CloudPresenter} drives it; the router opens it by its name ("page://main/CloudFragment").
 */
public class CloudFragment extends BaseFragment<CloudPresenter> {

    /** The presenter's answer that a tapped book is the user's: msg.obj is the item to open. */
    public static final int MSG_BOOK_EXISTS = 920016;

    /**
     * The tab values double as indexes into mState and into the cloud_tabs and cloud_empty string
     * arrays, so their order must match those resources.
     */
    private static final int TAB_BOOK = 0;
    private static final int TAB_ALBUM = 1;
    private static final int TAB_RESERVE = 2;
    private static final int STATE_LOADING = 0;
    private static final int STATE_FAILED = 1;
    private static final int STATE_DONE = 2;

    /** Each load or search takes the next tag; a result with an older tag is dropped. */
    public int mReserveChangeDataTag;
    public int mBookChangeDataTag;
    public int mAlbumChangeDataTag;
    /**
     * Each sort is the index of the picked entry in that tab's sort string array; the presenter
     * reads them through the getters below.
     */
    public int mReserveSort;
    public int mAlbumSort;
    private int mBookSort;

    private int mTab = TAB_BOOK;
    /**
     * Set while the last search had non-empty text; it hides the albums' more link and switches
     * the empty books message to the no-result one.
     */
    private boolean mSearchMode;
    /**
     * While set, taps on books and reservations ask to delete or cancel instead of opening.
     */
    private boolean mManage;
    /**
     * Every tab shows loading until its first bind call arrives.
     */
    private final int[] mState = {STATE_LOADING, STATE_LOADING, STATE_LOADING};
    private List<CloudBook> mBooks = new ArrayList<>();
    private List<CloudAlbum> mAlbums = new ArrayList<>();
    private boolean mAlbumHasMore;
    private CloudReserveBean mReserve;

    private View mRoot;
    private LinearLayout mList;
    private TextView mStateText;
    private TextView mTip;
    private TextView mMore;
    private TextView mManageButton;
    private EditText mSearchText;

    /**
     * Bound to the main looper; a message that arrives after the fragment is detached is dropped
     * by the isAdded check.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_BOOK_EXISTS && isAdded()) {
                openBook((CloudAlbum) msg.obj);
            }
        }
    };

    public CloudFragment() {
        // Created in the constructor so the presenter exists before any view callback uses it.
        setPresenter(new CloudPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_cloud, container, false);
        mList = mRoot.findViewById(R.id.cloud_list);
        mStateText = mRoot.findViewById(R.id.cloud_state);
        mTip = mRoot.findViewById(R.id.cloud_tip);
        mMore = mRoot.findViewById(R.id.cloud_more);
        mManageButton = mRoot.findViewById(R.id.cloud_manage);
        mSearchText = mRoot.findViewById(R.id.cloud_search_text);
        mRoot.findViewById(R.id.cloud_refresh).setOnClickListener(v -> refresh());
        mManageButton.setOnClickListener(v -> {
            // Only the flag and the label change; existing rows read mManage when tapped, so no
            // render is needed.
            mManage = !mManage;
            mManageButton.setText(mManage ? R.string.cloud_manage_done : R.string.cloud_manage);
        });
        mRoot.findViewById(R.id.cloud_search).setOnClickListener(v -> {
            String text = mSearchText.getText().toString().trim();
            // Blank or whitespace-only text leaves search mode, yet the presenter is still given
            // the empty text.
            mSearchMode = !TextUtils.isEmpty(text);
            mPresenter.search(text);
            render();
        });
        mMore.setOnClickListener(v -> {
            // Hidden at once so the same page is not asked for twice; the next album bind shows it
            // again if more remain.
            mMore.setVisibility(View.GONE);
            mPresenter.loadBookClubBuyed(true);
        });
        mStateText.setOnClickListener(v -> {
            // For a failed tab the status text is the retry button; when logged out, login runs
            // first and refresh follows.
            if (mState[mTab] == STATE_FAILED) {
                if (Account.getInstance().isLoggedIn()) {
                    refresh();
                } else {
                    AccountHelper.loginAndRun(getActivity(), this::refresh);
                }
            } else if (mSearchMode && mTab == TAB_BOOK && mBooks.isEmpty()) {
                // Tapping the no-result message passes the presenter's stored search text on.
                mPresenter.onClickNoSearchResult(CloudPresenter.sSearchText);
            }
        });
        LinearLayout tabs = mRoot.findViewById(R.id.cloud_tabs);
        String[] names = getResources().getStringArray(R.array.cloud_tabs);
        // Zero width with weight 1 gives the tabs equal widths; tab i maps in order to TAB_BOOK,
        // TAB_ALBUM and TAB_RESERVE.
        for (int i = 0; i < names.length; i++) {
            final int tab = i;
            TextView t = newText(names[i], v -> {
                mTab = tab;
                render();
            });
            tabs.addView(t, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return mRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only reservations are requested here; the book and album tabs keep showing loading until
        // their bind calls come.
        mPresenter.loadReserveBook();
        render();
    }

    @Override
    public void onResume() {
        super.onResume();
        // the local shelf may have changed while another page was open
        render();
    }

    public Handler getHandler() {
        return mHandler;
    }

    public boolean isInSearchMode() {
        return mSearchMode;
    }

    public int getSortTypeCloudBook() {
        return mBookSort;
    }

    public int getSortTypeAlbum() {
        return mAlbumSort;
    }

    public int getSortTypeReserve() {
        return mReserveSort;
    }

    /**
     * Scrolls the one shared list to the top whatever the tab; the tab argument is not read.
     */
    public void scrollToTop(int tab) {
        if (mRoot != null) {
            ((ScrollView) mRoot.findViewById(R.id.cloud_scroll)).scrollTo(0, 0);
        }
    }

    /**
     * tab must be 0 to 2, an index into mState.
     */
    public void showLoading(int tab) {
        mState[tab] = STATE_LOADING;
        render();
    }

    /** The cloud books (a cursor is not used here), or a failure; a result with an old tag is dropped. */
    public void bindCloudBookList(Cursor cursor, List<?> books, boolean success, int dataTag) {
        if (dataTag != mBookChangeDataTag) {
            return;
        }
        // A fresh list each time: entries that are not CloudBook are skipped and a null list gives
        // an empty one. On failure the list is still replaced, but render shows the failure text
        // instead of rows.
        mBooks = new ArrayList<>();
        for (int i = 0; books != null && i < books.size(); i++) {
            if (books.get(i) instanceof CloudBook) {
                mBooks.add((CloudBook) books.get(i));
            }
        }
        mState[TAB_BOOK] = success ? STATE_DONE : STATE_FAILED;
        render();
    }

    /** The purchased albums, whether more pages follow, or a failure. */
    public void bindBuyedAlbumList(List<CloudAlbum> albums, boolean success, boolean hasMore, int dataTag) {
        if (dataTag != mAlbumChangeDataTag) {
            return;
        }
        // The presenter's list is kept as given, not copied, and a null becomes an empty list.
        mAlbums = albums == null ? new ArrayList<>() : albums;
        mAlbumHasMore = hasMore;
        mState[TAB_ALBUM] = success ? STATE_DONE : STATE_FAILED;
        render();
    }

    public void bindReserveBookList(CloudReserveBean bean, boolean success) {
        // The bean is stored even on failure, but render draws rows only in STATE_DONE.
        mReserve = bean;
        // logged out the server has no reservations to give (50001): the tab asks for login, as the others do
        mState[TAB_RESERVE] = success && Account.getInstance().isLoggedIn() ? STATE_DONE : STATE_FAILED;
        render();
    }

    /**
     * This overload drops results with an old tag, while the two-argument one applies any result.
     */
    public void bindReserveBookList(CloudReserveBean bean, boolean success, int dataTag) {
        if (dataTag == mReserveChangeDataTag) {
            bindReserveBookList(bean, success);
        }
    }

    /** Loads all three lists from the server again. */
    private void refresh() {
        // Without login nothing is requested; the login flow calls refresh again once it runs its
        // action.
        if (!Account.getInstance().isLoggedIn()) {
            AccountHelper.loginAndRun(getActivity(), this::refresh);
            return;
        }
        // a load already running answers for itself
        if (mState[TAB_BOOK] != STATE_LOADING) {
            mState[TAB_BOOK] = STATE_LOADING;
            mPresenter.loadCloudBook();
        }
        if (mState[TAB_ALBUM] != STATE_LOADING) {
            mState[TAB_ALBUM] = STATE_LOADING;
            mPresenter.loadBookClubBuyed(false);
        }
        // Reservations are requested again even while a request is already running.
        mState[TAB_RESERVE] = STATE_LOADING;
        mPresenter.loadReserveBook();
        render();
    }

    private void render() {
        // Bind calls may arrive before onCreateView; their data is kept and drawn once the views
        // exist.
        if (mRoot == null) {
            return;
        }
        LinearLayout tabs = mRoot.findViewById(R.id.cloud_tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            ((TextView) tabs.getChildAt(i)).setTextColor(getResources().getColor(
                    i == mTab ? R.color.theme_color_tab_select : R.color.shelf_text_weak, null));
        }
        renderSorts();
        // Rows are rebuilt from scratch on every render, each with a new click listener.
        mList.removeAllViews();
        mTip.setVisibility(View.GONE);
        mMore.setVisibility(View.GONE);
        int count = 0;
        if (mState[mTab] == STATE_DONE) {
            if (mTab == TAB_BOOK) {
                for (CloudBook b : mBooks) {
                    // One database lookup per book on each render marks the books already on the
                    // local shelf; the render in onResume keeps this current.
                    boolean onShelf = DBAdapter.getInstance().queryBookID(b.mBookId) != null;
                    addRow(title(b.mBookName, b.mAuthor) + (onShelf ? getString(R.string.cloud_on_shelf) : ""),
                            v -> onClickBook(b, onShelf));
                }
                count = mBooks.size();
            } else if (mTab == TAB_ALBUM) {
                for (CloudAlbum a : mAlbums) {
                    // Each album entry is read as an Album for its name, author, type and id.
                    Album album = (Album) a;
                    addRow(title(album.name, album.author), v -> mPresenter.jumpBookClub(album.type, album.id));
                }
                count = mAlbums.size();
                // The more link shows only when the server reported further pages and no search is
                // active.
                mMore.setVisibility(mAlbumHasMore && !mSearchMode ? View.VISIBLE : View.GONE);
            } else if (mReserve != null) {
                if (!TextUtils.isEmpty(mReserve.mTipMessage)) {
                    mTip.setText(mReserve.mTipMessage);
                    mTip.setVisibility(View.VISIBLE);
                }
                for (int i = 0; mReserve.mBookList != null && i < mReserve.mBookList.size(); i++) {
                    CloudReserveBean.ReserveBookItem r = mReserve.mBookList.get(i);
                    addRow(title(r.name, r.author) + " · " + r.bottom, v -> onClickReserve(r));
                }
                count = mReserve.mBookList == null ? 0 : mReserve.mBookList.size();
            }
        }
        // The status text follows a fixed order: loading, then failed (a login prompt when logged
        // out), then empty. When there are rows to show it stays null and is hidden.
        String state = null;
        if (mState[mTab] == STATE_LOADING) {
            state = getString(R.string.cloud_loading);
        } else if (mState[mTab] == STATE_FAILED) {
            state = getString(Account.getInstance().isLoggedIn() ? R.string.cloud_failed : R.string.cloud_need_login);
        } else if (count == 0) {
            // cloud_empty is indexed by tab, so it needs one entry for each of the three tabs.
            state = mSearchMode && mTab == TAB_BOOK
                    ? getString(R.string.cloud_no_search_result, CloudPresenter.sSearchText)
                    : getResources().getStringArray(R.array.cloud_empty)[mTab];
        }
        mStateText.setText(state);
        mStateText.setVisibility(state == null ? View.GONE : View.VISIBLE);
    }

    private void renderSorts() {
        LinearLayout sorts = mRoot.findViewById(R.id.cloud_sorts);
        sorts.removeAllViews();
        // The sort row always belongs to the shown tab; any tab other than books or albums uses
        // the reserve sorts.
        int array = mTab == TAB_BOOK ? R.array.cloud_sort_book : mTab == TAB_ALBUM ? R.array.cloud_sort_album : R.array.cloud_sort_reserve;
        int current = mTab == TAB_BOOK ? mBookSort : mTab == TAB_ALBUM ? mAlbumSort : mReserveSort;
        String[] names = getResources().getStringArray(array);
        for (int i = 0; i < names.length; i++) {
            final int sort = i;
            TextView t = newText(names[i], v -> onClickSort(sort));
            t.setTextColor(getResources().getColor(i == current ? R.color.theme_color_tab_select : R.color.shelf_text_weak, null));
            // the sorts share the row's width
            t.setPadding(0, 20, 0, 20);
            t.setGravity(android.view.Gravity.CENTER);
            sorts.addView(t, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void onClickSort(int sort) {
        if (mTab == TAB_BOOK) {
            mBookSort = sort;
        } else if (mTab == TAB_ALBUM) {
            mAlbumSort = sort;
        } else {
            mReserveSort = sort;
        }
        // Choosing a sort leaves search mode and clears the box before the presenter is told.
        mSearchMode = false;
        mSearchText.setText("");
        mPresenter.onClickSort(mTab, sort);
        render();
    }

    private void onClickBook(CloudBook book, boolean onShelf) {
        if (mManage) {
            confirm(getString(R.string.cloud_delete_confirm, book.mBookName), () ->
                    CloudManager.getInstance().deleteBook(book, ok -> IreaderApplication.getInstance().post(() -> {
                        if (ok) {
                            // CloudBook does not override equals, so this removes the very object
                            // the row was built from.
                            mBooks.remove(book);
                            render();
                        }
                        APP.showToast(ok ? R.string.cloud_deleted : R.string.cloud_delete_failed);
                    })));
        } else if (onShelf) {
            openBook(book);
        } else {
            // For a book not yet on the shelf, the presenter checks it first; MSG_BOOK_EXISTS
            // brings the item back to open.
            mPresenter.checkBookAsset(book);
        }
    }

    private void onClickReserve(CloudReserveBean.ReserveBookItem item) {
        if (mManage) {
            confirm(getString(R.string.cloud_reserve_cancel_confirm, item.name), () -> cancelReserve(item));
        } else if (item.isShelf) {
            mPresenter.checkBookAsset(item);
        } else {
            APP.showToast(item.bottom);
        }
    }

    /** Cancels the reservation on the server, then takes it out of the lists. */
    private void cancelReserve(CloudReserveBean.ReserveBookItem item) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((task, event, obj) -> {
            boolean ok = false;
            try {
                // Success needs both a data event and a JSON code of exactly 0; a missing code
                // counts as -1, and bad JSON counts as failure.
                ok = event == HttpChannel.EVENT_DATA && new JSONObject(String.valueOf(obj)).optInt("code", -1) == 0;
            } catch (Exception e) {
                ok = false;
            }
            final boolean done = ok;
            // Posted so that the presenter's data and the views change on the main thread.
            IreaderApplication.getInstance().post(() -> {
                if (done) {
                    mPresenter.removeItemReserve(item);
                    render();
                }
                APP.showToast(done ? R.string.cloud_deleted : R.string.cloud_delete_failed);
            });
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_CLOUD_RESERVE_CANCEL + "?id=" + item.id));
    }

    /** Opens a cloud book or a reserved book on sale: from the shelf, else downloaded onto it. */
    private void openBook(CloudAlbum item) {
        CloudBookItem book = new CloudBookItem();
        // Only cloud books and reservations can be opened; any other item returns without effect.
        // A CloudBook id of 123 becomes the string "123".
        if (item instanceof CloudBook) {
            book.bookId = String.valueOf(((CloudBook) item).mBookId);
            book.name = ((CloudBook) item).mBookName;
        } else if (item instanceof CloudReserveBean.ReserveBookItem) {
            book.bookId = ((CloudReserveBean.ReserveBookItem) item).id;
            book.name = ((CloudReserveBean.ReserveBookItem) item).name;
        } else {
            return;
        }
        book.src = BookItem.SRC_CLOUD;
        new CloudBookFetcher().openItem(book);
    }

    private void confirm(String message, Runnable action) {
        // Only the positive button runs the action; the negative button just closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton(R.string.cloud_ok, (d, w) -> action.run())
                .setNegativeButton(R.string.cloud_cancel, null)
                .show();
    }

    private static String title(String name, String author) {
        // For example, name A with author B gives 《A》 B, and an empty author gives just 《A》.
        return "《" + name + "》" + (TextUtils.isEmpty(author) ? "" : " " + author);
    }

    private void addRow(String text, View.OnClickListener click) {
        mList.addView(newText(text, click), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView newText(String text, View.OnClickListener click) {
        TextView t = new TextView(getActivity());
        t.setText(text);
        // setPadding takes pixels, so these gaps do not scale with screen density.
        t.setPadding(24, 20, 24, 20);
        t.setTextColor(getResources().getColor(R.color.shelf_text, null));
        t.setOnClickListener(click);
        return t;
    }
}
