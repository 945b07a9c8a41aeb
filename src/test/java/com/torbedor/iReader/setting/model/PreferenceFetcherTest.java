/*
 * Tests the recommend switch held on the server. updateRecommendSwitch sends the new value, a
 * local broadcast with the switch-change action follows, and a receiver calls syncEnableRecommend
 * so PluginRely's flag follows the server. The second test turns the network off and checks that a
 * failed update and fetch leave the flag alone. It then shows that a fetch works again once the
 * network is back.
 */
package com.torbedor.iReader.setting.model;

import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.setNetwork;
import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PreferenceFetcherTest {

    @Test
    public void switchIsKeptOnTheServerAndFetchedBackWithABroadcast() throws Exception {
        ShelfTestSupport.login("reader02");
        AtomicInteger broadcasts = new AtomicInteger();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.incrementAndGet();
                // Pulling the value back on each broadcast is what makes getEnableRecommend change
                // in the waits below.
                PreferenceFetcher.syncEnableRecommend();
            }
        }, new IntentFilter("action_user_recommend_switch_change"));
        assertTrue(PluginRely.getEnableRecommend());

        // The call returns true at once, while the flag changes only later after the broadcast, so
        // the test waits for both.
        assertTrue(new PreferenceFetcher().updateRecommendSwitch(false));
        waitFor("closed", () -> broadcasts.get() == 1 && !PluginRely.getEnableRecommend());
        assertEquals("已关闭", ShadowToast.getTextOfLatestToast());
        // a second fetch after a successful one
        assertTrue(new PreferenceFetcher().updateRecommendSwitch(true));
        waitFor("open", () -> broadcasts.get() == 2 && PluginRely.getEnableRecommend());
    }

    @Test
    public void failedFetchKeepsTheValueAndCanBeFetchedAgain() throws Exception {
        ShelfTestSupport.login("reader01");
        setNetwork(false);
        // With the network off, the update returns false and shows the network error toast.
        assertFalse(new PreferenceFetcher().updateRecommendSwitch(false));
        assertEquals("网络异常，请稍后重试～", ShadowToast.getTextOfLatestToast());
        AtomicInteger answers = new AtomicInteger();
        // The listener returns null because its type has a return value; it only counts answers.
        new PreferenceFetcher().fetchRecommendStatus(open -> {
            answers.incrementAndGet();
            return null;
        });
        // The sleep gives a late answer time to arrive, so a count of zero shows that the offline
        // fetch never calls back.
        Thread.sleep(300);
        waitFor("idle", () -> true);
        assertEquals(0, answers.get());
        assertTrue(PluginRely.getEnableRecommend());

        setNetwork(true);
        new PreferenceFetcher().fetchRecommendStatus(open -> {
            answers.incrementAndGet();
            return null;
        });
        waitFor("fetched again", () -> answers.get() == 1);
    }
}
