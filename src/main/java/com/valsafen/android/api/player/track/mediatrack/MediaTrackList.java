package com.valsafen.android.api.player.track.mediatrack;

import com.valsafen.android.api.player.track.TrackList;
import com.valsafen.android.api.player.track.mediatrack.quality.Quality;

/**
 * The audio or the video tracks of the current source.
 */
public interface MediaTrackList<Q extends Quality> extends TrackList<MediaTrack<Q>> {
}
