/*
 * Tests the reading-history page, ReadHistoryFragment inside ActivityPluginPage, using local
 * records made with BookLibraryPresenterTest.record and the server's history. The first test signs
 * in through SignInActivity, resumes the fragment to load the server's copy, then deletes both
 * records in manager mode. It then checks that the local table and the server are both empty. The
 * second test checks that the play marker follows player-state notices, that 加入书架 puts the book on
 * the shelf, and that tapping a row opens the reader at the right chapter.
 */
package com.torbedor.iReader.read.history.presenter;

import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.launchMain;
import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.row;
import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.waitFor;
import static com.torbedor.iReader.ui.presenter.BookLibraryPresenterTest.openReader;
import static com.torbedor.iReader.ui.presenter.BookLibraryPresenterTest.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.idejian.LangYRead.R;
import com.idejian.LangYRead.db.ReadHistoryDao;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.plugin.PluginRely;
import com.torbedor.iReader.plugin.dync.ActivityPluginPage;
import com.torbedor.iReader.plugin.dync.PluginDyncLoader;
import com.torbedor.iReader.read.history.ui.ReadHistoryFragment;
import com.torbedor.iReader.ui.activity.MainActivity;
import com.torbedor.signin.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReadHistoryPresenterTest {

    /**
     * openHistory sets this page; the tests start activities from it and find the fragment by tag.
     */
    private ActivityPluginPage mPage;

    private View openHistory(MainActivity main) {
        // openPlugin only starts an intent on `main`, so the page is built from that intent here
        // before its fragment exists.
        PluginDyncLoader.openPlugin(main, "page://main/ReadHistoryFragment", null);
        ActivityController<ActivityPluginPage> c = Robolectric.buildActivity(ActivityPluginPage.class,
                shadowOf(main).getNextStartedActivity()).setup();
        mPage = c.get();
        // The fragment is found by its tag, and its view is the root that row() searches.
        return mPage.getSupportFragmentManager().findFragmentByTag("ReadHistoryFragment").getView();
    }

    @Test
    public void accountChangeReloadsWithTheServersCopyAndEditModeDeletesFromBoth() {
        record("1004", "厨房里的四季", null, 0, false, 1000);
        MainActivity main = launchMain();
        View root = openHistory(main);
        waitFor("local record", () -> row(root, "《厨房里的四季》") != null);
        // No one is logged in yet, so only the local record shows and the server's 雨夜书店 does not.
        assertNull(row(root, "《雨夜书店》"));

        mPage.startActivity(new Intent(mPage, SignInActivity.class));
        // The sign-in page is built from the intent mPage recorded, then used to log in as
        // reader02.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, shadowOf(mPage).getNextStartedActivity()).setup().get();
        ((EditText) signIn.findViewById(R.id.signin_name)).setText("reader02");
        signIn.findViewById(R.id.signin_login).performClick();
        waitFor("login", () -> Account.getInstance().isLoggedIn());
        // onResume is called by hand because the page never leaves the foreground here, and
        // resuming is what loads the new account's records.
        mPage.getSupportFragmentManager().findFragmentByTag("ReadHistoryFragment").onResume();
        waitFor("server's record", () -> row(root, "《雨夜书店》") != null);

        // The long press enters manager mode and selects this row; the tap below adds the local
        // one, making 2.
        row(root, "《雨夜书店》").performLongClick();
        assertTrue(((ReadHistoryFragment) mPage.getSupportFragmentManager().findFragmentByTag("ReadHistoryFragment")).isInMgrMode());
        row(root, "☐ 《厨房里的四季》").performClick();
        assertEquals("已选 2 条", ((android.widget.TextView) root.findViewById(R.id.history_selected_count)).getText().toString());
        root.findViewById(R.id.delete_view).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("deleted", () -> root.findViewById(R.id.history_empty).getVisibility() == View.VISIBLE);
        assertTrue(ReadHistoryDao.getInstance().queryAll().isEmpty());
        // the server's copy is gone too: a new search finds nothing
        mPage.getSupportFragmentManager().findFragmentByTag("ReadHistoryFragment").onResume();
        ((ReadHistoryFragment) mPage.getSupportFragmentManager().findFragmentByTag("ReadHistoryFragment")).getPresenter().doSearch("全部");
        waitFor("still empty", () -> root.findViewById(R.id.history_empty).getVisibility() == View.VISIBLE);
        assertNull(row(root, "《雨夜书店》"));
        // Logging out keeps reader02 from staying signed in for what runs after.
        Account.getInstance().logout();
    }

    @Test
    public void openAddToShelfAndPlayState() {
        record("1001", "山海行记", null, 1, false, 1000).readposition = "p";
        MainActivity main = launchMain();
        Bundle playing = new Bundle();
        playing.putString(PluginRely.PLAY_KEY_BOOK_ID, "1001");
        // This notice is sent before the page opens, so the page has to pick up the current state
        // when it loads.
        PluginRely.notifyPlayerStateChanged(playing, 2);
        View root = openHistory(main);
        waitFor("record", () -> row(root, "《山海行记》") != null);
        assertEquals(View.VISIBLE, root.findViewById(R.id.history_item_play).getVisibility());
        // After 2 for book 1001 the row's play marker was visible; after 4 it is gone, with no
        // wait in between.
        PluginRely.notifyPlayerStateChanged(playing, 4);
        assertEquals(View.GONE, root.findViewById(R.id.history_item_play).getVisibility());

        row(root, "加入书架").performClick();
        // The add button hides once the book is on the shelf, and the database row then carries
        // the record's name.
        waitFor("on the shelf", () -> root.findViewById(R.id.history_item_add).getVisibility() == View.GONE);
        assertEquals("山海行记", DBAdapter.getInstance().queryBookID(1001).mName);

        row(root, "《山海行记》").performClick();
        // openReader builds the reader from the intent the row click started from mPage.
        View reader = openReader(shadowOf(mPage).getNextStartedActivity()).getWindow().getDecorView();
        // the shelf's file of this type-9 book holds its first chapter: the second comes from the server
        waitFor("chapter", () -> ((android.widget.TextView) reader.findViewById(R.id.reader_chapter_name)).getText().toString().equals("第二章 渡口"));
        // The history record and the shelf row point at the same file.
        assertEquals(DBAdapter.getInstance().queryBookID(1001).mFile, ReadHistoryDao.getInstance().queryByBookId("1001").bookPath);
    }
}
