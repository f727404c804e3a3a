/*
 * Single-method callback that receives a value of type T.
 */
package com.valsafen.android.internal.util;

/**
 * Receives a result.
 */
public interface ResultCallback<T> {

    void onResult(T result);
}
