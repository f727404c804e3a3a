/*
 * Holds the six event types a text track raises: a cue added or removed, playback entering or
 * leaving a cue, the track changing, and its active cues changing. Each pairs an engine event name
 * with the FACTORY of an internal text track event class, and listeners register them through
 * Track.addEventListener.
 */
package com.valsafen.android.api.event.track.texttrack;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.event.texttrack.TextTrackAddCueEvent;
import com.valsafen.android.internal.event.texttrack.TextTrackChangeEvent;
import com.valsafen.android.internal.event.texttrack.TextTrackCueChangeEvent;
import com.valsafen.android.internal.event.texttrack.TextTrackEnterCueEvent;
import com.valsafen.android.internal.event.texttrack.TextTrackExitCueEvent;
import com.valsafen.android.internal.event.texttrack.TextTrackRemoveCueEvent;

/**
 * The events a text track raises.
 */
public class TextTrackEventTypes {
    public static final EventType<AddCueEvent> ADDCUE = new EventTypeImpl<>("addcue", TextTrackAddCueEvent.FACTORY);
    public static final EventType<RemoveCueEvent> REMOVECUE = new EventTypeImpl<>("removecue", TextTrackRemoveCueEvent.FACTORY);
    /**
     * The track-level counterpart of TextTrackCueEventTypes.ENTER, which is registered on the cue
     * itself.
     */
    public static final EventType<EnterCueEvent> ENTERCUE = new EventTypeImpl<>("entercue", TextTrackEnterCueEvent.FACTORY);
    public static final EventType<ExitCueEvent> EXITCUE = new EventTypeImpl<>("exitcue", TextTrackExitCueEvent.FACTORY);
    /**
     * Its name "change" matches the name of the track lists' change types.
     */
    public static final EventType<ChangeEvent> CHANGE = new EventTypeImpl<>("change", TextTrackChangeEvent.FACTORY);
    public static final EventType<CueChangeEvent> CUECHANGE = new EventTypeImpl<>("cuechange", TextTrackCueChangeEvent.FACTORY);
}
