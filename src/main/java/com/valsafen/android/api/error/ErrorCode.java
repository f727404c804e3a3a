/*
 * Pairs each player error kind with the numeric id the engine reports; fromId maps an id back to
 * its kind.
 */
package com.valsafen.android.api.error;

/**
 * The kinds of player errors, each with the numeric id that the player engine reports.
 */
public enum ErrorCode {
    MEDIA_LOAD_ERROR(3000),
    CONTENT_PROTECTION_ERROR(6000);

    private final int id;

    ErrorCode(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    /**
     * @return the code with this id, or null when no code has it.
     */
    public static ErrorCode fromId(int id) {
        // Linear scan of values(): fromId(6000) gives CONTENT_PROTECTION_ERROR, and an id no
        // constant has gives null, which callers must handle.
        for (ErrorCode code : values()) {
            if (code.id == id) {
                return code;
            }
        }
        return null;
    }
}
