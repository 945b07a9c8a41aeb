/*
 * Fetches one image URL on a single background thread, so loads run one at a time in the order
 * they were asked for. The bytes are decoded with BitmapFactory and the outcome is posted to the
 * main looper, where the callback gets onSuccess with the bitmap or onFail.
 */
package com.ap.android.trunk.sdk.core.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads an image over HTTP off the main thread and answers on the main thread.
 */
public class ImageLoader {

    public interface ImageLoadCallback {
        void onSuccess(Bitmap bitmap);

        void onFail();
    }

    /**
     * One shared worker thread serves every load, so a slow download delays all the loads queued
     * after it.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void loadImage(final String url, final ImageLoadCallback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(10000);
                    conn.setReadTimeout(10000);
                    // decodeStream returns null for data that is not an image, and that ends in
                    // onFail just like a network error.
                    try (InputStream in = conn.getInputStream()) {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        conn.disconnect();
                    }
                } catch (Exception e) {
                    CoreUtils.handleExceptions(e);
                }
                // Copied into a final local so the main-thread runnable can read it. Each load
                // posts one result, either success or failure.
                final Bitmap result = bitmap;
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            callback.onSuccess(result);
                        } else {
                            callback.onFail();
                        }
                    }
                });
            }
        });
    }
}
