/*
 * Event for a media track whose target qualities changed. getQualities gives the whole list and
 * the inherited getQuality its first entry. It is generic over the quality type, so one interface
 * serves any media track's qualities.
 */
package com.valsafen.android.api.event.track.mediatrack;

import com.valsafen.android.api.event.track.mediatrack.audio.QualityChangedEvent;
import com.valsafen.android.api.player.track.mediatrack.quality.Quality;
import com.valsafen.android.api.player.track.mediatrack.quality.QualityList;

/**
 * The target qualities of a media track changed; {@link #getQuality()} is the first of them.
 */
public interface AbstractTargetQualityChangedEvent<Q extends Quality> extends QualityChangedEvent<Q, AbstractTargetQualityChangedEvent<Q>> {

    QualityList<Q> getQualities();
}
