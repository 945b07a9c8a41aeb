/*
 * Handles debug broadcasts whose data URI scheme picks the action: "display" shows a full-screen
 * overlay with the current config info, "log" switches logging from the host, and "debug" opens
 * the debug activity. onReceive throttles incoming broadcasts and passes accepted ones to
 * handleBroadcast. handleBroadcast stores the receiving context in a field, which the overlay's
 * click handlers and the clipboard helper read later. The overlay is added straight to the window
 * manager and stays until one of its buttons removes it.
 */
package com.ap.android.trunk.sdk.debug.receiver;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.ap.android.trunk.sdk.core.utils.ConfigInfo2;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.debug.activity.APADDebugActivity;
import com.idejian.config.center.ConfigCenterHolder;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;
import com.torbedor.analytics.SensorsDataInstrumented;

public class DebugReceiver extends BroadcastReceiver {

    private static final String TAG = "DebugReceiver";
    /**
     * Static, so it is shared by all receiver instances. It holds the time of the last broadcast
     * that was handled, not the last one received, so dropped broadcasts do not push the window
     * forward.
     */
    public static long lastReceiveTime = 0;
    /**
     * Set on each handled broadcast, and it must be set before showConfigWindow or copyToClipboard
     * run, because both read it.
     */
    private Context context;

    private void startDebugActivity() {
        Intent openAc = new Intent(context, APADDebugActivity.class);
        openAc.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(openAc);
    }

    /**
     * The title is the URI host: it is shown in the title view and used as the clipboard label.
     * Views are found by resource name through IdentifierGetter.
     */
    private void showConfigWindow(String title) {
        final WindowManager windowMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final View configView = View.inflate(context,
                IdentifierGetter.getLayoutIdentifier(context, "ap_core_sdk_config"), null);
        final Button closeBtn = (Button) configView.findViewById(
                IdentifierGetter.getIDIdentifier(context, "ap_sdk_closeBtn"));
        final Button jsonBtn = (Button) configView.findViewById(
                IdentifierGetter.getIDIdentifier(context, "ap_sdk_jsonBtn"));
        final TextView configText = (TextView) configView.findViewById(
                IdentifierGetter.getIDIdentifier(context, "ap_sdk_textView"));
        final TextView titleView = (TextView) configView.findViewById(
                IdentifierGetter.getIDIdentifier(context, "ap_sdk_titleView"));
        titleView.setText(title);
        final ConfigInfo2 configInfo = ConfigCenterHolder.getConfigCenter(ConfigCenterHolder.INSTANCE).getConfigInfo();
        // When config info is empty, the text view shows a message saying no config file was found
        // for the title.
        if (configInfo.isNotEmpty()) {
            configText.setText(configInfo.toString());
        } else {
            configText.setText("没找到<" + title + ">对应的config文件");
        }
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                windowMgr.removeView(configView);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        jsonBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Copies the config as JSON text before opening a JSON formatter site in the
                // browser, so the user can paste it there, then closes the overlay.
                copyToClipboard(title, configInfo);
                // 跳转打开json解析网站
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse("https://jsonformatter.curiousconcept.com/#"));
                context.startActivity(intent);
                windowMgr.removeView(configView);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        configText.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                copyToClipboard(title, configInfo);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        // From API 26, apps cannot add TYPE_SYSTEM_ALERT windows, so TYPE_APPLICATION_OVERLAY is
        // used there. Both types need the draw-over-apps permission checked in handleBroadcast.
        if (Build.VERSION.SDK_INT > 25) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        windowMgr.addView(configView, params);
    }

    private void copyToClipboard(String label, ConfigInfo2 input) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip holds getConfigObject() as text, which can differ from the toString() dump
        // shown in the overlay.
        ClipData clip = ClipData.newPlainText(label, input.getConfigObject().toString());
        clipboard.setPrimaryClip(clip);
    }

    private static void setLogSwitch(String isOn) {
        if (isOn.equals("true")) {
            LogUtils.logSwitch(true);
        } else {
            LogUtils.logSwitch(false);
        }
    }

    private void handleBroadcast(Context context, Intent intent) {
        this.context = context;
        Uri data = intent.getData();
        // Intents with no data or no scheme are ignored. The scheme checks are separate ifs, but a
        // URI has one scheme, so at most one branch runs.
        if (data != null && data.getScheme() != null) {
            String host = data.getHost();
            String scheme = data.getScheme();
            if (scheme.equals("display")) {  // 开启调试窗口
                // On API 23 and up without overlay permission, a toast asks the user to grant it
                // and resend, and this package's settings page opens. No window is shown for this
                // broadcast.
                if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(this.context)) {
                    Toast.makeText(this.context, "勾选允许显示在其他应用上，勾选之后重新发送命令", Toast.LENGTH_SHORT).show();
                    Intent intentPermission = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + this.context.getPackageName()));
                    intentPermission.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    this.context.startActivity(intentPermission);
                } else {
                    showConfigWindow(host);
                }
            }
            if (scheme.equals("log")) {  // 打开log
                if ("true".equals(host)) {
                    LogUtils.logSwitch(true);
                } else {
                    LogUtils.logSwitch(false);
                }
            }
            if (scheme.equals("debug")) {  // 打开debug activity
                Intent openAc = new Intent(this.context, APADDebugActivity.class);
                openAc.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(openAc);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        long now = System.currentTimeMillis();
        // 限流：消息之间的间隔至少在500ms以上
        if (now < lastReceiveTime || ((now - lastReceiveTime) >= 500)) {
            lastReceiveTime = now;
            handleBroadcast(context, intent);
        }
    }
}
