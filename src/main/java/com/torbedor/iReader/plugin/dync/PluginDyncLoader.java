package com.torbedor.iReader.plugin.dync;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.iReader.tools.LOG;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's router. An http(s) URL opens the app's web page ({@link ActivityWeb}); a page or plugin
 * URL ("page://main/NAME", "plugin://PLUGIN/NAME?k=v") opens the app's activity or fragment of that
 * NAME where the app holds one (a fragment in {@link ActivityPluginPage}, the URL's parameters and
 * the bundle as its arguments), else a plain page that names the page the app does not hold.
 */
public class PluginDyncLoader {

    /** The pages the app holds, by the name their URLs use. */
    private static final Map<String, String> PAGES = new HashMap<>();

    static {
        PAGES.put("BookShelfFragment", "com.torbedor.iReader.bookshelf.ui2.BookShelfFragment");
        PAGES.put("ToolsShelfFragment", "com.torbedor.iReader.bookshelf.ui2.ToolsShelfFragment");
        PAGES.put("CloudFragment", "com.torbedor.iReader.cloud3.ui.CloudFragment");
        PAGES.put("FragmentSetting", "com.torbedor.iReader.setting.ui.FragmentSetting");
        PAGES.put("ClearCacheFragment", "com.torbedor.iReader.ui.fragment.ClearCacheFragment");
        PAGES.put("Activity_BookBrowser_TXT", "com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT");
        PAGES.put("ReadHistoryFragment", "com.torbedor.iReader.read.history.ui.ReadHistoryFragment");
        PAGES.put("TTSPlayerFragment", "com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment");
    }

    public static void openPlugin(Activity activity, String url, Bundle bundle) {
        if (activity == null || TextUtils.isEmpty(url)) {
            return;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase();
        if (scheme.equals("http") || scheme.equals("https")) {
            Intent intent = new Intent(activity, ActivityWeb.class);
            intent.putExtra("url", url);
            if (bundle != null) {
                intent.putExtras(bundle);
            }
            activity.startActivity(intent);
            return;
        }
        Bundle args = new Bundle();
        if (bundle != null) {
            args.putAll(bundle);
        }
        for (String name : uri.getQueryParameterNames()) {
            args.putString(name, uri.getQueryParameter(name));
        }
        Class<?> page = getPageClass(getPageName(url));
        Intent intent;
        if (page != null && Activity.class.isAssignableFrom(page)) {
            intent = new Intent(activity, page);
            intent.putExtras(args);
        } else {
            intent = new Intent(activity, ActivityPluginPage.class);
            intent.putExtra(ActivityPluginPage.EXTRA_URL, url);
            intent.putExtra(ActivityPluginPage.EXTRA_ARGS, args);
        }
        activity.startActivity(intent);
    }

    /** Opens a web, page or plugin URL (as {@link #openPlugin}). */
    public static void openUrl(Activity activity, String url, Bundle bundle) {
        openPlugin(activity, url, bundle);
    }

    /** The router's URL of the app's page of this name. */
    public static String buildPluginUrl(String name) {
        return "page://main/" + name;
    }

    /** The page NAME of a page or plugin URL: its last path part. */
    static String getPageName(String url) {
        Uri uri = Uri.parse(url);
        String name = uri.getLastPathSegment();
        return name == null ? uri.getHost() : name;
    }

    /** The class of the page the app holds under this name, or null. */
    static Class<?> getPageClass(String name) {
        String className = name == null ? null : PAGES.get(name);
        if (className == null) {
            return null;
        }
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            LOG.E("PluginDyncLoader", "page not in the app: " + className);
            return null;
        }
    }

    /** Where a plugin lives: its router address; a page of it is this plus "/" and the page's name. */
    public static String getPluginDir(String pluginName) {
        return "plugin://" + pluginName;
    }

    /** Opens a plugin's page ({@link #getPluginDir} + "/" + page name) through the router. */
    public static void launchPlugin(Activity activity, String pagePath, Bundle bundle) {
        openPlugin(activity, pagePath, bundle);
    }

    public static void open(Activity activity, String url, Bundle bundle) {
        openPlugin(activity, url, bundle);
    }
}
