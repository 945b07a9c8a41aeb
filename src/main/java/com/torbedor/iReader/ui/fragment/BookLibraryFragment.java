/*
 * Shows the reading history as one inflated row per book, plus a search word and a cold-read pop
 * of recent books. The presenter is created in the constructor and also handed to the pop. The
 * history is fetched again through ReadHistoryFetcher whenever the fragment resumes or is shown
 * again. When the fetch finishes, a copy of the list is stored in BookLibraryManager and the rows
 * are rebuilt. Each "continue" button carries its model and its label as tags, and passes clicks
 * to the presenter. Every public binding method checks getView first, so calls that arrive after
 * the view is gone are dropped.
 */
package com.torbedor.iReader.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.idejian.LangYRead.R;
import com.torbedor.iReader.bookLibrary.model.BookLibraryManager;
import com.torbedor.iReader.bookshelf.coldread.ColdOpenBookPopView2;
import com.torbedor.iReader.read.history.model.ReadHistoryFetcher;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.BookLibraryPresenter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * The book library, the main screen's second tab: the search word and the reading history, each
 * book with its "continue reading" button; the cold-read pop of recent books above them.
 * {@link BookLibraryPresenter} drives it.
 */
public class BookLibraryFragment extends BaseFragment<BookLibraryPresenter> implements ReadHistoryFetcher.Callback {

    /**
     * The fragment itself is the fetcher's callback, so search results arrive in onSearchFinish.
     */
    private final ReadHistoryFetcher mFetcher = new ReadHistoryFetcher(this);
    private ScrollView mScroll;
    private LinearLayout mList;
    private TextView mEmpty;
    private TextView mSearch;
    private View mPopContainer;
    private ColdOpenBookPopView2 mPop;

    /**
     * The presenter exists before any view is made, so it can be used from onViewCreated.
     */
    public BookLibraryFragment() {
        setPresenter(new BookLibraryPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book_library, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mScroll = view.findViewById(R.id.library_scroll);
        mList = view.findViewById(R.id.library_history_list);
        mEmpty = view.findViewById(R.id.library_empty);
        mSearch = view.findViewById(R.id.library_search);
        mPopContainer = view.findViewById(R.id.cold_pop_container);
        mPop = view.findViewById(R.id.cold_pop);
        // The pop gets the presenter before super.onViewCreated and before the first presenter
        // call below.
        mPop.setPresenter(mPresenter);
        super.onViewCreated(view, savedInstanceState);
        // Loads the search words once per view creation; the history is loaded in onResume.
        mPresenter.loadSearchPreWords();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The history is fetched again each time the fragment resumes, so a book read elsewhere
        // shows its new progress.
        loadHistory();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // A fragment that is hidden and shown again does not get onResume, so showing it
            // triggers its own reload here.
            loadHistory();
        }
    }

    private void loadHistory() {
        mFetcher.search(ReadHistoryFetcher.KEY_ALL);
    }

    @Override
    public void onSearchFinish(String tag, List<ReadHistoryModel> models) {
        // Passes the manager a copy, so later changes to the fetcher's list do not reach it.
        BookLibraryManager.getInstance().setData(new ArrayList<>(models));
        bindHistory(models);
    }

    @Override
    public void onDelFinish(Set<ReadHistoryModel> models) {
    }

    private void bindHistory(List<ReadHistoryModel> models) {
        // The fetch can finish after the view is destroyed; without a view there is nothing to
        // bind.
        if (getView() == null) {
            return;
        }
        // Old rows are removed first, so a repeated load replaces the list instead of appending to
        // it.
        mList.removeAllViews();
        mEmpty.setVisibility(models.isEmpty() ? View.VISIBLE : View.GONE);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (ReadHistoryModel m : models) {
            // Passing mList with attachToRoot false gives the row its layout params without adding
            // it twice.
            View row = inflater.inflate(R.layout.item_book_library_history, mList, false);
            ((TextView) row.findViewById(R.id.library_item_name)).setText("《" + m.bookName + "》");
            ((TextView) row.findViewById(R.id.library_item_progress)).setText(getString(
                    R.string.library_item_progress, m.chapIndex + 1, m.chapName == null ? "" : m.chapName));
            TextView button = row.findViewById(R.id.read_continue_tv);
            // The listen label is chosen only when the flag is exactly the string "true"; null or
            // any other value gives the read label.
            String label = getString("true".equals(m.isLastReadStatusTTS) ? R.string.library_continue_listen : R.string.library_continue_read);
            button.setText(label);
            // The plain tag carries the model, and the tag keyed by R.id.read_continue_tv carries
            // the label, so the presenter can read both from the clicked view.
            button.setTag(m);
            button.setTag(R.id.read_continue_tv, label);
            // The presenter receives the view and its id, which is read_continue_tv for every row.
            button.setOnClickListener(v -> mPresenter.onClick(v, v.getId()));
            mList.addView(row);
        }
    }

    /** Shows the cold-read pop with these books (up to four). */
    public void showColdPop(List<ReadHistoryModel> books) {
        if (getView() != null) {
            mPop.setBooks(books);
        }
    }

    public void setColdPopGone() {
        if (getView() != null) {
            mPopContainer.setVisibility(View.GONE);
        }
    }

    public void scrollToTop() {
        if (getView() != null) {
            mScroll.scrollTo(0, 0);
        }
    }

    public void setSearchWord(String word) {
        if (getView() != null) {
            mSearch.setText(getString(R.string.library_search_word, word));
        }
    }

    /** Rebinds the user's channel (the history) from these data; null or refresh loads it again. */
    public void updateChannelView(ArrayList datas, int selectedIndex, boolean refresh) {
        // Null data or a refresh request triggers a new fetch; otherwise the given list is bound
        // directly.
        if (datas == null || refresh) {
            loadHistory();
        } else {
            // The raw list is assumed to hold ReadHistoryModel items.
            bindHistory((List<ReadHistoryModel>) datas);
        }
    }
}
