package com.valsafen.android.core.player.track;

/**
 * The native side of the player that is handed to the JavaScript implementation when it starts.
 */
public interface MediaPlayerContainer {
}
