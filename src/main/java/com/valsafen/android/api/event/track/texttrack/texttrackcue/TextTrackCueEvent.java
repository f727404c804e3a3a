/*
 * Declares the base of the events a cue raises on itself; each one carries that cue.
 */
package com.valsafen.android.api.event.track.texttrack.texttrackcue;

import com.valsafen.android.api.event.Event;
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;

/**
 * An event raised by a cue.
 */
public interface TextTrackCueEvent<E extends TextTrackCueEvent> extends Event<E> {

    TextTrackCue getCue();
}
