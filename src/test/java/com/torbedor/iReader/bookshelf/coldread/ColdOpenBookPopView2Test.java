/*
 * Checks the cold-read pop on the library page end to end. The test seeds five read-history
 * records and the A/B group "test2", then opens the pop from the "继续收听" row. It checks which books
 * the pop shows, that a book in it opens the reader, and that closing the pop keeps it closed.
 * Closing sets the static ColdReadManager.isPopClosed, which blocks later openings.
 */
package com.torbedor.iReader.bookshelf.coldread;

import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.launchMain;
import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.row;
import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.text;
import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.waitFor;
import static com.torbedor.iReader.ui.presenter.BookLibraryPresenterTest.library;
import static com.torbedor.iReader.ui.presenter.BookLibraryPresenterTest.openReader;
import static com.torbedor.iReader.ui.presenter.BookLibraryPresenterTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.idejian.LangYRead.R;
import com.idejian.LangYRead.db.ReadHistoryDao;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ColdOpenBookPopView2Test {

    @Test
    public void popShowsFourRecentBooksContinuesReadingAndStaysClosed() {
        // The flag is static and can outlive one test, so it is cleared before the test and again
        // at its end.
        ColdReadManager.isPopClosed = false;
        APP.getAppContext().getSharedPreferences(ABTestUtil.PREF_NAME, 0).edit()
                .putString(ABTestUtil.KEY_CONTINUE_READ_GROUP, "test2").commit();
        // Timestamps fall 1000 ms per record, so recency runs 1001 to 1005. The pop's four slots
        // should hold 1001 through 1004, and 1005 is left out.
        long now = System.currentTimeMillis();
        record("1001", "山海行记", null, 1, true, now);
        record("1002", "雨夜书店", null, 0, false, now - 1000);
        record("1003", "星港来信", null, 0, false, now - 2000);
        ReadHistoryModel album = record("1004", "厨房里的四季", null, 0, false, now - 3000);
        // The album type is set after the record was first written, so it is saved again for the
        // change to reach the stored history.
        album.type = ReadHistoryModel.TYPE_ALBUM;
        ReadHistoryDao.getInstance().save(album);
        record("1005", "第五本", null, 0, false, now - 4000);
        MainActivity activity = launchMain();
        View root = library(activity);
        // Waiting for the oldest record's row means the whole history list has loaded before the
        // pop is checked.
        waitFor("history", () -> row(root, "《第五本》") != null);
        View pop = root.findViewById(R.id.cold_pop);
        assertEquals(View.GONE, pop.getVisibility());

        // group test2: a label other than "继续阅读" shows the pop
        row(root, "继续收听").performClick();
        assertEquals(View.VISIBLE, pop.getVisibility());
        assertEquals("今天读过", text(pop, R.id.tv_read_time));
        assertEquals("山海行记", text(pop, R.id.tv_first_book_name));
        assertEquals("厨房里的四季", text(pop, R.id.tv_forth_book_name));
        // The play icon shows only for the album entry, which is the fourth slot; the first book
        // is a plain book.
        assertEquals(View.GONE, pop.findViewById(R.id.iv_first_play).getVisibility());
        assertEquals(View.VISIBLE, pop.findViewById(R.id.iv_forth_play).getVisibility());

        // The second slot holds 1002; the reader must reach its first chapter, proving the click
        // continues reading that book.
        pop.findViewById(R.id.tv_second_book_name).performClick();
        Activity_BookBrowser_TXT reader = openReader(shadowOf(activity).getNextStartedActivity());
        waitFor("chapter", () -> text(reader.getWindow().getDecorView(), R.id.reader_chapter_name).equals("第一章 开门"));

        pop.findViewById(R.id.iv_close).performClick();
        assertEquals(View.GONE, pop.getVisibility());
        assertTrue(ColdReadManager.isPopClosed);
        // With the flag set, the same row click neither shows the pop nor starts any activity.
        row(root, "继续收听").performClick();
        assertEquals(View.GONE, pop.getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
        ColdReadManager.isPopClosed = false;
    }
}
