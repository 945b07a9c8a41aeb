/*
 * Creates and starts cloud sync tasks, and fetches a book's reading position saved on the server.
 * A sync goes to CloudSyncTask with the listener and start time and is returned already started.
 * The position lookup finds the book's server id in the local database, asks the server and
 * reports either a list or an error code to the callback.
 */
package com.torbedor.iReader.cloud3;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.JNI.runtime.EngineBaseCore;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.cloud3.vo.CloudBook;
import com.torbedor.iReader.cloud3.vo.CloudRestoreRsp;
import com.torbedor.iReader.cloud3.vo.ICloudBookShelfListener;
import com.torbedor.iReader.cloud3.vo.RestoreCallback;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.net.HttpChannel;
import java.util.ArrayList;
import org.json.JSONObject;

/**
 * Starts cloud shelf syncs.
 */
public class CloudSyncFactory {

    /**
     * Gives a new factory on each call, while getInstance() returns one shared factory.
     */
    public static CloudSyncFactory create() {
        return new CloudSyncFactory();
    }

    /** Starts a sync of the books changed since {@code since} (0: all of them). */
    public CloudSyncTask startSync(ICloudBookShelfListener<CloudBook> listener, long since) {
        CloudSyncTask task = new CloudSyncTask(listener, since);
        task.start();
        return task;
    }

    private static final CloudSyncFactory sInstance = new CloudSyncFactory();

    public static CloudSyncFactory getInstance() {
        return sInstance;
    }

    /** Fetches the book reading position kept on the server (a list of one, or empty). */
    public void fetchReadPosition(EngineBaseCore core, long bookDbId, final RestoreCallback callback) {
        BookItem item = null;
        // Scans every shelf book for the database id; if several match, the last one is kept.
        for (BookItem b : DBAdapter.getInstance().queryALLBook()) {
            if (b.mID == bookDbId) item = b;
        }
        // A book that is not found or has no server id fails at once with -1, without a request.
        if (item == null || item.mBookID <= 0) {
            callback.onError(-1);
            return;
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((task, event, obj) -> {
            // A non-data event, an unreadable answer or a missing body reports -1; a nonzero
            // server code is passed on as it is.
            if (event != HttpChannel.EVENT_DATA) {
                callback.onError(-1);
                return;
            }
            try {
                JSONObject json = new JSONObject(String.valueOf(obj));
                if (json.optInt("code", -1) != 0) {
                    callback.onError(json.optInt("code", -1));
                    return;
                }
                ArrayList<CloudRestoreRsp> list = new ArrayList<>();
                String pos = json.getJSONObject("body").optString("position", "");
                // A missing or empty position gives an empty list, not an error.
                if (!pos.isEmpty()) {
                    CloudRestoreRsp rsp = new CloudRestoreRsp();
                    rsp.readPosition = pos;
                    list.add(rsp);
                }
                callback.onFinish(list);
            } catch (Exception e) {
                callback.onError(-1);
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_READ_POSITION + "?bid=" + item.mBookID));
    }
}
