package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.cache.glide.ZyImageLoaderListener;
import com.torbedor.iReader.plugin.dync.PluginDyncLoader;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * What the app lends its pages and plugins: the router, threads, images, time, build flags.
 */
public class PluginRely {

    private static final ExecutorService IMAGE_EXECUTOR = Executors.newFixedThreadPool(2);

    /** Opens a web, page or plugin URL through the app's router. */
    public static void startActivityOrFragment(Activity activity, String url, Bundle bundle) {
        PluginDyncLoader.openPlugin(activity, url, bundle);
    }

    public static void runOnUiThread(Runnable r) {
        IreaderApplication.getInstance().runOnUiThread(r);
    }

    /**
     * Loads an image from its URL off the main thread and answers on the main thread. A width and
     * height above 0 scale the bitmap to that size.
     */
    public static void loadImage(String url, ZyImageLoaderListener listener, int width, int height, Bitmap.Config config) {
        IMAGE_EXECUTOR.execute(() -> {
            Bitmap bitmap = null;
            Exception error = null;
            try {
                HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(10000);
                conn.setReadTimeout(10000);
                try (InputStream in = conn.getInputStream()) {
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inPreferredConfig = config;
                    bitmap = BitmapFactory.decodeStream(in, null, opts);
                } finally {
                    conn.disconnect();
                }
                if (bitmap == null) {
                    error = new IOException("not an image: " + url);
                } else if (width > 0 && height > 0) {
                    bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
                }
            } catch (Exception e) {
                error = e;
            }
            final Bitmap result = bitmap;
            final Exception failure = error;
            runOnUiThread(() -> {
                if (listener == null) return;
                if (failure != null) {
                    listener.onError(failure, url, null);
                } else {
                    listener.onResponse(result, url, false);
                }
            });
        });
    }

    /** The time in ms; this build has no server clock, so it is the phone's. */
    public static long getServerTimeOrPhoneTime() {
        return System.currentTimeMillis();
    }

    public static boolean isDebuggable() {
        return (APP.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** A plugin's HTTP answer: event 0 is an error, 5 the answer's text (obj); on the main thread. */
    public interface IPluginHttpListener {
        <T> void onHttpEvent(int event, Object obj, Object... params);
    }

    public static void logI(String tag, String msg) {
        com.torbedor.iReader.tools.LOG.I(tag, msg);
    }

    public static String appendURLParam(String url) {
        return com.torbedor.iReader.app.URL.appendURLParam(url);
    }

    /** GETs the url through the app's HTTP client; the answer goes to the listener on the main thread. */
    public static void getUrlString(boolean useCache, String url, IPluginHttpListener listener, Object tag) {
        com.torbedor.net.HttpChannel channel = new com.torbedor.net.HttpChannel();
        channel.setOnHttpEventListener((task, event, obj) -> runOnUiThread(() -> {
            if (listener != null) {
                listener.onHttpEvent(event, obj, tag);
            }
        }));
        channel.getUrlString(url);
    }

    /**
     * Shows the placeholder in the view, then the image of the url when it loads (scaled to width
     * and height when above 0); on failure the default picture.
     */
    public static void loadImage(android.widget.ImageView view, String url, int width, int height, int defaultResId,
                                 android.graphics.drawable.Drawable placeholder, Object options) {
        view.setImageDrawable(placeholder);
        if (android.text.TextUtils.isEmpty(url)) {
            return;
        }
        view.setTag(url);
        loadImage(url, new ZyImageLoaderListener() {
            @Override
            public void onResponse(Bitmap bitmap, String u, boolean isImmediate) {
                if (u.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }

            @Override
            public void onError(Exception e, String u, android.graphics.drawable.Drawable errorDrawable) {
                if (u.equals(view.getTag()) && defaultResId != 0) {
                    view.setImageResource(defaultResId);
                }
            }
        }, width, height, Bitmap.Config.ARGB_8888);
    }

    public static android.graphics.drawable.Drawable getDrawable(int resId) {
        return APP.getAppContext().getResources().getDrawable(resId, null);
    }
}
