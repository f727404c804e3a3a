/*
 * Holds the event types a video track list raises. Each constant pairs an engine event name with
 * the FACTORY of an internal video list event class, and its type parameter sets the event a
 * listener receives.
 */
package com.valsafen.android.api.event.track.mediatrack.video.list;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.event.mediatrack.video.list.VideoAddTrackEvent;
import com.valsafen.android.internal.event.mediatrack.video.list.VideoRemoveTrackEvent;
import com.valsafen.android.internal.event.mediatrack.video.list.VideoTrackListChangeEvent;

/**
 * The events the video track list raises.
 */
public class VideoTrackListEventTypes {
    /**
     * Listeners get this package's AddTrackEvent, whose getTrack returns a
     * MediaTrack<VideoQuality>.
     */
    public static final EventType<AddTrackEvent> ADDTRACK = new EventTypeImpl<>("addtrack", VideoAddTrackEvent.FACTORY);
    public static final EventType<RemoveTrackEvent> REMOVETRACK = new EventTypeImpl<>("removetrack", VideoRemoveTrackEvent.FACTORY);
    /**
     * The name "change" is the same string the audio and text list change types use.
     */
    public static final EventType<TrackListChangeEvent> TRACKLISTCHANGE = new EventTypeImpl<>("change", VideoTrackListChangeEvent.FACTORY);
}
