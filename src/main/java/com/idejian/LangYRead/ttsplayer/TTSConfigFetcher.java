/*
 * Requests the listening config for a book and type, reads today_coin and tts_time into a
 * SoundConfigBean, and posts the outcome to the callback through IreaderApplication.post. The
 * callback is fixed at construction, so repeated fetches on one instance all report to the same
 * receiver.
 */
package com.idejian.LangYRead.ttsplayer;

import com.torbedor.iReader.read.TtsNew.bean.SoundConfigBean;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

/** Fetches the listening config (coins today, time listened today) from the server. */
public class TTSConfigFetcher {

    /** The answer. */
    public interface TTSConfigCallback {
        void onSuccess(SoundConfigBean configBean);

        void onFailure();
    }

    private final TTSConfigCallback mCallback;

    public TTSConfigFetcher(TTSConfigCallback callback) {
        mCallback = callback;
    }

    public void fetch(String bookId, String type) {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((task, event, obj) -> {
            SoundConfigBean bean = null;
            if (event == HttpChannel.EVENT_DATA) {
                try {
                    JSONObject json = new JSONObject(String.valueOf(obj));
                    if (json.optInt("code", -1) == 0) {
                        JSONObject body = json.getJSONObject("body");
                        bean = new SoundConfigBean();
                        bean.todayCoin = body.optInt("today_coin");
                        // Missing fields default to 0.
                        bean.ttsTime = body.optLong("tts_time");
                    }
                } catch (Exception e) {
                    // Any exception is reported as onFailure, never as a partly filled bean.
                    bean = null;
                }
            }
            // This copies the value into a final local so the posted lambda can capture it.
            final SoundConfigBean result = bean;
            IreaderApplication.getInstance().post(() -> {
                if (result == null) {
                    mCallback.onFailure();
                } else {
                    mCallback.onSuccess(result);
                }
            });
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_TTS_CONFIG + "?bid=" + bookId + "&type=" + type));
    }
}
