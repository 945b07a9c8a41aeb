/*
 * Sends one request for the privilege list through an HttpChannel, parses the JSON reply into
 * PrivilegeData items in the channel's callback, and hands either the list or an error code to the
 * listener, always through PluginRely.runOnUiThread. Error codes are -1 for any channel event
 * other than data, -2 for a reply that cannot be parsed, and otherwise the server's own nonzero
 * code.
 */
package com.torbedor.iReader.privilege;

import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.net.HttpChannel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Asks the server for the signed-in user's privileges ({code, msg, body: {list: [...]}}) and tells
 * the listener on the main thread.
 */
public class PrivilegeRequest {

    private final IHttpRequestListener<ArrayList<PrivilegeData>> mListener;

    public PrivilegeRequest(IHttpRequestListener<ArrayList<PrivilegeData>> listener) {
        mListener = listener;
    }

    public void request() {
        HttpChannel channel = new HttpChannel();
        channel.setOnHttpEventListener((task, event, obj) -> {
            if (event != HttpChannel.EVENT_DATA) {
                fail(-1, String.valueOf(obj));
                return;
            }
            try {
                JSONObject json = new JSONObject((String) obj);
                // A reply without a code reads as -1 and goes to onFailed with that code.
                int code = json.optInt("code", -1);
                if (code != 0) {
                    fail(code, json.optString("msg"));
                    return;
                }
                ArrayList<PrivilegeData> list = new ArrayList<>();
                JSONObject body = json.optJSONObject("body");
                // A reply with code 0 but no body or no list gives an empty list to onSuccess, not
                // a failure.
                JSONArray array = body == null ? null : body.optJSONArray("list");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject o = array.getJSONObject(i);
                    // vip_type falls back to null rather than an empty string, so a missing kind
                    // stays distinguishable.
                    PrivilegeData data = new PrivilegeData(o.optInt("type"), o.optString("vip_type", null),
                            o.optString("fname"), o.optLong("package_id"), o.optString("classification"));
                    data.setEffectiveTime(o.optString("effective_time"));
                    list.add(data);
                }
                PluginRely.runOnUiThread(() -> mListener.onSuccess(list));
            } catch (Exception e) {
                fail(-2, String.valueOf(e));
            }
        });
        channel.getUrlString(URL.appendURLParam(URL.URL_PRIVILEGE_LIST));
    }

    private void fail(int code, String msg) {
        PluginRely.runOnUiThread(() -> mListener.onFailed(code, msg));
    }
}
