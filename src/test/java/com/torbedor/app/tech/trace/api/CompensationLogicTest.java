/*
 * Checks that CompensationLogic's shared instance keeps at most the configured number of traces,
 * dropping the oldest, and reports those left in the order they were added.
 */
package com.torbedor.app.tech.trace.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CompensationLogicTest {

    @After
    public void restoreCap() {
        // INSTANCE is shared across tests, so the cap is set back to 1000 after each one.
        CompensationLogic.INSTANCE.setMaxTraces(1000);
    }

    @Test
    public void keepsOnlyTheNewestTracesUpToTheCapAndReportsThemInOrder() throws Exception {
        // Reports may arrive on another thread, hence the synchronized list and the latch, which
        // waits up to five seconds for three calls.
        List<Integer> reported = Collections.synchronizedList(new ArrayList<>());
        CountDownLatch three = new CountDownLatch(3);
        CompensationLogic.INSTANCE.setMaxTraces(3);
        for (int i = 1; i <= 5; i++) {
            final int n = i;
            CompensationLogic.INSTANCE.addTrace(new TechTrace("probe") {
                @Override
                public void report(boolean immediately) {
                    reported.add(n);
                    three.countDown();
                }
            });
        }
        CompensationLogic.INSTANCE.reportAll();
        assertTrue(three.await(5, TimeUnit.SECONDS));
        // With a cap of 3 and traces 1 to 5 added, 1 and 2 are dropped, leaving 3, 4 and 5.
        assertEquals(Arrays.asList(3, 4, 5), new ArrayList<>(reported).subList(0, 3));
    }
}
