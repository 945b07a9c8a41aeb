/*
 * Opens the game SDK's pages from typed arguments, reporting each outcome as a string. Each run
 * first registers a callback that prints real-name results, then dispatches on the first argument;
 * the remaining arguments become a URL, a number or free text. The web-load and js cases look for
 * the FixedWebView inside the dialog fragment tagged "MainDialog", then drive it through
 * Robolectric's shadow. That shadow keeps a navigation history, and STARTED records which web
 * views have already had their first loaded URL pushed into it.
 */
package com.torbedor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ss.union.game.sdk.common.permission.ui.PermissionRemindLayout;
import com.ss.union.game.sdk.common.ui.FixedWebView;
import com.ss.union.game.sdk.core.antiAddiction.fragment.AntiAddictionFragment;
import com.ss.union.game.sdk.core.browser.BrowserFragment;
import com.ss.union.game.sdk.core.realName.RealNameManager;
import com.ss.union.game.sdk.core.realName.RealNameReporter;
import com.ss.union.game.sdk.core.realName.callback.LGRealNameCallback;
import com.ss.union.game.sdk.core.realName.fragment.RealNameLinkFragment;
import com.ss.union.game.sdk.core.realName.fragment.RealNameReminderFragment;
import com.ss.union.game.sdk.core.realName.fragment.RealNameRetentionFragment;
import com.torbedor.iReader.app.URL;

import java.lang.reflect.Method;

/**
 * `example game-sdk PAGE [args]`: opens one of the game SDK's pages through its static entry, as a
 * game would, with a real-name callback registered that prints what it is told.
 */
final class GameSdkExample {

    /**
     * Printing to stdout lets the host user see which outcome the real-name pages reported.
     */
    private static final LGRealNameCallback PRINTING_CALLBACK = new LGRealNameCallback() {
        @Override
        public void onSuccess() {
            System.out.println("real-name callback: onSuccess");
        }

        @Override
        public void onFail(int code, String message) {
            System.out.println("real-name callback: onFail " + code + " " + message);
        }
    };

    /**
     * Weak keys let an entry be dropped once its web view is otherwise unreachable; the Boolean
     * value only marks presence.
     */
    private static final java.util.Map<FixedWebView, Boolean> STARTED = new java.util.WeakHashMap<>();

    static String run(Activity top, String[] args) throws Exception {
        // The callback is set again on every call, before any page opens, so each page opened here
        // reports through it.
        RealNameManager.getInstance().setCallback(PRINTING_CALLBACK);
        // With no arguments, page is empty and falls through to the usage text; rest joins
        // arguments from index 1, so ["reminder", "a", "b"] gives "a b".
        String page = args.length > 0 ? args[0] : "";
        String rest = join(args, 1);
        switch (page) {
            case "browser": {
                String url = args.length > 1 ? absolute(args[1]) : URL.URL_BASE_PHP + "/gamesdk/agreement?type=1";
                String title = args.length > 2 ? args[2] : null;
                // Boolean.parseBoolean is true only for "true" in any case, so a missing or other
                // fourth argument keeps the title shown.
                BrowserFragment.open(url, title, args.length > 3 && Boolean.parseBoolean(args[3]));
                return "opened browser " + url;
            }
            case "web-load": {
                // No web engine runs in the host: the page following a link is a load plus a history entry.
                FixedWebView web = webView(top);
                if (web == null) return "no browser open";
                String url = absolute(args[1]);
                // put returns null only on this web view's first load. That first time, the URL
                // the page loaded itself is pushed before the new one, so history holds [initial,
                // new] and canGoBack is true. Later loads only append.
                if (STARTED.put(web, Boolean.TRUE) == null) {
                    shadowOf(web).pushEntryToHistory(shadowOf(web).getLastLoadedUrl());
                }
                web.loadUrl(url);
                shadowOf(web).pushEntryToHistory(url);
                return "web view loaded " + url + "; can go back: " + web.canGoBack();
            }
            case "js": {
                // What the page's script would send: WebViewJavascriptBridge.postMessage(rest).
                FixedWebView web = webView(top);
                if (web == null) return "no browser open";
                // The lookup uses the name the bridge was bound under; it is null until the page
                // binds an interface with that name.
                Object bridge = shadowOf(web).getJavascriptInterface("WebViewJavascriptBridge");
                if (bridge == null) return "no bridge bound";
                Method post = bridge.getClass().getMethod("postMessage", String.class);
                // getMethod finds the public method, but invoking it reflectively still needs
                // setAccessible when the bridge's class is not public.
                post.setAccessible(true);
                post.invoke(bridge, rest);
                // Idling the main looper runs any work the bridge posted to the main thread before
                // the last loaded URL is read.
                shadowOf(android.os.Looper.getMainLooper()).idle();
                return "page got: " + shadowOf(web).getLastLoadedUrl();
            }
            case "anti-addiction":
                AntiAddictionFragment.show();
                return "opened anti-addiction notice";
            case "real-name":
                // The optional second argument is parsed as an int, so non-numeric text throws
                // NumberFormatException; it defaults to 100.
                RealNameReporter.showRealName(args.length > 1 ? Integer.parseInt(args[1]) : 100, null);
                return "opened real-name form";
            case "link":
                RealNameLinkFragment.show();
                return "opened quick-verify page";
            case "reminder":
                RealNameReminderFragment.show(rest, () -> System.out.println("reminder callback: close"));
                return "opened reminder";
            case "retention":
                RealNameRetentionFragment.show(args.length > 1 ? Integer.parseInt(args[1]) : 0);
                return "opened retention page";
            case "permission": {
                // Every call adds a new layout to the activity's content frame, full width and as
                // tall as its content; earlier ones stay.
                PermissionRemindLayout layout = new PermissionRemindLayout(top);
                layout.setTips(rest);
                ((ViewGroup) top.findViewById(android.R.id.content)).addView(layout,
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                return "permission reminder shown";
            }
            default:
                return "game-sdk pages: browser [URL [TITLE [hideTitle]]], web-load URL, js JSON, anti-addiction, real-name [TYPE], link, reminder TEXT, retention TYPE, permission TEXT";
        }
    }

    /**
     * Only a leading "/" is resolved: "/gamesdk/x" becomes URL_BASE_PHP + "/gamesdk/x", and every
     * other string passes through unchanged.
     */
    private static String absolute(String url) {
        return url.startsWith("/") ? URL.URL_BASE_PHP + url : url;
    }

    /**
     * A space goes only between elements; a from index at or past the end gives "".
     */
    private static String join(String[] args, int from) {
        StringBuilder sb = new StringBuilder();
        for (int i = from; i < args.length; i++) {
            if (sb.length() > 0) sb.append(' ');
            sb.append(args[i]);
        }
        return sb.toString();
    }

    /** The web view of the browser page in the topmost SDK dialog. */
    private static FixedWebView webView(Activity top) {
        // Returns null when no fragment has that tag, the fragment is not a DialogFragment, or its
        // dialog does not exist yet.
        Fragment f = top.getFragmentManager().findFragmentByTag("MainDialog");
        if (!(f instanceof DialogFragment) || ((DialogFragment) f).getDialog() == null) return null;
        return find(((DialogFragment) f).getDialog().getWindow().getDecorView());
    }

    /**
     * Depth-first search in child order; it returns the first FixedWebView found, or null if the
     * tree has none.
     */
    private static FixedWebView find(View v) {
        if (v instanceof FixedWebView) return (FixedWebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                FixedWebView w = find(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }
}
