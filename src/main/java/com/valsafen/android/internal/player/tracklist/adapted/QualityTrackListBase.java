/*
 * Lets a TrackListImpl of snapshot tracks also serve as a MediaTrackList, widening element type T
 * to MediaTrack<Q> for iteration.
 */
package com.valsafen.android.internal.player.tracklist.adapted;

import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import com.valsafen.android.api.player.track.mediatrack.MediaTrackList;
import com.valsafen.android.api.player.track.mediatrack.quality.Quality;
import com.valsafen.android.internal.event.PlayerEventDispatcher;
import com.valsafen.android.internal.player.track.TrackListImpl;
import com.valsafen.android.internal.player.track.quality.BaseMediaTrackSnapshot;

import java.util.ArrayList;
import java.util.Iterator;

abstract class QualityTrackListBase<Q extends Quality, T extends BaseMediaTrackSnapshot<Q>> extends TrackListImpl<T> implements MediaTrackList<Q> {

    QualityTrackListBase(PlayerEventDispatcher playerEventDispatcher) {
        super(playerEventDispatcher);
    }

    // Iterates over a copy of the track list.
    @Override
    public Iterator<MediaTrack<Q>> iterator() {
        // Because of the copy, tracks that event processors add mid-loop don't disturb the caller,
        // and removal through the iterator changes only the copy.
        return new ArrayList<MediaTrack<Q>>(trackList).iterator();
    }

}
