/*
 * Interface over the JavaScript text track list, indexed from 0 to getLength() minus one. Its
 * listener hears when tracks are added, removed or changed.
 */
package com.valsafen.android.core.player.track.texttrack;

/**
 * Bridge object that gives access to the text track list of the JavaScript implementation.
 */
public interface TextTrackListBridge {
    int getLength();

    TextTrackBridge getItem(int index);

    void setEventsListener(EventsListener eventsListener);

    interface EventsListener {
        void onAddTrack(TextTrackBridge track);

        void onRemoveTrack(TextTrackBridge track);

        void onTrackListChange(TextTrackBridge track);
    }
}
