package com.torbedor.net;

import com.torbedor.iReader.threadpool.BackgroundExecutor;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.NetUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

/**
 * The app's HTTP client (HttpURLConnection). A request runs on a background thread and ends with
 * one event to the listener, on that thread.
 */
public class HttpChannel {

    /** The request failed: no network, no answer, or an HTTP error; obj is the reason. */
    public static final int EVENT_ERROR = 0;
    /** The answer arrived; obj is its text. */
    public static final int EVENT_DATA = 5;

    private static final int TIMEOUT_MS = 15000;

    private HttpEventListener mListener;

    /** Where a request's answer may come from; this channel keeps no cache, so always the net. */
    public enum CacheMode {
        NET_ONLY(0);

        private final int mRequestType;

        CacheMode(int requestType) {
            mRequestType = requestType;
        }

        public int getRequstType() {
            return mRequestType;
        }
    }

    public void setOnHttpEventListener(HttpEventListener listener) {
        mListener = listener;
    }

    /** GETs the url and reports its text. */
    public void getUrlString(String url) {
        final HttpTask task = new HttpTask(url);
        BackgroundExecutor.execute(() -> {
            String error;
            if (NetUtil.isNetInvalid()) {
                error = "no network";
            } else {
                try {
                    String text = get(url);
                    notify(task, EVENT_DATA, text);
                    return;
                } catch (IOException e) {
                    LOG.E("HttpChannel", url, e);
                    error = String.valueOf(e);
                }
            }
            notify(task, EVENT_ERROR, error);
        });
    }

    private void notify(HttpTask task, int event, Object obj) {
        HttpEventListener listener = mListener;
        if (listener != null) {
            listener.onHttpEvent(task, event, obj);
        }
    }

    private static String get(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new java.net.URL(url).openConnection();
        conn.setConnectTimeout(TIMEOUT_MS);
        conn.setReadTimeout(TIMEOUT_MS);
        try {
            int status = conn.getResponseCode();
            if (status / 100 != 2) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                return new String(out.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
    }
}
