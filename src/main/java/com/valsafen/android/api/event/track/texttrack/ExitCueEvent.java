/*
 * Declares the track-level event for playback leaving a cue; it names the cue but not the track.
 */
package com.valsafen.android.api.event.track.texttrack;

import com.valsafen.android.api.event.track.TrackEvent;
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCue;

/**
 * Playback left the time range of a cue of the text track.
 */
public interface ExitCueEvent extends TrackEvent<ExitCueEvent> {

    TextTrackCue getCue();
}
