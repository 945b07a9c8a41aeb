/*
 * Reads the url extra, asks PluginDyncLoader for the page name and its class, and hosts that class
 * as a fragment in a FrameLayout created in code. In every other case it shows a text naming the
 * page and the URL. Back presses go first to the hosted fragment when it is a BaseFragment.
 */
package com.torbedor.iReader.plugin.dync;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.idejian.LangYRead.R;
import com.torbedor.iReader.app.ui.ActivityBase;

/**
 * The router's page for a page or plugin URL: hosts the app's fragment of the URL's name, or says
 * that the app does not hold that page.
 */
public class ActivityPluginPage extends ActivityBase {

    static final String EXTRA_URL = "url";
    static final String EXTRA_ARGS = "args";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        // This id lets showFragment place the fragment and lets onBackPressed find it again.
        content.setId(R.id.plugin_page_content);
        setContentView(content);
        String url = getIntent().getStringExtra(EXTRA_URL);
        String name = PluginDyncLoader.getPageName(url);
        Class<?> page = PluginDyncLoader.getPageClass(name);
        // A class that is not a Fragment falls through to the missing text, just as a null class
        // does.
        if (page != null && Fragment.class.isAssignableFrom(page)) {
            // Arguments come from the args bundle when the intent has one, else from the whole
            // intent extras, url included.
            Bundle args = getIntent().hasExtra(EXTRA_ARGS) ? getIntent().getBundleExtra(EXTRA_ARGS) : getIntent().getExtras();
            showFragment(R.id.plugin_page_content, name, () -> Fragment.instantiate(this, page.getName(), args));
        } else {
            TextView missing = new TextView(this);
            missing.setId(R.id.plugin_page_missing);
            missing.setPadding(32, 32, 32, 32);
            missing.setText(getString(R.string.plugin_page_missing, name, url));
            content.addView(missing, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void onBackPressed() {
        Fragment page = getSupportFragmentManager().findFragmentById(R.id.plugin_page_content);
        // A BaseFragment whose onBackPress returns true has handled back itself, so the activity
        // stays open.
        if (page instanceof com.torbedor.iReader.ui.fragment.base.BaseFragment && ((com.torbedor.iReader.ui.fragment.base.BaseFragment) page).onBackPress()) {
            return;
        }
        super.onBackPressed();
    }
}
