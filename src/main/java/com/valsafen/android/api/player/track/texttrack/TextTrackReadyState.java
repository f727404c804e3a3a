/*
 * Maps the engine's numeric text track states to constants by the stored number, not by position.
 */
package com.valsafen.android.api.player.track.texttrack;

/**
 * How far a text track's cues have loaded (the numbers are the engine's).
 */
public enum TextTrackReadyState {
    NONE(0),
    LOADING(1),
    LOADED(2),
    ERROR(3);

    private final int state;

    TextTrackReadyState(int state) {
        this.state = state;
    }

    /**
     * @return the state with this number, or null for an unknown one.
     */
    public static TextTrackReadyState from(int state) {
        for (TextTrackReadyState value : values()) {
            // A linear search over the four values: from(2) gives LOADED, and from(4) gives null.
            if (value.state == state) {
                return value;
            }
        }
        return null;
    }
}
