/*
 * Translates between mode constants and the engine's names in both directions: getMode gives the
 * name, and from looks a name up.
 */
package com.valsafen.android.api.player.track.texttrack;

/**
 * Whether a text track is off, active without being shown, or shown.
 */
public enum TextTrackMode {
    DISABLED("disabled"),
    HIDDEN("hidden"),
    SHOWING("showing");

    private final String mode;

    TextTrackMode(String mode) {
        this.mode = mode;
    }

    /**
     * @return the mode as the player engine names it.
     */
    public String getMode() {
        return mode;
    }

    /**
     * @return the mode the engine's name stands for, or null for an unknown name.
     */
    public static TextTrackMode from(String mode) {
        for (TextTrackMode value : values()) {
            // Compares with equals on the stored name, so case counts: from("hidden") gives
            // HIDDEN, while from("Hidden") and from(null) give null.
            if (value.mode.equals(mode)) {
                return value;
            }
        }
        return null;
    }
}
