/*
 * Checks under Robolectric that ReplaceInvokeChj.getAppList returns the package's signature string
 * as set here, then returns null once the Device.META_CHANNEL meta-data holds one channel value.
 */
package com.zalmevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import com.torbedor.iReader.app.Device;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReplaceInvokeChjTest {

    @Test
    public void givesTheAppSignatureOutsideTheListedChannelsOnly() {
        Application app = RuntimeEnvironment.getApplication();
        // The shadow's internal package record is edited in place, so the signature and meta-data
        // changed below are what later lookups of this package report.
        PackageInfo own = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        own.signatures = new Signature[]{new Signature("30820122")};

        assertEquals("30820122", ReplaceInvokeChj.getAppList(app));

        own.applicationInfo.metaData.putString(Device.META_CHANNEL, "130001");
        assertNull(ReplaceInvokeChj.getAppList(app));
    }
}
