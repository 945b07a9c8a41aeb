/*
 * Walks through the install-permission screen: with FileProvider's cache cleared and the stub
 * package copied in place, OK must ask the system for unknown-sources permission for this app
 * through startActivityForResult with request code 100. When a result comes back, even a cancel,
 * the screen must start the package installer and finish.
 */
package com.galtedor.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.galtedor.adsdk.comm.InstallUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class MhInstallActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void asksForTheInstallPermissionAndInstallsOnReturn() throws Exception {
        GaltedorTestSupport.clearFileProviderCache();
        String path = InstallUtils.getFilePath("unused", GaltedorTestSupport.DEMO_PACKAGE);
        Files.copy(Paths.get("stubs/server/data/galtedor/demo-reader.apk"), Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
        MhInstallActivity.skipMhInstallActivity(app, path);
        // The launcher only records its intent; the activity is built from it so the path extra
        // arrives as the launcher wrote it.
        MhInstallActivity a = Robolectric.buildActivity(MhInstallActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        a.findViewById(R.id.mh_ok).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", ask.intent.getAction());
        assertEquals("package:" + app.getPackageName(), ask.intent.getData().toString());
        assertEquals(100, ask.requestCode);
        // The permission request is also recorded among the app's started activities; reading it
        // here leaves the installer intent next in line.
        shadowOf(app).getNextStartedActivity();

        // A cancel is fed back, and the installer is still expected to start.
        shadowOf(a).receiveResult(ask.intent, Activity.RESULT_CANCELED, null);
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(a.isFinishing());
    }
}
