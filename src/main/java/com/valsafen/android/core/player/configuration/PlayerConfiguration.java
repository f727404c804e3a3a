package com.valsafen.android.core.player.configuration;

/**
 * Model for the player Configuration. Player configuration needs to be passed to the Player Bridge in the {@link
 * ContentPlayer#initJs(PlayerConfiguration, MediaPlayerContainer)} method.
 */
public class PlayerConfiguration {
    /**
     * Live offset of the player.
     */
    public Double liveOffset;

    /**
     * Constructor
     *
     * @param liveOffset Live offset of the player.
     */
    public PlayerConfiguration(Double liveOffset) {
        // Stored exactly as given, so a null live offset stays null.
        this.liveOffset = liveOffset;
    }

}
