/*
 * Runs each search and delete on BackgroundExecutor and reports through the Callback on the main
 * thread via IreaderApplication.post. A search reads every local record and, for a logged-in user,
 * also fetches the server list; finishSearch merges the two by key, filters them by keyword and
 * numbers the matches. A delete removes records from the local store first, then asks the server
 * to delete them through a comma-joined key list, and it calls back once the HTTP listener fires,
 * whatever the outcome.
 */
package com.torbedor.iReader.read.history.model;

import android.text.TextUtils;

import com.idejian.LangYRead.db.ReadHistoryDao;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.threadpool.BackgroundExecutor;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads and deletes reading history: the local store, and for a logged-in user also the server's
 * copy (records the server has and the store has not are added to the list). Answers on the main
 * thread.
 */
public class ReadHistoryFetcher {

    /** The keyword that lists every record; any other keyword lists the books whose name holds it. */
    public static final String KEY_ALL = "全部";

    public interface Callback {
        void onDelFinish(Set<ReadHistoryModel> models);

        void onSearchFinish(String tag, List<ReadHistoryModel> models);
    }

    private final Callback mCallback;

    public ReadHistoryFetcher(Callback callback) {
        mCallback = callback;
    }

    public void search(String keyword) {
        BackgroundExecutor.execute(() -> {
            List<ReadHistoryModel> local = ReadHistoryDao.getInstance().queryAll();
            if (!Account.getInstance().isLoggedIn()) {
                finishSearch(keyword, local, null);
                return;
            }
            HttpChannel channel = new HttpChannel();
            // Any event other than EVENT_DATA leaves server null, so a failed request still
            // finishes with the local records alone.
            channel.setOnHttpEventListener((task, event, obj) -> {
                List<ReadHistoryModel> server = null;
                if (event == HttpChannel.EVENT_DATA) {
                    server = parse(String.valueOf(obj));
                }
                finishSearch(keyword, local, server);
            });
            channel.getUrlString(URL.appendURLParam(URL.URL_HISTORY_LIST));
        });
    }

    /** Deletes the records from the store, and from the server's copy for a logged-in user. */
    public void delete(Set<ReadHistoryModel> models) {
        BackgroundExecutor.execute(() -> {
            StringBuilder keys = new StringBuilder();
            for (ReadHistoryModel m : models) {
                ReadHistoryDao.getInstance().delete(m);
                // Keys are joined with commas, e.g. "123,/sdcard/a.txt" for a book id and a local
                // file path, and the whole list is URL-encoded below.
                if (keys.length() > 0) keys.append(',');
                keys.append(m.getKey());
            }
            if (!Account.getInstance().isLoggedIn()) {
                IreaderApplication.getInstance().post(() -> mCallback.onDelFinish(models));
                return;
            }
            HttpChannel channel = new HttpChannel();
            // The callback ignores the event, so the caller hears the delete finished even if the
            // server request fails; the local rows are already deleted.
            channel.setOnHttpEventListener((task, event, obj) ->
                    IreaderApplication.getInstance().post(() -> mCallback.onDelFinish(models)));
            channel.getUrlString(URL.appendURLParam(URL.URL_HISTORY_DELETE + "?keys=" + android.net.Uri.encode(keys.toString())));
        });
    }

    private void finishSearch(String keyword, List<ReadHistoryModel> local, List<ReadHistoryModel> server) {
        List<ReadHistoryModel> all = new ArrayList<>(local);
        if (server != null) {
            // A local record wins over a server record with the same key; only server records with
            // new keys are appended.
            Set<String> keys = new HashSet<>();
            for (ReadHistoryModel m : local) keys.add(m.getKey());
            for (ReadHistoryModel m : server) {
                if (keys.add(m.getKey())) all.add(m);
            }
            // Sorts newest first only when server data arrived; a local-only list keeps the order
            // queryAll returned.
            Collections.sort(all, (a, b) -> Long.compare(b.updateTime, a.updateTime));
        }
        List<ReadHistoryModel> result = new ArrayList<>();
        for (ReadHistoryModel m : all) {
            // keyword must be non-null; matching is a case-sensitive substring test, and a record
            // without a name never matches a specific keyword.
            if (KEY_ALL.equals(keyword) || (m.bookName != null && m.bookName.contains(keyword))) {
                // Writes a 1-based position into the shared model objects, so the third match gets
                // "3".
                m.position = String.valueOf(result.size() + 1);
                result.add(m);
            }
        }
        IreaderApplication.getInstance().post(() -> mCallback.onSearchFinish(keyword, result));
    }

    private static List<ReadHistoryModel> parse(String answer) {
        try {
            JSONObject json = new JSONObject(answer);
            // A missing code counts as -1, so only an explicit 0 is accepted.
            if (json.optInt("code", -1) != 0) {
                return null;
            }
            JSONArray list = json.getJSONObject("body").getJSONArray("list");
            List<ReadHistoryModel> models = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                ReadHistoryModel m = ReadHistoryModel.fromJson(list.getJSONObject(i));
                // Records with no usable key are dropped, since merging and deleting both go by
                // key.
                if (!TextUtils.isEmpty(m.getKey())) models.add(m);
            }
            return models;
        } catch (Exception e) {
            // Any parse error is logged and treated like having no server data.
            LOG.e(e);
            return null;
        }
    }
}
