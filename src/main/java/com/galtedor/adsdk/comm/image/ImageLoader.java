/*
 * Each loader is bound to one ImageView. load tags the view with the URL, fetches and decodes on a
 * shared two-thread pool, and posts the bitmap back to the main looper. The tag check there drops
 * a result whose URL is no longer the view's latest request, so a reused view shows only its
 * newest image.
 */
package com.galtedor.adsdk.comm.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Loads an image URL over HTTP off the main thread and shows it in one ImageView. */
public class ImageLoader {

    private static final String TAG = "GaltedorImageLoader";
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);

    private final ImageView imageView;

    public ImageLoader(ImageView imageView) {
        this.imageView = imageView;
    }

    public void load(final String url) {
        // A null view or an empty URL does nothing and leaves the view's current image and tag
        // unchanged.
        if (imageView == null || TextUtils.isEmpty(url)) {
            return;
        }
        imageView.setTag(url);
        EXECUTOR.execute(() -> {
            Bitmap bitmap = fetch(url);
            // On failure nothing is posted, so the view keeps whatever it showed before.
            if (bitmap != null) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (url.equals(imageView.getTag())) {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap fetch(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // A reply other than 200 returns null without reading the body.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            try (InputStream in = conn.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            Log.w(TAG, "icon not loaded: " + url, e);
            return null;
        } finally {
            if (conn != null) conn.disconnect();
        }
    }
}
