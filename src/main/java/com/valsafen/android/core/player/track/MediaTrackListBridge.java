/*
 * Interface over a JavaScript track list, indexed from 0 to getLength() minus one. Its listener
 * hears when tracks are added, removed or changed.
 */
package com.valsafen.android.core.player.track;

/**
 * Bridge object that gives access to the video or audio track list of the JavaScript implementation.
 */
public interface MediaTrackListBridge {
    int getLength();

    MediaTrackBridge getItem(int index);

    void setEventsListener(EventsListener eventsListener);

    interface EventsListener {
        void onAddTrack(MediaTrackBridge mediaTrack);

        void onRemoveTrack(MediaTrackBridge mediaTrack);

        void onTrackListChange(MediaTrackBridge mediaTrack);
    }
}
