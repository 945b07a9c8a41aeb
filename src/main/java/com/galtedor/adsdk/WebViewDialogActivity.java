/*
 * Shows a page URL under a title: start packs both into intent extras, and onCreate reads them
 * back, sets the title and loads the URL into the WebView.
 */
package com.galtedor.adsdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/** A web page (privacy policy, permissions, app info) in a WebView under a title. */
public class WebViewDialogActivity extends AppCompatActivity {

    private static final String EXTRA_URL = "extra_url";
    private static final String EXTRA_TITLE = "extra_title";

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewDialogActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_TITLE, title);
        // NEW_TASK lets callers pass a context that is not an activity, such as the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mh_activity_webview_dialog_layout);
        TextView title = findViewById(R.id.mh_web_title);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        WebView webView = findViewById(R.id.mh_web_view);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(EXTRA_URL);
        // With a null or empty URL the page stays blank while the title still shows.
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }
}
