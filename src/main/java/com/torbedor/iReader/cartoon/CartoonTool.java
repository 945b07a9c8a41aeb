/*
 * Static helpers for cartoons. They parse a chapter header's JSON into a flat list of display
 * pages, slicing tall images into 1000-pixel parts, and parse a cartoon's chapter list with its
 * free-chapter ids. They also create or refresh cartoon shelf records through DBAdapter and launch
 * the reader and related screens through intents. The shelf insert helpers first query the record
 * by numeric book id and create one only when it is missing (or when an update is forced). They
 * then set CartoonHelper's new-book flag to tell callers whether a record was created. The last
 * read position is kept as a marker string: setPaintPosition writes it and parsePageIndexes reads
 * it back.
 */
package com.torbedor.iReader.cartoon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.idejian.LangYRead.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.core;
import com.torbedor.iReader.JNI.runtime.Book_Property;
import com.torbedor.iReader.JNI.runtime.LayoutCore;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.DeviceInfor;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.batch.ui.SelectionsFragment;
import com.torbedor.iReader.bookshelf.search.SearchLocalBookUtil;
import com.torbedor.iReader.bookshelf.ui.BookSHUtil;
import com.torbedor.iReader.cache.VolleyLoader;
import com.torbedor.iReader.cartoon.download.CartoonDownloadManager;
import com.torbedor.iReader.cartoon.download.CartoonHeadResult;
import com.torbedor.iReader.cartoon.download.CartoonPaintTasker;
import com.torbedor.iReader.cartoon.ui.ActivityCartoon;
import com.torbedor.iReader.cartoon.ui.ActivityCartoonChapters;
import com.torbedor.iReader.core.fee.FeeManager;
import com.torbedor.iReader.online.ui.ActivityReFee;
import com.torbedor.iReader.plugin.dync.PluginDyncLoader;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.utils.TtsHelper;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.RepeatGuard;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartoonTool {

    /**
     * Written into BookItem.mDownTotalSize by insertBookToDb; isCartoonItem and isCartoonFlag
     * compare against it to recognise cartoon records.
     */
    public static final int CARTOON_FLAG = 4369;
    public static final int UNIT_DEFAULT = 1;
    public static final int UNIT = 1 << 0;
    public static final String BOOK_NAME_KEY = "bookName";
    public static final String BOOK_NAME_EXTRA_KEY = "bookName";
    public static final int EIGHT = 8;
    public static final String CHAP_NAME_KEY = "chapName";
    public static final String BOOK_ID_EXTRA_KEY = "bookId";
    public static final String SIZE_KEY = "size";
    public static final String PAGE_LIST_KEY = "pageList";
    public static final String PAGE_COUNT_KEY = "pageCount";
    public static final String HEIGHT_KEY = "height";
    public static final String WIDTH_KEY = "width";
    public static final String TYPE_KEY = "type";
    public static final String INDEX_KEY = "index";
    public static final String URL_KEY = "url";
    public static final String SIZE_EXTRA_KEY = "size";
    public static final String BOOK_ID_KEY = "bookId";
    public static final String DISPLAY_NAME_KEY = "displayName";
    public static final String AUTHOR_KEY = "author";
    public static final String CS_KEY = "cs";
    public static final String VERSION_KEY = "version";
    public static final String CHAPTERS_KEY = "chapters";
    public static final String CHAPTER_NAME_KEY = "chapterName";
    public static final String FREE_CP_KEY = "freecp";
    public static final String BOOK_ID_UPPER_KEY = "bookID";
    public static final String ID_KEY = "id";
    public static final String TOTAL_CP_KEY = "totalcp";
    public static final String ATTR_KEY = "attr";
    public static final String TIMESTAMP_KEY = "timestamp";
    public static final String CHAP_ID_KEY = "chapID";
    public static final String READ_TYPE_KEY = "readType";
    public static final String OPEN_TYPE_KEY = "openType";
    public static final String EPUB_URL_KEY = "epubURL";
    public static final int FLAG_ONE = 1;
    /**
     * Together with PAGE_MARK_OPEN, this encloses "paintId-pageId" inside BookItem.mReadPosition;
     * setPaintPosition and parsePageIndexes must agree on both markers and on SEPARATOR_DASH.
     */
    private static final String PAGE_MARK_CLOSE = "##$";
    private static final String PAGE_MARK_OPEN = "$##";
    private static final String SEPARATOR_DASH = "-";
    public static final String CARTOON_ID_NULL_MSG = "cartoonId is null";
    public static final String FILE_NOT_EXIST_MSG = "File is No exsit";
    public static final String FILE_PARSE_ERROR_MSG = "File is Parser Error";
    public static final int ZERO = 0;
    public static final int PAINT_TYPE_DEFAULT = 4352;
    /**
     * Created lazily by getDecodeOptions and then shared by every caller.
     */
    private static BitmapFactory.Options DECODE_OPTIONS;
    public static final String INITIAL_OPEN_TYPE_KEY = "initialOpenType";
    public static final String CUSTOM_OPEN_TYPE_KEY = "customOpenType";
    public static final int ERROR_CODE_INVALID = -100009;
    public static final int MIN_COLUMN_COUNT = 3;
    public static final int PAGE_LIMIT = 2000;
    public static final String READ_TYPE_EXTRA_KEY = "readType";

    /**
     * Divides the byte count by 1024 twice to get MB and switches to GB only above 1024 MB, always
     * with two decimals. For example, 1572864 gives 1.5 MB, shown as "1.50MB", and 2147483648
     * gives 2048 MB, shown as "2.00GB". Exactly 1024 MB stays "1024.00MB" because the test is
     * strict.
     */
    public static String formatSize(long val) {
        float toMB = (val / 1024f) / 1024;
        DecimalFormat df = new DecimalFormat("0.00");
        if (toMB > 1024f) {
            float toGB = (toMB / 1024f);
            return df.format(toGB) + "GB";
        } else {
            return df.format(toMB) + "MB";
        }
    }

    /**
     * Handles the file only if the layout core reports the ZY cartoon format; it returns false for
     * anything else so the caller can treat the file another way. The file is moved to the paint
     * path built from its book and paint ids, and the reader then opens at page 1 with request
     * code 0, which startCartoonActivity treats as a plain start.
     */
    public static final boolean importZyCartoon(String filePath) {
        Book_Property property = LayoutCore.getFileBookProperty(filePath);
        if (property != null && property.isZYCartoon()) {
            int bookId = property.getBookId();
            int cartoonPaintId = property.getCartoonPaintId();
            String dstPath = PATH.getPaintPath(String.valueOf(bookId), String.valueOf(cartoonPaintId));
            // If a file already sits at the destination, the source is left where it is and the
            // existing file is what gets opened.
            if (!FILE.isExist(dstPath)) FILE.rename(filePath, dstPath);
            openCartoonForResult(property.getBookId(), cartoonPaintId, 1, 0);
            return true;
        }
        return false;
    }

    /**
     * Returns null when RepeatGuard flags the id, and returns an existing record without changing
     * its stored data. bookId must parse as an int, or Integer.parseInt throws
     * NumberFormatException. A new record is inserted, given the order after the current last one,
     * and then pushed to the first order.
     */
    public static final BookItem addCartoonToShelf(String bookId, int paintId, int pageId, String bookName, int fromSource) {
        if (RepeatGuard.isRepeat(bookId)) {
            return null;
        }
        BookItem bookItem = DBAdapter.getInstance().queryBookID(Integer.parseInt(bookId));
        if (bookItem == null) {
            bookItem = new BookItem(PATH.getPaintPath(bookId, String.valueOf(paintId)));
            // An empty name keeps whatever name the BookItem constructor derived from the path.
            if (!RepeatGuard.isEmpty(bookName)) bookItem.mName = bookName;
            bookItem.mBookID = Integer.parseInt(bookId);
            bookItem.mReadTime = System.currentTimeMillis();
            bookItem.mLastUpdateDate = System.currentTimeMillis();
            bookItem.mBookSrc = fromSource;
            setPaintPosition(bookItem, paintId, pageId);
            // insertBookToDb stamps the cartoon flag and type on the item before writing, then
            // returns the new row id.
            bookItem.mID = insertBookToDb(bookItem, false);
            int lastOrder = DBAdapter.getInstance().queryLastOrder();
            DBAdapter.getInstance().updateShelfOrderById(bookItem.mID, lastOrder + 1);
            DBAdapter.getInstance().pushBookToFirstOrder(bookItem.mID);
            String coverPath = URL.URL_COVER_DOWNLOAD + bookId;
            coverPath = URL.appendURLParam(coverPath);
            // The cover is fetched only when TtsHelper.isEnabled() is true and no cover file
            // exists yet at the name derived from the book path.
            boolean shouldDownload = TtsHelper.isEnabled();
            if (shouldDownload) {
                String bookPath = PATH.getPaintPath(bookId, String.valueOf(paintId));
                String coverPathName = PATH.getCoverPathName(bookPath);
                if (!FILE.isExist(coverPathName)) {
                    VolleyLoader.getInstance().get(coverPath, coverPathName, null);
                }
            }
            // The flag is true only when this call created the record; the else branch resets it
            // so a stale true from an earlier call is not reported.
            CartoonHelper.setNewBookFlag(true);
        } else {
            CartoonHelper.setNewBookFlag(false);
        }
        // Set after the database insert, so the insert above did not carry this value; it is set
        // on both new and existing items before return.
        bookItem.mResourceType = 28;
        return bookItem;
    }

    /**
     * Paint id is raised to 1 before the zero check, while page id is raised to 1 only after it.
     * So (5, -3, 0) still fails with a toast because page 0 is rejected, but (5, 0, -2) launches
     * with paint 1 and page 1. flag 0 means a plain start; any other value becomes the request
     * code.
     */
    public static final void startCartoonActivity(int cartoonId, int paintId, int pageId, boolean keepTask, int flag) {
        if (paintId < 1) {
            paintId = 1;
        }

        if (cartoonId == 0 || paintId == 0 || pageId == 0) {
            APP.showToast(R.string.book_open_error);
            APP.sendEmptyMessage(920045);
            return;
        }

        if (pageId < 1) {
            pageId = 1;
        }

        Intent intent = new Intent();
        intent.setClass(APP.getAppContext(), ActivityCartoon.class);
        // cartoonId travels as a String extra, while paintId and pageId are int extras, so the
        // reader must read them with matching getters.
        intent.putExtra("cartoonId", String.valueOf(cartoonId));
        intent.putExtra("paintId", paintId);
        intent.putExtra("pageId", pageId);
        // CLEAR_TOP is always added. With default launch mode, adding SINGLE_TOP (keepTask false)
        // lets an existing reader receive the intent instead of being recreated, while keepTask
        // true lets it be finished and recreated.
        if (!keepTask) intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (flag == 0) {
            APP.startActivity(intent);
        } else {
            APP.startActivityForResult(intent, flag);
        }
    }

    public static final void openCartoon(int cartoonId, int paintId, int pageId, boolean keepTask) {
        startCartoonActivity(cartoonId, paintId, pageId, keepTask, 0);
    }

    public static final void openCartoonDefault(int cartoonId, int paintId, int pageId) {
        openCartoon(cartoonId, paintId, pageId, false);
    }

    /**
     * A requestCode of 0 falls into the plain startActivity branch, so no result is delivered.
     */
    public static final void openCartoonForResult(int cartoonId, int paintId, int pageId, int requestCode) {
        startCartoonActivity(cartoonId, paintId, pageId, false, requestCode);
    }

    /**
     * The header's mBookId must be numeric; the reader opens that header's chapter id at page 1.
     */
    public static final void openCartoonFromResult(CartoonHeadResult result) {
        if (result == null || result.mHead == null) {
            APP.showToast(R.string.book_open_error);
            return;
        }
        openCartoon(Integer.parseInt(result.mHead.mBookId), result.mHead.mChapID, 1, false);
    }

    /**
     * The cartoonId passed as the last argument is what the cancel listener receives and casts
     * back to String to cancel that download.
     */
    public static final void showLoadingDialog(String cartoonId) {
        APP.showProgressDialog(APP.getString(R.string.opening_tip), new APP.OnProgressCancelListener() {
            @Override
            public void onCancel(Object obj) {
                String strId = (String) obj;
                CartoonDownloadManager.getInstance().cancelDownload(strId);
            }
        }, cartoonId);
    }

    /**
     * Same dialog as showLoadingDialog, but cancelling stops the pending fee operation for the id
     * instead of a download.
     */
    public static final void showFeeLoadingDialog(String cartoonId) {
        APP.showProgressDialog(APP.getString(R.string.opening_tip), new APP.OnProgressCancelListener() {
            @Override
            public void onCancel(Object obj) {
                String strId = (String) obj;
                FeeManager.getInstance().cancelFee(strId);
            }
        }, cartoonId);
    }

    public static final void openSelections(String pageId, String cartoonId, int count) {
        // Calls within 1500 ms of the previous click, as judged by Util.inQuickClick, are dropped.
        if (Util.inQuickClick(1500L)) {
            return;
        }
        Fragment fragment = new SelectionsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", pageId);
        bundle.putInt("reqType", 28);
        bundle.putInt("totalCount", -1);
        fragment.setArguments(bundle);
        // The plugin class is resolved by name at run time, and the bundle above (id, reqType 28,
        // totalCount -1) is what reaches it.
        String className = PluginDyncLoader.getPluginClassName("SelectionsFragment");
        PluginDyncLoader.openPlugin(true, APP.getCurrActivity(), className, bundle, -1, true);
    }

    public static final void openChapters(String cartoonId, int chapterId, String chapterName) {
        Intent intent = new Intent(APP.getAppContext(), ActivityCartoonChapters.class);
        intent.putExtra("cartoonId", cartoonId);
        // The chapter name is put under the "bookName" extra, so the chapters screen reads it from
        // that key.
        intent.putExtra(BOOK_NAME_KEY, chapterName);
        intent.putExtra("readingChapterId", chapterId);
        APP.startActivity(intent);
    }

    public static final void openReFee(Activity curActivity, String url) {
        Intent intent = new Intent();
        intent.setClass(APP.getAppContext(), ActivityReFee.class);
        intent.putExtra(URL_KEY, url);
        APP.startActivity(intent);
        // The transition is applied to curActivity after the start so the new screen slides in
        // from the bottom.
        Util.overridePendingTransition(curActivity, R.anim.slide_in_bottom_500, 0);
    }

    public static final boolean isCartoonFlag(int flag) {
        return flag == CartoonTool.CARTOON_FLAG;
    }

    /**
     * Null or single-element lists return early; otherwise the caller's list is sorted in place.
     */
    public static final void sortPaintTaskers(ArrayList<CartoonPaintTasker> tempTasks) {
        if (tempTasks == null || tempTasks.size() < 2) {
            return;
        }

        Collections.sort(tempTasks, new Comparator<CartoonPaintTasker>() {
            @Override
            public int compare(CartoonPaintTasker arg0, CartoonPaintTasker arg1) {
                // Sorts by ascending sortOrder; equal orders keep their relative order.
                return Integer.compare(arg0.sortOrder, arg1.sortOrder);
            }
        });
    }

    /**
     * A missing file yields "" rather than an exception, while read errors propagate after both
     * streams are closed in finally.
     */
    public static final String readFileToString(String filePath) throws IOException {
        File file = new File(filePath);
        if (!file.exists()) {
            FILE.close(null);
            FILE.close(null);
            return "";
        }
        ByteArrayOutputStream baos = null;
        BufferedInputStream bis = null;
        String result;
        try {
            final int BUFFER_SIZE = 4096;
            baos = new ByteArrayOutputStream();
            bis = new BufferedInputStream(new FileInputStream(file));
            byte[] buffer = new byte[BUFFER_SIZE];
            int count ;
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 4096
            // bytes is appended in order.
            while ((count = bis.read(buffer, 0, BUFFER_SIZE)) > 0) {
                baos.write(buffer, 0, count);
            }
            // Decoding once after all chunks are collected keeps multi-byte UTF-8 characters that
            // straddle a chunk boundary intact.
            result = new String(baos.toByteArray(), "UTF-8");
        } finally {
            FILE.close(bis);
            FILE.close(baos);
        }
        return result;
    }

    /**
     * Returns null for empty input or any JSONException, which includes a missing bookID,
     * bookName, chapID, chapName or pageList, or a missing required page field. epubURL, readType,
     * openType and page size are optional and default to "" or 0. Output pages are renumbered from
     * 1 in emission order.
     */
    public static final CartoonPaintHead parseHeader(String jsonString) {
        if (RepeatGuard.isEmpty(jsonString)) {
            return null;
        }

        CartoonPaintHead cartoonPaintHead = null;
        try {
            JSONObject jbook = new JSONObject(jsonString);
            cartoonPaintHead = new CartoonPaintHead();
            cartoonPaintHead.mBookId = jbook.getString(BOOK_ID_UPPER_KEY);
            cartoonPaintHead.mBookName = jbook.getString(BOOK_NAME_KEY);
            cartoonPaintHead.mChapID = jbook.getInt(CHAP_ID_KEY);
            cartoonPaintHead.mChapName = jbook.getString(CHAP_NAME_KEY);
            cartoonPaintHead.mEpubURL = jbook.optString(EPUB_URL_KEY);
            cartoonPaintHead.mReadType = jbook.optInt(READ_TYPE_KEY);
            cartoonPaintHead.mOpenType = jbook.optInt(OPEN_TYPE_KEY);

            // An empty array leaves mPages at its CartoonPaintHead default.
            JSONArray array = jbook.getJSONArray(PAGE_LIST_KEY);
            if (array != null && array.length() > 0) {
                List<CartoonPaintHead.PaintPage> pages = new ArrayList<CartoonPaintHead.PaintPage>();
                // Counts pages emitted so far, so each emitted page gets the next number whatever
                // its JSON index was; the JSON index survives in originIndex.
                int index = 0;
                CartoonPaintHead.PaintPage page;
                JSONObject pageJSON;
                int total = array.length();
                for (int i = 0; i < total; i++) {
                    page = new CartoonPaintHead.PaintPage(cartoonPaintHead);
                    pageJSON = array.getJSONObject(i);
                    page.index = pageJSON.getInt(INDEX_KEY);
                    page.type = pageJSON.getString(TYPE_KEY);
                    page.url = pageJSON.getString(URL_KEY);
                    page.width = pageJSON.getInt(WIDTH_KEY);
                    page.height = pageJSON.getInt(HEIGHT_KEY);
                    page.size = pageJSON.optInt(SIZE_KEY);
                    page.head = cartoonPaintHead;
                    page.originIndex = page.index;
                    // By default a page's slice spans its whole image height.
                    page.sliceStart = 0;
                    page.sliceEnd = page.height;

                    if (page.isMultiPart()) {
                        // Once any page is multi-part, the head's reader type is switched through
                        // changeReaderTypeToLine.
                        cartoonPaintHead.changeReaderTypeToLine();
                    }
                    if (page.isMultiPart()) {
                        // 长图按1000像素高度切分成多页
                        int size = 1000;
                        // Example: height 2500 with index 4 so far gives count 2 and remain 500,
                        // emitting pages 5 (0-1000), 6 (1000-2000) and 7 (2000-2500), and index
                        // becomes 7. Height 2000 gives two slices and no remainder, height 600
                        // gives one 0-600 slice, and height 0 emits nothing.
                        int remain = page.height % size;
                        int count = page.height / size;
                        for (int j = 0; j < count; j++) {
                            CartoonPaintHead.PaintPage multiPart = new CartoonPaintHead.PaintPage(cartoonPaintHead);
                            multiPart.type = page.type;
                            multiPart.width = page.width;
                            multiPart.url = page.url;
                            multiPart.originIndex = page.index;
                            // Every slice keeps the source url, width and size, so the slices
                            // point at the same image and differ only in index and
                            // sliceStart/sliceEnd.
                            multiPart.height = size;
                            multiPart.index = index + j + 1;
                            multiPart.sliceStart = j * size;
                            multiPart.sliceEnd = multiPart.sliceStart + multiPart.height;
                            multiPart.size = page.size;
                            multiPart.head = cartoonPaintHead;
                            pages.add(multiPart);
                        }
                        if (remain != 0) {
                            CartoonPaintHead.PaintPage multiPart = new CartoonPaintHead.PaintPage(cartoonPaintHead);
                            multiPart.type = page.type;
                            multiPart.width = page.width;
                            multiPart.url = page.url;
                            multiPart.originIndex = page.index;
                            // The remainder slice comes after the full slices and takes the next
                            // index.
                            multiPart.index = index + count + 1;
                            multiPart.height = remain;
                            multiPart.sliceStart = count * size;
                            multiPart.sliceEnd = multiPart.sliceStart + multiPart.height;
                            multiPart.size = page.size;
                            multiPart.head = cartoonPaintHead;
                            pages.add(multiPart);
                            index += (count + 1);
                        } else {
                            index += count;
                        }
                    } else {
                        // For a normal page, the JSON page object itself is kept and only its
                        // index is renumbered.
                        index++;
                        page.index = index;
                        pages.add(page);
                    }
                }
                if (pages.size() > 0) {
                    cartoonPaintHead.mPages = pages;
                }
            }
        } catch (JSONException e) {
            // Any parse failure discards the partly filled head, so callers get either a complete
            // result or null.
            cartoonPaintHead = null;
            LOG.E("CartoonLoader", "parseHeader()---json parse exception");
        }
        return cartoonPaintHead;
    }

    /**
     * Unlike parseHeader, JSON errors are thrown to the caller. The attr object must hold bookId,
     * displayName, totalcp, author, cs and version; timestamp is optional and defaults to 0. Each
     * chapter becomes a CartoonPaint marked free when its id is listed in freecp.
     */
    public static final ParserPaints parsePaints(String jsonString) throws JSONException {
        ParserPaints parserPaints = null;
        JSONObject cartoon = new JSONObject(jsonString);
        JSONObject dataObj = cartoon.getJSONObject(ATTR_KEY);
        JSONArray freecpArr = cartoon.optJSONArray(FREE_CP_KEY);
        String bookId = dataObj.getString(BOOK_ID_KEY);
        String displayName = dataObj.getString(DISPLAY_NAME_KEY);
        // The attr bookName key is read, and required, only when displayName is empty.
        String bookName = TextUtils.isEmpty(displayName) ? dataObj.getString(BOOK_NAME_KEY) : displayName;
        int totalPaint = dataObj.getInt(TOTAL_CP_KEY);
        String author = dataObj.getString(AUTHOR_KEY);
        String bookStatus = dataObj.getString(CS_KEY);
        int version = dataObj.getInt(VERSION_KEY);
        long timeStamp = dataObj.optLong(TIMESTAMP_KEY);

        List<Integer> freeIds = null;
        // Without freecp the list is empty, so no chapter is marked free.
        if (freecpArr == null) {
            freeIds = new ArrayList<Integer>(0);
        } else {
            int length = freecpArr.length();
            freeIds = new ArrayList<Integer>(length);
            for (int i = 0; i < length; i++) {
                freeIds.add(freecpArr.getInt(i));
            }
        }

        parserPaints = new ParserPaints();
        parserPaints.mVersion = version;
        parserPaints.mCartoonId = bookId;
        parserPaints.mCartoonAuthor = author;
        parserPaints.mCartoonName = bookName;
        parserPaints.mCartoonTotalPaint = totalPaint;
        parserPaints.mCartoonStatus = bookStatus;
        parserPaints.timeStamp = timeStamp;

        JSONArray chapters = cartoon.optJSONArray(CHAPTERS_KEY);
        // A missing chapters array yields a result with its cartoon fields filled and no chapters.
        int total = chapters == null ? 0 : chapters.length();
        JSONObject pageJSON;
        CartoonPaint tmpPaint;
        for (int j = 0; j < total; j++) {
            pageJSON = chapters.getJSONObject(j);
            int id = pageJSON.getInt(ID_KEY);
            String chapterName = pageJSON.getString(CHAPTER_NAME_KEY);
            int size = pageJSON.optInt(SIZE_KEY);
            tmpPaint = new CartoonPaint(bookId, id, chapterName, size);
            // contains scans the whole free-id list for each chapter, so cost grows with chapters
            // times free ids.
            tmpPaint.isFree = freeIds.contains(Integer.valueOf(id));
            parserPaints.add(tmpPaint);
        }
        return parserPaints;
    }

    /**
     * A missing list file makes readFileToString return "", and new JSONObject("") throws
     * JSONException, so the method returns 0; IO errors also give 0.
     */
    public static final int getPaintCount(String cartoonId) {
        String paintListPath = PATH.getPaintListPath(cartoonId);
        try {
            return parsePaints(readFileToString(paintListPath)).getSize();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns -1 for a null item. Otherwise it marks the caller's item as a cartoon (flag and type
     * 5) before writing, so isCartoonItem recognises the stored record. update chooses
     * insertUpdateBook keyed by mBookID instead of a plain insert.
     */
    public static final long insertBookToDb(BookItem bookItem, boolean update) {
        long id = -1;
        if (bookItem == null) {
            return id;
        }
        bookItem.mDownTotalSize = CartoonTool.CARTOON_FLAG;
        bookItem.mType = 5;

        // When CartoonHelper enables it, the id and file path are registered with the adapter
        // before the insert call.
        if (CartoonHelper.isTmpInsertEnabled()) DBAdapter.getInstance().setTmpInsertBookIdAndPath(bookItem.mBookID, bookItem.mFile);
        id = update ? DBAdapter.getInstance().insertUpdateBook(bookItem, bookItem.mBookID)
                : DBAdapter.getInstance().insertBook(bookItem);
        return id;
    }

    /**
     * Null or empty ids give null, and non-numeric ids throw NumberFormatException.
     */
    public static final BookItem queryBookById(String strId) {
        if (TextUtils.isEmpty(strId)) {
            return null;
        }
        return DBAdapter.getInstance().queryBookID(Integer.parseInt(strId));
    }

    /**
     * A new record takes bookName as given, even null, and gets no source, cover download or order
     * after the last book. An existing record has its name overwritten and is saved through
     * refreshBookInfo.
     */
    public static final BookItem getOrCreateBook(String bookId, int paintId, int pageId, String bookName) {
        BookItem dbBook = DBAdapter.getInstance().queryBookID(Integer.parseInt(bookId));
        if (dbBook == null) {
            dbBook = new BookItem(PATH.getPaintPath(bookId, String.valueOf(paintId)));

            dbBook.mBookID = Integer.parseInt(bookId);
            dbBook.mReadTime = System.currentTimeMillis();
            dbBook.mLastUpdateDate = System.currentTimeMillis();
            setPaintPosition(dbBook, paintId, pageId);
            dbBook.mName = bookName;
            dbBook.mID = insertBookToDb(dbBook, false);

            DBAdapter.getInstance().pushBookToFirstOrder(dbBook.mID);
            CartoonHelper.setNewBookFlag(true);
        } else {
            CartoonHelper.setNewBookFlag(false);
            dbBook.mName = bookName;
            refreshBookInfo(dbBook);
        }
        return dbBook;
    }

    /**
     * Only null or an index equal to Integer.MIN_VALUE or MAX_VALUE counts as invalid; 0 and
     * negative indexes pass as valid.
     */
    public static final boolean isInvalidPage(CartoonPaintHead.PaintPage page) {
        if (page != null) {
            int index = page.index;
            if (index != Integer.MIN_VALUE && index != Integer.MAX_VALUE) {
                return false;
            }
        }
        return true;
    }

    public static final boolean isCartoonItem(BookItem item) {
        return item != null && item.mDownTotalSize == CartoonTool.CARTOON_FLAG;
    }

    public static final boolean isSpecialType(int readType) {
        return 11 == readType
            || readType == 9;
    }

    public static final boolean isPaintTypeTwo(int customOpenType) {
        return 2 == customOpenType;
    }

    /**
     * When a record already exists nothing happens, and the file is not moved. Otherwise src is
     * moved to the paint path unless it is already there, then inserted with no name and no
     * update.
     */
    public static final void renameAndInsert(String src, String bookId, int paintId, int pageIndex, int bookSource) {
        BookItem dbBook = queryBookById(bookId);
        if (dbBook != null) {
            return;
        }

        String pathName = PATH.getPaintPath(bookId, String.valueOf(paintId));
        if (!pathName.equals(src)) {
            FILE.rename(src, pathName);
        }
        insert(bookId, paintId, pageIndex, null, bookSource, false, null);
    }

    public static final BookItem insert(String bookId, int paintId, int pageIndex) {
        return insert(bookId, paintId, pageIndex, null);
    }

    public static final BookItem insert(String bookId, int paintId, int pageIndex, String bookName) {
        // Defaults to book source 4 with no forced update.
        return insert(bookId, paintId, pageIndex, bookName, 4, false, null);
    }

    /**
     * needUpdate forces a fresh BookItem and an insertUpdateBook even when a record exists. In
     * that case message 122 is sent with the file and temp path instead of reordering and cover
     * download, and the new-book flag is still set to true.
     */
    public static final BookItem insert(String bookId, int paintId, int pageIndex, String bookName, int bookSource, boolean needUpdate, String temp) {
        if (RepeatGuard.isRepeat(bookId)) {
            return null;
        }

        BookItem dbBook = DBAdapter.getInstance().queryBookID(Integer.parseInt(bookId));

        if (dbBook == null || needUpdate) {
            dbBook = new BookItem(PATH.getPaintPath(bookId, String.valueOf(paintId)));
            if (!RepeatGuard.isEmpty(bookName)) dbBook.mName = bookName;
            dbBook.mBookID = Integer.parseInt(bookId);
            dbBook.mReadTime = System.currentTimeMillis();
            dbBook.mLastUpdateDate = System.currentTimeMillis();
            dbBook.mBookSrc = bookSource;
            setPaintPosition(dbBook, paintId, pageIndex);

            dbBook.mID = insertBookToDb(dbBook, needUpdate);

            if (needUpdate) {
                Bundle bundle = new Bundle();
                bundle.putString("cloudBookPathTmp", temp);
                APP.sendMessage(122, dbBook.mFile, bundle);
            } else {
                DBAdapter.getInstance().pushBookToFirstOrder(dbBook.mID);
                String coverPath = URL.URL_COVER_DOWNLOAD + bookId;
                coverPath = URL.appendURLParam(coverPath);
                boolean shouldDownload = TtsHelper.isEnabled();
                if (shouldDownload) {
                    String bookPath = PATH.getPaintPath(bookId, String.valueOf(paintId));
                    String coverPathName = PATH.getCoverPathName(bookPath);
                    if (!FILE.isExist(coverPathName)) {
                        VolleyLoader.getInstance().get(coverPath, coverPathName, null);
                    }
                }
            }
            CartoonHelper.setNewBookFlag(true);
        } else {
            CartoonHelper.setNewBookFlag(false);
        }

        dbBook.mResourceType = 28;
        return dbBook;
    }

    /**
     * Unlike the other insert overloads, this one skips the RepeatGuard check, stores the author,
     * downloads no cover and leaves mResourceType unset.
     */
    public static final BookItem insert(String bookId, int paintId, int pageIndex, String bookName, String author, int bookSource) {
        BookItem dbBook = DBAdapter.getInstance().queryBookID(Integer.parseInt(bookId));
        if (dbBook == null) {
            dbBook = new BookItem(PATH.getPaintPath(bookId, String.valueOf(paintId)));
            dbBook.mBookID = Integer.parseInt(bookId);
            dbBook.mReadTime = System.currentTimeMillis();
            dbBook.mLastUpdateDate = System.currentTimeMillis();
            dbBook.mName = bookName;
            dbBook.mAuthor = author;
            dbBook.mBookSrc = bookSource;
            setPaintPosition(dbBook, paintId, pageIndex);
            dbBook.mID = insertBookToDb(dbBook, false);

            DBAdapter.getInstance().pushBookToFirstOrder(dbBook.mID);

            CartoonHelper.setNewBookFlag(true);
        } else {
            CartoonHelper.setNewBookFlag(false);
        }
        return dbBook;
    }

    /**
     * 刷新书的最新信息. 替换:pinyin、openTime、newUpdateDate
     */
    public static final void refreshBookInfo(BookItem item) {
        if (item == null) {
            return;
        }

        // A null or empty name becomes "" so the pinyin helpers get a string.
        String name = TextUtils.isEmpty(item.mName) ? "" : item.mName;
        item.mPinYin = core.getPinYinStr(name);
        item.mPinYinAll = SearchLocalBookUtil.getPinYin(name);
        item.mReadTime = System.currentTimeMillis();
        item.mLastUpdateDate = System.currentTimeMillis();

        // The whole item is written, so any other fields the caller changed are saved too.
        DBAdapter.getInstance().updateBook(item);

        // The book moves to the front only when the shelf is sorted by time.
        if (BookSHUtil.isTimeSort()) {
            DBAdapter.getInstance().pushBookToFirstOrder(item.mID);
        }
    }

    /**
     * 最近一次阅读位置
     */
    public static final void setPaintPosition(BookItem item, int paintId, int pageId) {
        // Example: paint 3, page 7 gives "$##3-7##$" followed by the fixed {"modelIndexSupport":0}
        // fragment.
        item.mReadPosition = PAGE_MARK_OPEN + paintId + SEPARATOR_DASH  + pageId + PAGE_MARK_CLOSE + "{\"modelIndexSupport\":0}";
    }

    public static final int[] parsePageIndexes(String readPosition) {
        // Defaults of paint 1, page 1 are returned whenever parsing fails.
        int[] indexes = new int[]{ 1, 1 };
        try {
            int startIndex = readPosition.indexOf(PAGE_MARK_OPEN);
            int endIndex = readPosition.indexOf(PAGE_MARK_CLOSE);
            String pageAndIndex = readPosition.substring(startIndex + PAGE_MARK_OPEN.length(), endIndex);
            String[] temp = pageAndIndex.split(SEPARATOR_DASH);
            indexes[0] = Integer.parseInt(temp[0]);
            indexes[1] = Integer.parseInt(temp[1]);
        } catch (Exception e) {

        }
        return indexes;
    }

    public static String buildCoreKey(String bookPath, int index, boolean isText) {
        // Example: ("a/b", 2, true) gives "Core_a/b_2_true".
        return "Core_" + bookPath + "_" + index + "_" + isText;
    }

    public static String getNetTypeName() {
        String name = "2G";
        // Code -1 maps to a localized string, and any code not listed keeps the initial "2G".
        switch (DeviceInfor.parserNetType()) {
            case -1:
                name = APP.getString(R.string.cartoon_net_invalid);
                break;
            case 1:
                name = "WIFI";
                break;
            case 2:
                name = "2G";
                break;
            case 3:
                name = "3G";
                break;
            case 4:
                name = "4G";
                break;
            default:
                break;
        }
        return name;
    }

    public static String buildPageCacheKey(String bookId, int paintId, int pageIndex) {
        // Example: ("12", 3, 4) gives "PageCache_12_3_4".
        return "PageCache_" + bookId + "_" + paintId + "_" + pageIndex;
    }

    public static BitmapFactory.Options getDecodeOptions() {
        if (DECODE_OPTIONS == null) {
            DECODE_OPTIONS = new BitmapFactory.Options();
            // RGB_565 uses 2 bytes per pixel with no alpha. The instance is shared, so changing
            // its fields affects every later caller.
            DECODE_OPTIONS.inPreferredConfig = Bitmap.Config.RGB_565;
        }
        return DECODE_OPTIONS;
    }

    /**
     * 书架列数计算方式，最少为 MIN_COLUMN_COUNT 列
     */
    public static int getColumnCount(Context context) {
        // Width left after a 15 dp margin, divided by a 115 dp column and clamped up to
        // MIN_COLUMN_COUNT. If dipToPixel2 returns 45 and 345 on a 1080-pixel display, (1080 - 45)
        // / 345 gives 3 columns.
        int displayWidth = DeviceInfor.DisplayWidth();
        int originWidth = displayWidth - Util.dipToPixel2(context, 15);
        int count = 0;
        int width = Util.dipToPixel2(context, 115);
        count = originWidth / width;
        if (count < MIN_COLUMN_COUNT) {
            count = MIN_COLUMN_COUNT;
        }
        return count;
    }

    public static String joinKeyWithIndex(String key, int index) {
        return key + "_" + index;
    }

    public static byte[] bitmapToBytes(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Four bytes per pixel in row-major order; pixel (i, j) starts at (j * width + i) * 4, so
        // (2, 1) in a width-10 bitmap starts at 48.
        byte[] array = new byte[width * height * 4];
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                int color = bitmap.getPixel(i, j);
                int idx = (j * width + i) * 4;
                // getPixel returns an ARGB int, so taking the low byte first stores each pixel as
                // blue, green, red, alpha.
                array[idx + 0] = (byte) ((color) & 0xFF);
                array[idx + 1] = (byte) ((color >> 8) & 0xFF);
                array[idx + 2] = (byte) ((color >> 16) & 0xFF);
                array[idx + 3] = (byte) ((color >> 24) & 0xFF);
            }
        }
        return array;
    }

    public static final String getShareCartoonPicPath(String shareId) {
        // The cache dir, the fixed name and shareId are joined with no separator between the name
        // and the id.
        return PATH.getCacheDir() + "Share_Cartoon_Pic" + shareId;
    }

}
