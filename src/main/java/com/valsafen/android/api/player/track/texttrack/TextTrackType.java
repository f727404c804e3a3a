/*
 * Maps the engine's format name to a constant, falling back to NONE instead of returning null.
 */
package com.valsafen.android.api.player.track.texttrack;

/**
 * The format of a text track's cues.
 */
public enum TextTrackType {
    /**
     * Any format without a constant of its own.
     */
    NONE(""),
    TTML("ttml"),
    /**
     * HLS EXT-X-DATERANGE tags.
     */
    DATERANGE("daterange");

    private final String type;

    TextTrackType(String type) {
        this.type = type;
    }

    /**
     * @return the type the engine's name stands for; NONE for an unknown or null name, never null.
     */
    public static TextTrackType from(String type) {
        for (TextTrackType value : values()) {
            // Calling equals on the stored name means a null argument simply doesn't match.
            // from("ttml") gives TTML, while from("TTML") and from(null) give NONE.
            if (value.type.equals(type)) {
                return value;
            }
        }
        return NONE;
    }
}
