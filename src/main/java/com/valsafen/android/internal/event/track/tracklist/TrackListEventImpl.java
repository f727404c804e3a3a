/*
 * Base for track list events: it keeps the single track an event concerns and returns it typed as
 * T from getTrack, while BaseEvent keeps the type and timestamp. It also holds the dotted names of
 * the add and remove processor functions as public constants, and its toString puts the track in
 * front of the base string.
 */
package com.valsafen.android.internal.event.track.tracklist;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.tracklist.TrackListEvent;
import com.valsafen.android.api.player.track.Track;
import com.valsafen.android.internal.event.BaseEvent;

import java.util.Date;

public abstract class TrackListEventImpl<E extends Event<E>, T extends Track> extends BaseEvent<E> implements TrackListEvent<E, T> {
    /**
     * Name of the add-track processor on the valsafenEventProcessors object; the text-track add
     * event in this document does not refer to it.
     */
    public static final String JS_ADD_TRACK_PROCESSOR_FUNC = "valsafenEventProcessors.track_list_AddEvent_processor";
    public static final String JS_REMOVE_TRACK_PROCESSOR_FUNC = "valsafenEventProcessors.track_list_RemoveEvent_processor";

    /**
     * Final and set once in the constructor, so an event keeps the same track for its whole life.
     */
    private final T track;

    /**
     * Protected, so subclasses in any package can call it; the track is stored without a null
     * check.
     */
    protected TrackListEventImpl(EventType<E> type, Date timestamp, T track) {
        super(type, timestamp);
        this.track = track;
    }

    @Override
    public T getTrack() {
        return track;
    }


    /**
     * Puts "track=", the track's own toString, then the BaseEvent string inside TrackListEvent{
     * ... }.
     */
    @Override
    public String toString() {
        return "TrackListEvent{" +
                "track=" + track +
                super.toString() +
                " }";
    }
}
