/*
 * Holds the event types a text track list raises. Each constant pairs an engine event name with
 * the FACTORY of an internal list event class, and its type parameter makes getTrack return a
 * TextTrack.
 */
package com.valsafen.android.api.event.track.texttrack.list;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.event.track.texttrack.list.AddTrackEventImpl;
import com.valsafen.android.internal.event.track.texttrack.list.RemoveTrackEventImpl;
import com.valsafen.android.internal.event.track.texttrack.list.TrackListChangeEventImpl;

/**
 * The events a text track list raises.
 */
public class TextTrackListEventTypes {
    public static final EventType<AddTrackEvent> ADDTRACK = new EventTypeImpl<>("addtrack", AddTrackEventImpl.FACTORY);
    public static final EventType<RemoveTrackEvent> REMOVETRACK = new EventTypeImpl<>("removetrack", RemoveTrackEventImpl.FACTORY);
    /**
     * Named "change", like the audio and video lists' change types.
     */
    public static final EventType<TrackListChangeEvent> TRACKLISTCHANGE = new EventTypeImpl<>("change", TrackListChangeEventImpl.FACTORY);
}
