/*
 * A one-method callback, so it can be written as a lambda.
 */
package com.valsafen.android.api.message;

/**
 * Receives the messages the page's scripts send of the type it was added for.
 */
public interface MessageListener {

    void handleMessage(String message);
}
