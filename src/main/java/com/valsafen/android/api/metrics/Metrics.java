/*
 * Gathers the playback counters the player reports; the buffered segment counts come grouped in a
 * BufferedSegments object.
 */
package com.valsafen.android.api.metrics;

/**
 * Playback metrics of the player.
 */
public interface Metrics {

    BufferedSegments getBufferedSegments();

    /**
     * Corrupted frames are counted apart from the dropped frames.
     */
    long getCorruptedVideoFrames();

    /**
     * @return the estimated bandwidth in bits per second.
     */
    double getCurrentBandwidthEstimate();

    /**
     * @return the dropped video frames, or null when the platform doesn't count them.
     */
    Long getDroppedVideoFrames();

    long getTotalBytesLoaded();
}
