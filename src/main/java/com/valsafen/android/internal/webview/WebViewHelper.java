/*
 * Holds two lists of one-shot listeners that page JavaScript triggers through JavascriptInterface
 * methods: one for the creation signal and one for the signal sent after user scripts run. Java
 * code registers listeners, and each JS callback notifies and then empties its own list. Each list
 * is locked on itself, so registration and firing on different threads never run at the same time.
 */
package com.valsafen.android.internal.webview;

import android.content.Context;
import android.webkit.JavascriptInterface;

import java.util.ArrayList;
import java.util.List;

public class WebViewHelper {

    public static final String LOG_TAG = "ValsaFenView";

    private static final int XWALK_CHROMIUM_VERSION = 53;

    /**
     * Each list is used as its own lock by both the add method and the fire method.
     */
    private List<OnLoadStoppedListener> onValsaFenCreatedInJsListeners;
    private List<OnLoadStoppedListener> onUserScriptExecutedInJSListeners;
    private Context appContext;

    WebViewHelper(Context appContext) {
        this.appContext = appContext;
        this.onValsaFenCreatedInJsListeners = new ArrayList<>();
        this.onUserScriptExecutedInJSListeners = new ArrayList<>();
    }



    public void addValsaFenCreatedListener(final OnLoadStoppedListener listener) {
        synchronized (onValsaFenCreatedInJsListeners) {
            this.onValsaFenCreatedInJsListeners.add(listener);
        }
    }

    public void addUserScriptExecutedListener(final OnLoadStoppedListener listener) {
        synchronized (onUserScriptExecutedInJSListeners) {
            this.onUserScriptExecutedInJSListeners.add(listener);
        }
    }

    /**
     * Called by the JS in the webview by using JavascriptInterface.
     * Notifies the registered listeners once and then clears them.
     */
    @JavascriptInterface
    public void onValsaFenCreatedInJS() {
        synchronized (onValsaFenCreatedInJsListeners) {
            for (OnLoadStoppedListener listener : onValsaFenCreatedInJsListeners) {
                listener.handleEvent();
            }
            // Clearing inside the same lock makes each registration fire once; a listener added
            // later waits for the next JS call.
            onValsaFenCreatedInJsListeners.clear();
        }
    }

    @JavascriptInterface
    public void onUserScriptExecutedInJS()
    {
        synchronized (onUserScriptExecutedInJSListeners) {
            for (OnLoadStoppedListener listener : onUserScriptExecutedInJSListeners) {
                listener.handleEvent();
            }
            onUserScriptExecutedInJSListeners.clear();
        }
    }
}
