/*
 * Keeps a list of adapted MediaTrack objects in step with a MediaTrackListBridge. The constructor
 * wraps every existing bridge item through createTrack, then installs a listener. Its add, remove
 * and change callbacks first update the list and then call the matching abstract hook, which
 * subclasses turn into dispatched events.
 */
package com.valsafen.android.internal.player.tracklist.adapted;

import com.valsafen.android.api.event.track.tracklist.TrackListEvent;
import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import com.valsafen.android.api.player.track.mediatrack.MediaTrackList;
import com.valsafen.android.api.player.track.mediatrack.quality.Quality;
import com.valsafen.android.core.player.track.MediaTrackBridge;
import com.valsafen.android.core.player.track.MediaTrackListBridge;
import com.valsafen.android.internal.event.BaseEventDispatcher;

import java.util.ArrayList;
import java.util.Iterator;

public abstract class AdaptedTrackList<Q extends Quality> extends BaseEventDispatcher<TrackListEvent>
        implements MediaTrackList<Q> {

    private final MediaTrackListBridge mediaTrackList;

    private final ArrayList<MediaTrack<Q>> adaptedTracks = new ArrayList<>();

    /**
     * createTrack runs here, before any subclass constructor body, so implementations must not
     * depend on subclass fields.
     */
    protected AdaptedTrackList(MediaTrackListBridge mediaTrackList) {
        this.mediaTrackList = mediaTrackList;
        for (int i = 0; i < mediaTrackList.getLength(); ++i) {
            addTrack(createTrack(mediaTrackList.getItem(i)));
        }
        mediaTrackList.setEventsListener(new MediaTrackListBridge.EventsListener() {
            @Override
            public void onAddTrack(MediaTrackBridge mediaTrack) {
                MediaTrack<Q> adaptedTrack = createTrack(mediaTrack);
                addTrack(adaptedTrack);
                onTrackAdded(adaptedTrack);
            }

            @Override
            public void onRemoveTrack(MediaTrackBridge mediaTrack) {
                // Tracks are matched by id because the list holds the adapted objects from
                // createTrack, not the bridge objects.
                MediaTrack<Q> track = findTrackById(mediaTrack.getId());
                removeTrack(track);
                onTrackRemoved(track);
            }

            @Override
            public void onTrackListChange(MediaTrackBridge mediaTrack) {
                MediaTrack<Q> track = findTrackById(mediaTrack.getId());
                onTrackChanged(track);
            }
        });
    }

    /**
     * Linear scan that returns the first track whose id equals the given one. A null id never
     * matches.
     */
    protected MediaTrack<Q> findTrackById(String id) {
        for (MediaTrack<Q> track : adaptedTracks) {
            if (id != null && id.equals(track.getId())) {
                return track;
            }
        }
        return null;
    }

    protected void removeTrack(MediaTrack<Q> track) {
        adaptedTracks.remove(track);
    }

    /**
     * Iterates the live list, so a bridge callback that adds or removes a track during iteration
     * can make the iterator throw ConcurrentModificationException.
     */
    @Override
    public Iterator<MediaTrack<Q>> iterator() {
        return adaptedTracks.iterator();
    }

    @Override
    public int length() {
        return adaptedTracks.size();
    }

    protected void addTrack(MediaTrack<Q> track) {
        adaptedTracks.add(track);
    }

    protected abstract MediaTrack<Q> createTrack(MediaTrackBridge mediaTrack);

    protected abstract void onTrackAdded(MediaTrack<Q> track);

    protected abstract void onTrackRemoved(MediaTrack<Q> track);

    protected abstract void onTrackChanged(MediaTrack<Q> track);

    /**
     * Indexes follow bridge order at construction and then the order of later additions. An
     * out-of-range index throws.
     */
    @Override
    public MediaTrack<Q> getItem(int index) {
        return adaptedTracks.get(index);
    }
}
