/*
 * Runs the SDK against the Robolectric application. The first test checks that app start handed
 * the SDK its context and app id. It also checks that initSdk calls its callback once the config
 * first becomes ready and logs a fetch-config event, and that a later fetch does not call it
 * again. The second test checks when function modules receive their config.
 */
package com.ap.android.trunk.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ap.android.trunk.sdk.SdkTestSupport;
import com.ap.android.trunk.sdk.core.utils.CoreUtils;
import com.idejian.event.EventCode;
import com.idejian.event.EventReporter;
import com.idejian.resource.ConfigItem;
import com.idejian.storage.config.ConfigRepository;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class APCoreTest {

    @Test
    public void appStartInitsSdkAndCallbackFiresOnceWhenConfigFirstReady() {
        Application app = RuntimeEnvironment.getApplication();
        // The Application's onCreate handed the SDK its context (only the first one is kept, across
        // tests too) and its app id, saved where the lifecycle events read it.
        assertTrue(APCore.getContext() instanceof Application);
        assertEquals(app.getPackageName(), APCore.getAppId());
        assertEquals(app.getPackageName(), CoreUtils.getAppId(APCore.getContext()));

        // The initialized flag is cleared and the stored config items emptied before initSdk, so
        // this call runs against an empty config store.
        APCore.sdkInitialized.set(false);
        ConfigRepository.getDefault(ConfigRepository.INSTANCE).updateItems(Collections.<ConfigItem>emptyList());
        AtomicInteger calls = new AtomicInteger();
        APCore.initSdk(calls::incrementAndGet);
        // Blocks until the callback has run at least once, running main-looper tasks in the
        // meantime.
        SdkTestSupport.waitUntil(() -> calls.get() > 0);

        assertTrue(APCore.getInitSdkState().get());
        assertEquals(app.getPackageName() + "-r1-1.0.0", APCore.getConfigId());
        List<String> flushed = EventReporter.getInstance().getFlushed();
        // The last flushed event must be the fetch-config code, the session id and true, joined by
        // spaces.
        assertEquals(EventCode.SDK_TERMINAL_STATUS_CODE_FETCH_CONFIG.code + " " + APCore.getSessionId() + " true",
                flushed.get(flushed.size() - 1));

        // A further complete fetch must leave the count at 1, so the callback fires only on the
        // first ready config.
        SdkTestSupport.fetchConfig();
        assertEquals(1, calls.get());
    }

    @Test
    public void modulesGetTheFunctionConfigAfterFetch() {
        // the fetches the app's start queued end first (one fetch thread, told in order)
        SdkTestSupport.fetchConfig();
        // Records each module's calls in order; all three modules are built before any new fetch.
        final List<String> seen = new ArrayList<>();
        new APFuncModule() {
            @Override
            protected void stuffInConstructor() {
                seen.add("func constructor");
            }

            @Override
            protected void stuffAfterConfigFetched(JSONObject moduleConfig) {
                seen.add("func " + moduleConfig.optJSONObject("log").optString("level"));
            }

            @Override
            protected String getModuleConfigKey() {
                return "log";
            }
        };
        new APFuncModule() {
            @Override
            protected void stuffInConstructor() {
                seen.add("keyless constructor");
            }

            @Override
            protected void stuffAfterConfigFetched(JSONObject moduleConfig) {
                seen.add("keyless fetched");
            }

            @Override
            protected String getModuleConfigKey() {
                // An empty key: the final assertion expects this module's stuffAfterConfigFetched
                // never to run.
                return "";
            }
        };
        new APConfigFuncModule() {
            @Override
            protected void stuffInConstructor() {
                seen.add("config constructor");
            }

            @Override
            protected void stuffAfterConfigFetched() {
                seen.add("config fetched");
            }
        };
        // Right after construction only the constructor hooks have run, in build order.
        assertEquals(List.of("func constructor", "keyless constructor", "config constructor"), seen);

        SdkTestSupport.fetchConfig();
        // After the fetch, the log module got the log section with level info, the keyless module
        // got nothing, and the config module was told.
        assertEquals(List.of("func constructor", "keyless constructor", "config constructor",
                "func info", "config fetched"), seen);
    }
}
