/*
 * Read-only view of collected playback metrics, where each getter returns a list of entries. The
 * entry type decides which labels an entry carries, such as active track identifiers, seek reason,
 * quality change reason, error type, or request type with URI. Counts are ints and durations are
 * doubles.
 */
package com.valsafen.android.core.api.metric;

import java.util.List;

public interface Metrics {

    List<DurationMetric> getTimeToFirstFrame();

    List<TimeToFirstResponseMetric> getTimeToFirstResponse();

    List<CountPerQualityChangeMetric> getNumberOfAbrChanges();

    List<DurationMetric> getTotalTimePaused();

    List<TotalTimePlayedMetric> getTotalTimePlayed();

    List<DurationPerActiveTrackMetric> getTotalTimeStalled();

    List<CountPerSeekReasonMetric> getTotalTimeSeeking();

    List<CountPerActiveTrackMetric> getTotalVideoFrames();

    List<CountPerActiveTrackMetric> getVideoFramesDropped();

    List<DurationPerActiveTrackMetric> getQualityActive();

    List<CountMetric> getNumberOfStalls();

    List<CountMetric> getNumberOfWifiSleeps();

    List<CountMetric> getNumberOfPlayPauseToggles();

    List<CountMetric> getNumberOfLiveSeeks();

    List<CountMetric> getNumberOfRateChanges();

    List<CountPerErrorTypeMetric> getNumberOfErrors();
}
