/*
 * Builds one row view per model directly into a LinearLayout, with no recycling: each change to
 * the models, the manage mode or the selection calls bind, which removes all rows and inflates
 * them again. Outside manage mode, taps go to the action listener. In manage mode, a tap on the
 * row or its name toggles that model in the selected set and notifies the select listener. The
 * selected set holds model objects by identity, because ReadHistoryModel does not override equals.
 */
package com.torbedor.iReader.read.history.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.idejian.LangYRead.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The rows of the reading history: name, progress, the play state of the book being listened to,
 * "立即阅读" and "加入书架" (text books not on the shelf); in manage mode each row is selected by a tap.
 */
public class ReadHistoryAdapter {

    public interface OnModelActionListener {
        void onModelClick(ReadHistoryModel model);

        void openModel(ReadHistoryModel model, int openType);

        boolean onModelLongClick(ReadHistoryModel model, int position);

        boolean addBookShelf(ReadHistoryModel model);
    }

    public interface OnModelSelectListener {
        void onSelectChange(ReadHistoryModel model, boolean isSelected);
    }

    private final LinearLayout mList;
    private final OnModelActionListener mActionListener;
    private final OnModelSelectListener mSelectListener;
    private final List<ReadHistoryModel> mModels = new ArrayList<>();
    /**
     * setModels keeps this a subset of mModels, and each mode switch clears it.
     */
    private final Set<ReadHistoryModel> mSelected = new HashSet<>();
    private boolean mMgrMode;

    public ReadHistoryAdapter(LinearLayout list, OnModelActionListener actionListener, OnModelSelectListener selectListener) {
        mList = list;
        mActionListener = actionListener;
        mSelectListener = selectListener;
    }

    public void setModels(List<ReadHistoryModel> models) {
        mModels.clear();
        mModels.addAll(models);
        // Keeps only selections whose objects are still in the new list; a fresh copy of an old
        // record counts as new and loses its selection.
        mSelected.retainAll(mModels);
        bind();
    }

    public List<ReadHistoryModel> getModels() {
        return mModels;
    }

    public Set<ReadHistoryModel> getSelected() {
        return mSelected;
    }

    public void setMgrMode(boolean mgrMode) {
        mMgrMode = mgrMode;
        mSelected.clear();
        bind();
    }

    public void select(ReadHistoryModel model, boolean selected) {
        if (selected) mSelected.add(model); else mSelected.remove(model);
        bind();
        // The listener is told after the rows are rebuilt, so it can read getSelected for the new
        // state.
        mSelectListener.onSelectChange(model, selected);
    }

    public void selectAll(boolean selected) {
        mSelected.clear();
        if (selected) mSelected.addAll(mModels);
        bind();
        // Passes a null model to mark a change that covers every row.
        mSelectListener.onSelectChange(null, selected);
    }

    /** Hides the play state of every row (the player stopped or failed). */
    public void cancelPlayState() {
        // Changes only the existing rows; the next bind shows the play state again for whatever
        // book PluginRely then reports as playing.
        for (int i = 0; i < mList.getChildCount(); i++) {
            mList.getChildAt(i).findViewById(R.id.history_item_play).setVisibility(View.GONE);
        }
    }

    public void bind() {
        mList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mList.getContext());
        // Read once per bind; a row shows the play state when its bookId equals this id.
        String playing = PluginRely.getPlayingBookId();
        for (int i = 0; i < mModels.size(); i++) {
            final ReadHistoryModel m = mModels.get(i);
            final int position = i;
            View row = inflater.inflate(R.layout.item_read_history, mList, false);
            // Manage mode prefixes a checkbox mark that reflects the current selection; the
            // progress line shows chapIndex + 1, so index 0 reads as chapter 1.
            String mark = mMgrMode ? (mSelected.contains(m) ? "☑ " : "☐ ") : "";
            ((TextView) row.findViewById(R.id.history_item_name)).setText(mark + "《" + m.bookName + "》");
            ((TextView) row.findViewById(R.id.history_item_progress)).setText(mList.getContext().getString(
                    R.string.library_item_progress, m.chapIndex + 1, m.chapName == null ? "" : m.chapName));
            View play = row.findViewById(R.id.history_item_play);
            play.setVisibility(playing != null && playing.equals(m.bookId) ? View.VISIBLE : View.GONE);
            TextView read = row.findViewById(R.id.history_item_read);
            TextView add = row.findViewById(R.id.history_item_add);
            read.setVisibility(mMgrMode ? View.GONE : View.VISIBLE);
            read.setOnClickListener(v -> mActionListener.openModel(m, 1));
            // Albums, listened books and books without a positive id count as already on the
            // shelf, so only text books whose id DBAdapter cannot find show the add button.
            boolean onShelf = m.isTingOrAlbum() || m.getBookIdInt() <= 0
                    || DBAdapter.getInstance().queryBookID(m.getBookIdInt()) != null;
            add.setVisibility(mMgrMode || onShelf ? View.GONE : View.VISIBLE);
            add.setOnClickListener(v -> mActionListener.addBookShelf(m));
            View.OnClickListener click = v -> {
                if (mMgrMode) {
                    // A tap toggles the current selection state, e.g. selecting an unselected
                    // model, and bind then redraws the mark.
                    select(m, !mSelected.contains(m));
                } else {
                    mActionListener.onModelClick(m);
                }
            };
            // position is this row's index in mModels, captured when the row is built.
            View.OnLongClickListener longClick = v -> mActionListener.onModelLongClick(m, position);
            // The row and its name view get the same handlers, so a tap on the name acts like a
            // tap on the row.
            for (View v : new View[]{row, row.findViewById(R.id.history_item_name)}) {
                v.setOnClickListener(click);
                v.setOnLongClickListener(longClick);
            }
            mList.addView(row);
        }
    }
}
