/*
 * Works like the text track list, but for media tracks. add must run before a track is enabled or
 * disabled, because it sets onListChange.
 */
package com.tns.bundle;

import com.valsafen.android.core.player.track.MediaTrackBridge;
import com.valsafen.android.core.player.track.MediaTrackListBridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the JavaScript player engine (see PlayerBundle): a video or audio track
 * list, telling its listener of tracks added and removed and of a track enabled or disabled.
 */
class ScriptTrackList implements MediaTrackListBridge {
    final List<MediaTrackBridge> tracks = new ArrayList<>();
    private EventsListener listener;

    @Override
    public int getLength() {
        return tracks.size();
    }

    @Override
    public MediaTrackBridge getItem(int index) {
        return tracks.get(index);
    }

    @Override
    public void setEventsListener(EventsListener eventsListener) {
        this.listener = eventsListener;
    }

    void add(MediaTrackBridge track, ScriptMediaTrack scriptTrack) {
        scriptTrack.onListChange = () -> {
            if (listener != null) {
                listener.onTrackListChange(track);
            }
        };
        tracks.add(track);
        if (listener != null) {
            listener.onAddTrack(track);
        }
    }

    void clear() {
        for (MediaTrackBridge track : new ArrayList<>(tracks)) {
            tracks.remove(track);
            if (listener != null) {
                listener.onRemoveTrack(track);
            }
        }
    }
}
