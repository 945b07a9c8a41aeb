/*
 * Opens the tools shelf through the plugin router and checks that it behaves like the main shelf.
 * Edit mode deletes a checked book, and the shelf lists the logged-in user's cloud books. One of
 * those is downloaded as a cloud-source book and opened in the reader. The steps form one ordered
 * flow: the login finishes before the page is opened, so the page starts with the user signed in.
 */
package com.torbedor.iReader.bookshelf.ui2;

import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.addBook;
import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.launchMain;
import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.row;
import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.idejian.LangYRead.R;
import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.plugin.dync.ActivityPluginPage;
import com.torbedor.iReader.plugin.dync.PluginDyncLoader;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.ui.activity.MainActivity;
import com.torbedor.signin.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ToolsShelfPresenterTest {

    @Test
    public void routerOpensToolsShelfWithEditModeAndTheUsersCloudBooks() {
        addBook(1004, "厨房里的四季", BookItem.SRC_LOCAL);
        addBook(1002, "雨夜书店", BookItem.SRC_LOCAL);
        MainActivity main = launchMain();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        ((EditText) signIn.findViewById(R.id.signin_name)).setText("reader01");
        signIn.findViewById(R.id.signin_login).performClick();
        // Login is taken as done when the sign-in page is finishing.
        waitFor("login", () -> signIn.isFinishing());

        // openPlugin does not build the page itself: it starts ActivityPluginPage from main, and
        // the started intent builds the page on the next lines.
        PluginDyncLoader.openPlugin(main, "page://main/ToolsShelfFragment", null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        ActivityPluginPage page = Robolectric.buildActivity(ActivityPluginPage.class, intent).setup().get();
        ToolsShelfFragment tools = (ToolsShelfFragment) page.getSupportFragmentManager().findFragmentByTag("ToolsShelfFragment");
        View root = tools.getView();
        assertEquals("工具书架", ((android.widget.TextView) root.findViewById(R.id.shelf_title)).getText().toString());

        root.findViewById(R.id.shelf_edit).performClick();
        row(root, "☐ 《雨夜书店》").performClick();
        root.findViewById(R.id.delete_view).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("delete", () -> DBAdapter.getInstance().queryALLBook().size() == 1);

        // Cloud rows start with ☁. 棋局 is book 1005, which is not in the database, so clicking it
        // downloads it first.
        waitFor("cloud books", () -> row(root, "☁ 棋局") != null);
        row(root, "☁ 棋局").performClick();
        waitFor("download", () -> DBAdapter.getInstance().queryBookID(1005) != null);
        // A book fetched from the cloud list is stored with SRC_CLOUD as its source.
        assertEquals(BookItem.SRC_CLOUD, DBAdapter.getInstance().queryBookID(1005).mBookSrc);
        waitFor("reader page", () -> shadowOf(page).peekNextStartedActivity() != null);
        // The reader is started from the plugin page, with the downloaded book's file as
        // "bookPath".
        assertEquals(DBAdapter.getInstance().queryBookID(1005).mFile, shadowOf(page).getNextStartedActivity().getStringExtra("bookPath"));
    }
}
