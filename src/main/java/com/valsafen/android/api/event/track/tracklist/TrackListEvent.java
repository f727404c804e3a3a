package com.valsafen.android.api.event.track.tracklist;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.player.track.Track;

/**
 * An event raised by a track list about one of its tracks.
 *
 * @param <T> the kind of track the list holds.
 */
public interface TrackListEvent<E extends Event, T extends Track> extends Event<E> {

    /**
     * @return the track that was added, removed or changed.
     */
    T getTrack();
}
