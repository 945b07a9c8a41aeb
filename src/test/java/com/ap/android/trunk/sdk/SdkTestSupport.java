/*
 * Test helpers that block the test thread until asynchronous SDK work is done. waitUntil polls a
 * condition while running the main looper's pending tasks, and fetchConfig starts a config fetch
 * and waits through waitUntil for its outcome.
 */
package com.ap.android.trunk.sdk;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.idejian.remote.config.ConfigCenterHolder;
import com.idejian.remote.config.ConfigListener;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

/** Waits for the SDK's background work (config fetch from stubs/server) to post back. */
public final class SdkTestSupport {

    private SdkTestSupport() {
    }

    public static void waitUntil(BooleanSupplier condition) {
        // Gives up with a test failure once 10 seconds pass; each round idles the main looper so
        // posted callbacks run, then sleeps 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** One more fetch of the SDK config; returns once every listener has been told. */
    public static void fetchConfig() {
        final AtomicBoolean done = new AtomicBoolean();
        ConfigCenterHolder center = ConfigCenterHolder.getDefault(ConfigCenterHolder.INSTANCE);
        // Done is set on ready or failed only; onConfigFetched alone does not end the wait.
        center.setFetchListener(new ConfigListener() {
            @Override
            public void onConfigReady() {
                done.set(true);
            }

            @Override
            public void onConfigFetched() {
            }

            @Override
            public void onConfigFailed() {
                done.set(true);
            }
        });
        center.fetchImmediately();
        waitUntil(done::get);
    }
}
