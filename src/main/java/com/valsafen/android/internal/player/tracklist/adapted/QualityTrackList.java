package com.valsafen.android.internal.player.tracklist.adapted;

import com.valsafen.android.api.player.track.mediatrack.quality.Quality;
import com.valsafen.android.internal.player.track.quality.BaseMediaTrackSnapshot;

/**
 * Fixes the snapshot type to BaseMediaTrackSnapshot of the same quality.
 */
public abstract class QualityTrackList<Q extends Quality> extends QualityTrackListBase<Q, BaseMediaTrackSnapshot<Q>> {
}
