/*
 * Builds the shelf screen as plain text rows in one vertical layout, which render() rebuilds from
 * scratch after any change of books, cloud books, edit mode or selection. enterPage() starts the
 * stay tracker, rereads the database through refreshShelf(), then for a signed-in user fetches
 * cloud books and renders again when they arrive. Edit mode keeps a set of selected database ids.
 * A finished move or delete leaves edit mode and rereads the shelf. Subclasses supply the page
 * name and pass clicks and events to their presenter.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.idejian.LangYRead.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.item.CloudBookItem;
import com.torbedor.iReader.bookshelf.manager.CloudBookFetcher;
import com.torbedor.iReader.bookshelf.manager.ShelfPageTracker;
import com.torbedor.iReader.bookshelf.manager.ShelfTrackManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.fragment.base.BaseFragment;
import com.torbedor.iReader.ui.presenter.FragmentPresenter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * What the shelf screens share: the shelf's books (the database's, grouped by folder, then the
 * signed-in user's cloud books not on the shelf), and edit mode (select one or all, move to a
 * folder, delete). The presenter gets the edit bar's clicks and calls back
 * {@link #onEditModeClick(int)} and {@link #selectAll()}.
 */
public abstract class AbsShelfFragment<P extends FragmentPresenter> extends BaseFragment<P> {

    /** Tag of the edit bar's "move to folder". */
    public static final int EDIT_MOVE_FOLDER = 1;
    /** Tag of the edit bar's "delete". */
    public static final int EDIT_DELETE = 2;

    protected View mRoot;
    private LinearLayout mList;
    private TextView mEmpty;
    private TextView mEditButton;
    private TextView mSelectAll;
    private View mEditBar;

    /**
     * Toggled by the edit button and by setEditMode; each switch clears the selection.
     */
    private boolean mEditMode;
    /**
     * Database ids (BookItem.mID) of the selected books, in the order they were picked; it only
     * ever holds ids of books in mBooks, because refreshShelf prunes it on every reread.
     */
    private final Set<Long> mSelected = new LinkedHashSet<>();
    /**
     * The books as last read by refreshShelf(); render() and the selection work on this list, not
     * on the database.
     */
    private ArrayList<BookItem> mBooks = new ArrayList<>();
    /**
     * Replaced by each cloud fetch (a null answer becomes empty) and emptied when no user is
     * signed in.
     */
    private ArrayList<CloudBookItem> mCloudBooks = new ArrayList<>();
    private final CloudBookFetcher mCloudFetcher = new CloudBookFetcher();

    /** The page's name for the stay tracker. */
    protected abstract String getPageName();

    /** Opens a cloud book through the presenter. */
    protected abstract void openCloudBook(CloudBookItem item);

    /** Reports a click of the page's own buttons through the presenter. */
    protected abstract void trackClick(String title);

    /** Reports an edit-mode action through the presenter. */
    protected abstract void trackMenu(String button, String action);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_bookshelf, container, false);
        mList = mRoot.findViewById(R.id.shelf_list);
        mEmpty = mRoot.findViewById(R.id.shelf_empty);
        mEditButton = mRoot.findViewById(R.id.shelf_edit);
        mSelectAll = mRoot.findViewById(R.id.btn_select);
        mEditBar = mRoot.findViewById(R.id.shelf_edit_bar);
        // The presenter is cast to a click listener, so a presenter used with this class must
        // implement View.OnClickListener or the cast fails.
        View.OnClickListener presenter = (View.OnClickListener) mPresenter;
        mSelectAll.setOnClickListener(presenter);
        View move = mRoot.findViewById(R.id.Id_edit_move_folder);
        // The tags let the presenter's one listener tell the move button from the delete button
        // and pass the action back to onEditModeClick.
        move.setTag(EDIT_MOVE_FOLDER);
        move.setOnClickListener(presenter);
        View delete = mRoot.findViewById(R.id.delete_view);
        delete.setTag(EDIT_DELETE);
        delete.setOnClickListener(presenter);
        // The label is read before the flip, so the event names the action clicked (edit or done),
        // not the label shown afterwards.
        mEditButton.setOnClickListener(v -> {
            trackClick(mEditButton.getText().toString());
            setEditMode(!mEditMode);
        });
        return mRoot;
    }

    /** The page shows (each resume): the stay timer starts and the shelf is read again. */
    public void enterPage() {
        ShelfPageTracker.getInstance().pageEnter(getPageName());
        // The local books render right away; the cloud callback renders a second time, so the
        // shelf does not wait on the network.
        refreshShelf();
        if (Account.getInstance().isLoggedIn()) {
            mCloudFetcher.fetchCloudBooks(books -> {
                mCloudBooks = books == null ? new ArrayList<>() : books;
                render();
            });
        } else {
            // Clearing the list here keeps cloud books from an earlier fetch off the shelf once
            // nobody is signed in.
            mCloudBooks = new ArrayList<>();
            render();
        }
    }

    /** Reads the shelf's books from the database again and shows them. */
    public void refreshShelf() {
        mBooks = DBAdapter.getInstance().queryALLBook();
        Set<Long> ids = new HashSet<>();
        for (BookItem b : mBooks) {
            ids.add(b.mID);
        }
        // Drops selected ids whose books are gone: with books 3 and 5 selected and 5 deleted, the
        // selection becomes {3}. This keeps selectAll()'s size check and getSelectedBooks()
        // consistent.
        mSelected.retainAll(ids);
        render();
        // The subclass hook runs after the new list is already drawn.
        onShelfChanged();
    }

    /** The shelf's books were read again. */
    protected void onShelfChanged() {
    }

    public void setEditMode(boolean editMode) {
        mEditMode = editMode;
        // Both entering and leaving edit mode clear the selection, so each edit session starts
        // with nothing selected.
        mSelected.clear();
        render();
    }

    /** Selects every book, or none when all are selected already. */
    public void selectAll() {
        if (!mEditMode) {
            return;
        }
        // Equal sizes mean every book is selected, since mSelected is a subset of mBooks' ids:
        // with 4 books and 4 selected a click clears all, with 3 selected it adds the missing one.
        // On an empty shelf 0 equals 0 and the empty selection stays empty.
        if (mSelected.size() == mBooks.size()) {
            mSelected.clear();
        } else {
            for (BookItem b : mBooks) {
                mSelected.add(b.mID);
            }
        }
        render();
    }

    /** An edit-bar action on the selected books: {@link #EDIT_MOVE_FOLDER} or {@link #EDIT_DELETE}. */
    public void onEditModeClick(int action) {
        // Dialogs need the activity, so nothing happens when the fragment is detached or not in
        // edit mode.
        if (!mEditMode || getActivity() == null) {
            return;
        }
        // Copied now, so the dialogs act on the books chosen at the click even if the selection
        // changes while they are open.
        final ArrayList<BookItem> selected = getSelectedBooks();
        if (selected.isEmpty()) {
            APP.showToast(getString(R.string.shelf_select_none));
            return;
        }
        if (action == EDIT_MOVE_FOLDER) {
            showMoveDialog(selected);
        } else if (action == EDIT_DELETE) {
            // Deletion waits for confirmation; the message gives the number of books, and
            // cancelling changes nothing.
            new AlertDialog.Builder(getActivity())
                    .setMessage("删除所选的 " + selected.size() + " 本书？")
                    .setPositiveButton(R.string.shelf_ok, (d, w) -> {
                        trackMenu(getString(R.string.shelf_delete), getString(R.string.shelf_ok));
                        deleteBooks(selected);
                    })
                    .setNegativeButton(R.string.shelf_cancel, null)
                    .show();
        }
    }

    public ArrayList<BookItem> getSelectedBooks() {
        // Walks mBooks rather than the set, so the result follows shelf order and holds only books
        // still on the shelf.
        ArrayList<BookItem> list = new ArrayList<>();
        for (BookItem b : mBooks) {
            if (mSelected.contains(b.mID)) {
                list.add(b);
            }
        }
        return list;
    }

    /** Puts the books in the folder (null: out of any folder) and leaves edit mode. */
    public void moveToFolder(ArrayList<BookItem> books, String folder) {
        for (BookItem b : books) {
            DBAdapter.getInstance().updateShelfItemFolder(b.mID, folder);
        }
        // The event's action is the folder name, or an empty string when the books leave their
        // folder.
        trackMenu(getString(R.string.shelf_move_folder), folder == null ? "" : folder);
        setEditMode(false);
        refreshShelf();
    }

    private void deleteBooks(ArrayList<BookItem> books) {
        for (BookItem b : books) {
            // For each book the database row goes first, then its file; afterwards edit mode ends
            // and the shelf is reread.
            DBAdapter.getInstance().deleteBook(b.mID);
            FILE.delete(b.mFile);
        }
        setEditMode(false);
        refreshShelf();
    }

    private void showMoveDialog(final ArrayList<BookItem> books) {
        final ArrayList<String> folders = DBAdapter.getInstance().queryAllShelfFolder();
        final ArrayList<String> items = new ArrayList<>(folders);
        // The two extra entries follow the folders, so a click's index maps back by position. With
        // 3 folders, 0 to 2 pick a folder, 3 asks for a new name and 4 moves the books out of any
        // folder.
        items.add(getString(R.string.shelf_new_folder));
        items.add(getString(R.string.shelf_out_of_folder));
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.shelf_move_folder)
                .setItems(items.toArray(new String[0]), (d, which) -> {
                    if (which < folders.size()) {
                        moveToFolder(books, folders.get(which));
                    } else if (which == folders.size()) {
                        showNewFolderDialog(books);
                    } else {
                        moveToFolder(books, null);
                    }
                })
                .show();
    }

    private void showNewFolderDialog(final ArrayList<BookItem> books) {
        final EditText name = new EditText(getActivity());
        name.setId(R.id.shelf_folder_name);
        name.setHint(R.string.shelf_new_folder);
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.shelf_new_folder)
                .setView(name)
                .setPositiveButton(R.string.shelf_ok, (d, w) -> {
                    // The name is trimmed and a blank one is ignored, so OK then closes the dialog
                    // without moving anything.
                    String folder = name.getText().toString().trim();
                    if (!TextUtils.isEmpty(folder)) {
                        moveToFolder(books, folder);
                    }
                })
                .setNegativeButton(R.string.shelf_cancel, null)
                .show();
    }

    private void render() {
        // Returns before the views exist or once the fragment is detached, so enterPage and the
        // cloud callback may call it at any time.
        if (mList == null || getActivity() == null) {
            return;
        }
        mEditButton.setText(mEditMode ? R.string.shelf_edit_done : R.string.shelf_edit);
        mSelectAll.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
        // The button offers unselect only when every book is selected; an empty shelf always shows
        // select-all.
        mSelectAll.setText(!mBooks.isEmpty() && mSelected.size() == mBooks.size()
                ? R.string.shelf_unselect_all : R.string.shelf_select_all);
        mEditBar.setVisibility(mEditMode ? View.VISIBLE : View.GONE);
        mList.removeAllViews();

        // Folders are listed in the order their first book appears. Books in A, none, B, A give
        // the header for A with 2 books, then B with 1, then the book without a folder.
        ArrayList<String> folders = new ArrayList<>();
        for (BookItem b : mBooks) {
            if (!TextUtils.isEmpty(b.mClass) && !folders.contains(b.mClass)) {
                folders.add(b.mClass);
            }
        }
        for (String folder : folders) {
            int count = 0;
            for (BookItem b : mBooks) {
                if (folder.equals(b.mClass)) {
                    count++;
                }
            }
            // Folder headers are not clickable and use a smaller text size than the rows of 16.
            addRow("文件夹：" + folder + "（" + count + "）", null).setTextSize(15);
            for (BookItem b : mBooks) {
                if (folder.equals(b.mClass)) {
                    addBookRow(b, true);
                }
            }
        }
        // Server ids of every shelf book, in a folder or not, as strings to match
        // CloudBookItem.bookId; cloud books already on the shelf get no second row.
        Set<String> onShelf = new HashSet<>();
        for (BookItem b : mBooks) {
            onShelf.add(String.valueOf(b.mBookID));
            if (TextUtils.isEmpty(b.mClass)) {
                addBookRow(b, false);
            }
        }
        // Cloud rows come last and open through the subclass's openCloudBook.
        for (CloudBookItem c : mCloudBooks) {
            if (!onShelf.contains(c.bookId)) {
                addRow("☁ " + c.name + (TextUtils.isEmpty(c.author) ? "" : " · " + c.author) + "（云端）",
                        v -> openCloudBook(c));
            }
        }
        // The empty text shows only when no row of any kind was added.
        mEmpty.setVisibility(mList.getChildCount() == 0 ? View.VISIBLE : View.GONE);
    }

    /** A book's row; a folder's book is indented. */
    private void addBookRow(final BookItem b, boolean inFolder) {
        // In edit mode a row starts with a checked or empty box and a click toggles its selection;
        // otherwise a click opens the book.
        String mark = mEditMode ? (mSelected.contains(b.mID) ? "☑ " : "☐ ") : "";
        TextView row = addRow(mark + "《" + b.mName + "》" + (TextUtils.isEmpty(b.mAuthor) ? "" : " " + b.mAuthor),
                mEditMode ? v -> {
                    // remove returns false when the id was not selected, so this one line both
                    // unselects and selects.
                    if (!mSelected.remove(b.mID)) {
                        mSelected.add(b.mID);
                    }
                    render();
                } : v -> CloudBookFetcher.openBook(b));
        // A resource of 0 clears the background of rows that are not selected.
        row.setBackgroundResource(mEditMode && mSelected.contains(b.mID) ? R.color.shelf_selected_bg : 0);
        if (inFolder) {
            // Indents folder books on the left; the top and bottom padding set by addRow stay.
            row.setPadding(48, row.getPaddingTop(), 0, row.getPaddingBottom());
        }
        // Runs for every row drawn, but ShelfTrackManager keeps only the first report per book in
        // each tracking round, so re-renders do not repeat events.
        ShelfTrackManager.getInstance().trackExpose(String.valueOf(b.mBookID), b.mName);
    }

    /**
     * Creates a row in the shared style, appends it to the list and returns it so callers can
     * restyle it. A null listener leaves the row without a click handler.
     */
    private TextView addRow(String text, View.OnClickListener click) {
        TextView row = new TextView(getActivity());
        row.setText(text);
        row.setTextSize(16);
        row.setTextColor(getResources().getColor(R.color.shelf_text, null));
        row.setPadding(0, 24, 0, 24);
        if (click != null) {
            row.setOnClickListener(click);
        }
        mList.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return row;
    }
}
