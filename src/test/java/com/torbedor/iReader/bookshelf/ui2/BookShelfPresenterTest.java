/*
 * Drives the bookshelf screen end to end under Robolectric. Each test seeds books into DBAdapter,
 * launches MainActivity through ShelfTestSupport and reaches the shelf fragment. It then clicks
 * views or calls the presenter, and checks the database, started intents, dialogs and recorded
 * events. Moves, deletes, downloads and network requests finish later, so every check that depends
 * on them first goes through waitFor, which keeps idling the main looper until the expected text
 * or row appears. Rows the test did not seed, such as recommendations and cloud books, come back
 * from network requests.
 */
package com.torbedor.iReader.bookshelf.ui2;

import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.addBook;
import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.launchMain;
import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.row;
import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.setNetwork;
import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.shelf;
import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.text;
import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.idejian.LangYRead.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.IreaderApplication;
import com.torbedor.iReader.bookshelf.item.CloudBookItem;
import com.torbedor.iReader.bookshelf.manager.FreeActivityManager;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.read.TtsNew.TTSPlayerPresenterTest;
import com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.tools.Util;
import com.torbedor.iReader.ui.activity.MainActivity;
import com.torbedor.signin.SignInActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookShelfPresenterTest {

    /**
     * Covers the edit cycle. Outside edit mode a row opens the TXT reader. In edit mode btn_select
     * selects both books, and moving them into a new folder named 收藏 shows one folder row with a
     * count of 2 and writes that name to every book's mClass. Deleting one checked book then
     * leaves only the other in the database and ends edit mode.
     */
    @Test
    public void shelfListsBooksAndEditModeMovesAndDeletes() {
        addBook(1004, "厨房里的四季", BookItem.SRC_LOCAL);
        addBook(1002, "雨夜书店", BookItem.SRC_LOCAL);
        MainActivity activity = launchMain();
        View root = shelf(activity).getView();
        assertNotNull(row(root, "《雨夜书店》"));
        assertNotNull(row(root, "《厨房里的四季》"));
        row(root, "《雨夜书店》").performClick(); // outside edit mode a row opens its book
        assertEquals(Activity_BookBrowser_TXT.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        root.findViewById(R.id.shelf_edit).performClick();
        root.findViewById(R.id.btn_select).performClick();
        assertEquals(2, shelf(activity).getSelectedBooks().size());
        root.findViewById(R.id.Id_edit_move_folder).performClick();
        // Each dialog is fetched as the latest one right after the click that opens it, so these
        // steps only work in this order: folder list first, then the name dialog opened from its
        // first item.
        AlertDialog folders = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(folders).clickOnItem(0); // no folder yet: "新建文件夹"
        AlertDialog name = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.shelf_folder_name)).setText("收藏");
        name.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The move ends asynchronously, so the folder row, showing the name and then the book
        // count in brackets, is awaited before the database is read.
        waitFor("folder", () -> row(root, "文件夹：收藏（2）") != null);
        for (BookItem b : DBAdapter.getInstance().queryALLBook()) {
            assertEquals("收藏", b.mClass);
        }

        root.findViewById(R.id.shelf_edit).performClick();
        // In edit mode each book row starts with an unchecked box ☐, so this click marks only 雨夜书店
        // and the delete below removes one of the two books.
        row(root, "☐ 《雨夜书店》").performClick();
        root.findViewById(R.id.delete_view).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Waiting on the database count keeps the assertions below from running before the
        // confirmed delete has finished.
        waitFor("delete", () -> DBAdapter.getInstance().queryALLBook().size() == 1);
        ArrayList<BookItem> left = DBAdapter.getInstance().queryALLBook();
        assertEquals(1, left.size());
        assertEquals("厨房里的四季", left.get(0).mName);
        assertNull(row(root, "《雨夜书店》"));
        assertEquals(View.GONE, root.findViewById(R.id.btn_select).getVisibility()); // out of edit mode
    }

    /**
     * Opens a cloud book through the presenter rather than a view. Book 1002 is downloaded into
     * DBAdapter with a file that exists, and the TXT reader is started with that file as
     * "bookPath". The same run also checks three things: a free user gets a fee chapter as a
     * purchase notice that starts ActivityFee, a VIP book opened by id does the same with a vip
     * URL, and reading time grows while the reader stays resumed.
     */
    @Test
    public void cloudBookOpensThroughOpenItemOntoTheShelf() {
        MainActivity activity = launchMain();
        CloudBookItem item = new CloudBookItem();
        item.bookId = "1002";
        item.name = "雨夜书店";
        shelf(activity).getPresenter().onClickCloudBook(item);
        waitFor("download", () -> DBAdapter.getInstance().queryBookID(1002) != null);
        BookItem book = DBAdapter.getInstance().queryBookID(1002);
        assertTrue(FILE.isExist(book.mFile));
        // The reader starts only after the download, so peekNextStartedActivity is polled without
        // consuming the intent, and getNextStartedActivity then takes it.
        waitFor("reader page", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT", reader.getComponent().getClassName());
        assertEquals(book.mFile, reader.getStringExtra("bookPath"));

        // a free user: no text of the fee chapter (1002 from its second), nor of a VIP book (1004)
        assertFalse(TTSPlayerPresenterTest.read(book.mFile).contains("客人要找一本没有名字的书"));
        // The controller is kept so that this same reader can be paused at the end, closing the
        // timed reading period.
        ActivityController<Activity_BookBrowser_TXT> controller = Robolectric.buildActivity(Activity_BookBrowser_TXT.class, reader).setup();
        Activity_BookBrowser_TXT page = controller.get();
        assertEquals("第一章 开门", text(page.getWindow().getDecorView(), R.id.reader_chapter_name));
        page.findViewById(R.id.reader_next).performClick();
        waitFor("fee chapter", () -> text(page.getWindow().getDecorView(), R.id.reader_chapter_name).equals("第二章 第一位客人"));
        assertEquals("本章需要购买后阅读", text(page.getWindow().getDecorView(), R.id.reader_content));
        // The fee page is started by the reader itself, so the intent is read from the reader's
        // shadow and not from MainActivity's.
        assertTrue(shadowOf(page).getNextStartedActivity().getStringExtra(ActivityFee.EXTRA_URL).contains("/api/tts/fee?bid=1002"));
        Activity_BookBrowser_TXT vip = Robolectric.buildActivity(Activity_BookBrowser_TXT.class,
                new Intent().putExtra(Activity_BookBrowser_TXT.KEY_BOOK_ID, 1004)).setup().get();
        waitFor("VIP chapter", () -> text(vip.getWindow().getDecorView(), R.id.reader_content).equals("本章需要购买后阅读"));
        assertTrue(shadowOf(vip).getNextStartedActivity().getStringExtra(ActivityFee.EXTRA_URL).contains("/api/tts/vip?bid=1004"));

        // the time the reader is in front is today's reading time
        long before = Util.getTodayReadingTime();
        // The looper clock moves on 61 seconds while the reader is resumed. The check allows more
        // than that, because the reader has been resumed since setup, through the earlier waits.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        controller.pause();
        assertTrue(Util.getTodayReadingTime() >= before + 61);
    }

    /**
     * Marks book 1001 as being in a free activity and puts it on the shelf as a recommended book,
     * then requests recommendations. The state text shows loading at once. Later the list shows
     * server books with their authors and the free one tagged [限免], and it leaves out 1001 because
     * it is already on the shelf. After one more onResume, exactly one "show" event exists, for
     * resource 1001 with activity_type 限免.
     */
    @Test
    public void recommendationsShowLoadingThenTheListAndTheFreeExposureIsSentOnce() throws Exception {
        FreeActivityManager.getInstance().setFreeActivity("1001", true);
        addBook(1001, "山海行记", BookItem.SRC_RECOMMEND);
        addBook(1004, "厨房里的四季", BookItem.SRC_LOCAL);
        MainActivity activity = launchMain();
        BookShelfFragment fragment = shelf(activity);
        View root = fragment.getView();

        fragment.getPresenter().requestRecommendBook();
        // Checked without idling the looper, so requestRecommendBook must set the loading text
        // synchronously.
        assertEquals("推荐加载中…", text(root, R.id.shelf_recommend_state));
        waitFor("recommendations", () -> row(root, "《雨夜书店》 沈知秋") != null);
        assertNotNull(row(root, "《星港来信》 顾北 [限免]"));
        // The search is limited to shelf_recommend_list because the same title is also a visible
        // shelf row.
        assertNull(row(root.findViewById(R.id.shelf_recommend_list), "《山海行记》")); // on the shelf already

        fragment.getPresenter().onResume();
        List<JSONObject> shows = new ArrayList<>();
        for (JSONObject e : BEvent.getRecorded()) {
            if (e.getString("event").equals("show")) {
                shows.add(e.getJSONObject("values"));
            }
        }
        // A single event, although the shelf was resumed at launch and again by onResume, shows
        // the exposure is not repeated.
        assertEquals(1, shows.size());
        assertEquals("1001", shows.get(0).getString("cli_res_id"));
        assertEquals("限免", shows.get(0).getJSONObject("ext").getString("activity_type"));
    }

    /**
     * With no active network, both the sign area and the recommendation state show failure texts
     * that promise a retry. After the network returns, sending ACTION_NET_CHANGE alone makes both
     * requests run again, shown by the guest sign prompt and the 山海行记 recommendation row.
     */
    @Test
    public void withoutNetworkSignAndRecommendFailThenTheNetChangeBroadcastAsksAgain() {
        setNetwork(false);
        MainActivity activity = launchMain();
        View root = shelf(activity).getView();
        waitFor("failures", () -> text(root, R.id.shelf_sign).equals("签到信息加载失败，连网后自动重试")
                && text(root, R.id.shelf_recommend_state).equals("推荐加载失败，连网后自动重试"));

        setNetwork(true);
        // The broadcast is sent by hand because setNetwork only changes what ConnectivityManager
        // reports and sends nothing itself.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(IreaderApplication.ACTION_NET_CHANGE));
        waitFor("sign and recommendations", () -> text(root, R.id.shelf_sign).equals("登录后签到，领取阅读奖励")
                && row(root, "《山海行记》") != null);
    }

    /**
     * Checks what the shelf's sign area shows as the account changes. For a guest it starts the
     * login page. After login it shows the user's streak and coins, and entering the page loads
     * the user's cloud rows, marked ☁. Logout brings the guest prompt back.
     */
    @Test
    public void loggingInAndOutResetsSignDataAndAsksAgain() {
        MainActivity activity = launchMain();
        View root = shelf(activity).getView();
        waitFor("guest sign", () -> text(root, R.id.shelf_sign).equals("登录后签到，领取阅读奖励"));

        root.findViewById(R.id.shelf_sign).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        // The intent started by the sign area builds SignInActivity, so login runs through the
        // page the shelf itself opens.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, login).setup().get();
        ((EditText) signIn.findViewById(R.id.signin_name)).setText("reader01");
        signIn.findViewById(R.id.signin_login).performClick();
        // startsWith is used because the sign text may carry more after the coin count.
        waitFor("user's sign", () -> text(root, R.id.shelf_sign).startsWith("已连续签到 3 天 · 今日未签到 · 金币 120"));
        // enterPage is called directly, and the cloud rows are awaited only after it.
        shelf(activity).enterPage();
        waitFor("user's cloud books", () -> row(root, "☁ 星港来信") != null);

        Account.getInstance().logout();
        waitFor("guest sign again", () -> text(root, R.id.shelf_sign).equals("登录后签到，领取阅读奖励"));
    }

    /**
     * With no books the empty view is visible. In edit mode, delete with nothing selected only
     * shows the 请先选择书籍 toast and opens no confirmation dialog.
     */
    @Test
    public void emptyShelfShowsItsEmptyStateAndEditActionsNeedASelection() {
        MainActivity activity = launchMain();
        View root = shelf(activity).getView();
        assertEquals(View.VISIBLE, root.findViewById(R.id.shelf_empty).getVisibility());
        root.findViewById(R.id.shelf_edit).performClick();
        root.findViewById(R.id.delete_view).performClick();
        waitFor("toast", () -> "请先选择书籍".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowAlertDialog.getLatestDialog());
    }
}
