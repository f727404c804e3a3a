/*
 * Declares a cue's id, its time range in seconds and its engine content as a JSONObject. It also
 * offers listener registration bounded by TextTrackCueEvent, the base of the types in
 * TextTrackCueEventTypes. The start and end times share their unit with the player's time.
 */
package com.valsafen.android.api.player.track.texttrack.cue;

import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.texttrack.texttrackcue.TextTrackCueEvent;

import org.json.JSONObject;

/**
 * A cue of a text track: its time range and content.
 */
public interface TextTrackCue {

    String getId();

    /**
     * @return the start time in seconds.
     */
    double getStartTime();

    /**
     * @return the end time in seconds.
     */
    double getEndTime();

    /**
     * @return the cue's content as the engine gives it (its "content" member holds the payload).
     */
    JSONObject getContent();

    <T extends TextTrackCueEvent> void addEventListener(EventType<T> type, EventListener<? super T> listener);

    <T extends TextTrackCueEvent> void removeEventListener(EventType<T> type, EventListener<? super T> listener);
}
