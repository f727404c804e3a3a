/*
 * Fixed HTML that the WebView loads with BASE_URL, so the relative valsafen.js resolves to the
 * app's assets. The two inline scripts in the body run in document order after that script. They
 * call the object registered under JAVA_WEBVIEW_HELPER_JS_INTERFACE, first to report player
 * creation and then to report the user scripts.
 */
package com.valsafen.android.internal.webview;

/**
 * The page the WebView player loads: the web player (the app's asset valsafen.js), then the
 * start-up handshake with {@link WebViewHelper} around the user scripts (none in this build).
 */
public final class WebPlayerPage {

    public static final String BASE_URL = "file:///android_asset/";

    public static final String HTML = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<script src=\"valsafen.js\"></script></head><body>"
            + "<script>" + SystemWebView.JAVA_WEBVIEW_HELPER_JS_INTERFACE + ".onValsaFenCreatedInJS();</script>"
            + "<script>" + SystemWebView.JAVA_WEBVIEW_HELPER_JS_INTERFACE + ".onUserScriptExecutedInJS();</script>"
            + "</body></html>";

    private WebPlayerPage() {
    }
}
