package com.ap.android.trunk.sdk.core.utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The same config as {@link ConfigInfo}, as the config centre's second name
 * (com.idejian.config.center) hands it out.
 */
public class ConfigInfo2 extends ConfigInfo {

    public ConfigInfo2(JSONObject config) {
        super(config);
    }

    public boolean isNotEmpty() {
        return getConfigObject().length() > 0;
    }

    @Override
    public String toString() {
        try {
            return getConfigObject().toString(2);
        } catch (JSONException e) {
            return getConfigObject().toString();
        }
    }
}
