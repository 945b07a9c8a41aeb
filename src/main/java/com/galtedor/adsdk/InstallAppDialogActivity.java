/*
 * Dialog-style activity that asks the user to install a downloaded APK. createIntent packs the
 * download details into extras. onCreate reads the app name, icon URL and file path, styles the
 * window, sizes it to 84% of the display width, shows the name and icon, and wires the buttons.
 * Confirming reads the package name from the archive itself, builds an install intent through
 * InstallUtils and starts it. The dialog then finishes whether or not that succeeded, and cancel
 * only finishes it.
 */
package com.galtedor.adsdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtedor.adsdk.comm.InstallUtils;
import com.galtedor.adsdk.comm.image.ImageLoader;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.io.File;

public class InstallAppDialogActivity extends AppCompatActivity {

    /**
     * These extra keys must match the strings read in onCreate.
     */
    public static Intent createIntent(Context context, int notifyId, String iconUrl, String appName, String packageName, String filePath) {
        Intent intent = new Intent(context, InstallAppDialogActivity.class);
        intent.putExtra("download_notify_id", notifyId);
        intent.putExtra("download_app_name", appName);
        intent.putExtra("download_app_logo_url", iconUrl);
        intent.putExtra("download_package", packageName);
        intent.putExtra("download_file_path", filePath);
        return intent;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        final String logoUrl = intent.getStringExtra("download_app_logo_url");
        final String filePath = intent.getStringExtra("download_file_path");
        final String curAppName = intent.getStringExtra("download_app_name");
        try {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {   //5.0以上版本
                Window window = this.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setNavigationBarColor(Color.TRANSPARENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Worked example: on a display 1080 px wide, the width becomes (int)(1080 * 0.84) = 907
        // px. The height attribute is left as it was.
        Display mDisplay = getWindow().getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams mParams = getWindow().getAttributes();
        // 获得窗口大小的实例
        Point size = new Point();
        // 获得窗口大小
        mDisplay.getSize(size);
        // 宽度设置为窗口宽度的84%
        mParams.width = (int) (size.x * 0.84);
        // Writing the modified params back through setAttributes is what applies the new width to
        // the window.
        getWindow().setAttributes(mParams);
        setContentView(R.layout.mh_activity_download_install_layout);
        setFinishOnTouchOutside(true);

        try {
            TextView message = findViewById(R.id.mh_message_tv);
            message.setText(curAppName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageView logoImg = findViewById(R.id.mh_message_img);
        ImageLoader loader = new ImageLoader(logoImg);
        loader.load(logoUrl);

        // A named local so the click listener can pass this activity as the Context for the
        // InstallUtils calls.
        InstallAppDialogActivity activity = this;
        findViewById(R.id.mh_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                try {
                    // If filePath is null, new File(filePath) throws a NullPointerException. That,
                    // like any install failure, is caught and printed.
                    String packageName = InstallUtils.getArchivePackageName(activity, filePath);
                    Intent installIntent = InstallUtils.createInstallIntent(activity, packageName, new File(filePath));
                    InstallUtils.startInstall(activity, packageName, installIntent);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // This runs after the try block regardless of outcome, so the dialog closes even
                // when the install could not start.
                InstallAppDialogActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        findViewById(R.id.mh_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                InstallAppDialogActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

    }
}
