/*
 * Shows the about page and fills the version text with the app's versionName, read from the
 * package manager. If the lookup throws, the version stays an empty string.
 */
package com.torbedor.iReader.ui.activity;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.idejian.LangYRead.R;

/**
 * The about page: the app's name and version.
 */
public class ActivityAbout extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        String version = "";
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // The format string gets whatever versionName holds, including null, which String
            // formatting prints as "null".
            version = info.versionName;
        } catch (Exception e) {
            // the app's own package is always there
        }
        ((TextView) findViewById(R.id.about_version)).setText(getString(R.string.about_version, version));
    }
}
