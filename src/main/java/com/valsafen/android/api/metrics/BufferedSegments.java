/*
 * Reports the buffered audio and video segment counts separately, as longs.
 */
package com.valsafen.android.api.metrics;

/**
 * How many segments the player holds in its buffers.
 */
public interface BufferedSegments {

    long getAmountOfBufferedAudioSegments();

    long getAmountOfBufferedVideoSegments();
}
