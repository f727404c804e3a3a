package com.valsafen.android.api.event.track.texttrack.texttrackcue;

/**
 * Playback left the cue's time range.
 */
public interface ExitEvent extends TextTrackCueEvent<ExitEvent> {
}
