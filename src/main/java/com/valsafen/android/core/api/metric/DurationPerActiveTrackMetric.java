/*
 * Double duration labelled with the active audio and video track identifiers.
 */
package com.valsafen.android.core.api.metric;

public interface DurationPerActiveTrackMetric extends DurationMetric, ActiveTrackInfoLabel {
}
