/*
 * Shows the reading-history list and its manage mode: onViewCreated binds the bar views, makes the
 * presenter their click listener and builds the adapter over the list container. The presenter
 * then drives the screen through the public methods. Two pieces of state are shared: mMgrMode,
 * which decides which bar views show, and the adapter's selected set, which feeds the counter, the
 * select-all label and deletion. Every field is set in onViewCreated, so the other methods need
 * the view to exist; bindModels and the two callbacks check getView() first.
 */
package com.torbedor.iReader.read.history.ui;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.idejian.LangYRead.R;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.plugin.PluginFactory;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.history.presenter.ReadHistoryPresenter;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;

import java.util.HashSet;
import java.util.List;

/**
 * The reading history screen ("阅读记录"): the records, manage mode (select, select all, delete),
 * open a book, add it to the shelf. {@link ReadHistoryPresenter} drives it.
 */
public class ReadHistoryFragment extends BaseFragment<ReadHistoryPresenter> {

    /**
     * Holds the rows and the selection; every count and select-all decision below reads
     * getModels() and getSelected() from it.
     */
    private ReadHistoryAdapter mAdapter;
    private TextView mManage;
    private TextView mCancel;
    private TextView mSelectAll;
    private TextView mSelectedCount;
    private TextView mDelete;
    private TextView mEmpty;
    /**
     * Whether manage mode is on; showMgrBar reads it to pick which bar views are visible.
     */
    private boolean mMgrMode;

    public ReadHistoryFragment() {
        setPresenter(new ReadHistoryPresenter(this));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_read_history, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mManage = view.findViewById(R.id.Id_manager_tv);
        mCancel = view.findViewById(R.id.tv_cancel);
        mSelectAll = view.findViewById(R.id.btn_select);
        mSelectedCount = view.findViewById(R.id.history_selected_count);
        mDelete = view.findViewById(R.id.delete_view);
        mEmpty = view.findViewById(R.id.history_empty);
        for (View v : new View[]{mManage, mCancel, mSelectAll, mDelete}) {
            v.setOnClickListener(mPresenter);
        }
        // The presenter fills both listener arguments of the adapter, as it already does for the
        // bar buttons.
        mAdapter = new ReadHistoryAdapter((LinearLayout) view.findViewById(R.id.history_list), mPresenter, mPresenter);
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns early once the view is gone, because the fields below belong to it.
     */
    public void bindModels(List<ReadHistoryModel> models, String tag) {
        if (getView() == null) {
            return;
        }
        // The empty label shows only for an empty list.
        mEmpty.setVisibility(models.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.setModels(models);
        // The counter and label are recomputed against the new list, since its size decides
        // whether "all" is selected.
        updateSelectedCount();
    }

    public boolean isInMgrMode() {
        return mMgrMode;
    }

    public void enterMgrMode(String from) {
        // The flag is set before showMgrBar, which reads it to choose the visible views.
        mMgrMode = true;
        mAdapter.setMgrMode(true);
        showMgrBar();
    }

    /** Manage mode with the row at this position selected (a long press). */
    public void enterMgrMode(String from, int position) {
        enterMgrMode(from);
        // Out-of-range positions such as -1, or size() itself, still enter manage mode but select
        // nothing.
        if (position >= 0 && position < mAdapter.getModels().size()) {
            mAdapter.select(mAdapter.getModels().get(position), true);
        }
    }

    public void exitMgrMode() {
        mMgrMode = false;
        mAdapter.setMgrMode(false);
        showMgrBar();
    }

    /**
     * The manage button and the four mode views are always opposite: one group visible, the other
     * gone.
     */
    private void showMgrBar() {
        mManage.setVisibility(mMgrMode ? View.GONE : View.VISIBLE);
        for (View v : new View[]{mCancel, mSelectAll, mSelectedCount, mDelete}) {
            v.setVisibility(mMgrMode ? View.VISIBLE : View.GONE);
        }
        updateSelectedCount();
    }

    public void toggleSelectAll() {
        // With 5 rows and 5 selected, all is true and everything is cleared; with 3 selected, all
        // five are selected. An empty list counts as not all, so it calls selectAll(true) on
        // nothing.
        boolean all = !mAdapter.getModels().isEmpty() && mAdapter.getSelected().size() == mAdapter.getModels().size();
        mAdapter.selectAll(!all);
    }

    public void updateSelectedCount() {
        int n = mAdapter.getSelected().size();
        mSelectedCount.setText(getString(R.string.history_selected_count, n));
        // n > 0 keeps an empty list showing "select all" instead of "select none".
        boolean all = n > 0 && n == mAdapter.getModels().size();
        mSelectAll.setText(all ? R.string.history_select_none : R.string.history_select_all);
    }

    public void showDeleteDialog() {
        // Nothing selected gives a toast and no dialog.
        int n = mAdapter.getSelected().size();
        if (n == 0) {
            APP.showToast(getString(R.string.history_delete_none));
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.history_delete_confirm, n))
                .setPositiveButton(R.string.history_delete_ok, (d, w) -> {
                    PluginRely.showProgressDialog(getActivity(), getString(R.string.history_deleting));
                    // The selection is copied into a new set, so later changes in the adapter do
                    // not alter what the presenter deletes.
                    mPresenter.deleteModels(new HashSet<>(mAdapter.getSelected()));
                })
                .setNegativeButton(R.string.history_delete_cancel, null)
                .show();
    }

    /** The book is on the shelf now: its row drops the add button. */
    public void onAddShelfFinish(String bookId) {
        if (getView() != null) {
            // Every row is rebound rather than the one for bookId, which is unused here.
            mAdapter.bind();
            APP.showToast(getString(R.string.history_added_to_shelf));
        }
    }

    public void cancelPlayVoiceIcon() {
        if (getView() != null) {
            mAdapter.cancelPlayState();
        }
    }

    public String getSelectTab() {
        // Hands back the presenter's current search key.
        return mPresenter.getCurSearchKey();
    }

    public void enterSearchPage() {
        // Opens the search plugin with an empty bundle.
        PluginFactory.launchSearchPlugin(getActivity(), new Bundle(), 3);
    }
}
