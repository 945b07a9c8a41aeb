package com.ss.union.game.sdk.core.antiAddiction.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ss.union.game.sdk.SdkPages;
import com.ss.union.game.sdk.core.realName.RealNameManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionFragmentTest {

    @Test
    public void theNoticeStaysOnBackAndConfirmTellsTheManagerAndCloses() throws Exception {
        SdkPages pages = new SdkPages();
        java.lang.reflect.Field f = RealNameManager.class.getDeclaredField("antiAddictionConfirmed");
        f.setAccessible(true);
        f.setBoolean(RealNameManager.getInstance(), false);

        AntiAddictionFragment.show();
        pages.back();
        assertNotNull(pages.top());
        assertFalse(RealNameManager.getInstance().isAntiAddictionConfirmed());

        pages.click("confirm_btn");
        assertTrue(RealNameManager.getInstance().isAntiAddictionConfirmed());
        assertNull(pages.top());
    }
}
