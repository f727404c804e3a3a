/*
 * Maps the engine's ready-state numbers to constants by position, so the order of declaration is
 * the number.
 */
package com.valsafen.android.api.player;

/**
 * How much media the player has at the current position (the HTML media ready states 0 to 4).
 */
public enum ReadyState {
    HAVE_NOTHING,
    HAVE_METADATA,
    HAVE_CURRENT_DATA,
    HAVE_FUTURE_DATA,
    HAVE_ENOUGH_DATA;

    /**
     * @return the state with that number, or null for a number outside 0 to 4.
     */
    public static ReadyState from(int readyState) {
        // Indexes values() by the number. from(2) gives HAVE_CURRENT_DATA, while from(5) and
        // from(-1) fail the bounds check and give null.
        return readyState >= 0 && readyState < values().length ? values()[readyState] : null;
    }
}
