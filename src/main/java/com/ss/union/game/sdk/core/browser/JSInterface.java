package com.ss.union.game.sdk.core.browser;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.ss.union.game.sdk.common.webview.jsbridge.JsBridgeModel;
import com.ss.union.game.sdk.common.webview.jsbridge.JsMessageListener;
import com.ss.union.game.sdk.common.webview.jsbridge.LGJsBridge;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The browser page's answer to its page's bridge messages: each message type goes to its handler,
 * and the handler's result is posted back to the page as a message of the same type.
 */
public class JSInterface implements JsMessageListener {

    /** Handles one message type; returns the data sent back to the page. */
    interface Handler {
        JSONObject handle(JSONObject data) throws JSONException;
    }

    private final WebView webView;
    private final LGJsBridge bridge;
    private final Map<String, Handler> handlers;

    JSInterface(WebView webView, LGJsBridge bridge, Map<String, Handler> handlers) {
        this.webView = webView;
        this.bridge = bridge;
        this.handlers = handlers;
    }

    @Override
    public void onJsMessage(JsBridgeModel model) {
        JSONObject result = new JSONObject();
        try {
            Handler handler = handlers.get(model.type);
            if (handler == null) {
                result.put("code", -1).put("msg", "no handler for " + model.type);
            } else {
                JSONObject data = handler.handle(model.data == null ? new JSONObject() : model.data);
                result = data == null ? new JSONObject().put("code", 0) : data.put("code", 0);
            }
        } catch (JSONException e) {
            result = new JSONObject();
        }
        bridge.injectJsByModel(webView, new JsBridgeModel(model.type, result));
    }

    /** No default handler starts an activity for a result, so there is nothing to hand back. */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
