/*
 * Declares the event a text track raises when it changes; it carries only the track.
 */
package com.valsafen.android.api.event.track.texttrack;

import com.valsafen.android.api.event.track.TrackEvent;
import com.valsafen.android.api.player.track.texttrack.TextTrack;

/**
 * The text track changed (e.g. its mode).
 */
public interface ChangeEvent extends TrackEvent<ChangeEvent> {

    TextTrack getTrack();
}
