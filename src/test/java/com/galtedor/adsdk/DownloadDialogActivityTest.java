/*
 * Tests the download confirm dialog, opened through its static launcher: it shows the app's
 * fields, picks its confirm text from the network type, starts the download on OK and later the
 * install prompt, and routes link taps to a message, text or web dialog depending on whether a URL
 * is set. open() lets the launcher record its intent and then builds the activity from it, so each
 * test goes through the extras the launcher writes. network() installs a connected active network
 * of the given type and subtype on the shadow connectivity manager. The download test runs against
 * the stub server named by a system property and compares the saved file with the stub's bytes.
 */
package com.galtedor.adsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.galtedor.adsdk.base.AppInfo;
import com.galtedor.adsdk.comm.InstallUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class DownloadDialogActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private DownloadDialogActivity open(AppInfo info) {
        // The launcher only records the start on the shadow app; getNextStartedActivity consumes
        // that intent.
        DownloadDialogActivity.skipDownloadDialogActivity(app, info);
        Intent intent = shadowOf(app).getNextStartedActivity();
        return Robolectric.buildActivity(DownloadDialogActivity.class, intent).setup().get();
    }

    private String text(DownloadDialogActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, subtype, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void showsTypedFieldsAndKeepsLayoutTextForEmptyOnes() {
        AppInfo info = GaltedorTestSupport.demoApp();
        // An empty version must leave the layout's unknown-version string rather than a blank
        // field.
        info.version = "";
        DownloadDialogActivity a = open(info);
        assertEquals("Demo Reader", text(a, R.id.mh_app_name_tv));
        assertEquals(app.getString(R.string.mh_unknown_version), text(a, R.id.mh_app_version_tv));
        assertEquals("Galtedor", text(a, R.id.mh_app_publisher_tv));
    }

    @Test
    public void confirmMessageIsThe4gOneOnlyOnA4gNetwork() {
        // LTE counts as 4G and UMTS does not, so the message switches; the network is set before
        // open because the text is chosen when the dialog is built.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals(app.getString(R.string.mh_dialog_4g_content), text(open(GaltedorTestSupport.demoApp()), R.id.mh_message_tv));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
        assertEquals(app.getString(R.string.mh_download_confirm_msg), text(open(GaltedorTestSupport.demoApp()), R.id.mh_message_tv));
    }

    @Test
    public void confirmDownloadsTheFileAndOffersTheInstall() throws Exception {
        AppInfo info = GaltedorTestSupport.demoApp();
        String path = InstallUtils.getFilePath(info.url, info.packageName);
        // Deleting a file left by an earlier run keeps a stale copy from passing the byte
        // comparison.
        new File(path).delete();
        DownloadDialogActivity a = open(info);
        a.findViewById(R.id.mh_ok).performClick();
        // OK finishes the dialog at once while the download runs in the background, so the install
        // prompt is awaited for up to ten seconds with the main looper idling.
        assertTrue(a.isFinishing());

        Intent install = GaltedorTestSupport.awaitStartedActivity(app, 10000);
        assertNotNull("no install prompt", install);
        assertEquals(InstallAppDialogActivity.class.getName(), install.getComponent().getClassName());
        // These are the extras the install dialog reads: file path, app name and logo URL.
        assertEquals(path, install.getStringExtra("download_file_path"));
        assertEquals("Demo Reader", install.getStringExtra("download_app_name"));
        assertEquals(info.iconUrl, install.getStringExtra("download_app_logo_url"));
        // A byte-for-byte match with the stub data proves the saved file is the downloaded
        // package.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/galtedor/demo-reader.apk")),
                Files.readAllBytes(Paths.get(path)));
    }

    @Test
    public void linksOpenTheUrlOrElseFallBackToTheText() {
        AppInfo info = GaltedorTestSupport.demoApp();
        // Empty permission URL with text set should open the message dialog with the HTML as
        // given; empty info URL opens the plain text dialog; a set privacy URL opens the web
        // dialog.
        info.permissionUrl = "";
        info.permissionText = "<b>Storage</b>";
        info.infoUrl = "";
        info.infoText = "Reads books";
        info.privacyUrl = GaltedorTestSupport.server() + "/privacy";
        DownloadDialogActivity a = open(info);

        a.findViewById(R.id.mh_app_permissions_tv).performClick();
        Intent msg = shadowOf(app).getNextStartedActivity();
        assertEquals(MessageDialogActivity.class.getName(), msg.getComponent().getClassName());
        assertEquals("<b>Storage</b>", msg.getStringExtra("extra_message"));
        assertEquals(app.getString(R.string.mh_app_permissions_l), msg.getStringExtra("extra_title"));

        a.findViewById(R.id.mh_app_info_detail_tv).performClick();
        Intent text = shadowOf(app).getNextStartedActivity();
        assertEquals(TextDialogActivity.class.getName(), text.getComponent().getClassName());
        assertEquals("Reads books", text.getStringExtra("extra_message"));

        a.findViewById(R.id.mh_privacy_detail_tv).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewDialogActivity.class.getName(), web.getComponent().getClassName());
        // The web dialog is built from the captured intent to check its title and that its WebView
        // loaded the privacy URL.
        WebViewDialogActivity page = Robolectric.buildActivity(WebViewDialogActivity.class, web).setup().get();
        assertEquals(app.getString(R.string.mh_privacy_detail_l), ((TextView) page.findViewById(R.id.mh_web_title)).getText().toString());
        assertEquals(info.privacyUrl, shadowOf((android.webkit.WebView) page.findViewById(R.id.mh_web_view)).getLastLoadedUrl());
    }
}
