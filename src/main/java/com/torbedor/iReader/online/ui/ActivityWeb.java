/*
 * Builds a vertical layout in code: a title showing the raw URL above a WebView that fills the
 * rest of the screen and loads that URL.
 */
package com.torbedor.iReader.online.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.idejian.LangYRead.R;

/**
 * The app's web page: shows the page at the "url" extra.
 */
public class ActivityWeb extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String url = getIntent().getStringExtra("url");
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setId(R.id.web_title);
        title.setText(url);
        root.addView(title);
        WebView web = new WebView(this);
        web.setId(R.id.web_view);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        web.setWebViewClient(new WebViewClient());
        // A height of 0 with weight 1 gives the WebView all the space left below the title.
        root.addView(web, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        // Without a url extra the title is empty and the page stays blank.
        if (url != null) {
            web.loadUrl(url);
        }
    }
}
