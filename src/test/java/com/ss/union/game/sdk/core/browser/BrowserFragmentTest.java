/*
 * Opens the SDK's browser page through BrowserFragment.open and drives its WebView from the test.
 * Robolectric's ShadowWebView records loads, history and goBack calls. The test itself plays both
 * the WebViewClient and the page script, calling the client's callbacks and the bridge object the
 * page registers. One test follows the title, a load failure, back through history and closing;
 * the other sends bridge messages and reads the replies loaded back into the page.
 */
package com.ss.union.game.sdk.core.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ss.union.game.sdk.SdkPages;
import com.ss.union.game.sdk.common.ui.FixedWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BrowserFragmentTest {

    private final SdkPages pages = new SdkPages();

    /**
     * Finds the object registered under WebViewJavascriptBridge and calls its postMessage
     * reflectively, as page script would. setAccessible lets the call through even if the bridge's
     * class is not public, and the idle runs whatever the message posts to the main thread.
     */
    private void postFromPage(FixedWebView web, String message) throws Exception {
        Object bridge = shadowOf(web).getJavascriptInterface("WebViewJavascriptBridge");
        Method post = bridge.getClass().getMethod("postMessage", String.class);
        post.setAccessible(true);
        post.invoke(bridge, message);
        SdkPages.idle();
    }

    @Test
    public void opensTheUrlWithTitleAndGoesBackThroughHistoryThenCloses() {
        BrowserFragment.open("http://127.0.0.1/a", "协议", false);
        FixedWebView web = pages.view("lg_browser_web_view");
        ShadowWebView shadow = shadowOf(web);
        assertEquals("http://127.0.0.1/a", shadow.getLastLoadedUrl());
        assertEquals("协议", ((TextView) pages.view("lg_browser_title")).getText().toString());
        assertEquals(View.VISIBLE, pages.view("lg_browser_title_container").getVisibility());
        assertTrue(web.getSettings().getUserAgentString().endsWith(";/android_ohayoo_sdk"));

        // Two history entries make goBack possible, so the back key can step back inside the page
        // instead of closing the dialog.
        shadow.pushEntryToHistory("http://127.0.0.1/a");
        shadow.pushEntryToHistory("http://127.0.0.1/b");
        // b fails to load; stepping back shows a again.
        shadow.getWebViewClient().onReceivedError(web, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse("http://127.0.0.1/b"); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        }, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
        });
        // An error on the main frame swaps in the load-failure view.
        assertEquals(View.VISIBLE, pages.view("lg_browser_loading_fail_container").getVisibility());
        // With history present, back goes through WebView.goBack exactly once and leaves the
        // dialog open.
        pages.back();
        assertEquals(1, shadow.getGoBackInvocations());
        // Reporting that page a started and finished loading brings the WebView back into view
        // after the failure.
        shadow.getWebViewClient().onPageStarted(web, "http://127.0.0.1/a", null);
        shadow.getWebViewClient().onPageFinished(web, "http://127.0.0.1/a");
        assertEquals(View.VISIBLE, web.getVisibility());
        assertNotNull(pages.top());
        // The title bar's back button closes the page outright, whatever history remains.
        pages.click("lg_browser_back");
        assertNull(pages.top());
    }

    @Test
    public void pageMessagesAreAnsweredThroughTheBridge() throws Exception {
        BrowserFragment.open("http://127.0.0.1/a", null, true);
        assertEquals(View.GONE, pages.view("lg_browser_title_container").getVisibility());
        FixedWebView web = pages.view("lg_browser_web_view");

        // A toast message shows its text and is answered by loading a javascript: URL that posts a
        // reply of the same type, with code 0, back to the page.
        postFromPage(web, "{\"type\":\"toast\",\"data\":{\"text\":\"你好\"}}");
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        String reply = shadowOf(web).getLastLoadedUrl();
        assertTrue(reply, reply.startsWith("javascript:window.postMessage(JSON.stringify({\"type\":\"toast\",\"data\":{\"code\":0}})"));

        // A message with no type is ignored: the last loaded URL is still the toast reply, so no
        // answer was sent.
        postFromPage(web, "{\"data\":{}}");
        assertEquals(reply, shadowOf(web).getLastLoadedUrl());

        // A close message dismisses the dialog.
        postFromPage(web, "{\"type\":\"close\"}");
        assertNull(pages.top());
    }
}
