/*
 * Tests the mine tab. Its entries open their pages, or the sign-in screen first when logged out.
 * After sign-in the user's data and profile fill in, night mode is saved, and a session the server
 * rejects is logged out. Helpers select the tab, complete a sign-in on the intent the activity
 * just started, and read the target and url of the last started intent. The last two take that
 * intent, so later checks see only newer starts.
 */
package com.torbedor.iReader.ui.fragment;

import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.launchMain;
import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.text;
import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.idejian.LangYRead.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.online.ui.ActivityWeb;
import com.torbedor.iReader.plugin.dync.ActivityPluginPage;
import com.torbedor.iReader.read.Config.ConfigMgr;
import com.torbedor.iReader.ui.activity.MainActivity;
import com.torbedor.signin.SignInActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /** The main screen with the mine tab selected. */
    static View openMine(MainActivity activity) {
        // The tab must be clicked before its fragment is looked up by tag.
        activity.findViewById(R.id.main_tab_mine).performClick();
        return activity.getSupportFragmentManager().findFragmentByTag("main_tab_" + MainActivity.TAB_MINE).getView();
    }

    /** Logs in through the sign-in stand-in the activity has just opened. */
    static void signIn(Activity activity, String user) {
        // Taking the intent removes it, so the next getNextStartedActivity sees only later starts.
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignInActivity.class.getName(), login.getComponent().getClassName());
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, login).setup().get();
        ((EditText) signIn.findViewById(R.id.signin_name)).setText(user);
        signIn.findViewById(R.id.signin_login).performClick();
        // The login is awaited rather than assumed at once after the click.
        waitFor("login", () -> Account.getInstance().hasLogin());
    }

    /** The activity the last jump started, and its "url". */
    private static String jump(Activity activity, Class<?> page) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(page.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    @Test
    public void jumpsOpenTheirPagesAndAskForLoginFirst() {
        MainActivity activity = launchMain();
        View root = openMine(activity);
        root.findViewById(R.id.mine_all_books).performClick();
        // This sign-in screen is run through its lifecycle to destroy without any login.
        Robolectric.buildActivity(SignInActivity.class, shadowOf(activity).getNextStartedActivity()).setup().pause().stop().destroy();
        root.findViewById(R.id.mine_user_name).performClick(); // the login cancelled above drops its action
        signIn(activity, "reader02");
        // Nothing further starts after sign-in.
        assertNull(shadowOf(activity).getNextStartedActivity());
        root.findViewById(R.id.mine_all_books).performClick();
        assertEquals("page://main/CloudFragment", jump(activity, ActivityPluginPage.class));

        root.findViewById(R.id.mine_help).performClick();
        assertEquals(URL.URL_HELPER_CENTER + "?pk=CLI_myFeedback&pca=mine", jump(activity, ActivityWeb.class));
        root.findViewById(R.id.mine_setting).performClick();
        assertEquals("page://main/FragmentSetting", jump(activity, ActivityPluginPage.class));
        root.findViewById(R.id.mine_msg).performClick();
        assertEquals("page://main/MessageFragment", jump(activity, ActivityPluginPage.class));

        // The VIP entry is clicked only after the user's data has filled its label.
        waitFor("mine data", () -> text(root, R.id.mine_vip).equals("VIP会员：未开通"));
        root.findViewById(R.id.mine_vip).performClick();
        String vip = jump(activity, ActivityWeb.class);
        // The VIP url carries the user name and a p2 value the test does not pin, followed by
        // fixed pk and pca parameters.
        assertTrue(vip, vip.startsWith(URL.URL_BASE_PHP + "/h5/vip?usr=reader02&p2=") && vip.endsWith("&pk=CLI_my_vip&pca=mine"));
    }

    @Test
    public void loggedOutShowsLoginEntryThenTheUsersDataAndNightModeIsKept() {
        MainActivity activity = launchMain();
        View root = openMine(activity);
        assertEquals("点击登录", text(root, R.id.mine_user_name));
        // While logged out, the VIP entry is gone from the layout.
        assertEquals(View.GONE, root.findViewById(R.id.mine_vip).getVisibility());

        root.findViewById(R.id.mine_user_name).performClick();
        signIn(activity, "reader01");
        // Vouchers, VIP, balance and read time are checked after one wait; name and avatar frame
        // get their own wait.
        waitFor("mine data", () -> text(root, R.id.mine_vouchers).equals("代金券 3 张"));
        assertEquals("VIP会员：未开通", text(root, R.id.mine_vip));
        assertEquals("余额 150 阅币 · 充值", text(root, R.id.mine_recharge));
        assertTrue(text(root, R.id.mine_read_time).contains("累计 1260 分钟"));
        waitFor("profile", () -> text(root, R.id.mine_user_name).equals("书虫小明")
                && text(root, R.id.mine_avatar_frame).equals("头像框：金色书签"));

        assertEquals("夜间模式：关", text(root, R.id.mine_night));
        root.findViewById(R.id.mine_night).performClick();
        waitFor("night", () -> text(root, R.id.mine_night).equals("夜间模式：开"));
        // Night mode is stored both in the general_config preferences and in the reader's config.
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("general_config", 0).getBoolean("enableNight", false));
        assertTrue(ConfigMgr.getInstance().getReadConfig().isNightMode());
    }

    @Test
    public void aStaleSessionIsLoggedOutWithCode50000() {
        // The stored token is not the one the server expects, so opening the tab must end the
        // session.
        Account.getInstance().login("reader02", "夜读人", "not-the-servers-token");
        MainActivity activity = launchMain();
        View root = openMine(activity);
        waitFor("logout", () -> !Account.getInstance().hasLogin());
        waitFor("login entry", () -> text(root, R.id.mine_user_name).equals("点击登录"));
        assertEquals("账号已下线，请重新登录", ShadowToast.getTextOfLatestToast());
        // The VIP entry is hidden again after the forced logout.
        assertFalse(root.findViewById(R.id.mine_vip).isShown());
    }
}
