package com.valsafen.android.core.player;

import com.valsafen.android.api.error.ErrorCode;

/**
 * The outcome of an asynchronous call: a value, or an error code with a message.
 */
public interface Callback<T> {
    void onSuccess(T value);

    void onError(ErrorCode code, String message);
}
