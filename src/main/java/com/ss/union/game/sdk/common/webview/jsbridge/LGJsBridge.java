/*
 * Connects an Android WebView and its page JavaScript in both directions. registerJsHandler
 * switches JavaScript on and exposes a JsBridgeInterface under the configured name. Page code then
 * calls postMessage with a JSON string, which is parsed into a JsBridgeModel and handed to a
 * JsMessageListener through ThreadUtils.post. In the other direction, injectJsByModel turns a
 * model into a window.postMessage script, and injectJs runs that script as a javascript: URL. The
 * interface name is fixed per instance by the constructor and falls back to the default when it is
 * null or empty.
 */
package com.ss.union.game.sdk.common.webview.jsbridge;

import android.annotation.SuppressLint;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.ss.union.game.sdk.common.util.ThreadUtils;
import com.ss.union.game.sdk.common.util.logger.DebugLogger;
import com.torbedor.analytics.SensorsDataAutoTrackHelper;

/**
 * 与webview通信
 */
@Keep
public class LGJsBridge {
    private static final String TAG = "LGJsBridge";
    /**
     * 默认的js 接口名称
     */
    private static final String DEFAULT_BRIDGE_INTERFACE_NAME = "WebViewJavascriptBridge";
    /**
     * Null unless the one-argument constructor sets it; it is read only through
     * getJsInterfaceName.
     */
    private String jsInterfaceName;

    /**
     * 默认使用 WebViewJavascriptBridge 作为js接口名称
     */
    public LGJsBridge() {
    }

    /**
     * 如果 {@link #jsInterfaceName} 为空返回默认 ‘WebViewJavascriptBridge’
     *
     * @return js中使用的接口名称
     */
    private String getJsInterfaceName() {
        return TextUtils.isEmpty(jsInterfaceName) ? DEFAULT_BRIDGE_INTERFACE_NAME : jsInterfaceName;
    }

    private static class JsBridgeInterface {
        private JsMessageListener handler;
        public JsBridgeInterface(JsMessageListener handler ) {
            this.handler =handler;
        }

        @JavascriptInterface
        public void postMessage(String value) {
            print("postMessage json = " + value);
            JsBridgeModel jsBridgeModel = new JsBridgeModel();
            jsBridgeModel.parseJson(value);
            // A message whose parsed type is empty is logged and dropped, so listeners only ever
            // receive typed messages.
            if (TextUtils.isEmpty(jsBridgeModel.type)) {
                print("jsBridgeModel.type is null...");
                return;
            }

            // With a null listener every message is still parsed and logged, then discarded.
            // Delivery goes through ThreadUtils.post instead of running on the thread the WebView
            // used to call postMessage.
            if (handler!=null){
                ThreadUtils.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onJsMessage (jsBridgeModel);
                    }
                });
            }
        }
    }

    /**
     * 将 json 数据 转换成模板 js 数据
     * <p>
     * 在使用 {@link #injectJs(WebView, String)} 函数时使用
     *
     * @return 模板js数据
     */
    private String getTemplateJs(@NonNull JsBridgeModel jsBridgeModel) {
        StringBuilder sb = new StringBuilder();
        // If the model's toJson gives {"type":"a"}, the result is
        // window.postMessage(JSON.stringify({"type":"a"}), location.origin); which posts to the
        // page's own origin.
        sb.append("window.").append("postMessage(").append("JSON.stringify(").append(jsBridgeModel.toJson()).append(")").append(", location.origin)").append(";");
        return sb.toString();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void openJsEnabled(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        if (webSettings != null) {
            // Exceptions from the settings object are printed and swallowed, and the interface is
            // still added afterwards.
            try {
                webSettings.setJavaScriptEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            print("settings is null");
        }
    }

    private static void print(String msg) {
        DebugLogger.e(TAG, msg);
    }

    /**
     * 注入js，并执行
     *
     * @param injectScript 注入js
     */
    public void injectJs(WebView webView, String injectScript) {
        if (webView == null) {
            print("webView is null...");
            return;
        }

        // The script runs as a javascript: URL through loadUrl, so no result comes back to the
        // caller.
        String jsCode = "javascript:" + injectScript;

        webView.loadUrl(jsCode);

        SensorsDataAutoTrackHelper.loadUrl2(webView, jsCode);
    }

    /**
     * 注入js 模型
     *
     * @param jsBridgeModel 模型
     */
    public void injectJsByModel(WebView webView, JsBridgeModel jsBridgeModel) {
        String template = getTemplateJs(jsBridgeModel);
        print("templateJs = " + template);
        injectJs(webView, template);
    }


    /**
     * 注册一个消息处理器，处理js端传过来的消息
     *
     * @param listener 消息处理器
     */
    public void registerJsHandler(WebView webView, JsMessageListener listener) {
        if (webView == null) {
            print("webView is null...");
            return;
        }
        JsBridgeInterface bridgeInterface = new JsBridgeInterface(listener);
        // JavaScript is switched on before the interface is added, so page code can call
        // window.WebViewJavascriptBridge.postMessage(json) under the default name.
        openJsEnabled(webView);
        webView.addJavascriptInterface(bridgeInterface, getJsInterfaceName());
    }

    /**
     * Sets a custom interface name; a null or empty name keeps the default.
     */
    public LGJsBridge(String jsInterfaceName) {
        this.jsInterfaceName = jsInterfaceName;
    }
}
