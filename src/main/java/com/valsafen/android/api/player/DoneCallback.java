/*
 * A one-method callback with no result; RequestCallback is the form that carries a value.
 */
package com.valsafen.android.api.player;

/**
 * Told when an asynchronous player call has been carried out.
 */
public interface DoneCallback {

    void handleResult();
}
