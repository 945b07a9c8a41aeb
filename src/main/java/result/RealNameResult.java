/*
 * Holds the last quick-verify answer in static fields, so one shared copy serves the whole
 * process; update overwrites all four values at once, and the getters read them.
 */
package result;

import org.json.JSONObject;

/** The last quick-verify result: the linked identity and its state. */
public class RealNameResult {

    public static class RealNameResultInfo {
        private static boolean allVerify;
        private static boolean limitedState;
        private static String showLinkText;
        private static String showLinkText2;

        public static boolean isAllVerify() {
            return allVerify;
        }

        public static boolean isLimitedState() {
            return limitedState;
        }

        public static String getShowLinkText() {
            return showLinkText;
        }

        public static String getShowLinkText2() {
            return showLinkText2;
        }

        /** Takes the data of a quick-verify answer. */
        public static void update(JSONObject data) {
            // Keys the answer lacks reset the flags to false and the link texts to null rather
            // than keeping older values; a null data throws.
            allVerify = data.optBoolean("all_verify");
            limitedState = data.optBoolean("limited");
            showLinkText = data.optString("show_link_text", null);
            showLinkText2 = data.optString("show_link_text2", null);
        }
    }
}
