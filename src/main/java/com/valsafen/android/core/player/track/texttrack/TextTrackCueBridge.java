/*
 * Declares a single text track cue: its start and end times, id, track type and content, plus a
 * listener for update, enter and exit events.
 */
package com.valsafen.android.core.player.track.texttrack;

public interface TextTrackCueBridge {

    double getEndTime();

    String getId();

    double getStartTime();

    String getTrackType();

    String getContent();

    void setEventsListener(EventsListener eventsListener);

    interface EventsListener {
        void onUpdateEvent(TextTrackCueBridge cue);

        void onEnterEvent(TextTrackCueBridge cue);

        void onExitEvent(TextTrackCueBridge cue);
    }
}
