package com.ap.android.trunk.sdk.core.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The SDK config the config server sent: its id, its resource list ("config_list") and the function
 * config ("function"). Empty until the first fetch.
 */
public class ConfigInfo {

    private final JSONObject config;

    public ConfigInfo(JSONObject config) {
        this.config = config == null ? new JSONObject() : config;
    }

    public JSONObject getConfigObject() {
        return config;
    }

    public String getConfigId() {
        return config.optString("config_id", null);
    }

    public JSONArray getConfigList() {
        JSONArray list = config.optJSONArray("config_list");
        return list == null ? new JSONArray() : list;
    }

    public JSONObject getFunctionConfig() {
        return config.optJSONObject("function");
    }
}
