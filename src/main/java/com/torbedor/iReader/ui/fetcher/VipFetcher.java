/*
 * Sends one GET for a book and chapter and reports the parsed VIP offer through the Listener given
 * at construction. The HttpChannel callback runs for each event: only an EVENT_DATA event whose
 * JSON has code 0 and a body object produces a VipBean; any other event or outcome calls
 * onLoadFail.
 */
package com.torbedor.iReader.ui.fetcher;

import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.app.URL;
import com.torbedor.net.HttpChannel;

import org.json.JSONObject;

/** Fetches the VIP offer for a book from the server. */
public class VipFetcher {

    /** The answer. */
    public interface Listener {
        void onLoadFail();

        void onLoadSuccess(VipBean bean);
    }

    private final Listener mListener;

    public VipFetcher(Listener listener) {
        mListener = listener;
    }

    public void fetch(String bookId, String chapterId) {
        HttpChannel channel = new HttpChannel();
        // Every event other than EVENT_DATA leaves bean null and so ends in onLoadFail.
        channel.setOnHttpEventListener((task, event, obj) -> {
            VipBean bean = null;
            if (event == HttpChannel.EVENT_DATA) {
                try {
                    JSONObject json = new JSONObject(String.valueOf(obj));
                    // A missing code reads as -1, so an answer without a code counts as a failure.
                    if (json.optInt("code", -1) == 0) {
                        JSONObject body = json.getJSONObject("body");
                        bean = new VipBean();
                        // Missing fields take defaults of 0 for ints and false for booleans, so a
                        // partial body still succeeds.
                        bean.vBuy = body.optInt("v_buy");
                        bean.isVipUser = body.optBoolean("is_vip_user");
                        bean.isVipBook = body.optBoolean("is_vip_book");
                        // The svip block is optional; when it is absent, bean.svip stays null.
                        JSONObject s = body.optJSONObject("svip");
                        if (s != null) {
                            bean.svip = new SVip();
                            bean.svip.vBuy = s.optInt("v_buy");
                            bean.svip.isVipUser = s.optBoolean("is_vip_user");
                            bean.svip.isVipBook = s.optBoolean("is_vip_book");
                        }
                    }
                } catch (Exception e) {
                    // A parse error, such as a non-JSON answer or a missing body, turns into a
                    // failure instead of a crash.
                    bean = null;
                }
            }
            if (bean == null) {
                mListener.onLoadFail();
            } else {
                mListener.onLoadSuccess(bean);
            }
        });
        // bookId and chapterId are concatenated into the query without encoding, and
        // URL.appendURLParam then adds its own parameters.
        channel.getUrlString(URL.appendURLParam(URL.URL_TTS_VIP + "?bid=" + bookId + "&cid=" + chapterId));
    }
}
