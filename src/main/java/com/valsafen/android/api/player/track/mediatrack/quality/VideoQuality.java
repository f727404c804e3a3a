/*
 * Adds the frame size and frame rate to the shared quality fields.
 */
package com.valsafen.android.api.player.track.mediatrack.quality;

/**
 * A quality of a video track.
 */
public interface VideoQuality extends Quality {

    int getWidth();

    int getHeight();

    double getFrameRate();
}
