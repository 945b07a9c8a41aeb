/*
 * Reads and writes the user's personalized-recommendation switch on the server.
 * fetchRecommendStatus sends a signed "get" request; on a zero code with a body, it passes the
 * callback true when status equals "open", scheduled through PluginRely.runOnUiThread.
 * syncEnableRecommend uses that result to push a differing value into ConfigChanger.
 * updateRecommendSwitch sends an "update" with open or closed, reports the outcome through toasts,
 * and sends a local broadcast when the server returns a body. A static flag makes
 * fetchRecommendStatus return early while an earlier status request has not yet been answered.
 */
package com.torbedor.iReader.setting.model;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.read.Config.ConfigChanger;
import com.torbedor.iReader.tools.LOG;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.tools.NetUtil;
import com.torbedor.net.HttpChannel;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceFetcher {

    /**
     * This static flag is shared by all instances and blocks a second status fetch while one is
     * pending. Every answer, failed or not, sets it back to true.
     */
    private static volatile boolean canFetch = true;

    /**
     * Builds a throwaway fetcher; because canFetch is static, the early-return check still applies
     * across instances. Nothing changes locally if the server status already matches the local
     * setting.
     */
    public static void syncEnableRecommend() {
        PreferenceFetcher preference = new PreferenceFetcher();
        preference.fetchRecommendStatus(new Function1<Boolean, Void>() {
            @Override
            public Void invoke(Boolean aBoolean) {
                // Only the fetch listener calls this, passing the result of equals, so aBoolean is
                // not null. Example: a server status of "closed" gives false; with recommend
                // enabled locally, enableRecommend(false) runs.
                if (aBoolean != PluginRely.getEnableRecommend()) {
                    ConfigChanger changer = new ConfigChanger();
                    changer.enableRecommend(aBoolean);
                }
                return null;
            }
        });
    }

    public void fetchRecommendStatus(final Function1<Boolean, Void> callback) {
        // Returns without calling back at all while an earlier request is pending, so the callback
        // may simply never fire for this call.
        if (!canFetch)
            return;
        final PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int what, Object obj, Object... arg) {
                switch (what) {
                    // request failed
                    case HttpChannel.EVENT_ERROR:
                        canFetch = true;
                        break;
                    // response received
                    case HttpChannel.EVENT_DATA:
                        String str = String.valueOf(obj);
                        try {
                            JSONObject json = new JSONObject(str);
                            // getInt throws when code is missing or not numeric; that lands in the
                            // catch, which also restores the flag.
                            int code = json.getInt("code");
                            if (code != 0) {
                                canFetch = true;
                            } else {
                                JSONObject body = json.optJSONObject("body");
                                if (body == null) {
                                    canFetch = true;
                                } else {
                                    final String status = body.optString("status");
                                    // The flag is restored before the callback is posted, so a
                                    // fetch started from inside the callback is not blocked.
                                    canFetch = true;
                                    PluginRely.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (callback != null) {
                                                // Any status other than exactly "open" maps to
                                                // false, including the empty string optString
                                                // returns when the key is absent.
                                                callback.invoke("open".equals(status));
                                            }
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            if (PluginRely.isDebuggable()) {
                                LOG.E("", "读取个性化设置失败", e);
                            }
                            canFetch = true;
                        }
                        break;
                }
            }
        };
        Map<String, String> map = new HashMap<String, String>();
        map.put("usr", PluginRely.getUserName());
        map.put("p2", PluginRely.getChannelId());
        PluginRely.addSignParam(map);
        // act is put after addSignParam, so the signing step does not see it;
        // updateRecommendSwitch follows the same order for act and status.
        map.put("act", "get");
        String param = Util.getSortedParamStr(map);
        String url = URL.URL_MINE_RECOMMEND + "?" + param;
        url = PluginRely.appendURLParam(url);
        // The flag is cleared before the request is issued (an answer can come back first). The
        // listener sets it back.
        canFetch = false;
        PluginRely.getUrlString(false, url, listener, null);
    }

    /**
     * Returns false, with a toast and no request, when the network check fails. True only means
     * the request was sent; the real outcome arrives later through toasts and the broadcast.
     */
    public boolean updateRecommendSwitch(final boolean isOpen) {
        if (NetUtil.isNetInvalid()) {
            APP.showToast("网络异常，请稍后重试～");
            return false;
        }
        final PluginRely.IPluginHttpListener listener = new PluginRely.IPluginHttpListener() {
            @Override
            public void onHttpEvent(int what, Object obj, Object... arg) {
                switch (what) {
                    // request failed
                    case HttpChannel.EVENT_ERROR:
                        APP.showToast("网络异常，请稍后重试～");
                        break;
                    // response received
                    case HttpChannel.EVENT_DATA:
                        String str = String.valueOf(obj);
                        try {
                            JSONObject json = new JSONObject(str);
                            int code = json.getInt("code");
                            if (code != 0) {
                                String msg = json.optString("msg");
                                // Falls back to a generic failure text when the server sends no
                                // message.
                                if (TextUtils.isEmpty(msg)) {
                                    msg = "设置失败，请稍后重试～";
                                }
                                APP.showToast(msg);
                            } else {
                                JSONObject body = json.optJSONObject("body");
                                if (body == null) {
                                    // Without a body, the toast reflects the requested value and
                                    // no broadcast is sent.
                                    APP.showToast(isOpen ? "已开启" : "已关闭");
                                } else {
                                    // With a body, the toast follows the server's status rather
                                    // than isOpen, and the action is broadcast through
                                    // LocalBroadcastManager to in-process receivers.
                                    APP.showToast("open".equals(body.optString("status")) ? "已开启" : "已关闭");
                                    Intent intent = new Intent();
                                    intent.setAction("action_user_recommend_switch_change");
                                    LocalBroadcastManager.getInstance(APP.getAppContext()).sendBroadcast(intent);
                                }
                            }
                        } catch (JSONException e) {
                            APP.showToast("设置失败，请稍后重试～");
                        }
                        break;
                }
            }
        };
        Map<String, String> map = new HashMap<String, String>();
        map.put("usr", PluginRely.getUserName());
        map.put("p2", PluginRely.getChannelId());
        PluginRely.addSignParam(map);
        map.put("act", "update");
        // Sends "open" or "closed"; the read path treats anything but "open" as off.
        map.put("status", isOpen ? "open" : "closed");
        String param = Util.getSortedParamStr(map);
        String url = URL.URL_MINE_RECOMMEND + "?" + param;
        url = PluginRely.appendURLParam(url);
        // No flag guards this request, so each call that passes the network check issues its own.
        PluginRely.getUrlString(false, url, listener, null);
        return true;
    }
}
