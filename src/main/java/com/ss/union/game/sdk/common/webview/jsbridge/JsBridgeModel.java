/*
 * Holds one bridge message's type and data object, and converts it from and to JSON text.
 */
package com.ss.union.game.sdk.common.webview.jsbridge;

import org.json.JSONException;
import org.json.JSONObject;

/** One bridge message: {"type": ..., "data": {...}}. */
public class JsBridgeModel {
    public String type;
    public JSONObject data;

    public JsBridgeModel() {
    }

    public JsBridgeModel(String type, JSONObject data) {
        this.type = type;
        this.data = data;
    }

    /** Leaves type null when the text is no JSON object. */
    public void parseJson(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            // A missing type gives null instead of an empty string, and a missing or non-object
            // data gives null.
            type = jo.optString("type", null);
            data = jo.optJSONObject("data");
        } catch (JSONException | NullPointerException e) {
            // Only type is reset on failure, including null text; data keeps what it held before,
            // so a reused model can carry earlier data.
            type = null;
        }
    }

    public JSONObject toJson() {
        JSONObject jo = new JSONObject();
        try {
            jo.put("type", type);
            // A missing data object is sent as an empty object, so the page always finds one.
            jo.put("data", data == null ? new JSONObject() : data);
        } catch (JSONException ignored) {
        }
        return jo;
    }
}
