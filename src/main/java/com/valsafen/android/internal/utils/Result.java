/*
 * Read-only pair of a call's value and its error message.
 */
package com.valsafen.android.internal.utils;

/**
 * The outcome of a call: its value, or the error message when it failed.
 */
public interface Result<T> {
    T getValue();

    /**
     * @return the error message, or null when the call succeeded.
     */
    String getError();
}
