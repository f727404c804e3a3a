/*
 * Played duration per active track, also labelled with the playback rate.
 */
package com.valsafen.android.core.api.metric;

public interface TotalTimePlayedMetric extends DurationPerActiveTrackMetric {
    double getPlaybackRate();
}
