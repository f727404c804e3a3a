package com.valsafen.android.api.event.track.mediatrack.audio;

import com.valsafen.android.api.event.track.TrackEvent;
import com.valsafen.android.api.player.track.mediatrack.quality.Quality;

/**
 * A quality of a media track changed.
 */
public interface QualityChangedEvent<Q extends Quality, E extends QualityChangedEvent> extends TrackEvent<E> {

    /**
     * @return the new quality, or null.
     */
    Q getQuality();
}
