/*
 * Opens the anti-addiction notice through its static show method. It then checks that a back press
 * leaves the dialog showing, and that tapping the confirm button, found by its id name, closes it.
 */
package com.ss.union.game.sdk.core.antiAddiction.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ss.union.game.sdk.SdkPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AntiAddictionFragmentTest {

    @Test
    public void theNoticeStaysOnBackAndConfirmCloses() {
        SdkPages pages = new SdkPages();

        AntiAddictionFragment.show();
        pages.back();
        assertNotNull(pages.top());

        pages.click("confirm_btn");
        assertNull(pages.top());
    }
}
