package com.ss.union.game.sdk.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/** The SDK pages' web view (used in the layouts by its class name). */
public class FixedWebView extends WebView {

    public FixedWebView(Context context) {
        super(context);
    }

    public FixedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
