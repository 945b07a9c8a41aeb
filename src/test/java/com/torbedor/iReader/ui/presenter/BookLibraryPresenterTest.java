/*
 * Tests the book library tab's reading history. Records are saved straight to ReadHistoryDao, and
 * shelf books are written as a two-chapter text file and inserted into DBAdapter. Clicks on the
 * continue row or the listen row are followed into the reader or the listening page. Cases cover a
 * local file, a book only on the server with cold read off and on, an empty history, and a missing
 * file with the network off and on.
 */
package com.torbedor.iReader.ui.presenter;

import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.launchMain;
import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.row;
import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.setNetwork;
import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.text;
import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.idejian.LangYRead.R;
import com.idejian.LangYRead.db.ReadHistoryDao;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.plugin.dync.ActivityPluginPage;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.history.model.ReadHistoryModel;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BookLibraryPresenterTest {

    public static ReadHistoryModel record(String bookId, String name, String path, int chap, boolean tts, long time) {
        ReadHistoryModel m = new ReadHistoryModel();
        m.bookId = bookId;
        m.bookName = name;
        m.bookPath = path;
        m.chapIndex = chap;
        // The chapter name is one-based while chapIndex is zero-based, so chap 1 gives the second
        // chapter's name.
        m.chapName = "第" + (chap + 1) + "章";
        // The listening flag is stored as the text true or false.
        m.isLastReadStatusTTS = String.valueOf(tts);
        m.updateTime = time;
        ReadHistoryDao.getInstance().save(m);
        return m;
    }

    /** A book on the shelf with its file of two chapters. */
    public static String shelfBook(int id, String name) {
        BookItem b = new BookItem();
        b.mBookID = id;
        b.mName = name;
        b.mFile = PATH.getBookDir() + id + ".txt";
        // Blank lines separate the two chapters; the second chapter's title and text are what the
        // reader test expects for index 1.
        FILE.writeText(b.mFile, "第一章 开门\n\n雨落下来的时候。\n\n第二章 客人\n\n客人要找一本书。\n\n");
        DBAdapter.getInstance().insertBook(b);
        return b.mFile;
    }

    public static View library(MainActivity activity) {
        activity.findViewById(R.id.main_tab_book_library).performClick();
        return activity.getSupportFragmentManager().findFragmentByTag("main_tab_" + MainActivity.TAB_BOOK_LIBRARY).getView();
    }

    /**
     * Asserts that the intent targets the text reader before building it, so a wrong jump fails
     * here.
     */
    public static Activity_BookBrowser_TXT openReader(Intent intent) {
        assertEquals(Activity_BookBrowser_TXT.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(Activity_BookBrowser_TXT.class, intent).setup().get();
    }

    @Test
    public void continueReadingOpensTheReaderAtTheChapterAndListenedBooksTheListeningScreen() {
        String path = shelfBook(1002, "雨夜书店");
        // Its later update time, 2000 against 1000, is what the first-name check below expects at
        // the top.
        record("1002", "雨夜书店", path, 1, false, 2000);
        record("1001", "山海行记", null, 0, true, 1000);
        MainActivity activity = launchMain();
        View root = library(activity);
        // The history list fills in after launch, so the test waits for a row before reading
        // names.
        waitFor("history", () -> row(root, "《山海行记》") != null);
        assertEquals("《雨夜书店》", text(root, R.id.library_item_name));

        root.findViewById(R.id.read_continue_tv).performClick();
        // chapIndex 1 from the record opens the file at its second chapter.
        Activity_BookBrowser_TXT reader = openReader(shadowOf(activity).getNextStartedActivity());
        assertEquals("第二章 客人", text(reader.getWindow().getDecorView(), R.id.reader_chapter_name));
        assertEquals("客人要找一本书。", text(reader.getWindow().getDecorView(), R.id.reader_content));

        // last listened, no file: cold read off opens the reader from the server, on the listening screen
        View listened = row(root, "继续收听");
        listened.performClick();
        Activity_BookBrowser_TXT online = openReader(shadowOf(activity).getNextStartedActivity());
        waitFor("server chapter", () -> text(online.getWindow().getDecorView(), R.id.reader_chapter_name).equals("第一章 出山"));
        // Turning on the cold-read flag in the AB test preferences changes what the same row does.
        APP.getAppContext().getSharedPreferences(ABTestUtil.PREF_NAME, 0).edit().putBoolean(ABTestUtil.KEY_COLD_READ, true).commit();
        listened.performClick(); // the book is fetched onto the shelf first
        // peek leaves the intent in place so the next line can still take it.
        waitFor("listening screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent tts = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityPluginPage.class.getName(), tts.getComponent().getClassName());
        assertEquals("page://main/TTSPlayerFragment", tts.getStringExtra("url"));
        // The book path passed to the listening page is the one now stored for book 1001 in the
        // shelf database.
        assertEquals(DBAdapter.getInstance().queryBookID(1001).mFile, tts.getBundleExtra("args").getString("tts_open_bookpath"));
    }

    @Test
    public void emptyHistoryShowsItsTip() {
        View root = library(launchMain());
        waitFor("empty tip", () -> root.findViewById(R.id.library_empty).getVisibility() == View.VISIBLE);
        // When history is empty, no row carries the opening title mark.
        assertNull(row(root, "《"));
        waitFor("search word", () -> text(root, R.id.library_search).equals("搜索：山海行记"));
    }

    @Test
    public void missingBookFileIsReadFromTheServerOrNeedsTheNetwork() {
        record("1003", "星港来信", PATH.getBookDir() + "gone.txt", 1, false, 1000);
        MainActivity activity = launchMain();
        View root = library(activity);
        waitFor("history", () -> row(root, "《星港来信》") != null);

        setNetwork(false);
        root.findViewById(R.id.read_continue_tv).performClick();
        // Offline, a missing file blocks the jump entirely and only the network tip is shown.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(APP.getString(R.string.online_net_error_tip), ShadowToast.getTextOfLatestToast());

        setNetwork(true);
        root.findViewById(R.id.read_continue_tv).performClick();
        Activity_BookBrowser_TXT reader = openReader(shadowOf(activity).getNextStartedActivity());
        waitFor("server chapter", () -> text(reader.getWindow().getDecorView(), R.id.reader_chapter_name).equals("第二章 航线"));
        ReadHistoryModel saved = ReadHistoryDao.getInstance().queryByBookId("1003");
        // After reading from the server, the saved record drops its file path but keeps a chapter
        // name.
        assertNull(saved.bookPath);
        assertNotNull(saved.chapName);
    }
}
