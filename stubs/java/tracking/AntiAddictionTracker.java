package tracking;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game SDK's anti-addiction event reporting: records each event locally and sends nothing.
 */
public class AntiAddictionTracker {

    private static final List<String> sEvents = Collections.synchronizedList(new ArrayList<>());

    public static List<String> getEvents() {
        return sEvents;
    }

    public static void trackShow() { sEvents.add("show"); }
    public static void trackConfirmClick() { sEvents.add("confirm_click"); }
}
