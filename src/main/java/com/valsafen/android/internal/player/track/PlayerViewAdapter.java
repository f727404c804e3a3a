/*
 * Wraps the SurfaceView that shows video as the MediaPlayerContainer given to the player.
 */
package com.valsafen.android.internal.player.track;

import android.view.SurfaceView;

import com.valsafen.android.core.player.track.MediaPlayerContainer;

/**
 * The native side of the player that the view hands to the JavaScript player: the surface view that
 * shows the video.
 */
public class PlayerViewAdapter implements MediaPlayerContainer {
    /**
     * Set once in the constructor; the wrapper never replaces it.
     */
    private final SurfaceView surfaceView;

    public PlayerViewAdapter(SurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }
}
