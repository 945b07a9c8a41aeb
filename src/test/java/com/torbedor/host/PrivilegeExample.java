/*
 * Runs one PrivilegeControl action chosen by the first argument, then reports the singleton's time
 * and privilege state. After most actions it lets time pass on the main looper, so that the
 * action's results can arrive before the state is read. Requests to open the page, and unknown
 * actions, return at once without this step.
 */
package com.torbedor.host;

import android.os.Bundle;
import android.os.Looper;

import com.torbedor.iReader.privilege.PrivilegeControl;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * `example privilege [request|give-once|give-daily|open default|open unlock]`: the listening
 * player's privilege and free listening time calls (PrivilegeControl), then its state.
 */
final class PrivilegeExample {

    static String privilege(String[] args) throws Exception {
        PrivilegeControl pc = PrivilegeControl.getInstance();
        String what = args.length > 0 ? args[0] : "";
        switch (what) {
            // No argument performs no action and only reports the current state.
            case "":
                break;
            case "request":
                pc.requestPrivilegeData();
                break;
            case "give-once":
                pc.checkAndGiveOnce();
                break;
            case "give-daily":
                pc.tryGiveDailyDuration(() -> System.out.println("give-daily: success hook"), () -> System.out.println("give-daily: fail hook"));
                break;
            case "open":
                Bundle extra = new Bundle();
                extra.putString("event_source_detail", "example");
                // Only "unlock" selects the server-unlock type; any other or missing second
                // argument opens the default page.
                pc.openPrivilegePage(args.length > 1 && args[1].equals("unlock") ? PrivilegeControl.TYPE_SERVER_UNLOCK
                        : PrivilegeControl.TYPE_DEFAULT, true, 0, extra);
                return "privilege page asked";
            default:
                return "privilege: no " + what;
        }
        // Fifteen rounds advance the main looper by 1500 ms of fake time in total and sleep about
        // 900 ms of real time, giving both posted tasks and background threads room to finish.
        for (int i = 0; i < 15; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(60);
        }
        return (what.isEmpty() ? "" : what + " done; ") + state(pc);
    }

    private static String state(PrivilegeControl pc) {
        return "free time left " + minutes(pc.getRemainDuration()) + " (daily " + minutes(pc.getTtsDurationRemain())
                + "), privilege " + minutes(pc.getRemainingTtsMillis()) + ", vip " + pc.hasVipPrivilege(false)
                + ", no-ad privilege " + pc.checkPrivilegeNoAd(false, true) + ", once used up " + pc.isOnceDurationUsedUp()
                + ", temp user " + pc.isTempUser();
    }

    /**
     * Rounds up to whole minutes: 0 gives 0, 1 gives 1, 60000 gives 1, and 60001 gives 2.
     */
    private static String minutes(long ms) {
        return (ms + 59999) / 60000 + " min";
    }
}
