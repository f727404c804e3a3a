/*
 * Holds the player event dispatcher that ad break list events are raised through, and returns it
 * unchanged.
 */
package com.valsafen.android.internal.verizonmedia;

import com.valsafen.android.internal.event.PlayerEventDispatcher;

/**
 * The ad breaks mirrored from the JavaScript player. Not part of this build.
 */
public class VerizonMediaAdBreakListImpl {
    private final PlayerEventDispatcher playerEventDispatcher;

    public VerizonMediaAdBreakListImpl(PlayerEventDispatcher playerEventDispatcher) {
        this.playerEventDispatcher = playerEventDispatcher;
    }

    public PlayerEventDispatcher getPlayerEventDispatcher() {
        return playerEventDispatcher;
    }
}
