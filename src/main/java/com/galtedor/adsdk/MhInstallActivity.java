/*
 * Asks the user to allow installs from unknown sources before an APK is installed from a path
 * given as an intent extra. OK opens the system settings page for this app's unknown-sources
 * permission with request code 100. When that page returns, onActivityResult installs the APK
 * through InstallUtils if a path is set, then finishes. The close button finishes without
 * installing.
 */
package com.galtedor.adsdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.galtedor.adsdk.comm.InstallUtils;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class MhInstallActivity extends AppCompatActivity {
    /**
     * Replaced in onCreate by the extra. It is null if the extra is missing, which
     * TextUtils.isEmpty treats like an empty string.
     */
    private String installPath = "";

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked: the install call runs whenever the settings screen returns
        // with code 100 and a path is set.
        if (requestCode == 100) {
            if(!TextUtils.isEmpty(installPath)){
                InstallUtils.installApk(getApplicationContext(),installPath);
            }
            finish();
        }
    }

    private void openUnknownSourceSettings() {
        try {
            Uri packageURI = Uri.parse("package:" + getPackageName());
            // The action string is the unknown-app-sources settings action, and the package: URI
            // points it at this app's own entry. If no activity handles it, the exception is
            // printed and this dialog stays open.
            Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", packageURI);
            startActivityForResult(intent, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Keep
    public static void skipMhInstallActivity(Context context, String path) {
        Intent intent = new Intent(context, MhInstallActivity.class);
        intent.putExtra("extra_path", path);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        installPath = getIntent().getStringExtra("extra_path");
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);


        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            setFinishOnTouchOutside(true);
        }
        setContentView(R.layout.mh_activity_install_layout);
        // Touching outside the dialog window finishes the activity.
        setFinishOnTouchOutside(true);


        findViewById(R.id.mh_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                openUnknownSourceSettings();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        findViewById(R.id.mh_msg_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                MhInstallActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }
}
