/*
 * Fetches the cloud shelf changes since mSince page by page. start checks login first. Each page's
 * callback adds its books to mBooks and then either requests the next page or hands the whole list
 * to the listener, so pages run one after another. cancel only silences callbacks that arrive
 * later.
 */
package com.torbedor.iReader.cloud3;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.ICloudBookShelfListener;
import com.torbedor.net.HttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One sync of the signed-in user's cloud shelf: asks the server page by page for the books
 * changed since the start time, then tells the listener once (unless cancelled).
 */
public class CloudSyncTask {

    static final int PAGE_SIZE = 20;

    private final ICloudBookShelfListener<CloudBook> mListener;
    private final long mSince;
    private final List<CloudBook> mBooks = new ArrayList<>();
    /**
     * Volatile so that a cancel made on another thread is seen by the HTTP callback.
     */
    private volatile boolean mCancelled;

    CloudSyncTask(ICloudBookShelfListener<CloudBook> listener, long since) {
        mListener = listener;
        mSince = since;
    }

    void start() {
        if (!Account.getInstance().isLoggedIn()) {
            mListener.onError("not logged in");
            return;
        }
        requestPage(1);
    }

    public void cancel() {
        mCancelled = true;
    }

    private void requestPage(int page) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((task, event, obj) -> {
            // After cancel the listener hears nothing more, neither an error nor a finish.
            if (mCancelled) {
                return;
            }
            if (event != HttpChannel.EVENT_DATA) {
                mListener.onError(String.valueOf(obj));
                return;
            }
            try {
                JSONObject json = new JSONObject(String.valueOf(obj));
                // A missing code counts as -1, so only an explicit 0 passes.
                if (json.optInt("code", -1) != 0) {
                    mListener.onError(json.optString("msg"));
                    return;
                }
                JSONObject body = json.getJSONObject("body");
                JSONArray list = body.getJSONArray("books");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.getJSONObject(i);
                    CloudBook b = new CloudBook();
                    b.mBookId = o.getInt("id");
                    b.mBookName = o.optString("name");
                    b.mAuthor = o.optString("author");
                    b.mTime = o.optLong("time");
                    mBooks.add(b);
                }
                // A full page may have more behind it. For example, 45 books arrive as 20, 20 and
                // 5 and finish after page 3, while exactly 40 books cost a third, empty page.
                if (list.length() == PAGE_SIZE) {
                    requestPage(page + 1);
                } else {
                    // mBooks gathers every page, so newCount is the count across all pages, not
                    // just the last one.
                    mListener.onFinish(0, mBooks, mBooks.size(), body.optInt("total"));
                }
            } catch (Exception e) {
                mListener.onError(String.valueOf(e));
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_CLOUD_SYNC + "?since=" + mSince + "&page=" + page
                + "&pageSize=" + PAGE_SIZE));
    }
}
