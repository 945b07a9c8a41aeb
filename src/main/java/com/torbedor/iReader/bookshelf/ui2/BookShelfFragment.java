/*
 * Adds a sign-in line and a recommendations list to the shared shelf; both are drawn from fields
 * that the presenter fills through onUpdateSignData, showRecommendLoading and
 * updateRecommendListData. Each show method returns while its views do not exist, and
 * onViewCreated then draws whatever state is already held. Recommendations are redrawn on every
 * shelf reread, so a book just added to the shelf drops out of the list.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.idejian.LangYRead.R;
import com.idejian.LangYRead.model.RecommendData;
import com.idejian.LangYRead.model.SignData;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
import com.torbedor.iReader.bookshelf.item.CloudBookItem;
import com.torbedor.iReader.read.Book.BookItem;

/**
 * The bookshelf, the main screen's first tab: the shelf (see {@link AbsShelfFragment}), the
 * sign-in bar and the recommendations. {@link BookShelfPresenter} drives it.
 */
public class BookShelfFragment extends AbsShelfFragment<BookShelfPresenter> {

    private TextView mSign;
    private TextView mRecommendState;
    private LinearLayout mRecommendList;
    private SignData mSignData;
    /**
     * Tells a sign answer of null (failed) apart from no answer yet.
     */
    private boolean mSignLoaded;
    private RecommendData mRecommendData;
    /**
     * While true, only the loading text shows, whatever recommendation data is held.
     */
    private boolean mRecommendLoading;

    public BookShelfFragment() {
        setPresenter(new BookShelfPresenter(this));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mSign = view.findViewById(R.id.shelf_sign);
        mSign.setVisibility(View.VISIBLE);
        // A tap always reports the event; only a signed-out user is sent to login.
        mSign.setOnClickListener(v -> {
            mPresenter.onClickEvent("签到");
            if (!Account.getInstance().isLoggedIn()) {
                AccountHelper.startLogin(getActivity());
            }
        });
        view.findViewById(R.id.shelf_recommend).setVisibility(View.VISIBLE);
        mRecommendState = view.findViewById(R.id.shelf_recommend_state);
        mRecommendList = view.findViewById(R.id.shelf_recommend_list);
        showSign();
        showRecommend();
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected String getPageName() {
        return "bookshelf";
    }

    @Override
    protected void openCloudBook(CloudBookItem item) {
        mPresenter.onClickCloudBook(item);
    }

    @Override
    protected void trackClick(String title) {
        mPresenter.onClickEvent(title);
    }

    @Override
    protected void trackMenu(String button, String action) {
        mPresenter.onClickMenuEvent(button, action);
    }

    @Override
    protected void onShelfChanged() {
        // Every reread of the shelf redraws the recommendations, filtering out books now on the
        // shelf.
        showRecommend();
    }

    /** The sign data the server answered, or null when it could not be loaded. */
    public void onUpdateSignData(SignData item) {
        mSignData = item;
        mSignLoaded = true;
        showSign();
    }

    public void showRecommendLoading() {
        mRecommendLoading = true;
        showRecommend();
    }

    /** The recommendations, or null when they could not be loaded. */
    public void updateRecommendListData(RecommendData item) {
        mRecommendLoading = false;
        mRecommendData = item;
        showRecommend();
    }

    /**
     * An id that is not an integer becomes 0, so the shelf lookup gets a number instead of an
     * exception.
     */
    private static int parseId(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private void showSign() {
        if (mSign == null) {
            return;
        }
        // Four states in order: not answered, failed, needs login (the server's tip alone), or the
        // streak, today's status and gold, with an optional tip on a new line.
        if (!mSignLoaded) {
            mSign.setText(R.string.shelf_sign_loading);
        } else if (mSignData == null) {
            mSign.setText(R.string.shelf_sign_failed);
        } else if (mSignData.needLogin) {
            mSign.setText(mSignData.tip);
        } else {
            mSign.setText("已连续签到 " + mSignData.continuousDays + " 天 · "
                    + (mSignData.signedToday ? "今日已签到" : "今日未签到") + " · 金币 " + mSignData.gold
                    + (TextUtils.isEmpty(mSignData.tip) ? "" : "\n" + mSignData.tip));
        }
    }

    private void showRecommend() {
        if (mRecommendList == null || getActivity() == null) {
            return;
        }
        mRecommendList.removeAllViews();
        // Loading wins over any data held, so a new request hides the old list until it answers.
        if (mRecommendLoading) {
            mRecommendState.setVisibility(View.VISIBLE);
            mRecommendState.setText(R.string.shelf_recommend_loading);
            return;
        }
        // Null means the load failed and an empty list means nothing to recommend; both show a
        // message and no rows.
        if (mRecommendData == null || mRecommendData.books.isEmpty()) {
            mRecommendState.setVisibility(View.VISIBLE);
            mRecommendState.setText(mRecommendData == null ? R.string.shelf_recommend_failed : R.string.shelf_recommend_none);
            return;
        }
        mRecommendState.setVisibility(View.GONE);
        for (RecommendData.Book book : mRecommendData.books) {
            if (DBAdapter.getInstance().queryBookID(parseId(book.id)) != null) {
                // Added to the shelf since the recommendations loaded.
                continue;
            }
            TextView row = new TextView(getActivity());
            row.setText("《" + book.name + "》 " + book.author + (book.freeActivity ? " [限免]" : ""));
            row.setTextColor(getResources().getColor(R.color.shelf_text, null));
            row.setTextSize(16);
            row.setPadding(0, 16, 0, 0);
            // A tap builds a cloud item marked as coming from the recommendations and opens it
            // through the presenter.
            row.setOnClickListener(v -> {
                CloudBookItem item = new CloudBookItem();
                item.bookId = book.id;
                item.name = book.name;
                item.author = book.author;
                item.src = BookItem.SRC_RECOMMEND;
                mPresenter.onClickCloudBook(item);
            });
            mRecommendList.addView(row);
            // The description is optional; its bottom padding, not the row's, puts the gap between
            // entries.
            if (!TextUtils.isEmpty(book.desc)) {
                TextView desc = new TextView(getActivity());
                desc.setText(book.desc);
                desc.setTextColor(getResources().getColor(R.color.shelf_text_weak, null));
                desc.setPadding(0, 0, 0, 16);
                mRecommendList.addView(desc);
            }
        }
    }
}
