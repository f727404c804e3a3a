/*
 * Presents a TextTrackListBridge as a TextTrackList that dispatches track-list events. The
 * constructor wraps each track already in the bridge in a TextTrackAdapter, then installs a
 * listener that keeps adaptedTracks in step with the bridge. Iteration and getItem read
 * adaptedTracks while length asks the bridge, so they agree only while the two lists stay in step.
 */
package com.valsafen.android.internal.player.texttrack.list;

import com.valsafen.android.api.event.track.tracklist.TrackListEvent;
import com.valsafen.android.api.player.track.texttrack.TextTrack;
import com.valsafen.android.api.player.track.texttrack.TextTrackList;
import com.valsafen.android.core.player.track.texttrack.TextTrackBridge;
import com.valsafen.android.core.player.track.texttrack.TextTrackListBridge;
import com.valsafen.android.internal.event.BaseEventDispatcher;
import com.valsafen.android.internal.event.track.texttrack.list.AddTrackEventImpl;
import com.valsafen.android.internal.event.track.texttrack.list.RemoveTrackEventImpl;
import com.valsafen.android.internal.event.track.texttrack.list.TrackListChangeEventImpl;
import com.valsafen.android.internal.player.texttrack.TextTrackAdapter;

import java.util.ArrayList;
import java.util.Iterator;

public class TextTrackListAdapter extends BaseEventDispatcher<TrackListEvent> implements TextTrackList {
    private TextTrackListBridge textTrackList;
    private final ArrayList<TextTrack> adaptedTracks = new ArrayList<>();

    public TextTrackListAdapter(TextTrackListBridge textTrackList) {
        this.textTrackList = textTrackList;
        // Tracks already present are wrapped before the listener is set, so later add events are
        // not needed for them.
        for (int i = 0; i < textTrackList.getLength(); i++) {
            adaptedTracks.add(new TextTrackAdapter(textTrackList.getItem(i)));
        }

        this.textTrackList.setEventsListener(new TextTrackListBridge.EventsListener() {
            @Override
            public void onAddTrack(TextTrackBridge track) {
                TextTrackAdapter adaptedTrack = new TextTrackAdapter(track);
                // Appended before dispatch, so handlers of the add event already find the track in
                // this list.
                adaptedTracks.add(adaptedTrack);
                dispatchEvent(AddTrackEventImpl.fromTrack(adaptedTrack));
            }

            @Override
            public void onRemoveTrack(TextTrackBridge track) {
                TextTrack adaptedTrack = findTrackById(track.getId());
                // Dispatched before removal, so handlers of the remove event can still find the
                // track in this list.
                dispatchEvent(RemoveTrackEventImpl.fromTrack(adaptedTrack));
                adaptedTracks.remove(adaptedTrack);
            }

            @Override
            public void onTrackListChange(TextTrackBridge track) {
                dispatchEvent(TrackListChangeEventImpl.fromTrack(findTrackById(track.getId())));
            }
        });
    }

    @Override
    public Iterator<TextTrack> iterator() {
        // Iterates the live list, not a copy, so tracks must not be added or removed during a
        // loop.
        return adaptedTracks.iterator();
    }

    @Override
    public int length() {
        return textTrackList.getLength();
    }

    private TextTrack findTrackById(String id) {
        for (TextTrack track : adaptedTracks) {
            // Tracks are matched by id equality and the first match wins. A null id never matches,
            // and the method returns null.
            if (id != null && id.equals(track.getId())) {
                return track;
            }
        }
        return null;
    }

    @Override
    public TextTrack getItem(int index) {
        return adaptedTracks.get(index);
    }
}
