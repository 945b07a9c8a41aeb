/*
 * Tests the install dialog for a package already on disk: before each test FileProvider's static
 * root cache is cleared and the stub package is copied to the path the SDK derives. With install
 * permission, OK must start the system installer with a content URI from the SDK's provider and a
 * read grant; without it, OK must open the permission-request screen with the file path. Both
 * paths finish the dialog.
 */
package com.galtedor.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.galtedor.adsdk.comm.InstallUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class InstallAppDialogActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private String path;

    @Before
    public void downloaded() throws Exception {
        GaltedorTestSupport.clearFileProviderCache();
        path = InstallUtils.getFilePath("unused", GaltedorTestSupport.DEMO_PACKAGE);
        // REPLACE_EXISTING lets the copy overwrite a file left by an earlier test.
        Files.copy(Paths.get("stubs/server/data/galtedor/demo-reader.apk"), Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
    }

    private InstallAppDialogActivity open() {
        Intent intent = InstallAppDialogActivity.createIntent(app, 1,
                GaltedorTestSupport.server() + "/galtedor/icon?pkg=" + GaltedorTestSupport.DEMO_PACKAGE,
                "Demo Reader", GaltedorTestSupport.DEMO_PACKAGE, path);
        return Robolectric.buildActivity(InstallAppDialogActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheAppAndInstallStartsTheInstaller() throws Exception {
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        InstallAppDialogActivity a = open();
        assertEquals("Demo Reader", ((TextView) a.findViewById(R.id.mh_message_tv)).getText().toString());
        ImageView icon = a.findViewById(R.id.mh_message_img);
        // The icon arrives from the stub server in the background; each pass advances the looper
        // 10 ms and sleeps 20 ms, up to 200 passes, about six seconds, until a drawable is set.
        for (int i = 0; i < 200 && icon.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(20);
        }
        assertNotNull("icon not loaded", icon.getDrawable());

        // Confirms the copied file parses as a package with the expected name before the installer
        // is asked for it.
        assertEquals(GaltedorTestSupport.DEMO_PACKAGE, InstallUtils.getArchivePackageName(app, path));
        a.findViewById(R.id.mh_ok).performClick();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content", installer.getData().getScheme());
        // A content URI with a read grant, rather than a file URI, is what lets the installer read
        // a file in this app's private storage.
        assertEquals(app.getPackageName() + ".galtedor.fileprovider", installer.getData().getAuthority());
        assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutInstallPermissionItAsksForItFirst() {
        // Denying package installs sends OK to the permission-request screen instead of the
        // installer.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(false);
        InstallAppDialogActivity a = open();
        a.findViewById(R.id.mh_ok).performClick();
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(MhInstallActivity.class.getName(), ask.getComponent().getClassName());
        // The request screen receives the absolute path of the copied file.
        assertEquals(new File(path).getAbsolutePath(), ask.getStringExtra("extra_path"));
        assertTrue(a.isFinishing());
    }
}
