package com.torbedor.iReader.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.torbedor.stubserver.StubServer;

import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Robolectric uses this in place of IreaderApplication in the tests and the host: it starts
 * stubs/server first, so the app's start already reaches it.
 */
public class TestIreaderApplication extends IreaderApplication {

    @Override
    public void onCreate() {
        try {
            StubServer.ensureStarted();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        super.onCreate();
        registerManifestReceiversWithData();
    }

    /**
     * Robolectric registers a manifest receiver with its filter's actions only, so an intent with data
     * (display://..., as `am broadcast -d` sends) never reaches it. This registers such a receiver again
     * with each of its filters that names data schemes.
     */
    private void registerManifestReceiversWithData() {
        try {
            ActivityInfo[] receivers = getPackageManager()
                    .getPackageInfo(getPackageName(), PackageManager.GET_RECEIVERS).receivers;
            if (receivers == null) return;
            for (ActivityInfo r : receivers) {
                for (IntentFilter f : shadowOf(getPackageManager())
                        .getIntentFiltersForReceiver(new ComponentName(this, r.name))) {
                    if (f.countDataSchemes() > 0) {
                        registerReceiver((BroadcastReceiver) Class.forName(r.name).getDeclaredConstructor().newInstance(),
                                f, RECEIVER_EXPORTED);
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
