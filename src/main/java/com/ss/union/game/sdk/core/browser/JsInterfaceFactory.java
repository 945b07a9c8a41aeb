/*
 * Builds the bridge for one browser web view. The Builder collects message handlers by type, and
 * build passes that same map to the factory. create makes a fresh LGJsBridge, wraps the map in a
 * JSInterface, registers it on the web view, and returns it so its onActivityResult can be
 * reached.
 */
package com.ss.union.game.sdk.core.browser;

import com.ss.union.game.sdk.common.dialog.BaseFragment;
import com.ss.union.game.sdk.common.ui.FixedWebView;
import com.ss.union.game.sdk.common.util.ToastUtil;
import com.ss.union.game.sdk.common.webview.jsbridge.LGJsBridge;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Sets up the bridge handlers of a browser page: create() attaches LGJsBridge to the web view with
 * a JSInterface that answers them.
 */
public class JsInterfaceFactory {

    private final FixedWebView webView;
    /**
     * The very map the Builder filled, not a copy, so handlers added to the Builder after build
     * still take effect.
     */
    private final Map<String, JSInterface.Handler> handlers;

    private JsInterfaceFactory(FixedWebView webView, Map<String, JSInterface.Handler> handlers) {
        this.webView = webView;
        this.handlers = handlers;
    }

    public JSInterface create() {
        // Each call makes a new bridge and registers it again on the same web view.
        LGJsBridge bridge = new LGJsBridge();
        JSInterface jsInterface = new JSInterface(webView, bridge, handlers);
        // The JSInterface is built before registration because it is the listener that the bridge
        // is given.
        bridge.registerJsHandler(webView, jsInterface);
        return jsInterface;
    }

    public static class Builder {
        private final FixedWebView webView;
        /**
         * Keeps insertion order, and putting a type a second time replaces its handler.
         */
        private final Map<String, JSInterface.Handler> handlers = new LinkedHashMap<>();
        private BaseFragment fragment;

        public Builder(FixedWebView webView) {
            this.webView = webView;
        }

        public Builder setFragment(BaseFragment fragment) {
            this.fragment = fragment;
            return this;
        }

        /** "close" closes the page's dialog; "toast" shows data.text. */
        public Builder addDefaultHandlers() {
            handlers.put("close", new JSInterface.Handler() {
                @Override
                public JSONObject handle(JSONObject data) {
                    // fragment is read when the message arrives, not when the handler is added, so
                    // setFragment may come after addDefaultHandlers; with no fragment, close only
                    // answers code 0.
                    if (fragment != null) {
                        fragment.close();
                    }
                    // null means no data to return, and JSInterface then answers with just code 0.
                    return null;
                }
            });
            handlers.put("toast", new JSInterface.Handler() {
                @Override
                public JSONObject handle(JSONObject data) {
                    // data is never null here, because JSInterface passes an empty object for a
                    // message without data; a missing text gives an empty toast.
                    ToastUtil.getInstance().show(data.optString("text"));
                    return null;
                }
            });
            return this;
        }

        public JsInterfaceFactory build() {
            return new JsInterfaceFactory(webView, handlers);
        }
    }
}
