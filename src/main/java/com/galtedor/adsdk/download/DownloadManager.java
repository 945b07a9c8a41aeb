/*
 * Queues archive downloads on one background thread, so they run one after another in submission
 * order. The worker streams each URL into a temporary file while hashing it, checks the length and
 * md5, then renames the file onto the target path. Only after that succeeds does it post to the
 * main thread to open InstallAppDialogActivity; a failure is only logged.
 */
package com.galtedor.adsdk.download;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.galtedor.adsdk.GaltedorSDK;
import com.galtedor.adsdk.InstallAppDialogActivity;
import com.galtedor.adsdk.base.DownloadRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads app archives one after another in the background. Each goes to a ".tmp" file beside its
 * target and is renamed only when complete (and its md5 matches when one is given); then the install
 * prompt opens.
 */
public class DownloadManager {

    private static final String TAG = "GaltedorDownload";
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile DownloadManager sInstance;

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final AtomicInteger nextNotifyId = new AtomicInteger(1);

    public static DownloadManager getInstance() {
        if (sInstance == null) {
            synchronized (DownloadManager.class) {
                if (sInstance == null) {
                    sInstance = new DownloadManager();
                }
            }
        }
        return sInstance;
    }

    /** isMobile: the user confirmed the download on mobile data. */
    public void enqueue(final DownloadRequest request, final boolean isMobile) {
        // Taken on the caller's thread, so ids follow enqueue order: the first request gets 1 and
        // the next gets 2.
        final int notifyId = nextNotifyId.getAndIncrement();
        // GaltedorSDK.init must have run before this, since the install dialog is started from
        // this context.
        final Context context = GaltedorSDK.getContext();
        Log.i(TAG, "enqueue " + request.getUrl() + " -> " + request.getFilePath() + (isMobile ? " (mobile data)" : ""));
        executor.execute(() -> {
            File target = new File(request.getFilePath());
            try {
                download(request.getUrl(), target, request.getMd5());
            } catch (Exception e) {
                Log.w(TAG, "download failed: " + request.getUrl(), e);
                // A failed download returns here, so no install prompt appears, and the temporary
                // file has already been removed.
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                Intent intent = InstallAppDialogActivity.createIntent(context, notifyId, request.getIconUrl(),
                        request.getAppName(), request.getPackageName(), request.getFilePath());
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            });
        });
    }

    private static void download(String url, File target, String md5) throws Exception {
        File parent = target.getParentFile();
        if (parent != null) parent.mkdirs();
        File tmp = new File(target.getPath() + ".tmp");
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            // This is -1 when the server sends no length, and then the size check below is
            // skipped.
            long expected = conn.getContentLengthLong();
            MessageDigest digest = MessageDigest.getInstance("MD5");
            long total = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    digest.update(buf, 0, n);
                    total += n;
                }
            }
            // For example, a declared 5000000 bytes with only 4800000 read fails here.
            if (expected >= 0 && total != expected) {
                throw new IOException("incomplete: " + total + " of " + expected + " bytes");
            }
            // Formats the digest as 32 lowercase hex digits with leading zeros. The comparison
            // ignores case, so an uppercase expected value still matches.
            String actual = String.format("%032x", new BigInteger(1, digest.digest()));
            if (!TextUtils.isEmpty(md5) && !md5.equalsIgnoreCase(actual)) {
                throw new IOException("md5 " + actual + " is not " + md5);
            }
            // && binds before ||, so this throws if an existing target cannot be deleted or if the
            // rename fails. The target is deleted first because renameTo may not overwrite.
            if (target.exists() && !target.delete() || !tmp.renameTo(target)) {
                throw new IOException("cannot move " + tmp + " to " + target);
            }
        } finally {
            conn.disconnect();
            // After a successful rename the tmp file is gone and this does nothing. After any
            // failure it removes the partial download.
            tmp.delete();
        }
    }
}
