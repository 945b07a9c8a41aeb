package tracker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game SDK's real-name event reporting: records each event locally and sends nothing.
 */
public class RealNameTracker {

    private static final List<String> sEvents = Collections.synchronizedList(new ArrayList<>());

    private static void record(String event) {
        sEvents.add(event);
    }

    public static List<String> getEvents() {
        return sEvents;
    }

    public static void init() { record("init"); }
    public static void trackCardFocus() { record("card_focus"); }
    public static void trackNameFocus() { record("name_focus"); }
    public static void trackClose() { record("close"); }
    public static void trackSubmit() { record("submit"); }
    public static void trackFail(int code) { record("fail " + code); }
    public static void trackSuccess(boolean limited) { record("success " + limited); }
    public static void trackWriteClick() { record("write_click"); }
    public static void trackLinkClick() { record("link_click"); }
    public static void trackCloseClick() { record("close_click"); }
    public static void trackLinkShow() { record("link_show"); }
    public static void trackLinkSuccess(boolean limited) { record("link_success " + limited); }
    public static void trackVerifyFail(int code) { record("verify_fail " + code); }
    public static void trackRetentionExit() { record("retention_exit"); }
    public static void trackRetentionStay() { record("retention_stay"); }
    public static void trackRetentionShow() { record("retention_show"); }
}
