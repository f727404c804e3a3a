package com.valsafen.android.internal.integrations;

/**
 * An integration that takes part in the player's source changes and background handling.
 * None is part of this build.
 */
public interface Integration {

    /**
     * @return true if the player must be played again when the app returns from the background.
     */
    boolean shouldResumeAfterBackground();

    /**
     * Drops what the integration kept of the previous source.
     */
    void reset();
}
