/*
 * Requests the new-user recommendation list and hands the outcome to a listener. fetchRecommend
 * builds a signed query from the user name and a millisecond timestamp and sends it. Its HTTP
 * listener routes an error event or a non-zero response code to postFail, and a zero code to
 * postSuccess with the "body" field parsed into a RecommendBean. The post helpers skip null
 * listeners and schedule every callback through PluginRely.runOnUiThread rather than invoking it
 * on the calling thread.
 */
package com.torbedor.iReader.recommend.fetch;

import com.alibaba.fastjson.JSON;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.account.AccountParamSigner;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.recommend.bean.RecommendBean;
import com.torbedor.iReader.tools.Util;
import com.torbedor.net.HttpChannel;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NovelRecommendFetcher {

    private <D> void postSuccess(final OnSuccessListener<D> listener, final D data) {
        if (listener != null) {
            PluginRely.runOnUiThread(() -> {
                listener.onSuccess(data);
            });
        }
    }

    private <D> void postFailWithData(final OnFailListener2<D> listener, final D data, final int code, final String msg) {
        if (listener != null) {
            PluginRely.runOnUiThread(() -> {
                listener.onFail(data, code, msg);
            });
        }
    }

    private void postFail(final OnFailListener listener, final int code, final String msg) {
        if (listener != null) {
            PluginRely.runOnUiThread(() -> {
                listener.onFail(code, msg);
            });
        }
    }

    public void fetchRecommend(final OnFetchListener<RecommendBean> listener) {
        Map<String, String> map = new HashMap<>();
        map.put("usr", Account.getInstance().getUserName());
        map.put("timestamp", String.valueOf(System.currentTimeMillis()));
        // This runs after usr and timestamp are put, so whatever signing value it derives sees
        // both entries.
        AccountParamSigner.addSignParam(map);
        String param = Util.getUrledParamStr(map, "usr");
        String url = URL.appendURLParam(URL.URL_NEW_USER + param);
        url = PluginRely.appendURLParam(url);
        PluginRely.getUrlString(false, url, new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int what, Object obj, Object... arg) {
                switch (what) {
                    // request failed
                    case HttpChannel.EVENT_ERROR:
                        // The event constant itself is passed as the failure code, with the string
                        // form of obj as the message.
                        postFail(listener, what, String.valueOf(obj));
                        break;
                    // response received
                    case HttpChannel.EVENT_DATA:
                        String str = String.valueOf(obj);
                        try {
                            JSONObject json = new JSONObject(str);
                            // A missing code reads as -1, so a response without one takes the
                            // failure path with -1 as its code.
                            int code = json.optInt("code", -1);
                            if (code != 0) {
                                String msg = json.optString("msg");
                                postFail(listener, code, msg);
                            } else {
                                // optString yields an empty string when "body" is absent, and that
                                // text is still handed to fastjson.
                                String dataStr = json.optString("body");
                                // fastjson fills isShow and books from the "is_show" and "books"
                                // keys named in the @JSONField annotations.
                                RecommendBean bean = JSON.parseObject(dataStr, RecommendBean.class);
                                postSuccess(listener, bean);
                            }
                        } catch (JSONException e) {
                            // Envelope text that org.json cannot parse is reported with code -1
                            // and the parser's message.
                            postFail(listener, -1, e.getMessage());
                        }
                        break;
                }
            }
        }, null);
    }

    public interface OnFailListener {
        void onFail(int code, String msg);
    }

    /**
     * Variant that also receives a data value alongside the code and message; postFailWithData
     * delivers to it.
     */
    public interface OnFailListener2<D> {
        void onFail(D data, int code, String msg);
    }

    public interface OnSuccessListener<D> {
        void onSuccess(D data);
    }

    /**
     * Combined listener type taken by fetchRecommend, so one object receives both the success and
     * the failure outcome.
     */
    public interface OnFetchListener<D> extends OnFailListener, OnSuccessListener<D> {
    }

    public interface OnFetchListener2<D> extends OnFailListener2<D>, OnSuccessListener<D> {
    }
}
