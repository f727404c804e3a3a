/*
 * DRM key systems, each carrying the lowercase id that toString returns.
 */
package com.valsafen.android.api.contentprotection;

/**
 * The DRM key systems an integration can be registered for.
 */
public enum KeySystemId {
    WIDEVINE("widevine"),
    PLAYREADY("playready"),
    FAIRPLAY("fairplay");

    private final String id;

    KeySystemId(String id) {
        this.id = id;
    }

    /**
     * @return the key system as the player engine names it.
     */
    @Override
    public String toString() {
        // Differs from name(): for example, WIDEVINE.toString() gives "widevine" while name()
        // gives "WIDEVINE".
        return id;
    }
}
