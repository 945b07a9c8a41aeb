/*
 * Builds an insertion-ordered map from parallel key and value arrays.
 */
package com.ap.android.trunk.sdk.core.utils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Pairs keys with values for an event's parameters.
 */
public class ParamsBuilder {

    public static Map<String, Object> build(String[] keys, Object[] values) {
        Map<String, Object> params = new LinkedHashMap<>();
        // Stops at the shorter array: 3 keys and 2 values give 2 entries, and a repeated key keeps
        // its later value.
        for (int i = 0; i < keys.length && i < values.length; i++) {
            params.put(keys[i], values[i]);
        }
        return params;
    }
}
