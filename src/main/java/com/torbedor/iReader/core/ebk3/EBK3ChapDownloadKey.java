package com.torbedor.iReader.core.ebk3;

import com.idejian.LangYRead.R;
import com.torbedor.iReader.JNI.engine.ZLError;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.read.TtsNew.TTSInstance;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

/**
 * Downloads a book's chapters one by one from the server and appends them to the book file,
 * reporting the progress; one download per book file. It ends at a chapter it cannot get (not
 * bought, or no network) and says why.
 */
public class EBK3ChapDownloadKey {
    /** The server's answer for a chapter the user has not bought. */
    private static final int CODE_NOT_BOUGHT = 40003;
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
        appendChapter(bookId, progress.current, file, () -> mDownloading.contains(file), (code, message) -> {
            if (code != 0) {
                // the download ends with the chapters it got; the user is told why
                mDownloading.remove(file);
                report(progress, true);
                APP.showToast(code == CODE_NOT_BOUGHT ? R.string.tts_need_fee : R.string.online_net_error_tip);
                return;
            }
            progress.current++;
            report(progress, false);
            next(bookId, file, progress);
        });
    }

    /**
     * Gets the chapter (zero-based) from the server and appends it to the book file; the session
     * listening to the file reads it. Tells, on the main thread, 0 or the server's (else -1) error
     * code and message; nothing, when the chapter is no longer wanted (a download cancelled).
     */
    public static void appendChapter(final int bookId, final int chapter, final String file, final BooleanSupplier wanted,
                                     final BiConsumer<Integer, String> done) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((task, event, obj) -> {
            String text = null;
            int code = -1;
            String message = null;
            if (event == HttpChannel.EVENT_DATA) {
                try {
                    JSONObject json = new JSONObject(String.valueOf(obj));
                    code = json.optInt("code", -1);
                    message = json.optString("msg", null);
                    if (code == 0) {
                        JSONObject c = json.getJSONObject("body");
                        text = c.optString("name") + "\n\n" + c.optString("content") + "\n\n";
                    }
                } catch (Exception e) {
                    text = null;
                }
            }
            final String content = text;
            final int result = content == null ? (code == 0 ? -1 : code) : 0;
            final String why = message;
            IreaderApplication.getInstance().post(() -> {
                if (!wanted.getAsBoolean()) {
                    return;
                }
                if (result == 0 && !append(file, content)) {
                    done.accept(-1, null);
                    return;
                }
                TTSInstance session = TTSInstance.getInstance();
                if (result == 0 && session != null && file.equals(session.playProgress.saveBean.getFilePath())) {
                    session.engineManager.appendContent(file, session.playProgress.book.getBookType(), new ZLError());
                }
                done.accept(result, why);
            });
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_TTS_CHAPTER + "?bid=" + bookId + "&cid=" + (chapter + 1)));
    }

    private static boolean append(String file, String text) {
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private void report(EBK3DownloadProgress progress, boolean result) {
        if (mListener != null) {
            mListener.onEventProgress(progress, result);
        }
    }
}
