package com.torbedor.iReader.read.TtsNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.idejian.LangYRead.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.plugin.dync.ActivityPluginPage;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.utils.TTSTimeUtil;
import com.torbedor.iReader.tools.FILE;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TTSPlayerPresenterTest {

    /** A shelf book of the stub server (1003: two chapters, free). */
    static BookItem shelfBook(int id) {
        BookItem item = new BookItem();
        item.mBookID = id;
        item.mName = "星港来信";
        item.mFile = PATH.getBookDir() + id + ".txt";
        FILE.writeText(item.mFile, "第一章 信\n\n信封上的邮戳写着三年前的日期。寄信人是她早已离开的哥哥。\n\n第二章 航线\n\n她买了一张去星港的船票。\n\n");
        DBAdapter.getInstance().insertBook(item);
        return item;
    }

    /** Opens the listening page through the router as the start command does, with the book's path. */
    static ActivityPluginPage open(String path) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPluginPage.class)
                .putExtra("url", "page://main/TTSPlayerFragment").putExtra("tts_open_bookpath", path);
        ActivityPluginPage page = Robolectric.buildActivity(ActivityPluginPage.class, intent).setup().get();
        run(300);
        return page;
    }

    /** Lets the main looper's clock (the speech device, the server's answers) run. */
    static void run(long ms) {
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    static String text(ActivityPluginPage page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @After
    public void tearDown() {
        TTSInstance.stopCurrent();
    }

    @Test
    public void opensABookAndPlaysOrClosesWhenItCannotOpen() {
        BookItem book = shelfBook(1003);
        ActivityPluginPage page = open(book.mFile);
        assertEquals("星港来信", text(page, R.id.tts_book_name));
        assertEquals("第一章 信  1/2", text(page, R.id.tts_chapter_name));
        assertEquals("暂停", text(page, R.id.tts_play));
        run(2000);
        assertTrue(text(page, R.id.tts_play_time), text(page, R.id.tts_play_time).startsWith("00:02/"));
        assertTrue(TTSInstance.isPlayingBook(book.mFile, 1003));
        page.findViewById(R.id.tts_play).performClick();
        run(200);
        assertEquals("播放", text(page, R.id.tts_play));
        // the paused position is kept as the book last listened to
        assertNotNull(TTSTimeUtil.getSaveBean());
        assertEquals(book.mFile, TTSTimeUtil.getSaveBean().getFilePath());

        ActivityPluginPage missing = open(PATH.getBookDir() + "none.txt");
        assertEquals("听书打开失败", ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());
    }
}
