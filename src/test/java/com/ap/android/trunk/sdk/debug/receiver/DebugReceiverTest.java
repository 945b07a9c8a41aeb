package com.ap.android.trunk.sdk.debug.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.ap.android.trunk.sdk.SdkTestSupport;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;
import com.ap.android.trunk.sdk.core.utils.LogUtils;
import com.ap.android.trunk.sdk.debug.activity.APADDebugActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DebugReceiverTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // lastReceiveTime is static and survives between tests, so a value from an earlier test
        // could drop this test's first broadcast.
        DebugReceiver.lastReceiveTime = 0;
    }

    /** As `am broadcast -a android.intent.action.VIEW -d URI` sends it. */
    private void broadcast(String uri) {
        // Reset again before each send, since back-to-back broadcasts in one test would otherwise
        // fall inside the 500 ms window and be ignored.
        DebugReceiver.lastReceiveTime = 0;
        app.sendBroadcast(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        // sendBroadcast only queues delivery; idling the main looper runs onReceive.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @SuppressWarnings("unchecked")
    private static List<View> windows() throws Exception {
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Object instance = global.getMethod("getInstance").invoke(null);
        Field f = global.getDeclaredField("mViews");
        f.setAccessible(true);
        // The list is copied so a count taken now stays fixed while windows are added or removed
        // afterwards.
        return new ArrayList<>((List<View>) f.get(instance));
    }

    private View find(View root, String idName) {
        return root.findViewById(IdentifierGetter.getIDIdentifier(app, idName));
    }

    @Test
    public void displayShowsConfigOverlayWithItsActions() throws Exception {
        SdkTestSupport.fetchConfig();
        // Without overlay permission the receiver is expected to show a toast and open the
        // overlay-permission settings instead of adding a window.
        ShadowSettings.setCanDrawOverlays(false);
        broadcast("display://main");
        assertEquals("勾选允许显示在其他应用上，勾选之后重新发送命令", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());

        ShadowSettings.setCanDrawOverlays(true);
        int before = windows().size();
        broadcast("display://main");
        List<View> shown = windows();
        assertEquals(before + 1, shown.size());
        // Windows are appended in order, so the newest overlay is the last entry.
        View overlay = shown.get(shown.size() - 1);
        assertEquals("main", ((TextView) find(overlay, "ap_sdk_titleView")).getText().toString());
        TextView text = (TextView) find(overlay, "ap_sdk_textView");
        assertTrue(text.getText().toString().contains("ap_inter_001"));

        // Tapping the text is expected to copy the config JSON to the clipboard, checked by its
        // opening characters.
        text.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().startsWith("{\"function\""));

        // The JSON button is expected to open a browser on a formatter page and remove the
        // overlay, bringing the window count back to the baseline.
        find(overlay, "ap_sdk_jsonBtn").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://jsonformatter.curiousconcept.com/#", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(before, windows().size());

        broadcast("display://main");
        // The re-shown overlay is the first window after those that existed before, so it sits at
        // index before; its close button must remove it.
        find(windows().get(before), "ap_sdk_closeBtn").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, windows().size());
    }

    @Test
    public void logSwitchesSdkLogAndDebugOpensDebugScreen() {
        ShadowLog.clear();
        // Logging is toggled around two LogUtils.i calls; only the call made while enabled may
        // reach ShadowLog, at INFO level.
        broadcast("log://true");
        LogUtils.i("DebugReceiverTest", "on");
        broadcast("log://false");
        LogUtils.i("DebugReceiverTest", "off");
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("DebugReceiverTest");
        assertEquals(1, logs.size());
        assertEquals("on", logs.get(0).msg);
        assertEquals(Log.INFO, logs.get(0).type);

        broadcast("debug://x");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(APADDebugActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void broadcastWithin500msOfTheLastIsDropped() {
        DebugReceiver receiver = new DebugReceiver();
        Intent debug = new Intent(Intent.ACTION_VIEW, Uri.parse("debug://x"));
        // setUp cleared lastReceiveTime, so the first call passes; the second comes within the
        // same instant and falls inside the 500 ms window.
        receiver.onReceive(app, debug);
        receiver.onReceive(app, debug);
        // getNextStartedActivity consumes one intent per call, so non-null then null proves
        // exactly one start.
        assertFalse(shadowOf(app).getNextStartedActivity() == null);
        assertNull(shadowOf(app).getNextStartedActivity());

        // Shifting the stored time 500 ms into the past makes at least 500 ms appear elapsed, so
        // the third call is accepted.
        DebugReceiver.lastReceiveTime -= 500;
        receiver.onReceive(app, debug);
        assertFalse(shadowOf(app).getNextStartedActivity() == null);
    }
}
