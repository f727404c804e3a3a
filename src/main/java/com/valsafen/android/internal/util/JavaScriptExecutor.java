package com.valsafen.android.internal.util;

import android.webkit.ValueCallback;

import com.valsafen.android.api.player.DoneCallback;

/**
 * Runs scripts in the page that holds the JavaScript player.
 */
public interface JavaScriptExecutor {

    /**
     * Runs a script and hands its result, JSON-encoded, to the callback.
     */
    void evaluate(String script, ValueCallback<String> callback);

    /**
     * Runs a script, ignoring its result.
     */
    void execute(String script);

    /**
     * Runs a script and then tells the callback (if not null).
     */
    void execute(String script, DoneCallback callback);
}
