/*
 * Gives the app's tests one way to start MainActivity, reach its bookshelf fragment, log a user
 * in, seed books, switch the reported network and find rows by their text. The other helpers rely
 * on waitFor. Results of background work are posted to the main looper, so after any asynchronous
 * action a caller must wait through it before asserting. login and several tests use waitFor the
 * same way.
 */
package com.torbedor.iReader.bookshelf.ui2;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.idejian.LangYRead.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.signin.SignInActivity;

import com.torbedor.iReader.DB.DBAdapter;
import com.torbedor.iReader.read.Book.BookItem;
import com.torbedor.iReader.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** What the app's tests share: launching the main screen, logging in, waiting for the server, finding rows. */
public final class ShelfTestSupport {

    public static MainActivity launchMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static BookShelfFragment shelf(MainActivity activity) {
        // Looks the fragment up by "main_tab_" plus TAB_BOOKSHELF. If no fragment has that tag the
        // result is null, and if another class holds it the cast throws.
        return (BookShelfFragment) activity.getSupportFragmentManager().findFragmentByTag("main_tab_" + MainActivity.TAB_BOOKSHELF);
    }

    /**
     * Runs the main looper until the condition holds (background requests post back to it); its clock
     * moves on as the real one does.
     */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The 10-second limit is wall-clock time, not looper time, so a condition that never holds
        // fails after about ten real seconds, while the looper clock also moves 20 ms each pass.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Idling comes before each check so that posted results are applied. Even a condition
            // that is already true costs one 20 ms idle.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The real sleep gives background threads time to finish, since idling the looper
                // does not run them.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // fail throws an AssertionError, so callers go on only once the condition has held.
        fail("timed out waiting for " + what);
    }

    /** Logs the user in through the sign-in page (stub server users), logging out whoever is in first. */
    public static void login(String user) {
        // If someone is logged in, this first page is used only to log out, and a new page is
        // built for the login.
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        if (Account.getInstance().isLoggedIn()) {
            signIn.findViewById(R.id.signin_logout).performClick();
            waitFor("logout", () -> !Account.getInstance().isLoggedIn());
            signIn = Robolectric.buildActivity(SignInActivity.class).setup().get();
        }
        ((EditText) signIn.findViewById(R.id.signin_name)).setText(user);
        signIn.findViewById(R.id.signin_login).performClick();
        // Login counts as done only once Account reports this user's name, not when the page
        // reacts.
        waitFor("login " + user, () -> user.equals(Account.getInstance().getUserName()));
    }

    public static String text(View root, int id) {
        // Throws ClassCastException if the view with this id is not a TextView, and
        // NullPointerException if there is none.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The first visible TextView under root whose text starts with prefix, or null. */
    public static TextView row(View root, String prefix) {
        if (root instanceof TextView && root.getVisibility() == View.VISIBLE
                && ((TextView) root).getText().toString().startsWith(prefix)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup && root.getVisibility() == View.VISIBLE) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView found = row(g.getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only id, name and source are set; every other BookItem field keeps its default, and the row
     * goes straight into DBAdapter.
     */
    public static BookItem addBook(int bookId, String name, int src) {
        BookItem item = new BookItem();
        item.mBookID = bookId;
        item.mName = name;
        item.mBookSrc = src;
        DBAdapter.getInstance().insertBook(item);
        return item;
    }

    @SuppressWarnings("deprecation")
    public static void setNetwork(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as offline; on gives a connected Wi-Fi network.
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }
}
