package com.valsafen.android.api.player.track.mediatrack.quality;

/**
 * A quality of an audio track.
 */
public interface AudioQuality extends Quality {

    /**
     * @return the sampling rate in Hz.
     */
    long getAudioSamplingRate();
}
