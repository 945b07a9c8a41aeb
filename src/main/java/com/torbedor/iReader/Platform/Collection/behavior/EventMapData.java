package com.torbedor.iReader.Platform.Collection.behavior;

import android.support.v4.util.SimpleArrayMap;

/**
 * One analytics event of a page: where it happened, what it was about, and extra values.
 */
public class EventMapData {
    public String page_type;
    public String page_name;
    public String page_key;
    public String cli_res_type;
    public String cli_res_id;
    public SimpleArrayMap<String, String> ext;
}
