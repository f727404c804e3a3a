/*
 * Declares a text track's cue-change event, which names the track but no cue; the new set comes
 * from getActiveCues.
 */
package com.valsafen.android.api.event.track.texttrack;

import com.valsafen.android.api.event.track.TrackEvent;
import com.valsafen.android.api.player.track.texttrack.TextTrack;

/**
 * The active cues of the text track changed.
 */
public interface CueChangeEvent extends TrackEvent<CueChangeEvent> {

    TextTrack getTextTrack();
}
