/*
 * Checked exception pairing a player error's message with its ErrorCode; getCode returns the code
 * exactly as passed, with no check.
 */
package com.valsafen.android.api.error;

/**
 * A player error: its code and message.
 */
public class ValsaFenException extends Exception {
    private final ErrorCode code;

    public ValsaFenException(ErrorCode code, String message) {
        super(message);
        this.code = code;
    }

    public ErrorCode getCode() {
        return code;
    }
}
