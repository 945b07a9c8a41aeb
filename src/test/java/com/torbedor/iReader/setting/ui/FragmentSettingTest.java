/*
 * Drives the settings screens through the main activity. Each page is an ActivityPluginPage built
 * from the intent the main screen started. Each button is clicked and checked by its toast, label,
 * dialog or the intent it started. The first test runs clear cache, night mode, update check,
 * about, privacy, user info and logout in one logged-in session. The second opens the clear-cache
 * page by name and checks the size it reports before and after clearing.
 */
package com.torbedor.iReader.setting.ui;

import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.launchMain;
import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.text;
import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.idejian.LangYRead.R;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.app.PATH;
import com.torbedor.iReader.app.URL;
import com.torbedor.iReader.plugin.dync.ActivityPluginPage;
import com.torbedor.iReader.plugin.dync.PluginDyncLoader;
import com.torbedor.iReader.tools.FILE;
import com.torbedor.iReader.ui.activity.ActivityAbout;
import com.torbedor.iReader.ui.activity.MainActivity;
import com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FragmentSettingTest {

    /** The router's page the main screen's jump opens. */
    private static ActivityPluginPage open(MainActivity main, String page) {
        // openPlugin only records a start on the main activity; the page is then built and set up
        // from that recorded intent.
        PluginDyncLoader.openPlugin(main, PluginDyncLoader.buildPluginUrl(page), null);
        return Robolectric.buildActivity(ActivityPluginPage.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void settingsClearCacheSwitchNightOpenPagesAndLogOut() throws Exception {
        ShelfTestSupport.login("reader01");
        MainActivity main = launchMain();
        SettingLauncher.launch(main);
        // Launching settings records an intent on the main activity, so the page is built from it
        // by hand.
        ActivityPluginPage page = Robolectric.buildActivity(ActivityPluginPage.class, next(main)).setup().get();
        View root = page.findViewById(R.id.plugin_page_content);

        String cached = PATH.getCacheDir() + "covers/1001.jpg";
        // The covers folder is made before the cover file is written into it.
        new java.io.File(cached).getParentFile().mkdirs();
        FILE.writeText(cached, "cover");
        root.findViewById(R.id.setting_clear_cache).performClick();
        waitFor("clean", () -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()));
        // The cleared cache must include files in subfolders of the cache dir.
        assertFalse(FILE.isExist(cached));

        root.findViewById(R.id.setting_night).performClick();
        waitFor("night", () -> text(root, R.id.setting_night).equals("夜间模式：开"));

        root.findViewById(R.id.setting_update).performClick();
        waitFor("new version", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        root.findViewById(R.id.setting_about).performClick();
        // Pages opened from settings are started by the page activity, so their intents are read
        // from page, not main.
        Activity about = Robolectric.buildActivity(ActivityAbout.class, next(page)).setup().get();
        assertEquals("版本 1.0.0", text(about.getWindow().getDecorView(), R.id.about_version));
        root.findViewById(R.id.setting_privacy).performClick();
        assertEquals(URL.URL_BASE_PHP + "/fe3/zybook/other/statement/privacy_v3.html", next(page).getStringExtra("url"));
        root.findViewById(R.id.setting_user_info).performClick();
        assertEquals(URL.URL_USER_INFO, next(page).getStringExtra("url"));

        root.findViewById(R.id.setting_logout).performClick();
        // Logout asks first, and only the positive button goes on to log out.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("logout", () -> !Account.getInstance().hasLogin());
        // Once logged out, the logout entry is hidden.
        assertEquals(View.GONE, root.findViewById(R.id.setting_logout).getVisibility());
    }

    @Test
    public void clearCacheScreenShowsWhatWasFreed() {
        // 2048 single-byte characters, so the page reports 2048 / 1024 = 2.0 KB.
        FILE.writeText(PATH.getCacheDir() + "a.tmp", new String(new char[2048]).replace('\0', 'x'));
        MainActivity main = launchMain();
        ActivityPluginPage page = open(main, "ClearCacheFragment");
        View root = page.findViewById(R.id.plugin_page_content);
        assertEquals("缓存大小：2.0 KB", text(root, R.id.clear_cache_size));
        root.findViewById(R.id.clear_cache_btn).performClick();
        waitFor("result", () -> text(root, R.id.clear_cache_result).equals("已清理 2.0 KB"));
        // After clearing, the size is read again and drops to 0.0 KB.
        assertEquals("缓存大小：0.0 KB", text(root, R.id.clear_cache_size));
        assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());

        root.findViewById(R.id.clear_cache_system_setting).performClick();
        // The system-settings button hands off to the platform's application settings screen.
        assertEquals(Settings.ACTION_APPLICATION_SETTINGS, next(page).getAction());
    }
}
