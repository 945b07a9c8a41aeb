/*
 * Fetches the SDK config JSON from the config server on one background thread and publishes it on
 * the main thread. fetchImmediately queues fetch. When the fetch succeeds, the result replaces
 * configInfo before the listeners are told. Every listener gets onConfigFetched, then every
 * listener gets onConfigReady. When it fails, each gets onConfigFailed and the previous config
 * stays. Until a fetch succeeds, getConfigInfo returns a ConfigInfo2 built from null.
 */
package com.idejian.remote.config;

import android.os.Handler;
import android.os.Looper;

import com.ap.android.trunk.sdk.core.APCore;
import com.ap.android.trunk.sdk.core.utils.ConfigInfo;
import com.ap.android.trunk.sdk.core.utils.ConfigInfo2;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.torbedor.iReader.app.URL;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's config centre: fetches the one SDK config from the config server and keeps it. Every listener
 * registered with setFetchListener is told, on the main thread, when a fetch ends. The same config is read
 * through com.idejian.config.center.ConfigCenterHolder.
 */
public final class ConfigCenterHolder {

    public static final ConfigCenterHolder INSTANCE = new ConfigCenterHolder();

    static final String CONFIG_PATH = "/ap/sdk/config";
    private static final String TAG = "ConfigCenter";

    /**
     * Copy-on-write lets listeners be added from any thread while the main thread iterates,
     * without a ConcurrentModificationException.
     */
    private final List<ConfigListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * A single thread runs fetches one after another in call order, so their results are posted in
     * that order too.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * volatile makes the assignment done on the main thread visible to readers on other threads.
     */
    private volatile ConfigInfo2 configInfo = new ConfigInfo2(null);

    private ConfigCenterHolder() {
    }

    /**
     * Returns its argument unchanged. Callers pass INSTANCE.
     */
    public static ConfigCenterHolder getDefault(ConfigCenterHolder holder) {
        return holder;
    }

    /** Adds a listener: each caller (APCore, every module) keeps being told. */
    public void setFetchListener(ConfigListener listener) {
        // There is no duplicate check, so a listener added twice is notified twice.
        listeners.add(listener);
    }

    public ConfigInfo2 getConfigInfo() {
        return configInfo;
    }

    public void fetchImmediately() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject config = fetch();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (config == null) {
                            for (ConfigListener l : listeners) l.onConfigFailed();
                            return;
                        }
                        // Assigned before notifying, so a listener calling getConfigInfo inside
                        // its callback sees the new config.
                        configInfo = new ConfigInfo2(config);
                        for (ConfigListener l : listeners) l.onConfigFetched();
                        for (ConfigListener l : listeners) l.onConfigReady();
                    }
                });
            }
        });
    }

    private JSONObject fetch() {
        try {
            String appId = APCore.getAppId();
            // Each parameter is URL-encoded, and a null appId becomes empty. URLEncoder.encode
            // throws on a null SDK version or session id, and that is caught below as a failed
            // fetch.
            String url = URL.URL_BASE_PHP + CONFIG_PATH
                    + "?appId=" + URLEncoder.encode(appId == null ? "" : appId, "UTF-8")
                    + "&sdkVersion=" + URLEncoder.encode(APCore.getSdkVersion(), "UTF-8")
                    + "&sessionId=" + URLEncoder.encode(APCore.getSessionId(), "UTF-8");
            HttpURLConnection conn = (HttpURLConnection) new java.net.URL(url).openConnection();
            // A connect or read timeout of 10 s throws, which also ends as a failed fetch.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            try {
                // Any status other than 200 fails without reading the body.
                if (conn.getResponseCode() != 200) {
                    LogUtils.w(TAG, "config server answered " + conn.getResponseCode());
                    return null;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = conn.getInputStream()) {
                    byte[] buf = new byte[4096];
                    int n;
                    while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
                }
                JSONObject answer = new JSONObject(out.toString("UTF-8"));
                if (answer.optInt("code", -1) != 0) {
                    LogUtils.w(TAG, "config refused: " + answer.optString("msg"));
                    return null;
                }
                // A missing "data" object returns null, which the caller treats as a failure.
                return answer.optJSONObject("data");
            } finally {
                // The finally block disconnects on every path out of the inner try, including the
                // early returns.
                conn.disconnect();
            }
        } catch (Exception e) {
            // Every exception is handed to CoreUtils and reported as null, so the listeners get
            // onConfigFailed.
            CoreUtils.handleExceptions(e);
            return null;
        }
    }
}
