/*
 * Starts MainActivity from the app's launcher intent and checks its three bottom tabs and how taps
 * switch them. It also checks that a second tap on the selected tab reaches its page, seen through
 * the last recorded event. It ends by drawing a tab whose icons were given as drawables after a
 * theme change, which passes as long as nothing throws.
 */
package com.torbedor.iReader.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import com.idejian.LangYRead.R;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.ui.view.widget.MainTabItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launcherShowsThreeTabsAndTapSelects() throws Exception {
        // The launcher intent makes this the activity the app's launch entry resolves to.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        MainActivity activity = (MainActivity) Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals(activity, APP.getCurrActivity());

        MainTabItemView shelf = activity.findViewById(R.id.main_tab_bookshelf);
        MainTabItemView library = activity.findViewById(R.id.main_tab_book_library);
        MainTabItemView mine = activity.findViewById(R.id.main_tab_mine);
        assertEquals("书架", shelf.getBottomText());
        assertEquals("书城", library.getBottomText());
        assertEquals("我的", mine.getBottomText());
        // The shelf tab is selected when the activity first starts.
        assertTrue(shelf.isSelected());

        mine.performClick();
        assertTrue(mine.isSelected());
        assertFalse(shelf.isSelected());
        // Each tab's page is found by the tag main_tab_ plus the tab constant.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("main_tab_" + MainActivity.TAB_MINE).isVisible());
        mine.performClick(); // again: the page is told (scrolls to top, binds again)
        // Work queued on the main looper is run before the last recorded event is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("top", BEvent.getRecorded().get(BEvent.getRecorded().size() - 1).getJSONObject("values").getString("act_type"));

        // Icons given as drawables have no ids to reload from, and stay when the theme changes.
        MainTabItemView tab = new MainTabItemView(activity, MainActivity.TAB_MINE);
        tab.setBottomText("我的");
        tab.setIconDrawables(new ColorDrawable(Color.RED), new ColorDrawable(Color.BLUE));
        tab.onThemeChanged(true);
        // A size is set by hand since the view is not attached to any window.
        tab.layout(0, 0, 200, 200);
        tab.draw(new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
    }
}
