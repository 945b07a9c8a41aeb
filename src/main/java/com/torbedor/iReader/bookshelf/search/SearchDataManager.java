/*
 * Runs the bookshelf's local book search and keeps its results in one shared instance. search
 * builds a LIKE query over visible books by name, short pinyin and full pinyin, reads the cursor
 * into a list of CloudBookItem and closes it. removeBook and sortResults then work on that stored
 * list, and getSearchResult returns the cursor wrapper of the last run. The two fill methods write
 * missing pinyin for books and shelf folders so later searches can match on it, and record that
 * they finished by OR-ing bits into a stored flag.
 */
package com.torbedor.iReader.bookshelf.search;

import android.database.Cursor;
import android.text.TextUtils;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.bookshelf.item.CloudBookItem;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.read.Book.BookItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 搜索管理器
 */
public final class SearchDataManager {
    private static SearchDataManager instance;

    /**
     * Cursor of the last search; search closes it once its rows are read into results.
     */
    private Cursor cursor;
    private ArrayList<CloudBookItem> results;
    private SearchCursorResult searchResult;

    private SearchDataManager() {
    }

    /**
     * Takes the class lock on each call, so two threads cannot both see null and build two
     * instances.
     */
    public static SearchDataManager getInstance() {
        synchronized (SearchDataManager.class) {
            if (instance == null) {
                instance = new SearchDataManager();
            }
        }
        return instance;
    }

    public synchronized void clearResults() {
        results = null;
    }


    /**
     * 按关键字搜索书籍（按书名、拼音匹配）
     */
    public void search(String key) {
        if (results != null) {
            results.clear();
        }
        if (results == null) {
            results = new ArrayList<>();
        }

        String typeCondition = "type <>26 and type <> 27";
        String type_take_off = typeCondition + "  and ";
        String type_pinyin = "pinyin like  ? and " + typeCondition + " or ";
        String type_ext = "( ext_txt3 like  ?  and pinyin like ?  and " + typeCondition + " )";
        // Binds in order to name, pinyin, ext_txt3 and a second pinyin test; the last holds only
        // the key's first character, so key must be non-empty. For key "sg" it is "%s%", so the
        // ext_txt3 branch needs the full key there but only the initial in pinyin.
        String[] paramslike = new String[]{
                "%" + key.toString() + "%",
                "%" + key.toString() + "%",
                "%" + key.toString() + "%",
                "%" + key.toString().charAt(0) + "%"
        };

        // SQL evaluates AND before OR, so the three OR branches (name, pinyin, and ext_txt3 with a
        // pinyin match) are bracketed and the hidden-book filter holds for each.
        cursor = DBAdapter.getInstance().queryBooks(
                "shelfhide <>1  and (" + type_take_off + "name like ? or " + type_pinyin + type_ext + ")",
                null,
                paramslike);

        // Rows are read into items before the cursor is closed below; a closed cursor can no
        // longer be read.
        searchResult = new SearchCursorResult(cursor);
        results = (ArrayList<CloudBookItem>) searchResult.toItemList(searchResult.readItems());
        if (cursor != null) {
            cursor.close();
        }
    }

    public synchronized SearchCursorResult getSearchResult() {
        return searchResult;
    }

    /**
     * 补全一些缺失的全拼
     */
    public synchronized void fillMissingPinyin(boolean updateFlag) {
        // Scans every book not hidden from the shelf; rows that already hold text in ext_txt3 are
        // skipped.
        Cursor cursor = DBAdapter.getInstance().queryBooks("shelfhide<>1", null, null);
        try {
            if (cursor != null && cursor.getCount() > 0) {
                int extTxt3Index = -1;
                int idIdx = -1;
                while (cursor.moveToNext()) {
                    {
                        // Column indexes are looked up once, on the first row that needs them, and
                        // reused for later rows.
                        if (extTxt3Index == -1) {
                            extTxt3Index = cursor.getColumnIndex("ext_txt3");
                        }
                        // 已有拼音的跳过
                        if (!TextUtils.isEmpty(cursor.getString(extTxt3Index))) {
                            continue;
                        }
                    }
                    if (idIdx == -1) {
                        idIdx = cursor.getColumnIndex("_id");
                    }

                    int bookId = cursor.getInt(idIdx);
                    // Loads the full record by _id and writes its full pinyin only when the record
                    // has none.
                    BookItem book = DBAdapter.getInstance().queryBook(bookId);
                    if (TextUtils.isEmpty(book.mPinYinAll)) {
                        DBAdapter.getInstance().updateBookQuanPin(book);
                    }

                }
            }
            // Bit 16 marks the book fill as done; OR keeps bits set by other fills, so a stored 1
            // becomes 17. An exception above skips this step and leaves the bit unset.
            if (updateFlag) {
                int fillCount = SPHelperTemp.getInstance().getInt(BookSHUtil.KEY_PINYIN_FILL_FLAG, 0);
                SPHelperTemp.getInstance().setInt(BookSHUtil.KEY_PINYIN_FILL_FLAG, (fillCount | 16));
            }
        } catch (Exception e) {
            // 补全失败时忽略
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * 补全文件夹的拼音
     */
    public synchronized void fillFolderPinyin() {
        // Same pattern as fillMissingPinyin, but over shelf folders: item_ext_txt1 holds a
        // folder's pinyin and shelfItemClass its name.
        Cursor cursor = DBAdapter.getInstance().queryAllShelfFolder();
        try {
            if (cursor != null && cursor.getCount() > 0) {
                int extTxt3Index = -1;
                int classIdx = -1;
                while (cursor.moveToNext()) {
                    {
                        if (extTxt3Index == -1) {
                            extTxt3Index = cursor.getColumnIndex("item_ext_txt1");
                        }
                        // 已有拼音的跳过
                        if (!TextUtils.isEmpty(cursor.getString(extTxt3Index))) {
                            continue;
                        }
                    }
                    if (classIdx == -1) {
                        classIdx = cursor.getColumnIndex("shelfItemClass");
                    }

                    String itemClass = cursor.getString(classIdx);
                    // A folder whose name yields empty pinyin is left unchanged and is checked
                    // again on the next call.
                    String folderPinyin = SearchLocalBookUtil.getPinYin(itemClass);
                    if (!TextUtils.isEmpty(folderPinyin)) {
                        DBAdapter.getInstance().updateShelfItemFolderQuanPin(itemClass, folderPinyin);
                    }

                }
            }
            // Bit 1 is set after every scan that throws nothing, even when no folder needed
            // pinyin.
            int fillCount = SPHelperTemp.getInstance().getInt(BookSHUtil.KEY_PINYIN_FILL_FLAG, 0);
            SPHelperTemp.getInstance().setInt(BookSHUtil.KEY_PINYIN_FILL_FLAG, (fillCount | 1));
        } catch (Exception e) {
            // 补全失败时忽略
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public synchronized void removeBook(String mBookId) {
        // Null results count as empty. Only the first item with a matching bookId is removed; the
        // break also keeps the loop from running past the shrunk list, since outerSize was taken
        // before removal.
        int outerSize = results == null ? 0 : results.size();
        for (int indexOut = 0; indexOut < outerSize; indexOut++) {
            if (results.get(indexOut).bookId.equals(mBookId)) {
                results.remove(indexOut);
                break;
            }
        }
    }

    public void searchBooks(String key) {
        search(key);
    }

    /**
     * 根据键值排序
     */
    public synchronized ArrayList<CloudBookItem> sortResults(final String key) {
        // Sorts a shallow copy, so the stored results keep their search order; results must be
        // non-null here.
        ArrayList<CloudBookItem> list = (ArrayList<CloudBookItem>) results.clone();
        Collections.sort(list, new Comparator<CloudBookItem>() {
            @Override
            public int compare(CloudBookItem lhs, CloudBookItem rhs) {
                // Each side's rank is its earliest match position among name, short pinyin
                // (matched against the uppercased key) and full pinyin, with -1 meaning no match.
                // Example: name at 3, pinyin -1, full pinyin 0 gives 3, then 0.
                int l = -1, l2 = -1, l3 = -1;

                l = lhs.name == null ? l : lhs.name.indexOf(key);
                l2 = lhs.pinyin == null ? l2 : lhs.pinyin.indexOf(key.toUpperCase());
                l3 = lhs.fullPinyin == null ? l3 : lhs.fullPinyin.indexOf(key);
                if (l == -1 || (l > l2 && l2 != -1)) {
                    l = l2;
                }
                if (l == -1 || (l > l3 && l3 != -1)) {
                    l = l3;
                }

                int r = -1, r2 = -1, r3 = -1;
                r = rhs.name == null ? r : rhs.name.indexOf(key);
                r2 = rhs.pinyin == null ? r2 : rhs.pinyin.indexOf(key.toUpperCase());
                r3 = rhs.fullPinyin == null ? r3 : rhs.fullPinyin.indexOf(key);
                if (r == -1 || (r > r2 && r2 != -1)) {
                    r = r2;
                }
                if (r == -1 || (r > r3 && r3 != -1)) {
                    r = r3;
                }

                // An unmatched item (-1) sorts after every match.
                return Integer.compare(l == -1 ? Integer.MAX_VALUE : l, r == -1 ? Integer.MAX_VALUE : r);
            }
        });
        return list;
    }

    /**
     * Returns the live list, not a copy; removeBook changes it in place and search replaces it.
     */
    public synchronized ArrayList<CloudBookItem> getResults() {
        return results;
    }
}
