package com.torbedor.iReader.Platform.Collection.behavior;

import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.tools.LOG;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's behaviour events. Recorded locally (kept in memory and logged); nothing is sent.
 */
public class BEvent {

    private static final List<JSONObject> sRecorded = new ArrayList<>();
    private static Context sApp;

    /** Records one event: its name and its values. */
    public static synchronized void record(String name, JSONObject values) {
        if (sApp != APP.getAppContext()) {
            sRecorded.clear();
            sApp = APP.getAppContext();
        }
        JSONObject event = new JSONObject();
        try {
            event.put("event", name);
            event.put("values", values == null ? new JSONObject() : values);
            event.put("time", System.currentTimeMillis());
        } catch (Exception e) {
            LOG.e(e);
        }
        sRecorded.add(event);
        LOG.I("BEvent", event.toString());
    }

    /** The events recorded by this run of the application, oldest first. */
    public static synchronized List<JSONObject> getRecorded() {
        if (sApp != APP.getAppContext()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(sRecorded);
    }

    /** A click event of a page (its page and resource fields); recorded like the others. */
    public static void clickEvent(java.util.Map<String, String> pageInfo, boolean realtime, Object extra) {
        JSONObject json = new JSONObject();
        try {
            for (java.util.Map.Entry<String, String> e : pageInfo.entrySet()) {
                json.put(e.getKey(), e.getValue());
            }
        } catch (Exception e) {
            LOG.e(e);
        }
        record("click", json);
    }
}
