/*
 * Read-only holder for counts of buffered audio and video segments. Nothing in the class assigns
 * its fields, so the values come from outside, such as the nested object Gson fills in when
 * MetricsManager parses the player's metrics JSON.
 */
package com.valsafen.android.internal.metrics;

import com.valsafen.android.api.metrics.BufferedSegments;

public class BufferedSegmentsImpl implements BufferedSegments {

    private long amountOfBufferedAudioSegments;
    private long amountOfBufferedVideoSegments;

    @Override
    public long getAmountOfBufferedAudioSegments() {
        return amountOfBufferedAudioSegments;
    }

    @Override
    public long getAmountOfBufferedVideoSegments() {
        return amountOfBufferedVideoSegments;
    }

    @Override
    public String toString() {
        // Both counts are printed so a logged Metrics snapshot shows its nested segment counts.
        return "BufferedSegments{" +
                "amountOfBufferedAudioSegments=" + amountOfBufferedAudioSegments +
                ", amountOfBufferedVideoSegments=" + amountOfBufferedVideoSegments +
                '}';
    }
}
