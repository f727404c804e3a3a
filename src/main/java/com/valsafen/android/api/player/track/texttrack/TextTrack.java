/*
 * Adds cues and state to a track: all of its cues and the active ones, each as a cue list, plus
 * its mode, ready state and format as enums.
 */
package com.valsafen.android.api.player.track.texttrack;

import com.valsafen.android.api.player.track.Track;
import com.valsafen.android.api.player.track.texttrack.cue.TextTrackCueList;

/**
 * A text track (subtitles, captions, metadata) with its cues.
 */
public interface TextTrack extends Track {

    TextTrackCueList getCues();

    /**
     * @return the cues whose time range holds the current playback time.
     */
    TextTrackCueList getActiveCues();

    String getInBandMetadataTrackDispatchType();

    TextTrackMode getMode();

    /**
     * Takes a TextTrackMode, whose getMode string is the engine's name.
     */
    void setMode(TextTrackMode mode);

    TextTrackReadyState getReadyState();

    TextTrackType getType();
}
