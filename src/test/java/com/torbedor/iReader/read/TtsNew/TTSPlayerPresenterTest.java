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

import android.app.AlertDialog;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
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
        // chapter one: 110 characters (22 s at the normal speed)
        FILE.writeText(item.mFile, "第一章 信\n\n" + "信封上的邮戳写着日期。".repeat(10) + "\n\n第二章 航线\n\n她买了一张去星港的船票。\n\n");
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
        ConfigMgr.getInstance().getReadConfig().changeTTSSpeedTo(2);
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

    static TTSPlayerPresenter presenter(ActivityPluginPage page) {
        return ((TTSPlayerFragment) page.getSupportFragmentManager().findFragmentById(R.id.plugin_page_content)).getPresenter();
    }

    static void tap(ActivityPluginPage page, int id) {
        page.findViewById(id).performClick();
        run(200);
    }

    static void choose(int item) {
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
        run(200);
    }

    @Test
    public void controlsMoveThroughTheBookAndTheStateFollows() {
        ActivityPluginPage page = open(shelfBook(1003).mFile);
        tap(page, R.id.tts_next);
        assertEquals("第二章 航线  2/2", text(page, R.id.tts_chapter_name));
        tap(page, R.id.tts_next);
        assertEquals("已经是最后一章了", ShadowToast.getTextOfLatestToast());
        tap(page, R.id.tts_prev);
        assertEquals("第一章 信  1/2", text(page, R.id.tts_chapter_name));
        tap(page, R.id.tts_prev);
        assertEquals("已经是第一章了", ShadowToast.getTextOfLatestToast());
        tap(page, R.id.tts_catalog);
        choose(1);
        assertEquals("第二章 航线  2/2", text(page, R.id.tts_chapter_name));
        tap(page, R.id.tts_catalog);
        choose(0);

        // seek, forward and rewind act on the loaded chapter's text (110 characters, 22 s)
        presenter(page).onStopTrackingTouch(0.5f);
        assertEquals("00:11/00:22", text(page, R.id.tts_play_time));
        assertEquals("0:55", TTSInstance.getInstance().playProgress.getPosition());
        page.findViewById(R.id.tts_rewind).performClick();
        assertEquals("0:0", TTSInstance.getInstance().playProgress.getPosition());
        page.findViewById(R.id.tts_forward).performClick();
        assertEquals("0:75", TTSInstance.getInstance().playProgress.getPosition());

        tap(page, R.id.tts_speed);
        choose(4);
        assertEquals("语速 2.0x", text(page, R.id.tts_speed));
        assertEquals(4, ConfigMgr.getInstance().getReadConfig().mTTSSpeed);
        int before = TTSInstance.getInstance().playProgress.content.charIndex;
        run(1000); // 8 characters a second
        assertEquals(before + 8, TTSInstance.getInstance().playProgress.content.charIndex);

        tap(page, R.id.tts_voice);
        choose(3);
        assertEquals("磁性男声", text(page, R.id.tts_voice));
        assertEquals("online_m", ConfigMgr.getInstance().getReadConfig().mTTSVoiceO);
        tap(page, R.id.tts_play);
        assertEquals("播放", text(page, R.id.tts_play));
        tap(page, R.id.tts_play);
        assertEquals("暂停", text(page, R.id.tts_play));
    }
}
