/*
 * Shows a full-screen confirmation dialog for downloading an app described by an AppInfo that
 * arrives as a serializable intent extra. onCreate styles the window, inflates the layout and
 * hands the AppInfo to bindAppInfo. bindAppInfo fills in the texts, picks a mobile-data or a
 * normal confirmation message, and wires every button. Confirming builds a DownloadRequest and
 * enqueues it with DownloadManager. The detail links open web, HTML or plain-text dialogs for
 * privacy, permissions and app info.
 */
package com.galtedor.adsdk;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.galtedor.adsdk.base.AppInfo;
import com.galtedor.adsdk.base.DownloadRequest;
import com.galtedor.adsdk.comm.InstallUtils;
import com.galtedor.adsdk.comm.NetworkUtils;
import com.galtedor.adsdk.download.DownloadManager;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

import java.io.Serializable;

public class DownloadDialogActivity extends AppCompatActivity {

    @Keep
    public static void skipDownloadDialogActivity(Context context, AppInfo appInfo) {
        try {
            Intent intent = new Intent(context, DownloadDialogActivity.class);
            intent.putExtra("extra_app_name", appInfo);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // On API 21 and up, content is laid out behind a transparent navigation bar. On 19 and
            // 20 a translucent navigation flag is used instead. Below 19 only the fullscreen flag
            // applies. A failure here is printed, and the layout is still set.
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
        setContentView(R.layout.mh_activity_download_dialog_layout);
        // Touching outside the dialog window finishes the activity.
        setFinishOnTouchOutside(true);
        final Serializable extra = getIntent().getSerializableExtra("extra_app_name");
        // finish() does not end onCreate. With a null extra, the instanceof check below is false,
        // so binding is skipped.
        if (extra == null) {
            finish();
        }

        // Only an AppInfo extra is bound. Any other Serializable leaves the layout's default texts
        // and buttons with no listeners.
        if (extra instanceof AppInfo) {
            final AppInfo appInfo = (AppInfo) extra;
            bindAppInfo(appInfo);

        }
    }

    /**
     * Empty name, version or publisher fields keep whatever text the layout defines.
     */
    private void bindAppInfo(final AppInfo appInfo) {
        TextView appNameTv = findViewById(R.id.mh_app_name_tv);
        if (!TextUtils.isEmpty(appInfo.appName)) {
            appNameTv.setText(appInfo.appName);
        }
        TextView appVersionTv = findViewById(R.id.mh_app_version_tv);
        if (!TextUtils.isEmpty(appInfo.version)) {
            appVersionTv.setText(appInfo.version);
        }
        TextView publisherTv = findViewById(R.id.mh_app_publisher_tv);
        if (!TextUtils.isEmpty(appInfo.publisher)) {
            publisherTv.setText(appInfo.publisher);
        }
        TextView dialogMessageTv = findViewById(R.id.mh_message_tv);
        boolean flag = false;   //标记是否显示了4G提示
        // On a 4G connection the dialog shows the mobile-data notice instead of the plain
        // confirmation text.
        if(NetworkUtils.is4GNetwork(getApplicationContext())){
            dialogMessageTv.setText(R.string.mh_dialog_4g_content);
            flag = true;
        }else{
            dialogMessageTv.setText(R.string.mh_download_confirm_msg);
        }

        findViewById(R.id.mh_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                DownloadDialogActivity.this.finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // flag is reassigned above, so it is copied into a final local that the anonymous click
        // listener can capture.
        final boolean isMobile = flag;
        findViewById(R.id.mh_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The target path comes from the url and package name and is stored on appInfo
                // before the request is built. A failure is toasted, and the dialog stays open
                // because finish() is skipped.
                try {
                    String path = InstallUtils.getFilePath(appInfo.url, appInfo.packageName);
                    appInfo.setFilePath(path);
                    DownloadRequest request = new DownloadRequest.Builder()
                            .filePath(path)
                            .iconUrl(appInfo.iconUrl)
                            .md5(appInfo.md5)
                            .appName(appInfo.appName)
                            .packageName(appInfo.packageName)
                            .appInfo(appInfo)
                            .build();
                    // isMobile is true only when the 4G notice was the message shown, so a user
                    // who confirmed that notice enqueues with true.
                    DownloadManager.getInstance().enqueue(request,isMobile);
                    DownloadDialogActivity.this.finish();
                } catch (Throwable e) {
                    Toast.makeText(DownloadDialogActivity.this, R.string.mh_download_failed_l, Toast.LENGTH_SHORT).show();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        findViewById(R.id.mh_privacy_detail_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Unlike the permission and info links, this one has no text fallback: privacyUrl
                // goes straight to the web dialog.
                WebViewDialogActivity.start(DownloadDialogActivity.this, appInfo.privacyUrl, getResources().getString(R.string.mh_privacy_detail_l));
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        findViewById(R.id.mh_app_permissions_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // A URL is preferred over text. If both are empty, the click does nothing except
                // the tracking call. Permission text goes to MessageDialogActivity, which renders
                // it as HTML.
                if(!TextUtils.isEmpty(appInfo.permissionUrl)){
                    WebViewDialogActivity.start(DownloadDialogActivity.this, appInfo.permissionUrl, getResources().getString(R.string.mh_app_permissions_l));
                }else if(!TextUtils.isEmpty(appInfo.permissionText)){
                    MessageDialogActivity.skipMessageDialogActivity(DownloadDialogActivity.this,getString(R.string.mh_app_permissions_l),appInfo.permissionText);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });

        findViewById(R.id.mh_app_info_detail_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                if(!TextUtils.isEmpty(appInfo.infoUrl)){
                    WebViewDialogActivity.start(DownloadDialogActivity.this, appInfo.infoUrl, getResources().getString(R.string.mh_app_info_l));
                }else if(!TextUtils.isEmpty(appInfo.infoText)){
                    TextDialogActivity.skipTextDialogActivity(DownloadDialogActivity.this,getString(R.string.mh_app_info_l),appInfo.infoText);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }
}
