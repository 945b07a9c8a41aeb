/*
 * Checks that creating the application for the test left the expected success messages from both
 * mediation init handlers and from the mediation SDK's own log tag.
 */
package com.torbedor.iReader.adThird.adn;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdnIntegrateInitTest {

    /**
     * True when any message logged under the tag contains the text as a substring.
     */
    private static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void theAppsStartRunsBothMediationInitHandlers() {
        // The application was created for this test; its onCreate started the mediation SDK.
        assertTrue(logged(AdnIntegrateInit.TAG, "自建AdnIntegrateInit初始化成功"));
        assertTrue(logged(AdnIntegrateGDTInit.TAG, "腾讯广告AdnIntegrateGDTInit初始化成功: gdt"));
        assertTrue(logged("TTMediationSDK", "枫栏:1.0.0趣盟:"));
        assertTrue(logged("TTMediationSDK", "custom adn gdt_custom ready"));
    }
}
