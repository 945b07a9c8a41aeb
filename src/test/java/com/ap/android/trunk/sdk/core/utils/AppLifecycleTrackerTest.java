/*
 * Checks that the lifecycle tracker flips its background flag, notifies a registered monitor and
 * dispatches app-state events as one activity is started, stopped, restarted and destroyed. Before
 * each test the tracker's static counters are reset through reflection, so activities from earlier
 * tests in the same run can't skew the count. Monitor callbacks are gathered in a list, and
 * dispatched events are compared only from a baseline index taken before the activity is built.
 */
package com.ap.android.trunk.sdk.core.utils;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.idejian.event.EventDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTrackerTest {

    /** The tracker's counts are static: earlier tests' activities must not count here. */
    @Before
    public void resetCounts() throws Exception {
        ((AtomicInteger) field("startedActivityCount")).set(0);
        ((AtomicBoolean) field("isAppRunningInBackground")).set(false);
        ((Set<?>) field("startedActivityHashCodes")).clear();
    }

    /**
     * Reads a static field of the tracker by name after opening private access; get(null) works
     * only because the field is static, and a renamed field makes getDeclaredField throw, failing
     * every test at setup.
     */
    private static Object field(String name) throws Exception {
        Field f = AppLifecycleTracker.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    @Test
    public void appStartTracksForegroundAndBackground() {
        final List<String> seen = new ArrayList<>();
        AppLifecycleTracker.registerAppRunningStateMonitor("test", new AppLifecycleTracker.AppRunningStateMonitor() {
            @Override
            public void onEnterBackground() {
                seen.add("background");
            }

            @Override
            public void onEnterForeground() {
                seen.add("foreground");
            }
        });
        List<String> events = EventDispatcher.getDispatched();
        // The later subList is taken on this same list object after the lifecycle calls, so the
        // test expects it to receive the new events; the size taken here marks where they start.
        int before = events.size();
        // Each expected event carries the package in this form, e.g. "APP_ACTIVE
        // {appId=<package>}".
        String appId = "{appId=" + RuntimeEnvironment.getApplication().getPackageName() + "}";

        ActivityController<Activity> a = Robolectric.buildActivity(Activity.class).setup();
        // Stopping the only started activity brings the started count to zero, which the test
        // expects to mark the app as in the background.
        a.pause().stop();
        assertEquals(true, AppLifecycleTracker.isAppRunningInBackground());
        a.restart().resume();
        assertEquals(false, AppLifecycleTracker.isAppRunningInBackground());
        a.pause().stop().destroy();
        // Unregistering under the same key stops this monitor from outliving the test.
        AppLifecycleTracker.unregisterAppRunningStateMonitor("test");

        assertEquals(List.of("background", "foreground", "background"), seen);
        // Four events against three callbacks: destroy is expected to add APP_TERMINATE after the
        // last APP_INACTIVE, with no matching monitor call.
        assertEquals(List.of("APP_INACTIVE " + appId, "APP_ACTIVE " + appId, "APP_INACTIVE " + appId,
                "APP_TERMINATE " + appId), events.subList(before, events.size()));
    }
}
