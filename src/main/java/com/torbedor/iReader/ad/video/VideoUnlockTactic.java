package com.torbedor.iReader.ad.video;

import android.os.Bundle;
import android.os.Looper;

import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The server's tactic for the free listening time (its id, the one-time and daily grants, whether
 * the grant dialog shows), fetched from the server and kept for a while in the temporary
 * preferences.
 */
public class VideoUnlockTactic {

    private static final String KEY_JSON = "video_unlock_tactic_json";
    private static final String KEY_TIME = "video_unlock_tactic_time";
    private static final long KEEP_MS = 10 * 60 * 1000L;

    /**
     * The tactic as a Bundle of its "param_*" values, null while none is known. An old or missing
     * tactic is fetched again and waited for (at most 2 s on the main thread, then the old one).
     */
    public static Bundle getTacticInfo() {
        long fetched = SPHelperTemp.getInstance().getLong(KEY_TIME, 0);
        long now = PluginRely.getServerTimeOrPhoneTime();
        if (fetched <= 0 || now - fetched > KEEP_MS || now < fetched) {
            CountDownLatch done = fetch();
            try {
                done.await(Looper.myLooper() == Looper.getMainLooper() ? 2 : 20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        return toBundle(SPHelperTemp.getInstance().getString(KEY_JSON, ""));
    }

    private static CountDownLatch fetch() {
        CountDownLatch done = new CountDownLatch(1);
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((task, event, obj) -> {
            try {
                if (event == HttpChannel.EVENT_DATA) {
                    JSONObject json = new JSONObject((String) obj);
                    if (json.optInt("code", -1) == 0) {
                        JSONObject body = json.optJSONObject("body");
                        SPHelperTemp.getInstance().setString(KEY_JSON, body == null ? "" : body.toString());
                        SPHelperTemp.getInstance().setLong(KEY_TIME, PluginRely.getServerTimeOrPhoneTime());
                    }
                }
            } catch (Exception e) {
                LOG.E("VideoUnlockTactic", "bad tactic answer", e);
            } finally {
                done.countDown();
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_TTS_TACTIC));
        return done;
    }

    private static Bundle toBundle(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(text);
            Bundle bundle = new Bundle();
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                Object value = json.get(key);
                if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else if (value instanceof Integer) {
                    bundle.putInt(key, (Integer) value);
                } else {
                    bundle.putString(key, String.valueOf(value));
                }
            }
            return bundle;
        } catch (Exception e) {
            return null;
        }
    }

    /** The video of a position shows while the tactic is known and it showed fewer than max times today. */
    public static boolean isShowVideo(String key, String position, int max) {
        return getTacticInfo() != null && com.torbedor.iReader.module.idriver.ad.AdUtil.getTodayCount(key + "_" + position) < max;
    }
}
