/*
 * Holds the event types registered on a cue through TextTrackCue.addEventListener. Each pairs an
 * engine event name with an internal FACTORY.
 */
package com.valsafen.android.api.event.track.texttrack.texttrackcue;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.internal.event.EventTypeImpl;
import com.valsafen.android.internal.event.track.texttrack.cue.EnterEventImpl;
import com.valsafen.android.internal.event.track.texttrack.cue.ExitEventImpl;
import com.valsafen.android.internal.event.track.texttrack.cue.UpdateEventImpl;

/**
 * The events a cue raises.
 */
public class TextTrackCueEventTypes {
    /**
     * The text track has a separate type for entering a cue, TextTrackEventTypes.ENTERCUE.
     */
    public static final EventType<EnterEvent> ENTER = new EventTypeImpl<>("enter", EnterEventImpl.FACTORY);
    public static final EventType<ExitEvent> EXIT = new EventTypeImpl<>("exit", ExitEventImpl.FACTORY);
    /**
     * Listeners get an UpdateEvent carrying the changed cue.
     */
    public static final EventType<UpdateEvent> UPDATE = new EventTypeImpl<>("update", UpdateEventImpl.FACTORY);
}
