/*
 * Drives the ad debug screens: a list screen built from the fetched SDK config, and a run screen
 * that loads and shows one ad slot while logging each callback into a text view. Setup fetches the
 * config first because both the slot list and the ads read it. The helpers open the run screen
 * with a DebugAdInfo in the "data" extra, find views by resource name at runtime, and tap a view
 * then drain the main looper so posted callbacks have written to the log before any assertion. The
 * tests check button enable states, the exact log lines in order, and the failure path for an
 * unknown ad id.
 */
package com.ap.android.trunk.sdk.debug.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ap.android.trunk.sdk.SdkTestSupport;
import com.ap.android.trunk.sdk.core.utils.IdentifierGetter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class APADDebugRunActivityTest {

    private Application app;
    private APADDebugRunActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SdkTestSupport.fetchConfig();
    }

    /**
     * The run screen is fed the same extra key and type the list screen sends, as the test at the
     * list screen reads back.
     */
    private void open(String type, String id) {
        APADDebugActivity.DebugAdInfo info = new APADDebugActivity.DebugAdInfo();
        info.adType = type;
        info.adId = id;
        Intent intent = new Intent(app, APADDebugRunActivity.class).putExtra("data", info);
        // setup() runs create, start and resume, so the views exist when the helpers look them up.
        activity = Robolectric.buildActivity(APADDebugRunActivity.class, intent).setup().get();
    }

    private View view(String idName) {
        // IDs are resolved by name at runtime; the resource test below treats 0 as a missing name,
        // and a missing view here surfaces as a null at the caller's cast or click.
        return activity.findViewById(IdentifierGetter.getIDIdentifier(activity, idName));
    }

    private void tap(String idName) {
        view(idName).performClick();
        // Idling runs the work the click posted to the main looper, so log text written from
        // callbacks is visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String log() {
        return ((TextView) view("ap_logView")).getText().toString();
    }

    @Test
    public void resourcesLookedUpByNameExist() {
        // Every layout and id the SDK looks up by string must resolve to nonzero; nothing at
        // compile time checks these names, so a renamed resource would otherwise fail only when
        // the screen opens.
        for (String layout : new String[]{"ap_ad_debug_run", "ap_core_sdk_config", "ap_ad_debug"}) {
            assertNotEquals(layout, 0, IdentifierGetter.getLayoutIdentifier(app, layout));
        }
        for (String id : new String[]{"ap_titleView", "ap_logView", "ap_clearLogBtn", "ap_loadBtn", "ap_showBtn",
                "ap_splashContainer", "ap_bannerContainerView", "ap_videoController", "ap_playVideoBtn",
                "ap_pauseVideoBtn", "ap_muteBtn", "ap_unmuteBtn", "ap_repeatedCheckBox", "ap_sdk_closeBtn",
                "ap_sdk_jsonBtn", "ap_sdk_textView", "ap_sdk_titleView", "ap_debug_titleView", "ap_debug_slotList"}) {
            assertNotEquals(id, 0, IdentifierGetter.getIDIdentifier(app, id));
        }
    }

    @Test
    public void debugScreenListsConfigSlotsAndOpensRunScreen() {
        APADDebugActivity list = Robolectric.buildActivity(APADDebugActivity.class).setup().get();
        LinearLayout slots = list.findViewById(IdentifierGetter.getIDIdentifier(list, "ap_debug_slotList"));
        // Six slot buttons are expected from the config fetched in setup; the one at index 1 is
        // labeled type/id, "interstitial/ap_inter_001".
        assertEquals(6, slots.getChildCount());
        Button inter = (Button) slots.getChildAt(1);
        assertEquals("interstitial/ap_inter_001", inter.getText().toString());
        inter.performClick();
        // The click only records the start on the shadow; the intent is inspected rather than
        // launched.
        Intent started = shadowOf(list).getNextStartedActivity();
        APADDebugActivity.DebugAdInfo info = (APADDebugActivity.DebugAdInfo) started.getSerializableExtra("data");
        assertEquals(APADDebugRunActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("ap_inter_001", info.adId);
    }

    @Test
    public void interstitialLoadsShowsAndLogsEachCallback() {
        open("interstitial", "ap_inter_001");
        assertEquals("AD-interstitial-ap_inter_001", ((TextView) view("ap_titleView")).getText().toString());
        tap("ap_loadBtn");
        assertEquals("start load : ap_inter_001\nad load success\n", log());
        // After a successful load, load is disabled and show enabled; after showing, the pair
        // swaps back.
        assertFalse(view("ap_loadBtn").isEnabled());
        assertTrue(view("ap_showBtn").isEnabled());

        tap("ap_showBtn");
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        assertTrue(view("ap_loadBtn").isEnabled());
        assertFalse(view("ap_showBtn").isEnabled());
        // Dismissing and idling lets the dismiss callback append "ad dismiss." after "ad present
        // success.".
        ad.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("start load : ap_inter_001\nad load success\nad present success.\nad dismiss.\n", log());

        tap("ap_clearLogBtn");
        assertEquals("", log());
    }

    @Test
    public void nativeVideoControlsDriveTheVideo() {
        open("native", "ap_native_video_001");
        tap("ap_loadBtn");
        tap("ap_showBtn");
        assertEquals(View.VISIBLE, view("ap_videoController").getVisibility());
        tap("ap_playVideoBtn");
        tap("ap_pauseVideoBtn");
        // idleFor advances the looper's clock five seconds; after play and pause, each of the two
        // checkbox taps followed by five simulated seconds is expected to add one three-line play,
        // complete and finish group, hence play appears twice.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        tap("ap_repeatedCheckBox");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        tap("ap_repeatedCheckBox");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        String play = "video play status ： 播放中\nvideo play status ： 播放完成\nvideo play finish.\n";
        assertEquals("start load : ap_native_video_001\nad load success\nad present success.\n"
                + "video play status ： 播放中\nvideo play status ： 播放暂停\n" + play + play, log());
    }

    @Test
    public void unknownAdIdFailsWithAnAdError() {
        open("interstitial", "ap_nope");
        tap("ap_loadBtn");
        // An unknown id is expected to log the failure with an error code and message, leaving
        // load enabled and show disabled.
        assertEquals("start load : ap_nope\nad load failed, reason: 40401,unknown interstitial ad id: ap_nope\n", log());
        assertTrue(view("ap_loadBtn").isEnabled());
        assertFalse(view("ap_showBtn").isEnabled());
    }
}
