/*
 * Declares the event for a cue added to a text track; it gives both the track and the new cue.
 */
package com.valsafen.android.api.event.track.texttrack;

import com.valsafen.android.api.event.track.TrackEvent;
import com.valsafen.android.api.player.track.texttrack.TextTrack;
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;

/**
 * A cue was added to a text track.
 */
public interface AddCueEvent extends TrackEvent<AddCueEvent> {

    TextTrack getTrack();

    TextTrackCue getCue();
}
