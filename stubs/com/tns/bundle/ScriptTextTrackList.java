/*
 * Keeps track bridges in insertion order. add wires the track's onListChange to this list's
 * listener, and clear removes each track and reports it.
 */
package com.tns.bundle;

import com.valsafen.android.core.player.track.texttrack.TextTrackBridge;
import com.valsafen.android.core.player.track.texttrack.TextTrackListBridge;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the JavaScript player engine (see PlayerBundle): the text track list,
 * telling its listener of tracks added and removed and of a track's mode changed.
 */
class ScriptTextTrackList implements TextTrackListBridge {
    final List<TextTrackBridge> tracks = new ArrayList<>();
    private EventsListener listener;

    @Override
    public int getLength() {
        return tracks.size();
    }

    @Override
    public TextTrackBridge getItem(int index) {
        return tracks.get(index);
    }

    @Override
    public void setEventsListener(EventsListener eventsListener) {
        this.listener = eventsListener;
    }

    void add(ScriptTextTrack scriptTrack) {
        TextTrackBridge track = scriptTrack.bridge;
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
        for (TextTrackBridge track : new ArrayList<>(tracks)) {
            tracks.remove(track);
            if (listener != null) {
                listener.onRemoveTrack(track);
            }
        }
    }
}
