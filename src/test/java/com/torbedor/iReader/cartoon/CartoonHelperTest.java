/*
 * Checks how CartoonHelper reads, switches and recomputes the read modes held as ints in
 * ConfigMgr's read config. Type 1 reads and writes mComicReadMode.
 */
package com.torbedor.iReader.cartoon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torbedor.iReader.read.Config.ConfigMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CartoonHelperTest {

    @Test
    public void readModeBitsDefaultSwitchAndKeepTheirFields() {
        // An unset comic mode starts in landscape (22); an unset cartoon mode follows the portrait setting (9).
        assertFalse(CartoonHelper.isScreenPortrait(1));
        assertTrue(CartoonHelper.isScreenPortrait(0));
        assertEquals(9, ConfigMgr.getInstance().getReadConfig().mCartoonReadMode);

        // Switching type 1 to portrait changes mComicReadMode from its default of 22 to 6, and
        // isScreenPortrait follows.
        CartoonHelper.setScreenPortrait(1, true);
        assertTrue(CartoonHelper.isScreenPortrait(1));
        assertEquals(6, ConfigMgr.getInstance().getReadConfig().mComicReadMode);

        // The flag computed for type 1 is stored through setReadMode as 5, and hasReadModeFlag
        // then finds it.
        CartoonHelper.setReadMode(true, 1, CartoonHelper.computeReadModeFlag(1, 0, true));
        assertEquals(5, ConfigMgr.getInstance().getReadConfig().mComicReadMode);
        assertTrue(CartoonHelper.hasReadModeFlag(1, 5));
    }
}
