/*
 * Checks that failed downloads clean up: one request for the stub package with a wrong md5 and one
 * for a package the stub server has no file for are queued together, and neither may start an
 * install prompt within three seconds or leave its file or a ".tmp" file behind. enqueue deletes
 * any existing file first, so a leftover from another test can't pass as a result.
 */
package com.galtedor.adsdk.download;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.galtedor.adsdk.GaltedorTestSupport;
import com.galtedor.adsdk.base.AppInfo;
import com.galtedor.adsdk.base.DownloadRequest;
import com.galtedor.adsdk.comm.InstallUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private File enqueue(AppInfo info) {
        String path = InstallUtils.getFilePath(info.url, info.packageName);
        new File(path).delete();
        DownloadManager.getInstance().enqueue(new DownloadRequest.Builder().filePath(path).md5(info.md5)
                .appName(info.appName).packageName(info.packageName).appInfo(info).build(), false);
        return new File(path);
    }

    @Test
    public void failedDownloadLeavesNoFileAndOffersNoInstall() throws Exception {
        AppInfo wrongMd5 = GaltedorTestSupport.demoApp();
        // This differs from DEMO_MD5, the stub file's md5, so the downloaded bytes fail the check.
        wrongMd5.md5 = "00000000000000000000000000000000";
        File first = enqueue(wrongMd5);

        AppInfo missing = GaltedorTestSupport.demoApp();
        // A package name with no file on the stub server, so its download fails.
        missing.packageName = "com.galtedor.demo.missing";
        missing.url = GaltedorTestSupport.server() + "/galtedor/apk?pkg=" + missing.packageName;
        File second = enqueue(missing);

        // Both downloads run during this one wait; null means neither started an install dialog.
        assertNull(GaltedorTestSupport.awaitStartedActivity(app, 3000));
        assertFalse(first.exists());
        // The ".tmp" sibling is checked too, so a partial file left under that name also fails the
        // test.
        assertFalse(new File(first.getPath() + ".tmp").exists());
        assertFalse(second.exists());
        assertFalse(new File(second.getPath() + ".tmp").exists());
    }
}
