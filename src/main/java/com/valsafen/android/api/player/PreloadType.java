/*
 * Maps each preload choice to the engine's string through getType. The string is fixed per
 * constant when the enum is built.
 */
package com.valsafen.android.api.player;

/**
 * How much of the source the player loads before playback is asked for. Each constant's name is its
 * type in upper case.
 */
public enum PreloadType {
    NONE("none"),
    METADATA("metadata"),
    AUTO("auto");

    /**
     * Set only in the constructor and never changed.
     */
    private final String type;

    PreloadType(String type) {
        this.type = type;
    }

    /**
     * @return the type as the player engine names it.
     */
    public String getType() {
        return type;
    }
}
