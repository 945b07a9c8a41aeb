/*
 * Shows a URL in a full-screen WebView fragment with an optional title bar, a progress bar, and a
 * failure view with a reload button. newInstance packs the URL, title and hide flag into the
 * arguments, and initArgument reads them back and accepts only a non-empty URL. initView binds the
 * views and sets the back-button margin for the current orientation. initData sets up the WebView,
 * its clients and the JS bridge before loading the URL. The two client classes drive what is on
 * screen. Progress hides the bar, main-frame errors switch to the failure view, and the reloading
 * and loadFailed flags decide when page start and page finish switch back.
 */
package com.ss.union.game.sdk.core.browser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.common.dialog.OperationBuilder;
import com.ss.union.game.sdk.common.ui.FixedWebView;
import com.ss.union.game.sdk.common.util.DensityUtils;
import com.ss.union.game.sdk.common.util.ScreenUtil;
import com.ss.union.game.sdk.common.webview.WebViewHelper;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class BrowserFragment extends BaseFragment {
    static final String TAG = "BrowserFragment";
    /**
     * loadFailed is set by showLoadFailed and cleared by the reload button or a page that starts
     * otherwise (such as a step back through the history); while it is true,
     * onPageFinished keeps the failure view. reloading keeps the failure view on screen when a
     * reload's page starts.
     */
    boolean reloading = false;
    boolean loadFailed = false;
    private View containerView, titleContainer, backButton, loadFailContainer, reloadButton;
    private TextView titleView;
    private FixedWebView webView;
    private ProgressBar progressBar;

    private String url;
    private String title;
    private boolean hideTitleLayout;

    private JSInterface jsInterface;

    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_HIDE_TITLE_LAYOUT = "extra_hide_title_layout";

    /**
     * Called by the reload button. It shows the WebView and progress bar but leaves the failure
     * view up; onPageFinished hides it once the reloaded page ends without error.
     */
    private void showWebView() {
        webView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public static BrowserFragment newInstance(String url) {
        return newInstance(url, null, false);
    }

    /**
     * The title may be null; initData then shows empty text unless the page later reports a title.
     */
    public static BrowserFragment newInstance(String url, String title, boolean hideTitleLayout) {
        Bundle bundle = new Bundle();
        BrowserFragment fragment = new BrowserFragment();
        bundle.putString(EXTRA_URL, url);
        bundle.putString(EXTRA_TITLE, title);
        bundle.putBoolean(EXTRA_HIDE_TITLE_LAYOUT, hideTitleLayout);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The bar is hidden once progress reaches 100. For example, updates of 30 then 100 leave the
     * bar at 30 and then hide it. Nothing here shows the bar again; showWebView does that for a
     * reload.
     */
    private void updateProgress(int progress) {
        progressBar.setProgress(progress);
        if (progress >= 100) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the JS bridge bound to this WebView and this fragment with the default handlers;
     * onActivityResult forwards results to it.
     */
    private void initJsInterface(FixedWebView webView) {
        jsInterface = new JsInterfaceFactory.Builder(webView)
                .setFragment(this)
                .addDefaultHandlers()
                .build()
                .create();
    }

    public static void open(String url) {
        open(url, null, false);
    }

    /**
     * Shows a new instance full screen through OperationBuilder.
     */
    public static void open(String url, String title, boolean hideTitleLayout) {
        new OperationBuilder(newInstance(url, title, hideTitleLayout))
                .setFullScreen(true)
                .show();
    }


    @Override
    protected boolean isShowStatusBar() {
        return true;
    }

    /**
     * Returns true only when arguments exist and hold a non-empty URL; hideTitleLayout defaults to
     * false.
     */
    @Override
    protected boolean initArgument(Bundle bundle) {
        if (bundle != null) {
            url = bundle.getString(EXTRA_URL);
            title = bundle.getString(EXTRA_TITLE);
            hideTitleLayout = bundle.getBoolean(EXTRA_HIDE_TITLE_LAYOUT, false);
            return !TextUtils.isEmpty(url);
        }
        return false;
    }

    @Override
    protected String getLayoutId() {
        return "lg_browser";
    }

    @Override
    protected void initView() {
        containerView = findViewById("lg_browser_container");
        fitStatusBar(containerView);
        titleContainer = findViewById("lg_browser_title_container");
        titleView = (TextView) findViewById("lg_browser_title");
        backButton = findViewById("lg_browser_back");
        webView = (FixedWebView) findViewById("lg_browser_web_view");
        loadFailContainer = findViewById("lg_browser_loading_fail_container");
        reloadButton = findViewById("lg_browser_loading_fail_reload");
        progressBar = (ProgressBar) findViewById("lg_browser_progress_bar");
        // Sets the back-button margin once for the orientation in effect when the view is created.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            screenChange2Portrait();
        } else {
            screenChange2Landscape();
        }
    }

    @Override
    protected void initData() {
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setText("");
        }
        if (hideTitleLayout) {
            titleContainer.setVisibility(View.GONE);
        }
        initWebView();
        // The WebView's settings, clients and bridge are all in place before the first load, so
        // its first callbacks reach them; the load is also reported to SensorsDataAutoTrackHelper.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
            SensorsDataAutoTrackHelper.loadUrl2(webView, url);
        }
    }

    /**
     * Results go to the JS bridge only while an activity is attached; any Throwable is printed,
     * not rethrown.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            Activity activity = getActivity();
            if (activity == null) {
                return;
            }
            if (jsInterface != null) {
                jsInterface.onActivityResult(activity, requestCode, resultCode, data);
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    /**
     * Returns true after going back one page in the WebView history; with no history it returns
     * false so the caller handles the press.
     */
    @Override
    public boolean onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    protected void initListener() {
        // The flags are set before reload so onPageStarted keeps the failure view and
        // onPageFinished, with loadFailed now false, hides it.
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                reloading = true;
                loadFailed = false;
                webView.reload();
                showWebView();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Goes back in the page history first and only closes the fragment through back() when
        // there is none; any Throwable is ignored.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                try {
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                    } else {
                        BrowserFragment.this.back();
                    }
                } catch (Throwable tr) {

                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected boolean isStatusBarDarkMode() {
        return true;
    }

    /**
     * Runs after the base teardown. It stops loading, clears and destroys the WebView, then
     * detaches it from its parent; any Throwable is ignored.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            webView.stopLoading();
            webView.clearView();
            webView.removeAllViews();
            webView.destroy();
            ViewGroup parent = (ViewGroup) webView.getParent();
            if (parent != null) {
                parent.removeView(webView);
            }
        } catch (Throwable tr) {
        }
    }

    /**
     * In landscape the back button is inset by the status bar height.
     */
    @Override
    protected void screenChange2Landscape() {
        super.screenChange2Landscape();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        params.leftMargin = ScreenUtil.getStatusBarHeight();
        backButton.setLayoutParams(params);
    }

    /**
     * In portrait the inset is a fixed 12dp.
     */
    @Override
    protected void screenChange2Portrait() {
        super.screenChange2Portrait();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backButton.getLayoutParams();
        params.leftMargin = DensityUtils.dp2px(12);
        backButton.setLayoutParams(params);
    }

    /**
     * WebViewHelper defaults are applied first, then JavaScript is enabled, mixed content uses
     * compatibility mode on API 21 and up, and a fixed suffix is appended to the current user
     * agent. Last come the clients and the JS bridge.
     */
    private void initWebView() {
        WebViewHelper.with(getActivity())
                .setDefaultConfig(true)
                .setup(webView);
        WebSettings webSettings = webView.getSettings();
        try {
            webSettings.setJavaScriptEnabled(true);
        }catch (Throwable t){}
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        String userAgent = webView.getSettings().getUserAgentString();
        webView.getSettings().setUserAgentString(userAgent + ";/android_ohayoo_sdk");
        webView.setWebViewClient(new BrowserWebViewClient());
        webView.setWebChromeClient(new BrowserWebChromeClient());
        initJsInterface(webView);
    }

    class BrowserWebViewClient extends WebViewClient {

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        /**
         * Returning false keeps every navigation inside this WebView.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return false;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // When a load has failed, the failure view stays up even though the page reports that
            // it finished.
            if (!loadFailed) {
                loadFailContainer.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Hides the failure view when a page starts outside a reload, such as a step back
            // through history. During a reload the view stays until onPageFinished.
            if (loadFailContainer.getVisibility() == View.VISIBLE && !reloading) {
                loadFailContainer.setVisibility(View.GONE);
                loadFailed = false;
            }
        }

        /**
         * This older overload is used only below API 23, where any error shows the failure view.
         * On API 23 and up it returns at once, since the request-based overload handles errors
         * there.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return;
            }
            showLoadFailed();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Cancels the request on any certificate error, so such a page is not loaded.
            handler.cancel();
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only main-frame errors switch to the failure view; failed subresources such as
            // images leave the page shown.
            if (request.isForMainFrame()) {
                showLoadFailed();
            }
        }
    }

    /**
     * Clears reloading so a later page start outside a reload can hide the failure view. Sets
     * loadFailed so onPageFinished keeps the WebView hidden.
     */
    private void showLoadFailed() {
        webView.setVisibility(View.GONE);
        loadFailContainer.setVisibility(View.VISIBLE);
        reloading = false;
        loadFailed = true;
    }

    class BrowserWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            updateProgress(newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // A non-null page title replaces the title passed in the arguments.
            if (titleView != null && title != null) {
                titleView.setText(title);
            }
        }
    }
}
