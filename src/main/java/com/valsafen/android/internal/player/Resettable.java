/*
 * Interface for parts that clear themselves when the source goes away.
 */
package com.valsafen.android.internal.player;

/**
 * An object that drops its listeners and state when the player's source goes away.
 */
public interface Resettable {

    void reset();
}
