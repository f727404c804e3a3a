/*
 * Fills a track list from player events. The constructor registers a processor for the given
 * add-track event type, and each such event's track is stored under the reference that
 * CueJsonHelper reads from the event JSON.
 */
package com.valsafen.android.internal.player.tracklist.adapted;

import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.tracklist.TrackListEvent;
import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import com.valsafen.android.api.player.track.mediatrack.quality.Quality;
import com.valsafen.android.internal.event.PlayerEventDispatcher;
import com.valsafen.android.internal.player.track.quality.BaseMediaTrackSnapshot;
import com.valsafen.android.internal.util.CueJsonHelper;

public class QualityTrackList<Q extends Quality> extends QualityTrackListBase<Q, BaseMediaTrackSnapshot<Q>> {

    private final String jsRef;

    /**
     * The list of the page's track list jsRef; each track its addTrack event brings joins it.
     */
    @SuppressWarnings("unchecked")
    public <E extends TrackListEvent<E, MediaTrack<Q>>> QualityTrackList(PlayerEventDispatcher playerEventDispatcher, String jsRef, EventType<E> addTrackType) {
        super(playerEventDispatcher);
        this.jsRef = jsRef;
        // The cast is unchecked for Q, and a track that is not a BaseMediaTrackSnapshot throws
        // ClassCastException inside the processor.
        playerEventDispatcher.addProcessor(this, addTrackType, (event, json) ->
                addTrack(CueJsonHelper.getTrackReference(json), (BaseMediaTrackSnapshot<Q>) event.getTrack()));
    }

    /**
     * Returns the reference passed at construction, unchanged.
     */
    @Override
    public String getJsRef() {
        return jsRef;
    }
}
