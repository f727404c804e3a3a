/*
 * An iterable cue list that also offers length and getItem for access by index.
 */
package com.valsafen.android.api.player.track.texttrack.cue;

/**
 * A list of cues.
 */
public interface TextTrackCueList extends Iterable<TextTrackCue> {

    int length();

    TextTrackCue getItem(int index);
}
