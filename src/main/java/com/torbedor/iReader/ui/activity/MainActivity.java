/*
 * Builds the bottom tab bar in code, one MainTabItemView per entry of the parallel TAB_IDS,
 * TAB_TEXTS and TAB_ICONS arrays, and opens the bookshelf tab at start. Tapping another tab goes
 * through selectTab, which marks the tab as selected and asks showFragment for the page tagged
 * "main_tab_" plus the index, with createTabFragment as its factory. Tapping the tab that is
 * already selected posts message 910030 to the activity handler instead. mCurrentTab is the only
 * state, and it guards against selecting the same tab again.
 */
package com.torbedor.iReader.ui.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import com.idejian.LangYRead.R;
import com.torbedor.iReader.app.ui.ActivityBase;
import com.torbedor.iReader.bookshelf.ui2.BookShelfFragment;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.fragment.MineFragment;
import com.torbedor.iReader.ui.view.widget.MainTabItemView;

/**
 * The reader's main screen: the top-level pages (fragments, kept while hidden) above a bottom tab bar.
 */
public class MainActivity extends ActivityBase {

    /**
     * These indices are positions in the three arrays below and must stay in the same order as
     * them.
     */
    public static final int TAB_BOOKSHELF = 0;
    public static final int TAB_BOOK_LIBRARY = 1;
    public static final int TAB_MINE = 2;

    private static final int[] TAB_IDS = {R.id.main_tab_bookshelf, R.id.main_tab_book_library, R.id.main_tab_mine};
    private static final int[] TAB_TEXTS = {R.string.main_tab_bookshelf, R.string.main_tab_book_library, R.string.main_tab_mine};
    /**
     * Each row holds the normal icon first and the selected icon second.
     */
    private static final int[][] TAB_ICONS = {
            {R.drawable.main_tab_bookshelf, R.drawable.main_tab_bookshelf_selected},
            {R.drawable.main_tab_book_library, R.drawable.main_tab_book_library_selected},
            {R.drawable.main_tab_mine, R.drawable.main_tab_mine_selected}};

    private final MainTabItemView[] mTabs = new MainTabItemView[TAB_IDS.length];
    /**
     * Starts at -1 so that the first selectTab call, for the bookshelf, is not skipped by the
     * equality guard.
     */
    private int mCurrentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        LinearLayout bar = findViewById(R.id.main_tab_bar);
        for (int i = 0; i < mTabs.length; i++) {
            MainTabItemView tab = new MainTabItemView(this, i);
            tab.setId(TAB_IDS[i]);
            tab.setIconDrawableRes(TAB_ICONS[i][0], TAB_ICONS[i][1]);
            tab.setBottomText(getString(TAB_TEXTS[i]));
            tab.setContentDescription(getString(TAB_TEXTS[i]));
            // A final copy of the loop index, so that each click lambda keeps its own tab.
            final int index = i;
            // a tap on the selected tab tells its page (scroll to top, bind again)
            tab.setOnClickListener(v -> {
                if (index == mCurrentTab) getHandler().sendEmptyMessage(910030);
                else selectTab(index);
            });
            // Width 0 with weight 1 splits the bar evenly among the tabs; each tab is 56 dip high.
            bar.addView(tab, new LinearLayout.LayoutParams(0, Util.dipToPixel2(this, 56), 1));
            mTabs[i] = tab;
        }
        selectTab(TAB_BOOKSHELF);
    }

    public void selectTab(int index) {
        // Selecting the current tab again does nothing here; a repeat tap is handled by the click
        // listener.
        if (index == mCurrentTab) {
            return;
        }
        mCurrentTab = index;
        for (int i = 0; i < mTabs.length; i++) {
            mTabs[i].setSelected(i == index);
        }
        // The tag depends only on the index, so each tab maps to one stable fragment tag.
        showFragment(R.id.main_content, "main_tab_" + index, () -> createTabFragment(index));
    }

    /** The page of a tab, made the first time it is selected. */
    private Fragment createTabFragment(int index) {
        switch (index) {
            case TAB_BOOKSHELF:
                return new BookShelfFragment();
            case TAB_MINE:
                return new MineFragment();
            case TAB_BOOK_LIBRARY:
                return new com.torbedor.iReader.ui.fragment.BookLibraryFragment();
            // An index outside the three tab constants gives no fragment.
            default:
                return null;
        }
    }
}
