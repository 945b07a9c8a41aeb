package com.torbedor.iReader.plugin;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountHelper;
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

    /** Told how a {@link #getUrlString} request ended: event 0 failed (obj the reason), 5 answered (obj the text). */
    public interface IPluginHttpListener {
        <T> void onHttpEvent(int what, Object obj, Object... arg);
    }

    /** GETs the url through the app's HTTP client; the listener is told on the client's thread. */
    public static void getUrlString(boolean useCache, String url, IPluginHttpListener listener, Object tag) {
        com.torbedor.net.HttpChannel channel = new com.torbedor.net.HttpChannel();
        channel.setOnHttpEventListener((task, event, obj) -> listener.onHttpEvent(event, obj, tag));
        channel.getUrlString(url);
    }

    /** Adds the app's common parameters (see {@link com.torbedor.iReader.app.URL#appendURLParam}). */
    public static String appendURLParam(String url) {
        return com.torbedor.iReader.app.URL.appendURLParam(url);
    }

    public static android.graphics.drawable.Drawable getDrawable(int resId) {
        return APP.getAppContext().getDrawable(resId);
    }

    public static boolean isLoginSuccess() {
        return Account.getInstance().isLoggedIn();
    }

    /** Opens the sign-in page. */
    public static void login(Activity activity) {
        AccountHelper.startLogin(activity);
    }

    public static Activity getCurrActivity() {
        return APP.getCurrActivity();
    }

    public static boolean isDebuggable() {
        return (APP.getAppContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static void showToast(int resId) {
        APP.showToast(resId);
    }

    public static void showToast(String msg) {
        APP.showToast(msg);
    }

    public static void zyShowToast(String msg) {
        APP.showToast(msg);
    }

    /** The book (by file, or by the server's id) is on the shelf. */
    public static boolean isExistInBookshelf(String file, String bookId) {
        for (com.torbedor.iReader.read.Book.BookItem b : com.torbedor.iReader.DB.DBAdapter.getInstance().queryALLBook()) {
            if ((file != null && file.equals(b.mFile)) || (b.mBookID > 0 && String.valueOf(b.mBookID).equals(bookId))) {
                return true;
            }
        }
        return false;
    }

    public static boolean isExistInBookshelf(String file, int bookId) {
        return isExistInBookshelf(file, String.valueOf(bookId));
    }

    /** Drops the temporary counters of days before today. */
    public static void clearTempTimeNotToday() {
        String today = com.torbedor.iReader.tools.DATE.getDateYMD(getServerTimeOrPhoneTime());
        if (!today.equals(com.torbedor.iReader.DB.SPHelperTemp.getInstance().getString("temp_time_day", today))) {
            com.torbedor.iReader.DB.SPHelperTemp.getInstance().setLong("tts_listen_today", 0);
        }
        com.torbedor.iReader.DB.SPHelperTemp.getInstance().setString("temp_time_day", today);
    }
}
