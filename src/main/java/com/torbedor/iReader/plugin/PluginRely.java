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
import com.torbedor.net.HttpChannel;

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

    /** Told how a {@link #getUrlString} request ended: type 0 failed (obj the reason), 5 the answer's text. */
    public interface IPluginHttpListener {
        <T> void onHttpEvent(int type, Object obj, Object... args);
    }

    /**
     * GETs the url ({@link HttpChannel.CacheMode#getRequstType()}: the channel asks the net) and
     * tells the listener, with the tag, on the request's thread.
     */
    public static void getUrlString(int requestType, String url, IPluginHttpListener listener, Object tag) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((task, event, obj) -> {
            if (listener != null) {
                listener.onHttpEvent(event, obj, tag);
            }
        });
        channel.getUrlString(url);
    }

    public static void showToast(String msg) {
        APP.showToast(msg);
    }

    public static android.graphics.drawable.Drawable getDrawable(int resId) {
        return APP.getAppContext().getDrawable(resId);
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

    public static boolean isLoginSuccess() {
        return com.torbedor.iReader.account.Account.getInstance().hasLogin();
    }

    /** GETs the url (on a background thread; the listener is told there). useCache: not kept in this build. */
    public static void getUrlString(boolean useCache, String url, IPluginHttpListener listener, Object extra) {
        getUrlString(0, url, listener, extra);
    }

    public static boolean getEnableRecommend() {
        return com.torbedor.iReader.read.Config.ConfigMgr.getInstance().getGeneralConfig().mEnableRecommend;
    }

    public static String getUserName() {
        return com.torbedor.iReader.account.Account.getInstance().getUserName();
    }

    public static String getChannelId() {
        return com.torbedor.iReader.app.Device.getChannel();
    }

    public static void addSignParam(java.util.Map<String, String> params) {
        com.torbedor.iReader.account.AccountParamSigner.addSignParam(params);
    }

    /** The app's common parameters, signed (see URL.appendURLParam). */
    public static String appendURLParam(String url) {
        return com.torbedor.iReader.app.URL.appendURLParam(url);
    }
}
