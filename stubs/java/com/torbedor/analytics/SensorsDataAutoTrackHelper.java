package com.torbedor.analytics;

import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the analytics SDK's auto-track helper: records each tracked click locally and sends nothing.
 */
public class SensorsDataAutoTrackHelper {

    private static final List<String> sTracked = Collections.synchronizedList(new ArrayList<>());

    public static void trackViewOnClick(View view) {
        sTracked.add(view == null ? "null" : view.getClass().getSimpleName() + "#" + view.getId());
    }

    public static void onFragmentViewCreated(Object fragment, View view, android.os.Bundle savedInstanceState) {
        sTracked.add("viewCreated " + fragment.getClass().getSimpleName());
    }

    public static void trackFragmentResume(Object fragment) {
        sTracked.add("resume " + fragment.getClass().getSimpleName());
    }

    public static void trackFragmentSetUserVisibleHint(Object fragment, boolean isVisibleToUser) {
        sTracked.add("visible " + fragment.getClass().getSimpleName() + " " + isVisibleToUser);
    }

    public static void trackOnHiddenChanged(Object fragment, boolean hidden) {
        sTracked.add("hidden " + fragment.getClass().getSimpleName() + " " + hidden);
    }

    /**
     * Only records the address; the WebView is never told to load it, unlike the library's hook,
     * which also loads the page.
     */
    public static void loadUrl2(android.webkit.WebView webView, String url) {
        sTracked.add("loadUrl " + url);
    }
}
