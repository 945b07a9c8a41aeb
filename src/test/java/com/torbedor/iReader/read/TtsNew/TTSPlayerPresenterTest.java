package com.torbedor.iReader.read.TtsNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.read.TtsNew.utils.TTSTimeUtil;
import com.torbedor.iReader.tools.FILE;

import android.app.AlertDialog;

import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.read.TtsNew.ui.fragment.TTSPlayerFragment;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;

import com.torbedor.iReader.ui.view.NovelRecommendLoadMoreLayout;
import android.content.Context;
import android.os.Bundle;

import com.torbedor.iReader.app.CONSTANT;
import com.torbedor.iReader.core.ebk3.EBK3ChapDownloadKey;

import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.privilege.PrivilegeControlTest;
import com.torbedor.iReader.app.APP;
import com.torbedor.iReader.bookshelf.manager.CloudBookFetcher;
import com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport;
import com.torbedor.iReader.tools.ABTestUtil;
import com.torbedor.iReader.ui.activity.MainActivity;
import com.torbedor.iReader.ui.presenter.BookLibraryPresenterTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TTSPlayerPresenterTest {

    /** A shelf book of the stub server (1003: two chapters, free). */
    static BookItem shelfBook(int id) {
        // An existing row with this ID is reused, so a second call in the same test neither
        // rewrites the file nor inserts a duplicate.
        for (BookItem b : DBAdapter.getInstance().queryALLBook()) {
            if (b.mBookID == id) return b;
        }
        BookItem item = new BookItem();
        item.mBookID = id;
        item.mName = "星港来信";
        // The file is named after the ID, so different IDs get different files in the book
        // directory.
        item.mFile = PATH.getBookDir() + id + ".txt";
        // chapter one: 110 characters (22 s at the normal speed)
        FILE.writeText(item.mFile, "第一章 信\n\n" + "信封上的邮戳写着日期。".repeat(10) + "\n\n第二章 航线\n\n她买了一张去星港的船票。\n\n");
        DBAdapter.getInstance().insertBook(item);
        return item;
    }

    /** A book of the stub server downloaded onto the shelf: its file holds the chapters the user has (type 9: the first). */
    static BookItem serverBook(int id) {
        // The download runs in the background with an empty callback, and the wait below polls the
        // database until the row exists.
        CloudBookFetcher.download(id, BookItem.SRC_CLOUD, b -> { });
        ShelfTestSupport.waitFor("on the shelf", () -> DBAdapter.getInstance().queryBookID(id) != null);
        return DBAdapter.getInstance().queryBookID(id);
    }

    /** Opens the listening page through the router as the start command does, with the book's path. */
    static ActivityPluginPage open(String path) {
        // tts_open_bookpath is the extra the page takes the path from; other tests add more extras
        // through the Intent overload.
        return open(new Intent().putExtra("tts_open_bookpath", path));
    }

    static ActivityPluginPage open(Intent extras) {
        // The url routes ActivityPluginPage to TTSPlayerFragment, and putExtras adds the caller's
        // extras on top.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPluginPage.class)
                .putExtra("url", "page://main/TTSPlayerFragment").putExtras(extras);
        ActivityPluginPage page = Robolectric.buildActivity(ActivityPluginPage.class, intent).setup().get();
        // until the book is open (or the page closes)
        for (int i = 0; i < 50 && !page.isFinishing() && presenter(page).mBook == null; i++) run(100);
        // A further 300 ms lets the first chapter's text and the play state reach the views.
        run(300);
        return page;
    }

    /** Lets the main looper's clock (the speech device, the server's answers) run. */
    static void run(long ms) {
        // Each step advances 100 ms of looper time, so run(250) takes three steps (t = 0, 100,
        // 200) and advances 300 ms.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                // The short real sleep gives work off the main thread, such as server answers,
                // time to post to the looper between steps.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static String read(String path) {
        try {
            // An IOException becomes an unchecked exception, so this can be called inside
            // assertions without a throws clause.
            return new String(java.nio.file.Files.readAllBytes(new java.io.File(path).toPath()), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static String text(ActivityPluginPage page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** Frames are not posted on the looper's clock: the footer's endless loading animation does not run it away. */
    @Before
    public void setUp() {
        ShadowChoreographer.setPaused(true);
    }

    @After
    public void tearDown() throws Exception {
        // The order matters: the server data is restored, then the shared player is stopped so
        // nothing plays into the next test, then the speed goes back to 2.
        PrivilegeControlTest.resetServerPrivileges();
        TTSInstance.stopCurrent();
        ConfigMgr.getInstance().getReadConfig().changeTTSSpeedTo(2);
    }

    @Test
    public void opensABookAndPlaysOrClosesWhenItCannotOpen() {
        BookItem book = shelfBook(1003);
        ActivityPluginPage page = open(book.mFile);
        assertEquals("星港来信", text(page, R.id.tts_book_name));
        // The chapter label is the title, two spaces, then index/count.
        assertEquals("第一章 信  1/2", text(page, R.id.tts_chapter_name));
        assertEquals("暂停", text(page, R.id.tts_play));
        run(2000);
        // After 2000 ms of looper time the clock reads 00:02; the message shows the real text if
        // it does not.
        assertTrue(text(page, R.id.tts_play_time), text(page, R.id.tts_play_time).startsWith("00:02/"));
        assertTrue(TTSInstance.isPlayingBook(book.mFile, 1003));
        page.findViewById(R.id.tts_play).performClick();
        run(200);
        assertEquals("播放", text(page, R.id.tts_play));
        // the paused position is kept as the book last listened to
        assertNotNull(TTSTimeUtil.getSaveBean());
        // Pausing saves the bean with this book's file as the last one listened to.
        assertEquals(book.mFile, TTSTimeUtil.getSaveBean().getFilePath());

        // With no file at the path, the page toasts and finishes itself, and open's wait loop ends
        // on isFinishing instead of timing out.
        ActivityPluginPage missing = open(PATH.getBookDir() + "none.txt");
        assertEquals("听书打开失败", ShadowToast.getTextOfLatestToast());
        assertTrue(missing.isFinishing());
    }

    /** Taps the book library's 继续收听 once the history shows it. */
    static void continueListening(View library) {
        // The row appears only after the library has loaded the history, so it is polled for
        // before the tap.
        ShelfTestSupport.waitFor("history", () -> ShelfTestSupport.row(library, "继续收听") != null);
        ShelfTestSupport.row(library, "继续收听").performClick();
    }

    static TTSPlayerPresenter presenter(ActivityPluginPage page) {
        // The fragment sits in plugin_page_content, and its presenter holds the open book (mBook)
        // and the seek handling.
        return ((TTSPlayerFragment) page.getSupportFragmentManager().findFragmentById(R.id.plugin_page_content)).getPresenter();
    }

    static void tap(ActivityPluginPage page, int id) {
        page.findViewById(id).performClick();
        // The 200 ms lets the presenter update labels and toasts after the click.
        run(200);
    }

    static void choose(int item) {
        // The item is clicked by position in the latest AlertDialog, since the catalog, speed and
        // voice dialogs are lists.
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(item);
        run(200);
    }

    @Test
    public void controlsMoveThroughTheBookAndTheStateFollows() {
        ActivityPluginPage page = open(shelfBook(1003).mFile);
        tap(page, R.id.tts_next);
        assertEquals("第二章 航线  2/2", text(page, R.id.tts_chapter_name));
        // Next on the last chapter leaves the label at 2/2, and only the toast tells.
        tap(page, R.id.tts_next);
        assertEquals("已经是最后一章了", ShadowToast.getTextOfLatestToast());
        tap(page, R.id.tts_prev);
        assertEquals("第一章 信  1/2", text(page, R.id.tts_chapter_name));
        tap(page, R.id.tts_prev);
        assertEquals("已经是第一章了", ShadowToast.getTextOfLatestToast());
        tap(page, R.id.tts_catalog);
        // Items count from 0, so item 1 is the second chapter.
        choose(1);
        assertEquals("第二章 航线  2/2", text(page, R.id.tts_chapter_name));
        tap(page, R.id.tts_catalog);
        choose(0);

        // seek, forward and rewind act on the loaded chapter's text (110 characters, 22 s)
        presenter(page).onStopTrackingTouch(0.5f);
        // Half of 22 s is 11 s, and the position "0:55" is chapter 0 at character 55, half of 110.
        assertEquals("00:11/00:22", text(page, R.id.tts_play_time));
        assertEquals("0:55", TTSInstance.getInstance().playProgress.getPosition());
        // No run() after this click: the position changes at once. Rewind steps back 75 characters
        // and stops at the chapter start (55 − 75 → 0), while forward then adds 75 (0 → 75).
        page.findViewById(R.id.tts_rewind).performClick();
        assertEquals("0:0", TTSInstance.getInstance().playProgress.getPosition());
        page.findViewById(R.id.tts_forward).performClick();
        assertEquals("0:75", TTSInstance.getInstance().playProgress.getPosition());

        tap(page, R.id.tts_speed);
        // Item 4 sets mTTSSpeed to 4, which the button shows as 2.0x.
        choose(4);
        assertEquals("语速 2.0x", text(page, R.id.tts_speed));
        assertEquals(4, ConfigMgr.getInstance().getReadConfig().mTTSSpeed);
        // The check is measured from the current index, so it holds wherever forward left the
        // reading: 1000 ms at this speed adds 8.
        int before = TTSInstance.getInstance().playProgress.content.charIndex;
        run(1000); // 8 characters a second
        assertEquals(before + 8, TTSInstance.getInstance().playProgress.content.charIndex);

        tap(page, R.id.tts_voice);
        // Item 3 stores online_m in mTTSVoiceO and puts its label on the button.
        choose(3);
        assertEquals("磁性男声", text(page, R.id.tts_voice));
        assertEquals("online_m", ConfigMgr.getInstance().getReadConfig().mTTSVoiceO);
        tap(page, R.id.tts_play);
        assertEquals("播放", text(page, R.id.tts_play));
        tap(page, R.id.tts_play);
        assertEquals("暂停", text(page, R.id.tts_play));

        // listening is recorded in the history: the book library's 继续收听 continues at its chapter
        tap(page, R.id.tts_next);
        // The player is stopped, so the page opened below has to find its chapter from the
        // history, not from a running player.
        TTSInstance.stopCurrent();
        MainActivity main = ShelfTestSupport.launchMain();
        View library = BookLibraryPresenterTest.library(main);
        continueListening(library);
        // The library starts the listening page from `main`, and open() builds it from that
        // intent.
        assertEquals("第二章 航线  2/2", text(open(shadowOf(main).getNextStartedActivity()), R.id.tts_chapter_name));
    }

    @Test
    public void gatesRefuseForbiddenNotReadyFeeVipAndNoFreeTime() {
        // a book forbidden for listening: its toast, and no control plays it
        open(shelfBook(1005).mFile);
        assertEquals("本书不支持听书", ShadowToast.getTextOfLatestToast());
        assertFalse(TTSInstance.isPlaying());
        // Stopping between cases makes each open start from an idle player.
        TTSInstance.stopCurrent();

        // the player not ready (no speech plugin): the control is refused and the plugin check starts playing
        ActivityPluginPage page = open(shelfBook(1003).mFile);
        // Written after the page opened, so only the controls used from here on see the speech
        // plugin as missing.
        RuntimeEnvironment.getApplication().getSharedPreferences("plugins", Context.MODE_PRIVATE).edit().putBoolean("plugin_tts", false).commit();
        tap(page, R.id.tts_next);
        assertEquals("第一章 信  1/2", text(page, R.id.tts_chapter_name));
        assertTrue(TTSInstance.isPlaying());
        TTSInstance.stopCurrent();

        // a fee chapter (1002 from its second chapter, not in its file): playing stops before it and the purchase page opens, unpaid
        page = open(serverBook(1002).mFile);
        assertEquals("第一章 开门  1/2", text(page, R.id.tts_chapter_name));
        // Clearing first makes the activity read below the one started by the tap.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(page, R.id.tts_next);
        run(500);
        assertFalse(TTSInstance.isPlaying());
        assertEquals(ActivityFee.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        // The book file still lacks chapter two, so nothing was fetched for the unpaid chapter.
        assertFalse(read(page.getIntent().getStringExtra("tts_open_bookpath")).contains("第二章"));
        TTSInstance.stopCurrent();

        // a VIP book for a free user (its file holds no chapter): the VIP offer on the server's catalogue, nothing plays
        open(serverBook(1004).mFile);
        // The 500 ms lets the server's catalogue answer before the dialog is checked.
        run(500);
        assertFalse(TTSInstance.isPlaying());
        assertEquals("开通会员", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        TTSInstance.stopCurrent();

        // a logged-in user with no free listening time left: the unlock offer
        ShelfTestSupport.login("reader02");
        // This is the same free book 1003 as above, now refused by reader02's lack of time rather
        // than by the book.
        open(shelfBook(1003).mFile);
        run(500);
        assertFalse(TTSInstance.isPlaying());
        assertEquals("解锁听书时长", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void playsAChapterTheBookFileLacksOnceFetched() {
        BookItem book = serverBook(1001);
        ActivityPluginPage page = open(book.mFile);
        assertEquals("第一章 出山  1/2", text(page, R.id.tts_chapter_name));
        ShelfTestSupport.setNetwork(false); // it cannot be fetched: the player says why and stops
        tap(page, R.id.tts_next);
        // Only the prefix is checked; the toast goes on after 网络不可用.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("网络不可用"));
        assertFalse(TTSInstance.isPlaying());
        ShelfTestSupport.setNetwork(true);
        tap(page, R.id.tts_play); // again from there
        // Playing moves to chapter two only once its text is fetched, so the label is polled.
        ShelfTestSupport.waitFor("the fetched chapter", () -> text(page, R.id.tts_chapter_name).equals("第二章 渡口  2/2"));
        assertEquals("暂停", text(page, R.id.tts_play));
        // "1:" is the second chapter's index, counted from 0.
        assertTrue(TTSInstance.getInstance().playProgress.getPosition().startsWith("1:"));
        // The fetched chapter is also written into the book file.
        assertTrue(read(book.mFile).contains("第二章 渡口"));
    }

    @Test
    public void downloadsMissingChaptersWithProgressAndAsksBeforeLeaving() {
        // the server's book of type 9 (downloaded chapter by chapter): the shelf keeps its first
        BookItem book = serverBook(1001);
        assertEquals(9, book.mType);
        // The one-chapter text is kept so the second half can put the file back to its state
        // before downloading.
        String first = read(book.mFile);
        assertFalse(first.contains("第二章 渡口"));
        ActivityPluginPage page = open(book.mFile);
        assertEquals("下载", text(page, R.id.tts_download));
        page.findViewById(R.id.tts_download).performClick();
        // Back during a download opens the 退出听书 dialog instead of leaving.
        page.onBackPressed(); // while downloading: asked first
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出听书", shadowOf(ask).getTitle().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick(); // 继续下载
        // The 1000 ms is enough for the download to finish and the label to change to 已下载.
        run(1000);
        assertEquals("章节下载完成", ShadowToast.getTextOfLatestToast());
        assertEquals("已下载", text(page, R.id.tts_download));
        assertTrue(read(book.mFile).contains("第二章 渡口"));
        // Choosing to go on downloading kept the page open.
        assertFalse(page.isFinishing());

        // a second download, left: cancelled, the page closes
        FILE.writeText(book.mFile, first);
        TTSInstance.stopCurrent();
        page = open(book.mFile);
        page.findViewById(R.id.tts_download).performClick();
        page.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // 退出
        run(500);
        assertTrue(page.isFinishing());
        // The download itself is cancelled, not only the page: EBK3ChapDownloadKey no longer
        // reports the file as downloading.
        assertFalse(EBK3ChapDownloadKey.getInstance().isDownloading(book.mFile));
    }

    @Test
    public void coldReadFetchesTheBookAndOffersTheServersReadingPosition() throws Exception {
        // The 120-minute privilege is put on the server before reader01 logs in.
        PrivilegeControlTest.grantPrivilege("reader01");
        ShelfTestSupport.login("reader01"); // the server's history: 1003 last listened to; the server keeps it at "1:10"
        // The cold-read flag is set in ABTestUtil's preferences before the main screen launches.
        APP.getAppContext().getSharedPreferences(ABTestUtil.PREF_NAME, 0).edit().putBoolean(ABTestUtil.KEY_COLD_READ, true).commit();
        MainActivity main = ShelfTestSupport.launchMain();
        View library = BookLibraryPresenterTest.library(main);
        continueListening(library); // no file: fetched onto the shelf first
        // peek does not consume the intent, so getNextStartedActivity below still returns it.
        ShelfTestSupport.waitFor("listening screen", () -> shadowOf(main).peekNextStartedActivity() != null);
        // The row exists before the page opens, showing the book was fetched onto the shelf first.
        assertNotNull(DBAdapter.getInstance().queryBookID(1003));
        open(shadowOf(main).getNextStartedActivity());
        run(500);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("上次进度提醒", ((TextView) offer.findViewById(R.id.tts_progress_title)).getText().toString());
        // The dialog names 第二章 航线, the chapter at index 1 of the server's position "1:10".
        assertEquals("检测到你上次听到「第二章 航线」，是否继续上次进度播放？", ((TextView) offer.findViewById(R.id.tts_progress_content)).getText().toString());
        offer.findViewById(R.id.tts_progress_right).performClick();
        run(200);
        assertFalse(offer.isShowing());
        assertTrue(TTSInstance.isPlaying());
        // Accepting with the right button resumes from "1:10", so the position starts with "1:1".
        assertTrue(TTSInstance.getInstance().playProgress.getPosition().startsWith("1:1"));
    }

    static View row(ActivityPluginPage page, String text) {
        // Only the RecyclerView's direct children, the laid-out rows, are searched. Each child is
        // cast to TextView, and null comes back when no text matches.
        RecyclerView list = page.findViewById(R.id.tts_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().equals(text)) return list.getChildAt(i);
        }
        return null;
    }

    @Test
    public void similarAndRecommendedBooksLoadPageAndOpenThroughTheRouter() {
        // The network is off before opening, so the first recommendation load fails.
        ShelfTestSupport.setNetwork(false);
        ActivityPluginPage page = open(shelfBook(1003).mFile);
        run(300);
        NovelRecommendLoadMoreLayout more = page.findViewById(R.id.tts_load_more);
        // The footer's second-to-last child is its failure view and its last child the no-more
        // view.
        assertEquals(View.VISIBLE, more.getChildAt(more.getChildCount() - 2).getVisibility()); // the failure
        ShelfTestSupport.setNetwork(true);
        // Clicking the footer retries the load, now with the network back.
        more.performClick(); // again
        ShelfTestSupport.waitFor("no more", () -> more.getChildAt(more.getChildCount() - 1).getVisibility() == View.VISIBLE);
        presenter(page).fetchSimilarityBooks();
        ShelfTestSupport.waitFor("similar books", () -> {
            // Each poll measures and lays out the list by hand, because with the choreographer
            // paused no frame lays it out and it would have no child rows.
            page.findViewById(R.id.tts_list).measure(1000, 5000);
            page.findViewById(R.id.tts_list).layout(0, 0, 1000, 5000);
            return row(page, "查看更多好书") != null;
        });
        View similar = row(page, "《山海行记》 林远");
        assertNotNull(similar);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        similar.performClick(); // a gotoRead link: the book is downloaded onto the shelf and opened in the reader
        ShelfTestSupport.waitFor("the reader", () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Activity_BookBrowser_TXT.class.getName(), reader.getComponent().getClassName());
        // The shelf now holds 1001, the book behind the similar row.
        assertNotNull(DBAdapter.getInstance().queryBookID(1001));
    }

    @Test
    public void addsToTheShelfAndReturnsToTheReaderAtTheListenedPosition() {
        // This local file is not in the database, and its two short chapters are enough for the
        // chapter check.
        String path = PATH.getBookDir() + "local.txt";
        FILE.writeText(path, "第一章 雨\n\n雨下了一整夜。\n\n第二章 晴\n\n天亮了。\n\n");
        ActivityPluginPage page = open(path);
        assertEquals("已在书架", text(page, R.id.tts_shelf)); // a book not on the shelf is put there
        // get(0) relies on this being the only shelf row in this test.
        assertEquals(path, DBAdapter.getInstance().queryALLBook().get(0).mFile);

        tap(page, R.id.tts_next);
        // Clearing first makes the next started activity the reader.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        tap(page, R.id.tts_read_original);
        Intent reader = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity_BookBrowser_TXT original = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, reader).setup().get();
        assertEquals("第二章 晴", ((TextView) original.findViewById(R.id.reader_chapter_name)).getText().toString());
        assertEquals(Activity_BookBrowser_TXT.class.getName(), reader.getComponent().getClassName());
        Bundle args = reader.getExtras();
        assertEquals(path, args.getString("bookPath"));
        // Only the first two characters are compared: "1:" is the chapter, while the character
        // offset may have moved on since the intent was made.
        assertEquals(TTSInstance.getInstance().playProgress.getPosition().substring(0, 2), args.getString("ttsPosition").substring(0, 2));

        // opened from the reader for its book: back hands the position back
        TTSInstance.stopCurrent();
        // tts_open_screen names the reader's class, so back ends the page with a result rather
        // than just closing it.
        page = open(new Intent().putExtra("tts_open_bookpath", path)
                .putExtra("tts_open_screen", "com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT"));
        run(1000);
        page.onBackPressed();
        // -1 is Activity.RESULT_OK.
        assertEquals(-1, shadowOf(page).getResultCode());
        // The result carries the saved bean's position, for the reader to resume where listening
        // stopped.
        assertEquals(TTSInstance.getSaveBean().position, shadowOf(page).getResultIntent().getStringExtra("tts_close_with_position"));
        assertTrue(page.isFinishing());
    }
}
