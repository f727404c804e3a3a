package com.valsafen.android.api.event.track.texttrack.texttrackcue;

/**
 * The cue's attributes changed.
 */
public interface UpdateEvent extends TextTrackCueEvent<UpdateEvent> {
}
