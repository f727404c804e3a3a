/*
 * Declares the track-level event for playback entering a cue; it names the cue but not the track.
 */
package com.valsafen.android.api.event.track.texttrack;

import com.valsafen.android.api.event.track.TrackEvent;
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;

/**
 * Playback entered the time range of a cue of the text track.
 */
public interface EnterCueEvent extends TrackEvent<EnterCueEvent> {

    TextTrackCue getCue();
}
