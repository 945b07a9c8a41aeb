/*
 * Applies one fixed set of WebView settings. with makes a new helper each time, and setup changes
 * nothing unless setDefaultConfig(true) was called first.
 */
package com.ss.union.game.sdk.common.webview;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

/** Applies the SDK's web view settings. */
public class WebViewHelper {

    private boolean defaultConfig;

    private WebViewHelper() {
    }

    public static WebViewHelper with(Activity activity) {
        return new WebViewHelper();
    }

    public WebViewHelper setDefaultConfig(boolean defaultConfig) {
        this.defaultConfig = defaultConfig;
        return this;
    }

    /** The default config: DOM storage, pages fit the width, no file access. */
    public void setup(WebView webView) {
        // A null view, or a helper left at the false default, returns without touching any
        // setting.
        if (webView == null || !defaultConfig) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Stops pages from reading local files through file URLs; LOAD_DEFAULT then leaves caching
        // to normal HTTP rules.
        settings.setAllowFileAccess(false);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
    }
}
