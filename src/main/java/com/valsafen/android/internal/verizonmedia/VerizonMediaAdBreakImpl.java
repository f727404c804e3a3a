/*
 * Holds an ad break's player event dispatcher and uid, both fixed at construction.
 */
package com.valsafen.android.internal.verizonmedia;

import com.valsafen.android.api.verizonmedia.ads.VerizonMediaAdBreak;
import com.valsafen.android.internal.event.PlayerEventDispatcher;

/**
 * An ad break mirrored from the JavaScript player; its events go through the player's dispatcher.
 * Not part of this build.
 */
public class VerizonMediaAdBreakImpl implements VerizonMediaAdBreak {
    private final PlayerEventDispatcher playerEventDispatcher;
    /**
     * VerizonMediaAdBreakParser reads it from the break's JSON; it is 0 when absent.
     */
    private final int uid;

    public VerizonMediaAdBreakImpl(PlayerEventDispatcher playerEventDispatcher, int uid) {
        this.playerEventDispatcher = playerEventDispatcher;
        this.uid = uid;
    }
}
