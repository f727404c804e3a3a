/*
 * Declares what a webview wrapper must provide: view lifecycle and visibility control, page
 * loading, JavaScript injection and evaluation, and access to a WebViewHelper for callbacks from
 * page scripts.
 */
package com.valsafen.android.internal.webview;

import android.view.View;
import android.webkit.ValueCallback;

import com.valsafen.android.internal.ViewDestroyedException;

/**
 * Generic webview interface.
 */
public interface CustomWebView {

    /** VIEW METHODS **/

    void onResume();

    /**
     * Callers must handle ViewDestroyedException, which the signature allows in place of a view.
     */
    View getAsView() throws ViewDestroyedException;

    boolean isHidden();

    void hide();

    void show();

    boolean isDestroyed();

    void onDestroy();

    /** WEBVIEW METHODS **/

    String getUserAgentString();

    void addJavascriptInterface(Object object, String alias);

    void loadUrl(String url);

    void loadDataWithBaseURL(String baseURL, String fullHtmlPageWithUserScripts);

    void setChromeDebugEnabled(boolean active);

    void evaluateJavascript(String javaScript, ValueCallback<String> callback);

    WebViewHelper getWebViewHelper();
}
