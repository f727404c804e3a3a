/*
 * Holds the event types an audio track list raises. Each constant pairs the engine's event name
 * with the FACTORY of an internal audio list event class. Listeners pass these constants to
 * TrackList.addEventListener.
 */
package com.valsafen.android.api.event.track.mediatrack.audio.list;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.event.track.mediatrack.audio.list.AudioAddTrackEvent;
import com.valsafen.android.internal.event.track.mediatrack.audio.list.AudioRemoveTrackEvent;
import com.valsafen.android.internal.event.track.mediatrack.audio.list.AudioTrackListChangeEvent;

/**
 * The events the audio track list raises.
 */
public class AudioTrackListEventTypes {
    /**
     * Typed as this package's AddTrackEvent, so getTrack returns a MediaTrack<AudioQuality>.
     */
    public static final EventType<AddTrackEvent> ADDTRACK = new EventTypeImpl<>("addtrack", AudioAddTrackEvent.FACTORY);
    public static final EventType<RemoveTrackEvent> REMOVETRACK = new EventTypeImpl<>("removetrack", AudioRemoveTrackEvent.FACTORY);
    /**
     * The engine name "change" is the same string the video and text list change types use.
     */
    public static final EventType<TrackListChangeEvent> TRACKLISTCHANGE = new EventTypeImpl<>("change", AudioTrackListChangeEvent.FACTORY);
}
