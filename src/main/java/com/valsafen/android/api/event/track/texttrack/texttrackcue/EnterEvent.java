package com.valsafen.android.api.event.track.texttrack.texttrackcue;

/**
 * Playback entered the cue's time range.
 */
public interface EnterEvent extends TextTrackCueEvent<EnterEvent> {
}
