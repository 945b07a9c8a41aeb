package com.torbedor.iReader.Platform.Collection.behavior;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The page fields of a tracked event.
 */
public class PageTrackHelper {

    public static void putPageInfo(JSONObject json, String page, String pageType) throws JSONException {
        json.put("page", page);
        json.put("page_type", pageType);
    }
}
