package com.galtedor.adsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.galtedor.adsdk.base.AppInfo;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

/** Shared by the ad SDK's tests: the stub server's demo app and waiting for background work. */
public final class GaltedorTestSupport {

    public static final String DEMO_PACKAGE = "com.galtedor.demo.reader";
    /** md5 of stubs/server/data/galtedor/demo-reader.apk */
    public static final String DEMO_MD5 = "d680595002094b882e6b71ae27af457c";

    public static String server() {
        return System.getProperty("langyread.server");
    }

    public static AppInfo demoApp() {
        AppInfo info = new AppInfo();
        info.appName = "Demo Reader";
        info.version = "1.2.0";
        info.publisher = "Galtedor";
        info.packageName = DEMO_PACKAGE;
        info.url = server() + "/galtedor/apk?pkg=" + DEMO_PACKAGE;
        info.iconUrl = server() + "/galtedor/icon?pkg=" + DEMO_PACKAGE;
        info.md5 = DEMO_MD5;
        return info;
    }

    /**
     * FileProvider keeps each authority's roots in a static cache, which outlives the test that
     * filled it (each test has its own files folder): start each test with an empty one.
     */
    public static void clearFileProviderCache() throws Exception {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** Runs the main looper until an activity is started or the time is up; null if none. */
    public static Intent awaitStartedActivity(Application app, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(20);
        }
        return null;
    }
}
