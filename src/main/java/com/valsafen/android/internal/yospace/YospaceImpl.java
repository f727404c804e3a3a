package com.valsafen.android.internal.yospace;

/**
 * The Yospace integration of the WebView player. Not part of this build.
 */
public class YospaceImpl {

    /**
     * Ends the Yospace session of the current source.
     */
    public void stopSession() {
    }
}
