/*
 * Owns one android.webkit.WebView set up for the JavaScript player and forwards the CustomWebView
 * calls to it. The constructor enables JavaScript and registers a WebViewHelper for the page to
 * call. onDestroy destroys the view and drops the reference; after that the null-checked methods
 * do nothing, and isHidden and isDestroyed report true.
 */
package com.valsafen.android.internal.webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.valsafen.android.internal.ViewDestroyedException;

/**
 * {@link CustomWebView} over the system's {@link WebView}. The page reaches its
 * {@link WebViewHelper} under {@link #JAVA_WEBVIEW_HELPER_JS_INTERFACE}.
 */
public class SystemWebView implements CustomWebView {

    public static final String JAVA_WEBVIEW_HELPER_JS_INTERFACE = "valsafenJavaWebViewHelper";

    private WebView webView;
    private final WebViewHelper webViewHelper;

    @SuppressLint("SetJavaScriptEnabled")
    public SystemWebView(Context context) {
        webView = new WebView(context);
        // The player needs JavaScript, and media may start playing without a tap on the page.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        // The helper gets the application context rather than the context passed in.
        webViewHelper = new WebViewHelper(context.getApplicationContext());
        // Registered before any page loads, so the page's scripts find the object under this name.
        webView.addJavascriptInterface(webViewHelper, JAVA_WEBVIEW_HELPER_JS_INTERFACE);
    }

    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public View getAsView() throws ViewDestroyedException {
        if (webView == null) {
            // After onDestroy there is no view to attach.
            throw new ViewDestroyedException();
        }
        return webView;
    }

    @Override
    public boolean isHidden() {
        return webView == null || webView.getVisibility() != View.VISIBLE;
    }

    @Override
    public void hide() {
        if (webView != null) {
            webView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void show() {
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean isDestroyed() {
        return webView == null;
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
            // Setting the field to null is what marks this wrapper as destroyed for every other
            // method.
            webView = null;
        }
    }

    @Override
    public String getUserAgentString() {
        return webView.getSettings().getUserAgentString();
    }

    @Override
    public void addJavascriptInterface(Object object, String alias) {
        webView.addJavascriptInterface(object, alias);
    }

    @Override
    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void loadDataWithBaseURL(String baseURL, String fullHtmlPageWithUserScripts) {
        // Loads the page as HTML in UTF-8, with no history URL.
        webView.loadDataWithBaseURL(baseURL, fullHtmlPageWithUserScripts, "text/html", "UTF-8", null);
    }

    @Override
    public void setChromeDebugEnabled(boolean active) {
        // A static WebView setting, so it applies to every WebView in the process.
        WebView.setWebContentsDebuggingEnabled(active);
    }

    @Override
    public void evaluateJavascript(String javaScript, ValueCallback<String> callback) {
        if (webView != null) {
            // After onDestroy the script is dropped and the callback is never called.
            webView.evaluateJavascript(javaScript, callback);
        }
    }

    @Override
    public WebViewHelper getWebViewHelper() {
        return webViewHelper;
    }
}
