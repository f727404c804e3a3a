/*
 * Single-method callback with no arguments, run when the page reports a start-up step.
 */
package com.valsafen.android.internal.webview;

/**
 * Told by {@link WebViewHelper} when the page reports a start-up step.
 */
public interface OnLoadStoppedListener {
    void handleEvent();
}
