/*
 * Sends real-name requests as URL-encoded form posts and turns each reply into a JSONObject. post
 * starts a new named thread, which calls postNow, parses the reply text and then hands the object
 * to ThreadUtils.post so the callback runs there. The two path constants are appended to
 * URL.URL_BASE_PHP. Any exception in building, sending, reading or parsing collapses into the same
 * {"code": -1} object, so callers see a single failure shape.
 */
package com.ss.union.game.sdk.core.realName;

import com.ss.union.game.sdk.common.util.ThreadUtils;
import com.torbedor.iReader.app.URL;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts a form to the real-name server off the main thread and hands the JSON answer back on the
 * main thread. A request that fails answers {"code": -1}.
 */
public class RealNameRequest {

    public static final String PATH_VERIFY = "/gamesdk/realname/verify";
    public static final String PATH_QUICK_VERIFY = "/gamesdk/realname/quick_verify";

    public interface Callback {
        void onAnswer(JSONObject answer);
    }

    public static void post(final String path, final Map<String, String> params, final Callback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject answer;
                try {
                    // The whole body must be one JSON object; a JSON array or plain-text reply
                    // makes the constructor throw and lands in the catch below.
                    answer = new JSONObject(postNow(URL.URL_BASE_PHP + path, params));
                } catch (Exception e) {
                    answer = new JSONObject();
                    try {
                        answer.put("code", -1);
                    } catch (Exception ignored) {
                    }
                }
                // The inner Runnable needs an effectively final copy of answer, which was assigned
                // in two branches.
                final JSONObject result = answer;
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAnswer(result);
                    }
                });
            }
        }, "lg-real-name").start();
    }

    private static String postNow(String url, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (form.length() > 0) form.append('&');
            // Each key and value is encoded on its own so an '&' or '=' inside them cannot split
            // the form; a null value is sent empty, e.g. {name=null} gives "name=".
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new java.net.URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            // Closing the output stream ends the request body before the reply is read;
            // getInputStream throws for an HTTP error status, which post turns into code -1.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = conn.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) bytes.write(buf, 0, n);
                return bytes.toString("UTF-8");
            }
        } finally {
            conn.disconnect();
        }
    }
}
