package com.ss.union.game.sdk.common.webview.jsbridge;

/** Receives the page's bridge messages on the main thread. */
public interface JsMessageListener {
    void onJsMessage(JsBridgeModel model);
}
