/*
 * Holds the tracks mirrored from the JavaScript player in two ways: an insertion-ordered list for
 * index, length and uid lookups, and a map from the JS reference key that events use to name a
 * track. addTrack writes to both together, so a track added under a key can be found either way.
 * Listeners for list events are stored in the shared PlayerEventDispatcher, with this list as
 * their target.
 */
package com.valsafen.android.internal.player.track;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valsafen.android.api.event.EventListener;
import com.valsafen.android.api.event.EventType;
import com.valsafen.android.api.event.track.tracklist.TrackListEvent;
import com.valsafen.android.internal.event.InternalEventDispatcher;
import com.valsafen.android.internal.event.PlayerEventDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class TrackListImpl<T extends TrackImpl> implements InternalEventDispatcher<TrackListEvent> {

    private PlayerEventDispatcher playerEventDispatcher;
    protected ArrayList<T> trackList;
    /**
     * Keyed by the track's JS reference; addTrack puts each track here and into trackList in the
     * same step.
     */
    private Map<String,T> mirroringMap;

    protected TrackListImpl(PlayerEventDispatcher playerEventDispatcher) {
        this.playerEventDispatcher = playerEventDispatcher;
        this.trackList = new ArrayList<>();
        this.mirroringMap = new HashMap<>();
    }

    /**
     * Linear scan that returns the first track with a matching uid, or null when none matches or
     * the list is empty.
     */
    private T findByUid(List<T> list, int uid) {
        for (T t : list) {
            if (t.getUid() == uid) {
                return t;
            }
        }
        return null;
    }

    @Override
    public <K extends TrackListEvent> void addEventListener(@NonNull EventType<K> type, @NonNull EventListener<? super K> listener) {
        playerEventDispatcher.addEventListener(this, type, listener);
    }

    public T getByUid(int uid) {
        return findByUid(trackList, uid);
    }

    @Nullable
    @Override
    public PlayerEventDispatcher getPlayerEventDispatcher() {
        return playerEventDispatcher;
    }

    public int length() {
        return trackList.size();
    }

    @Override
    public <K extends TrackListEvent> void removeEventListener(@NonNull EventType<K> type, @NonNull EventListener<? super K> listener) {
        playerEventDispatcher.removeEventListener(this, type, listener);
    }

    @Override
    public String toString() {
        return "TrackListImpl{" +
                "trackList=" + trackList +
                ", playerEventDispatcher=" + playerEventDispatcher +
                '}';
    }

    public T getItem(int index) {
        // Throws IndexOutOfBoundsException for an index below zero or at least length().
        return trackList.get(index);
    }
    public T getByMirroringKey(String key){
        // Returns null for a key that addTrack never received.
        return mirroringMap.get(key);
    }

    /**
     * Mirrors a track the page added, under the key (its JS reference) that its events name it by.
     * A key already mirrored keeps its track.
     */
    public void addTrack(String key, T track) {
        // The check is by key alone, so a repeated key leaves both the map and the list unchanged.
        if (!mirroringMap.containsKey(key)) {
            mirroringMap.put(key, track);
            trackList.add(track);
        }
    }
}
