/*
 * Loads the recommendations on a background thread and reports to a callback: onLoading first on
 * the UI thread, then onFinish with the parsed data or null, posted through the application. The
 * request carries the comma-joined server ids of the shelf's books. An answer with data is saved
 * under a key holding the user name; any other outcome falls back to the saved answer. parse also
 * records each book's free-activity flag in FreeActivityManager.
 */
package com.torbedor.iReader.bookshelf.ui2;

import android.net.Uri;
import android.text.TextUtils;

import com.idejian.LangYRead.callback.RecommendCallback;
import com.idejian.LangYRead.model.RecommendData;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.bookshelf.manager.FreeActivityManager;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.threadpool.BackgroundExecutor;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

/**
 * Loads the shelf's recommendations from the server (/api/shelf/recommend with the ids of the
 * books already on the shelf). The last answer is cached per account; when the server cannot be
 * reached the cached one is shown.
 */
public class RecommendFetcher {

    private static final String CACHE_KEY = "shelf_recommend_";

    private final RecommendCallback mCallback;

    public RecommendFetcher(RecommendCallback callback) {
        mCallback = callback;
    }

    /**
     * Computed at each call, so it follows the account signed in at that moment.
     */
    private static String cacheKey() {
        return CACHE_KEY + Account.getInstance().getUserName();
    }

    public void clearCache() {
        SPHelperTemp.getInstance().setString(cacheKey(), null);
    }

    public void requestRecommend() {
        IreaderApplication.getInstance().runOnUiThread(mCallback::onLoading);
        BackgroundExecutor.execute(() -> {
            StringBuilder bids = new StringBuilder();
            for (BookItem item : DBAdapter.getInstance().queryALLBook()) {
                // Books without a server id (0 or less) are left out: ids 12, 0 and 7 give "12,7".
                if (item.mBookID > 0) {
                    bids.append(bids.length() == 0 ? "" : ",").append(item.mBookID);
                }
            }
            // Taken before the request, so the answer is saved under the account that asked.
            final String key = cacheKey();
            HttpChannel channel = new HttpChannel();
            channel.setOnHttpEventListener((task, event, obj) -> {
                String answer = null;
                if (event == HttpChannel.EVENT_DATA) {
                    answer = String.valueOf(obj);
                    SPHelperTemp.getInstance().setString(key, answer);
                } else {
                    // On any event other than data the cached answer is used; with nothing cached,
                    // parse returns null and the callback sees a failure.
                    answer = SPHelperTemp.getInstance().getString(key, null);
                }
                RecommendData data = parse(answer);
                IreaderApplication.getInstance().post(() -> mCallback.onFinish(data));
            });
            channel.getUrlString(URL.appendURLParam(URL.URL_SHELF_RECOMMEND + "?bids=" + Uri.encode(bids.toString())));
        });
    }

    private static RecommendData parse(String answer) {
        if (TextUtils.isEmpty(answer)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(answer);
            // Only code 0 counts as success; a missing code reads as -1.
            if (json.optInt("code", -1) != 0) {
                return null;
            }
            RecommendData data = RecommendData.parse(json.getJSONObject("body"));
            for (RecommendData.Book book : data.books) {
                FreeActivityManager.getInstance().setFreeActivity(book.id, book.freeActivity);
            }
            return data;
        } catch (Exception e) {
            LOG.e(e);
            return null;
        }
    }
}
