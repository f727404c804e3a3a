package com.valsafen.android.api.settings;

/**
 * Settings of the WebViews that WebView players are built on.
 */
public interface WebViewSettings {

    /**
     * @return whether the players' WebViews can be inspected with Chrome's remote debugging.
     */
    boolean isChromeDebugEnabled();

    /**
     * Takes effect for WebViews built after the call.
     */
    void setChromeDebugEnabled(boolean chromeDebugEnabled);
}
