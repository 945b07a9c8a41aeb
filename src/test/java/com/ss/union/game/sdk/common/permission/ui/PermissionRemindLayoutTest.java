/*
 * Checks that PermissionRemindLayout puts the given tip into its first child TextView, sized 14sp
 * in the portrait style.
 */
package com.ss.union.game.sdk.common.permission.ui;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.ss.union.game.sdk.SdkPages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PermissionRemindLayoutTest {

    @Test
    public void showsTheTipItIsGivenInThePortraitStyle() {
        SdkPages pages = new SdkPages();
        PermissionRemindLayout layout = new PermissionRemindLayout(pages.activity);
        layout.setTips("需要存储权限以保存游戏进度");
        TextView tip = (TextView) layout.getChildAt(0);
        assertEquals("需要存储权限以保存游戏进度", tip.getText().toString());
        // Converts 14sp to pixels with the display's scaledDensity and compares within 0.01 to
        // allow for float rounding.
        assertEquals(14 * pages.activity.getResources().getDisplayMetrics().scaledDensity, tip.getTextSize(), 0.01f);
    }
}
