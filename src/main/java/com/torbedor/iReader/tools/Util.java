/*
 * Static helpers shared across the app: dip and sp to pixel conversion, showing and hiding views,
 * building URL query strings, a rounded rectangle background, and a per-day reading-time counter
 * kept in SPHelper under a key made from the date. The click and show analytics events are turned
 * into a JSONObject and handed to BEvent.record. There is also a quick-click check, whose
 * last-click time is one static field shared by every caller.
 */
package com.torbedor.iReader.tools;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;

import com.torbedor.iReader.Platform.Collection.behavior.BEvent;
import com.torbedor.iReader.Platform.Collection.behavior.EventMapData;
import com.torbedor.iReader.app.APP;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

/**
 * The app's small shared helpers.
 */
public class Util {

    /**
     * Delegates to dipToPixel2, so both give the same truncated result.
     */
    public static int dipToPixel(Context context, int dip) {
        return dipToPixel2(context, dip);
    }

    public static void hideView(android.view.View... views) {
        for (android.view.View v : views) {
            if (v != null) v.setVisibility(android.view.View.GONE);
        }
    }

    public static void showViews(android.view.View... views) {
        for (android.view.View v : views) {
            if (v != null) v.setVisibility(android.view.View.VISIBLE);
        }
    }

    /** "?k=v&k=v..." of the params, {@code firstKey} first, values url-encoded. */
    public static String getUrledParamStr(java.util.Map<String, String> params, String firstKey) {
        // A LinkedHashMap keeps insertion order, so the first key is put first and putAll then
        // fills in the rest. Putting the first key again does not move it. For example, with
        // firstKey "a" and params {b=1, a=2}, the result is "?a=2&b=1", and the keys after the
        // first follow the params map's own order.
        java.util.Map<String, String> ordered = new java.util.LinkedHashMap<>();
        if (params.containsKey(firstKey)) {
            ordered.put(firstKey, params.get(firstKey));
        }
        ordered.putAll(params);
        StringBuilder sb = new StringBuilder();
        for (java.util.Map.Entry<String, String> e : ordered.entrySet()) {
            // Only the first pair gets '?'. Keys are appended as they are, and only values are
            // encoded; a null value becomes an empty one.
            sb.append(sb.length() == 0 ? '?' : '&').append(e.getKey()).append('=')
                    .append(android.net.Uri.encode(e.getValue() == null ? "" : e.getValue()));
        }
        return sb.toString();
    }

    public static int dipToPixel2(Context context, int dip) {
        // The cast truncates and does not round: at density 1.5, 3 dip gives 4.5, which becomes 4
        // pixels.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    public static int dipToPixel4(float dip) {
        // Needs no Context because it uses the application's resources, so this cannot be
        // configuration-specific.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, APP.getResources().getDisplayMetrics());
    }

    public static int sp2px(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
    }

    /**
     * A rounded rectangle: stroke width and colour (-1 for none), corner radius, fill colour.
     */
    public static Drawable getShapeRoundBg(int strokeWidth, int strokeColor, int radius, int fillColor) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(fillColor);
        // A stroke colour of -1 skips setStroke entirely, and strokeWidth is then ignored.
        if (strokeColor != -1) {
            drawable.setStroke(strokeWidth, strokeColor);
        }
        return drawable;
    }

    public static long getServerTimeOrPhoneTime() {
        return com.torbedor.iReader.plugin.PluginRely.getServerTimeOrPhoneTime();
    }

    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /** Records an exposure ("show") event of a page; analytics are recorded locally by BEvent. */
    public static void showEvent(EventMapData data) {
        recordEvent("show", data);
    }

    /** Today's reading time in seconds, as the reader keeps it (key "read_time_" + the date). */
    public static long getTodayReadingTime() {
        try {
            // The value is stored as a string with a default of "0". A value that is not a number
            // is read as 0 instead of throwing.
            return Long.parseLong(com.torbedor.iReader.DB.SPHelper.getInstance().getString(todayReadTimeKey(), "0"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Adds seconds the reader was in front to today's reading time. */
    public static void addTodayReadingTime(long seconds) {
        // Reads today's total and writes the sum back as a string. The key is rebuilt on every
        // call, so time added after midnight starts the new day's count from 0.
        com.torbedor.iReader.DB.SPHelper.getInstance().setString(todayReadTimeKey(), String.valueOf(getTodayReadingTime() + seconds));
    }

    private static String todayReadTimeKey() {
        // There is one key per local calendar day, formatted yyyyMMdd in the US locale so the
        // digits stay Western whatever the device language is.
        return "read_time_" + new java.text.SimpleDateFormat("yyyyMMdd", java.util.Locale.US).format(new java.util.Date());
    }

    /** Appends the "k=v&..." parameters to the url's query; an empty param leaves the url as it is. */
    public static String pinUrlParam(String url, String param) {
        if (android.text.TextUtils.isEmpty(url) || android.text.TextUtils.isEmpty(param)) {
            return url;
        }
        // A url without '?' gets "?param", and one that already has a query gets "&param": "a/x"
        // becomes "a/x?p=1", and "a/x?b=2" becomes "a/x?b=2&p=1".
        return url + (url.contains("?") ? "&" : "?") + param;
    }

    public static void overridePendingTransition(android.app.Activity activity, int enterAnim, int exitAnim) {
        if (activity != null) {
            activity.overridePendingTransition(enterAnim, exitAnim);
        }
    }

    /** Records a click event of a page; analytics are recorded locally by BEvent. */
    public static void clickEvent(EventMapData data) {
        recordEvent("click", data);
    }

    /**
     * Copies the four page and resource fields, then each pair of data.ext by index into a nested
     * "ext" object. If put throws, the error is logged and the partly filled JSON is still
     * recorded.
     */
    private static void recordEvent(String name, EventMapData data) {
        JSONObject json = new JSONObject();
        try {
            json.put("page_type", data.page_type);
            json.put("page_name", data.page_name);
            json.put("cli_res_type", data.cli_res_type);
            json.put("cli_res_id", data.cli_res_id);
            if (data.ext != null) {
                JSONObject ext = new JSONObject();
                for (int i = 0; i < data.ext.size(); i++) {
                    ext.put(data.ext.keyAt(i), data.ext.valueAt(i));
                }
                json.put("ext", ext);
            }
        } catch (JSONException e) {
            LOG.e(e);
        }
        BEvent.record(name, json);
    }

    /** The parameters as "k=v&..." in key order, the values URL-encoded. */
    public static String getSortedParamStr(java.util.Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap sorts by key, so {b=2, a=1} gives "a=1&b=2", with no leading '?', which
        // makes the string stable whatever order the input map has.
        for (java.util.Map.Entry<String, String> e : new java.util.TreeMap<>(params).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(e.getKey()).append('=').append(android.net.Uri.encode(e.getValue() == null ? "" : e.getValue()));
        }
        return sb.toString();
    }

    public static int dipToPixel2(int dip) {
        return dipToPixel2(APP.getAppContext(), dip);
    }

    private static long sLastClickTime;

    /** True for a click within 500 ms of the last one. */
    public static boolean inQuickClick() {
        long now = android.os.SystemClock.uptimeMillis();
        // On the first call, sLastClickTime is 0, so the result is false unless the uptime itself
        // is under 500 ms.
        boolean quick = now - sLastClickTime < 500;
        // The time is updated even when the click counts as quick, so a steady run of taps, each
        // within 500 ms of the previous one, keeps returning true.
        sLastClickTime = now;
        return quick;
    }

    public static boolean isEmpty(String[] array) {
        return array == null || array.length == 0;
    }

    /** Milliseconds as "mm:ss" (or "h:mm:ss"). */
    public static String timeToMediaString(long ms) {
        long s = ms / 1000;
        // 3,725,000 ms is 3725 s, which gives "1:02:05"; 65,000 ms gives "01:05". Under an hour
        // the minutes are not split into hours.
        return s >= 3600 ? String.format("%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60) : String.format("%02d:%02d", s / 60, s % 60);
    }

    /** The book has chapters still to download. */
    public static boolean hasNeedDownChap(com.torbedor.iReader.read.Book.Book book) {
        // Only an EBK3Book is checked; any other book type always gives false.
        if (book instanceof com.torbedor.iReader.read.Book.EBK3Book) {
            // Scans from the book's start chapter and stops at the first chapter that still needs
            // downloading.
            for (int i = book.getStartChapterIndex(); i < book.getChapterCount(); i++) {
                if (((com.torbedor.iReader.read.Book.EBK3Book) book).isChapterNeedDownload(i)) return true;
            }
        }
        return false;
    }
}
