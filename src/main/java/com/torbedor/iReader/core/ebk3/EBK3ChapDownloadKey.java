package com.torbedor.iReader.core.ebk3;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

/**
 * Downloads a book's chapters one by one from the server and appends them to the book file,
 * reporting the progress; one download per book file.
 */
public class EBK3ChapDownloadKey {
    private static final EBK3ChapDownloadKey sInstance = new EBK3ChapDownloadKey();
    private final Set<String> mDownloading = new HashSet<>();
    private EBK3DownloadListener mListener;

    public static EBK3ChapDownloadKey getInstance() {
        return sInstance;
    }

    public boolean isDownloading(String file) {
        return mDownloading.contains(file);
    }

    public void cancelDownload(String file) {
        mDownloading.remove(file);
    }

    public void setProgressListener(EBK3DownloadListener listener) {
        mListener = listener;
    }

    /** Downloads chapters start..count (one-based) into the file. */
    public void startDownload(int bookId, int start, String file, int chapterCount) {
        mDownloading.add(file);
        EBK3DownloadProgress progress = new EBK3DownloadProgress();
        progress.start = start - 1;
        progress.current = start - 1;
        progress.end = chapterCount;
        next(bookId, file, progress);
    }

    private void next(final int bookId, final String file, final EBK3DownloadProgress progress) {
        if (!mDownloading.contains(file)) {
            return;
        }
        if (progress.current >= progress.end) {
            mDownloading.remove(file);
            report(progress, true);
            return;
        }
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((task, event, obj) -> {
            boolean ok = false;
            if (event == HttpChannel.EVENT_DATA) {
                try {
                    JSONObject json = new JSONObject(String.valueOf(obj));
                    if (json.optInt("code", -1) == 0 && mDownloading.contains(file)) {
                        JSONObject c = json.getJSONObject("body");
                        try (FileOutputStream out = new FileOutputStream(file, true)) {
                            out.write((c.optString("name") + "\n\n" + c.optString("content") + "\n\n").getBytes(StandardCharsets.UTF_8));
                        }
                        ok = true;
                    }
                } catch (Exception e) {
                    ok = false;
                }
            }
            final boolean done = ok;
            IreaderApplication.getInstance().post(() -> {
                if (!done) {
                    mDownloading.remove(file);
                    report(progress, false);
                    return;
                }
                progress.current++;
                report(progress, false);
                next(bookId, file, progress);
            });
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_TTS_CHAPTER + "?bid=" + bookId + "&cid=" + (progress.current + 1)));
    }

    private void report(EBK3DownloadProgress progress, boolean result) {
        if (mListener != null) {
            mListener.onEventProgress(progress, result);
        }
    }
}
