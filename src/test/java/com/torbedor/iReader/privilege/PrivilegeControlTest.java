/*
 * Exercises PrivilegeControl's listening-time grants, VIP checks and fee page against StubServer,
 * with users signed in through ShelfTestSupport.login. Each test starts from the server's
 * privilege data reloaded from its data file and a freshly built MainActivity. The
 * PrivilegeControl singleton and the hooks counter carry state from step to step within a test.
 * Both grant callbacks count into hooks, so the running total shows what each call did: in these
 * tests a refusal adds two and a grant adds one.
 */
package com.torbedor.iReader.privilege;

import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.login;
import static com.torbedor.iReader.bookshelf.ui2.ShelfTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.idejian.LangYRead.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.account.Account;
import com.torbedor.iReader.online.ui.ActivityFee;
import com.torbedor.iReader.ui.activity.MainActivity;
import com.torbedor.stubserver.StubServer;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class PrivilegeControlTest {

    private final PrivilegeControl pc = PrivilegeControl.getInstance();
    /**
     * Only the total is checked, never which hook ran, so each assertion is a running sum of
     * everything since the test began.
     */
    private final AtomicInteger hooks = new AtomicInteger();
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Restores the data first because grantPrivilege, from this class or from
        // TTSPlayerPresenterTest, adds privileges to it.
        resetServerPrivileges();
        // The fee page and the grant dialog start from the activity in front, which is why
        // `main`'s shadow is read for started intents.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The main screen's answers to the last account change arrive within the test, not in the next one. */
    @After
    public void tearDown() throws InterruptedException {
        // The real sleep gives replies still on their way time to post, and idle() then runs
        // whatever they queued on the main looper.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstDayThenDailyGrantsComeFromTheServerOnceADay() {
        login("reader02");
        // The first-day grant comes back from the server asynchronously, so waitFor polls until
        // the success hook has run and time shows.
        pc.tryGiveDailyDuration(hooks::incrementAndGet, hooks::incrementAndGet);
        waitFor("first-day grant", () -> hooks.get() == 1 && pc.getRemainDuration() > 0);
        // assertMinutes(60, ms) accepts anything above 59 minutes up to 60, so time already
        // counting down still passes.
        assertMinutes(60, pc.getRemainDuration());
        assertTrue(pc.isTempUser());

        pc.tryGiveDailyDuration(hooks::incrementAndGet, hooks::incrementAndGet);
        // The count goes from 1 to 3 without any wait: the refusal happens before any request
        // reaches the server.
        assertEquals("refused at once: given today", 3, hooks.get());
        assertMinutes(60, pc.getRemainDuration());

        login("reader01"); // reader02's grant is not reader01's; had a grant yesterday: today's, with its dialog
        // Remaining time belongs to the account, so after the switch to reader01 it reads 0 until
        // reader01's own grant arrives.
        assertEquals(0, pc.getRemainDuration());
        Robolectric.buildActivity(MainActivity.class).setup(); // in front again: the sign-in page finished
        // With a null failure hook, only the success hook can count from here on.
        pc.tryGiveDailyDuration(hooks::incrementAndGet, null);
        waitFor("daily grant dialog", () -> ShadowAlertDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("已赠送 20 分钟免费听书时长", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The daily grant for reader01 is 20 minutes, checked through getTtsDurationRemain.
        assertMinutes(20, pc.getTtsDurationRemain());
        assertEquals("the success hook waits for the dialog", 3, hooks.get());
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Dismissing posts the success hook to the main looper, so the count moves from 3 to 4
        // only after idle().
        assertEquals(4, hooks.get());
    }

    @Test
    public void onceGrantIsGivenOnceAndServerPrivilegeMakesVip() throws Exception {
        login("reader01");
        // isOnceDurationUsedUp is true before reader01 has the once grant and false once the grant
        // holds time.
        assertTrue(pc.isOnceDurationUsedUp());
        pc.checkAndGiveOnce();
        waitFor("once grant", () -> !pc.isOnceDurationUsedUp());
        assertMinutes(30, pc.getRemainDuration());

        // The local record gone, the server still refuses a second grant within 90 days.
        SPHelperTemp.getInstance().setString("sp_key_give_tts_duration_usr", null);
        pc.checkAndGiveOnce();
        // The record is written again once the server has answered, and the time stays at 30
        // minutes, so the refusal added nothing.
        waitFor("recorded again", () -> !SPHelperTemp.getInstance().getString("sp_key_give_tts_duration_usr", "").isEmpty());
        assertMinutes(30, pc.getRemainDuration());

        // More than 5 minutes of the once grant left: no daily grant.
        pc.tryGiveDailyDuration(hooks::incrementAndGet, hooks::incrementAndGet);
        // Two counts is the refusal; the 30 minutes of the once grant are above the 5-minute
        // limit.
        assertEquals(2, hooks.get());

        assertFalse(pc.hasVipPrivilege(false));
        // The server holds the 120-minute privilege only from here on, and requestPrivilegeData
        // fetches it, so hasVipPrivilege turns true only after the answer.
        grantPrivilege("reader01");
        pc.requestPrivilegeData();
        waitFor("privileges", () -> pc.hasVipPrivilege(false));
        assertTrue(pc.checkPrivilegeNoAd(true, true));
        assertMinutes(120, pc.getRemainingTtsMillis());

        // Logout finishes asynchronously, which is why the VIP check waits for isLoggedIn to turn
        // false.
        Account.getInstance().logout();
        waitFor("logged out", () -> !Account.getInstance().isLoggedIn());
        assertFalse("the privilege is reader01's", pc.hasVipPrivilege(false));
    }

    @Test
    public void freeUserGetsTheUnpaidFeePageAndNoGrantWithoutLoginOrNetwork() {
        // With no one logged in and no privilege, checkPrivilegeNoAd answers false.
        assertFalse(pc.checkPrivilegeNoAd(false, false));
        pc.openPrivilegePageSimple(PrivilegeControl.TYPE_DEFAULT, false, 0);
        // openPrivilegePageSimple starts ActivityFee from the activity in front, so `main`'s
        // shadow holds the intent.
        Intent fee = shadowOf(main).getNextStartedActivity();
        assertEquals(ActivityFee.class.getName(), fee.getComponent().getClassName());
        ActivityFee page = Robolectric.buildActivity(ActivityFee.class, fee).setup().get();
        // The purchase button is tapped, but nothing is paid, so hasVipPrivilege stays false.
        clickText(page.getWindow().getDecorView(), "立即开通");
        assertFalse(pc.hasVipPrivilege(false));

        pc.tryGiveDailyDuration(hooks::incrementAndGet, hooks::incrementAndGet);
        // The server refuses a guest, so the two counts arrive asynchronously, taking the total
        // from 0 to 2.
        waitFor("guest refused by the server", () -> hooks.get() == 2);
        assertEquals(0, pc.getRemainDuration());

        login("reader02");
        // Without an active network, the grant is refused at once without a request, taking the
        // count from 2 to 4 synchronously.
        shadowOf((android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        pc.tryGiveDailyDuration(hooks::incrementAndGet, hooks::incrementAndGet);
        assertEquals("refused at once without network", 4, hooks.get());
        assertEquals(0, pc.getRemainDuration());
    }

    /** The server's privileges and grants as its data file gives them. */
    public static void resetServerPrivileges() throws Exception {
        StubServer s = StubServer.ensureStarted();
        // grantPrivilege takes the same lock. JsonObject.add replaces the whole "privilege" member
        // with the freshly loaded copy.
        synchronized (s.data) {
            s.data.add("privilege", StubServer.loadData().get("privilege"));
        }
    }

    /** Puts a listening privilege of 120 minutes, as a purchase would give, into the server's data. */
    public static void grantPrivilege(String user) throws Exception {
        StubServer s = StubServer.ensureStarted();
        synchronized (s.data) {
            // The path is privilege → users → user → privileges. The user must already have an
            // entry in the data, or a getAsJsonObject call returns null and the next call throws.
            s.data.getAsJsonObject("privilege").getAsJsonObject("users").getAsJsonObject(user).getAsJsonArray("privileges")
                    .add(JsonParser.parseString("{\"type\": 1, \"vip_type\": \"vip_type_server_default\", \"package_id\": 501,"
                            + " \"classification\": \"tts\", \"ends_in_minutes\": 120}"));
        }
    }

    /**
     * The search is depth-first over the whole view tree and clicks every TextView whose text
     * matches exactly, not only the first.
     */
    private static void clickText(android.view.View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            v.performClick();
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                clickText(((android.view.ViewGroup) v).getChildAt(i), text);
            }
        }
    }

    private static void assertMinutes(int minutes, long ms) {
        // The range is (minutes − 1, minutes] in milliseconds. For 60 that is 3,540,001 to
        // 3,600,000, and the 60000L literal keeps the product a long.
        assertTrue(ms + " ms", ms > (minutes - 1) * 60000L && ms <= minutes * 60000L);
    }
}
