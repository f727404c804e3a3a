/*
 * A generic one-method callback; T is the type of the requested value, such as Double for the
 * current time.
 */
package com.valsafen.android.api.player;

/**
 * Receives the answer to an asynchronous player request.
 */
public interface RequestCallback<T> {

    void handleResult(T result);
}
