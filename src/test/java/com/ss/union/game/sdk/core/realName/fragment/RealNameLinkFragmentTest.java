/*
 * Drives the quick-verify, retention and reminder pages through their static show methods and
 * taps. The RealNameManager callback logs each outcome as "success" or "fail " followed by the
 * code. Quick verification asks the stub server about identities already verified from this
 * device, so the test first fails, then verifies one directly with RealNameRequest.post, then
 * retries. Each test checks which page the dialog shows afterwards and what, if anything, the
 * callback received.
 */
package com.ss.union.game.sdk.core.realName.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.TextView;

import com.ss.union.game.sdk.SdkPages;
import com.ss.union.game.sdk.core.realName.RealNameManager;
import com.ss.union.game.sdk.core.realName.RealNameRequest;
import com.ss.union.game.sdk.core.realName.RealNameStore;
import com.ss.union.game.sdk.core.realName.callback.LGRealNameCallback;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The quick-verify, reminder and retention pages. */
@RunWith(RobolectricTestRunner.class)
public class RealNameLinkFragmentTest {

    private final List<String> manager = new ArrayList<>();
    private SdkPages pages;

    @Before
    public void setUp() {
        pages = new SdkPages();
        RealNameManager.getInstance().setCallback(new LGRealNameCallback() {
            @Override
            public void onSuccess() {
                manager.add("success");
            }

            @Override
            public void onFail(int code, String message) {
                manager.add("fail " + code);
            }
        });
    }

    @Test
    public void quickVerifyNeedsTheAgreementAndAnIdentityThisDeviceVerified() {
        RealNameLinkFragment.show();
        pages.click("lg_real_name_link");
        // With the agreement not ticked, the link only shows this toast.
        assertEquals("请先勾选认证服务协议协议后，再进行快速认证！", ShadowToast.getTextOfLatestToast());

        ((CheckBox) pages.view("lg_privacy_checkbox")).setChecked(true);
        pages.click("lg_real_name_link");
        // No identity has been verified from this device yet, so the stub server answers 40003.
        SdkPages.await(() -> !manager.isEmpty());
        assertEquals(List.of("fail 40003"), manager);
        // Cleared so that the next wait stops on the retry's answer, not on this one.
        manager.clear();

        // This device verifies a minor by hand, then quick verification finds that identity.
        List<JSONObject> answers = new ArrayList<>();
        // A direct verify request carrying this device's id; the answers list fills once the
        // server replies.
        RealNameRequest.post(RealNameRequest.PATH_VERIFY, Map.of("name", "王小明", "id_number", "110101201501010016",
                "device", RealNameStore.deviceId()), answers::add);
        SdkPages.await(() -> !answers.isEmpty());
        pages.click("lg_real_name_link");
        SdkPages.await(() -> !manager.isEmpty());
        assertEquals("success", manager.get(0));
        // The identity is a minor's, so success puts the player into the limited state.
        assertTrue(RealNameStore.isLimitedState());
        assertNull(pages.top());
        assertEquals("快速认证通过，祝您游戏愉快", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void writeOpensTheFormAndCloseOpensTheRetentionPage() {
        RealNameLinkFragment.show();
        pages.click("lg_real_name_write");
        assertTrue(pages.top().getChildFragments().get(0) instanceof RealNameFormFragment);
        pages.click("lg_rl_close");
        // Cleared so that the final emptiness check covers only the quick-verify page's own close
        // and stay.
        manager.clear();

        RealNameLinkFragment.show();
        pages.click("lg_rl_close");
        assertTrue(pages.top().getChildFragments().get(0) instanceof RealNameRetentionFragment);

        // Staying (type 1) brings the quick-verify page back, and nothing is reported.
        pages.click("lg_real_name_not_exit");
        assertTrue(pages.top().getChildFragments().get(0) instanceof RealNameLinkFragment);
        assertTrue(manager.isEmpty());
    }

    @Test
    public void retentionExitReportsTheFailureAndBackOnlyCloses() {
        // A back press closes the type-0 retention page without calling the callback.
        RealNameRetentionFragment.show(0);
        pages.back();
        assertNull(pages.top());
        assertTrue(manager.isEmpty());

        RealNameRetentionFragment.show(0);
        pages.click("lg_real_name_exit");
        // Leaving reports failure code -7 and closes the dialog.
        assertEquals(List.of("fail -7"), manager);
        assertNull(pages.top());

        // Staying (type 0) opens the form again.
        RealNameRetentionFragment.show(0);
        pages.click("lg_real_name_not_exit");
        assertTrue(pages.top().getChildFragments().get(0) instanceof RealNameFormFragment);
    }

    @Test
    public void theReminderShowsItsTextAndClosesOnConfirmOrBack() {
        List<String> closed = new ArrayList<>();
        // The second argument runs each time the reminder closes, whether by its confirm button or
        // by the back key.
        RealNameReminderFragment.show("请在今晚22点前完成实名认证", () -> closed.add("close"));
        assertEquals("请在今晚22点前完成实名认证", ((TextView) pages.view("lg_real_name_reminder_tv_content")).getText().toString());
        pages.click("lg_real_name_reminder_confirm");
        assertEquals(List.of("close"), closed);
        assertNull(pages.top());

        RealNameReminderFragment.show("x", () -> closed.add("close"));
        pages.back();
        // Back runs the same close callback, so the log now holds two entries.
        assertEquals(List.of("close", "close"), closed);
        assertNull(pages.top());
    }
}
