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

    public static void logI(String tag, String msg) {
        com.torbedor.iReader.tools.LOG.I(tag, msg);
    }

    /** GETs the url through the app's HTTP client; the answer goes to the listener on the main thread. */
    public static void getUrlString(boolean useCache, String url, IPluginHttpListener listener, Object tag) {
        getUrlString(0, url, listener == null ? null : new IPluginHttpListener() {
            @Override
            public <T> void onHttpEvent(int type, Object obj, Object... args) {
                runOnUiThread(() -> listener.onHttpEvent(type, obj, args));
            }
        }, tag);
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

    /** Opens a history record: a book in the reader where it was left, an album in the club player. */
    public static void openBook(com.torbedor.iReader.read.history.model.ReadHistoryModel model) {
        Bundle bundle = new Bundle();
        if (model.isTingOrAlbum()) {
            bundle.putInt("reqType", model.type);
            bundle.putInt("albumId", model.getBookIdInt());
            bundle.putBoolean("isPlay", true);
            PluginDyncLoader.launchPlugin(APP.getCurrActivity(),
                    PluginDyncLoader.getPluginDir("pluginwebdiff_djbookstore") + "/ClubPlayerFragment", bundle);
            return;
        }
        if (com.idejian.LangYRead.util.FileTypeUtil.isLocalBook(model.bookPath)) {
            bundle.putString(com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT.KEY_BOOK_PATH, model.bookPath);
        }
        bundle.putInt(com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT.KEY_CHAP_INDEX, model.chapIndex);
        bundle.putString(com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT.KEY_READ_POSITION, model.readposition);
        com.torbedor.iReader.Entrance.EntranceHelper.openBook(model.getBookIdInt(), bundle);
    }

    /** Adds an audio album to the club plugin's shelf; that plugin is not in the app, so this only logs. */
    public static void add2Bookshelf(java.util.HashMap<String, String> params) {
        logI("PluginRely", "add2Bookshelf (club plugin not in the app): " + params);
    }

    /**
     * Downloads the server's book onto the shelf; when it is there, message 920006 (arg1: the book
     * id) goes to the app's handler, else a toast.
     */
    public static void addToBookShelf(int bookId) {
        com.torbedor.iReader.bookshelf.manager.ShelfBookManager manager =
                com.torbedor.iReader.bookshelf.manager.ShelfBookManager.Holder.getInstance();
        manager.setDownloading(String.valueOf(bookId), true);
        com.torbedor.iReader.bookshelf.manager.CloudBookFetcher.download(bookId,
                com.torbedor.iReader.read.Book.BookItem.SRC_CLOUD, book -> {
                    manager.setDownloading(String.valueOf(bookId), false);
                    android.os.Handler handler = APP.getCurrHandler();
                    if (book == null) {
                        APP.showToast("加入书架失败，请稍后重试");
                    } else if (handler != null) {
                        handler.sendMessage(handler.obtainMessage(920006, bookId, 0));
                    }
                });
    }

    private static java.lang.ref.WeakReference<android.app.ProgressDialog> sProgressDialog = new java.lang.ref.WeakReference<>(null);

    public static void showProgressDialog(Activity activity, String message) {
        hideProgressDialog(activity);
        sProgressDialog = new java.lang.ref.WeakReference<>(android.app.ProgressDialog.show(activity, null, message));
    }

    public static void hideProgressDialog(Activity activity) {
        android.app.ProgressDialog dialog = sProgressDialog.get();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        sProgressDialog = new java.lang.ref.WeakReference<>(null);
    }

    /** The listening player's state, told to the app's pages. Keep the spelling "Parepared". */
    public interface OnPlayStateChangedListener {
        void cancel(int type, int item);

        void loadPlayTasker(int type, int item);

        void loadFeeTasker(Bundle bundle);

        void loadPlayTaskerFinish(Bundle bundle);

        void onPlayPositionChanged(Bundle bundle, int asyncState);

        void onBufferingProgressChanged(Bundle bundle, int asyncState);

        void onMediaParepared(Bundle bundle, int asyncState);

        void onPlayerStateChanged(Bundle bundle, int asyncState);

        void onMediaError(int what, int extra, Exception e);
    }

    /** The player's bundle key of the book it plays. */
    public static final String PLAY_KEY_BOOK_ID = "bookId";

    private static final java.util.List<OnPlayStateChangedListener> sPlayListeners = new java.util.ArrayList<>();
    private static String sPlayingBookId;

    public static void addPlayStateCallback(OnPlayStateChangedListener listener) {
        if (!sPlayListeners.contains(listener)) {
            sPlayListeners.add(listener);
        }
    }

    public static void removePlayStateCallback(OnPlayStateChangedListener listener) {
        sPlayListeners.remove(listener);
    }

    /** The book the player plays now (states 1 and 2), else null. */
    public static String getPlayingBookId() {
        return sPlayingBookId;
    }

    /**
     * The player tells its state (0 idle, 1 preparing, 2 playing, 3 paused, 4 stopped) for the
     * book of the bundle; the listeners hear it on the main thread.
     */
    public static void notifyPlayerStateChanged(Bundle bundle, int state) {
        sPlayingBookId = state == 1 || state == 2 ? bundle.getString(PLAY_KEY_BOOK_ID) : null;
        for (OnPlayStateChangedListener l : new java.util.ArrayList<>(sPlayListeners)) {
            l.onPlayerStateChanged(bundle, state);
        }
    }

    public static void showToast(int resId) {
        APP.showToast(resId);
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
