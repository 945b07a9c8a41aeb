package com.torbedor.iReader.cloud3.ui;

import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.addBook;
import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.login;
import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.row;
import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.setNetwork;
import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.text;
import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.idejian.LangYRead.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.plugin.dync.ActivityPluginPage;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.signin.SignInActivity;
import com.torbedor.stubserver.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CloudFragmentTest {

    /**
     * Only this copy's "account" and "cloud" entries are used, when restoring.
     */
    private JsonObject mSaved;

    @Before
    public void saveServerData() throws Exception {
        // deepCopy keeps later edits to the live data out of the saved copy.
        mSaved = StubServer.ensureStarted().data.deepCopy();
    }

    /** The tests change users' cloud shelves and reservations on the one server: put them back. */
    @After
    public void restoreServerData() throws Exception {
        JsonObject data = StubServer.ensureStarted().data;
        // Writes lock the data object itself, as cloudOf does, so the two never interleave on it.
        synchronized (data) {
            for (String key : new String[]{"account", "cloud"}) {
                // Only these two keys are put back, which covers the users' cloud arrays changed
                // by cloudOf and by deleting.
                data.add(key, mSaved.get(key));
            }
        }
    }

    private static ActivityPluginPage open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityPluginPage.class);
        intent.putExtra("url", "page://main/CloudFragment");
        return Robolectric.buildActivity(ActivityPluginPage.class, intent).setup().get();
    }

    private static View root(ActivityPluginPage page) {
        // Throws NullPointerException if the page holds no fragment tagged CloudFragment.
        return page.getSupportFragmentManager().findFragmentByTag("CloudFragment").getView();
    }

    /** The list's rows, one a line. */
    private static String rows(View root) {
        StringBuilder sb = new StringBuilder();
        // Every child of cloud_list is taken to be a TextView. Two rows give text such as "《棋局》
        // 陆沉\n《星港来信》 顾北\n", ending with a newline; an empty list gives "".
        ViewGroup list = root.findViewById(R.id.cloud_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            sb.append(((TextView) list.getChildAt(i)).getText()).append('\n');
        }
        return sb.toString();
    }

    /**
     * Replaces the cloud array of the user with this id, in the given order. For example,
     * cloudOf("reader01", 1003, 1005, 1001) sets [1003,1005,1001]. An unknown id changes nothing.
     */
    private static void cloudOf(String user, int... ids) throws Exception {
        JsonObject data = StubServer.ensureStarted().data;
        synchronized (data) {
            for (JsonElement u : data.getAsJsonObject("account").getAsJsonArray("users")) {
                if (u.getAsJsonObject().get("id").getAsString().equals(user)) {
                    u.getAsJsonObject().add("cloud", new com.google.gson.JsonArray());
                    for (int id : ids) u.getAsJsonObject().getAsJsonArray("cloud").add(id);
                }
            }
        }
    }

    /**
     * A guest sees a login prompt that starts SignInActivity. For reader01, book 1003, seeded
     * locally first, is marked (已在书架), and the filters keep the books not on the shelf or those on
     * it. Reservations show their sale state, and tapping one not yet on sale toasts its expected
     * date. reader02 sees the empty-shelf state.
     */
    @Test
    public void bookAndReserveListsSortAndFilterLoggedOutAsksForLoginEmptyShelfShowsItsState() {
        View guest = root(open());
        waitFor("login prompt", () -> text(guest, R.id.cloud_state).equals("登录后查看云书架，点击登录"));
        guest.findViewById(R.id.cloud_state).performClick();
        assertEquals(SignInActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Seeding 1003 before the page opens is what makes it count as already on the shelf.
        addBook(1003, "星港来信", BookItem.SRC_CLOUD);
        login("reader01");
        View root = root(open());
        waitFor("cloud books", () -> rows(root).equals("《棋局》 陆沉\n《星港来信》 顾北（已在书架）\n"));
        row(root, "未在书架").performClick();
        waitFor("not on the shelf", () -> rows(root).equals("《棋局》 陆沉\n"));
        row(root, "在书架").performClick();
        waitFor("on the shelf", () -> rows(root).equals("《星港来信》 顾北（已在书架）\n"));

        row(root, "预约").performClick();
        waitFor("reservations", () -> rows(root).equals("《雨夜书店》 沈知秋 · 已上架\n《北境来客》 顾北 · 预计下月上架\n"));
        assertEquals("新书上架后会第一时间通知你", text(root, R.id.cloud_tip));
        row(root, "未上架").performClick();
        waitFor("not on sale", () -> rows(root).equals("《北境来客》 顾北 · 预计下月上架\n"));
        row(root, "《北境来客》").performClick();
        waitFor("toast", () -> "预计下月上架".equals(ShadowToast.getTextOfLatestToast()));

        Account.getInstance().logout();
        login("reader02");
        View empty = root(open());
        waitFor("empty shelf", () -> text(empty, R.id.cloud_state).equals("云书架还没有书"));
    }

    @Test
    public void aBookNotOnTheShelfIsCheckedDownloadedAndOpenedAndDeletingRemovesItOnTheServer() throws Exception {
        login("reader01");
        ActivityPluginPage page = open();
        View root = root(page);
        waitFor("cloud books", () -> row(root, "《棋局》 陆沉") != null);
        row(root, "《棋局》 陆沉").performClick();
        waitFor("download", () -> DBAdapter.getInstance().queryBookID(1005) != null);
        waitFor("reader page", () -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals("com.torbedor.iReader.read.ui.Activity_BookBrowser_TXT",
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        row(root, "最近").performClick();
        waitFor("on the shelf now", () -> row(root, "《棋局》 陆沉（已在书架）") != null);

        root.findViewById(R.id.cloud_manage).performClick();
        row(root, "《星港来信》").performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("deleted", () -> row(root, "《星港来信》") == null);
        // users.get(0) is read as reader01, so this depends on the order of the server's user
        // list.
        assertEquals("[1005]", StubServer.ensureStarted().data.getAsJsonObject("account")
                .getAsJsonArray("users").get(0).getAsJsonObject().get("cloud").toString());
    }

    @Test
    public void purchasedAlbumsArePagedAndSorted() {
        login("reader01");
        View root = root(open());
        row(root, "已购专辑").performClick();
        waitFor("page 1", () -> rows(root).equals("《博物志》 张华\n《夜航船有声书》 张岱\n"));
        root.findViewById(R.id.cloud_more).performClick();
        waitFor("page 2", () -> rows(root).equals("《茶经》 陆羽\n《博物志》 张华\n《夜航船有声书》 张岱\n"));
        root.findViewById(R.id.cloud_more).performClick();
        waitFor("no more pages", () -> root.findViewById(R.id.cloud_more).getVisibility() == View.GONE
                && rows(root).split("\n").length == 3);
        row(root, "按名称").performClick();
        waitFor("by name", () -> rows(root).equals("《博物志》 张华\n《茶经》 陆羽\n《夜航船有声书》 张岱\n"));
    }

    @Test
    public void refreshSyncsTheBooksAddedOnTheServer() throws Exception {
        login("reader01");
        View root = root(open());
        waitFor("cloud books", () -> rows(root).equals("《棋局》 陆沉\n《星港来信》 顾北\n"));
        // The server gains 1001 while the page is open, and only the refresh button brings it into
        // the list, where 山海行记 comes first.
        cloudOf("reader01", 1003, 1005, 1001);
        root.findViewById(R.id.cloud_refresh).performClick();
        waitFor("refreshed", () -> rows(root).equals("《山海行记》 林远\n《棋局》 陆沉\n《星港来信》 顾北\n"));
    }

    @Test
    public void failedRequestsShowTheFailureAndTappingItLoadsAgain() {
        login("reader01");
        setNetwork(false);
        View root = root(open());
        waitFor("failure", () -> text(root, R.id.cloud_state).equals("加载失败，点击刷新重试"));
        row(root, "已购专辑").performClick();
        assertEquals("加载失败，点击刷新重试", text(root, R.id.cloud_state));
        assertNull(row(root, "《"));

        setNetwork(true);
        root.findViewById(R.id.cloud_state).performClick();
        waitFor("albums", () -> row(root, "《博物志》") != null);
        row(root, "云书架").performClick();
        waitFor("books", () -> row(root, "《棋局》") != null);
    }
}
