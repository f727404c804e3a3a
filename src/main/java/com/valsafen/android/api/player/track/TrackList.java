/*
 * Gives two ways to walk a list's tracks: iteration, or length with getItem by index. Listener
 * registration is bounded by TrackListEvent, which the constants of the audio, video and text
 * track list event type classes satisfy.
 */
package com.valsafen.android.api.player.track;

import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.tracklist.TrackListEvent;

/**
 * The tracks of one kind; raises an event when a track is added, removed or changed.
 */
public interface TrackList<T extends Track> extends Iterable<T> {

    int length();

    T getItem(int index);

    <E extends TrackListEvent> void addEventListener(EventType<E> type, EventListener<? super E> listener);

    <E extends TrackListEvent> void removeEventListener(EventType<E> type, EventListener<? super E> listener);
}
