/*
 * Callback that AbortController calls once when abort runs.
 */
package com.valsafen.android.core.jsenv;

public interface AbortListener {
    void onAbort();
}
