/*
 * Immutable Result that stores the value and the error message exactly as given.
 */
package com.valsafen.android.internal.utils;

public class DefaultResult<T> implements Result<T> {
    private final T value;
    private final String error;

    public DefaultResult(T value, String error) {
        this.value = value;
        this.error = error;
    }

    @Override
    public T getValue() {
        return value;
    }

    @Override
    public String getError() {
        return error;
    }
}
