/*
 * Holds one mutable flag for enabling Chrome remote debugging of the WebView.
 */
package com.valsafen.android.internal.settings;

import com.valsafen.android.api.settings.WebViewSettings;

/**
 * Chrome debugging is off until the app turns it on.
 */
public class WebViewSettingsImpl implements WebViewSettings {
    /**
     * False by default as a Java field; only setChromeDebugEnabled changes it.
     */
    private boolean chromeDebugEnabled;

    @Override
    public boolean isChromeDebugEnabled() {
        return chromeDebugEnabled;
    }

    @Override
    public void setChromeDebugEnabled(boolean chromeDebugEnabled) {
        this.chromeDebugEnabled = chromeDebugEnabled;
    }
}
