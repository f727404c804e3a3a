/*
 * Adapts a MediaTrackBridge to the public MediaTrack API. At construction it wraps every bridge
 * quality through the subclass hook and records each pair in two maps keyed by quality id, so
 * later conversions in either direction are map lookups. Identity, enabled state and active
 * quality are read live from the bridge. The quality list is fixed at construction, while the
 * target list is replaced whenever the bridge reports a target change. The bridge listener
 * forwards callbacks to abstract hooks that subclasses turn into events.
 */
package com.valsafen.android.internal.player.track.quality;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valsafen.android.api.event.track.TrackEvent;
import com.valsafen.android.api.player.track.mediatrack.MediaTrack;
import com.valsafen.android.api.player.track.mediatrack.quality.Quality;
import com.valsafen.android.api.player.track.mediatrack.quality.QualityList;
import com.valsafen.android.core.player.track.MediaTrackBridge;
import com.valsafen.android.core.player.track.QualityBridge;
import com.valsafen.android.internal.event.BaseEventDispatcher;
import com.valsafen.android.internal.player.quality.audio.QualityListImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract public class MediaTrackImpl<Q extends Quality> extends BaseEventDispatcher<TrackEvent> implements MediaTrack<Q> {

    /**
     * Filled only by registerQuality and keyed by the adapted quality's id. Lookups use the bridge
     * quality's id, so the two ids must match.
     */
    private final Map<Integer, Q> adaptedQualityMap = new HashMap<>();
    private final Map<Integer, QualityBridge> bridgedQualityMap = new HashMap<>();
    private final MediaTrackBridge mediaTrack;

    private QualityListImpl<Q> qualityList;
    private QualityListImpl<Q> targetQualityList;

    protected MediaTrackImpl(@NonNull MediaTrackBridge mediaTrack) {
        this.mediaTrack = mediaTrack;
        // Every quality must be registered before the lists below are built, because
        // toAdaptedQualities looks each one up in the map.
        for (QualityBridge qualityBridge: mediaTrack.getQualities()) {
            registerQuality(qualityBridge, createAdaptedQuality(qualityBridge));
        }

        // Never reassigned after construction, so qualities the bridge adds later do not appear in
        // this list.
        this.qualityList = new QualityListImpl<>(toAdaptedQualities(this.mediaTrack.getQualities()));
        this.targetQualityList = new QualityListImpl<>(toAdaptedQualities(this.mediaTrack.getTargetQuality()));

        // Registered last, so callbacks only run once both lists exist.
        mediaTrack.setEventsListener(new MediaTrackBridge.EventsListener() {
            @Override
            public void onActiveQualityChange(@Nullable QualityBridge activeQuality) {
                onActiveQualityChanged(toAdaptedQuality(activeQuality));
            }

            @Override
            public void onQualityUnavailable(@NonNull QualityBridge quality) {
                handleQualityUnavailable(toAdaptedQuality(quality));
            }

            @Override
            public void onTargetQualityChange(@NonNull List<QualityBridge> targetQuality) {
                // Example: a bridge target of [q2, q5] becomes the adapted [q2, q5], and
                // getTargetQuality then returns the adapted q2.
                final List<Q> adapterQualities = toAdaptedQualities(targetQuality);
                // Replaced before the hook runs, so a handler that calls getTargetQualities
                // already sees the new list.
                targetQualityList = new QualityListImpl<>(adapterQualities);
                onTargetQualitiesChanged(adapterQualities);
            }
        });
    }

    protected abstract Q createAdaptedQuality(QualityBridge qualityBridge);

    protected abstract void onActiveQualityChanged(@Nullable Q activeQuality);

    protected abstract void handleQualityUnavailable(@NonNull Q quality);

    protected abstract void onTargetQualitiesChanged(@NonNull List<Q> targetQuality);

    protected Q toAdaptedQuality(@Nullable QualityBridge qualityBridge) {
        // Returns null for a null input or for an id that was never registered.
        return qualityBridge != null ? adaptedQualityMap.get(qualityBridge.getId()) : null;
    }

    protected QualityBridge toBridgeQuality(@NonNull Q quality) {
        return bridgedQualityMap.get(quality.getId());
    }

    /**
     * Keeps the order and length of the input; an unregistered quality becomes a null element.
     */
    protected List<Q> toAdaptedQualities(@NonNull List<QualityBridge> qualityList) {
        final List<Q> qualities = new ArrayList<>();
        for (QualityBridge quality : qualityList) {
            qualities.add(toAdaptedQuality(quality));
        }
        return qualities;
    }

    protected List<QualityBridge> toBridgeQualities(@NonNull Iterable<Q> qualityList) {
        final List<QualityBridge> qualities = new ArrayList<>();
        for (Q quality : qualityList) {
            qualities.add(toBridgeQuality(quality));
        }
        return qualities;
    }

    protected void registerQuality(QualityBridge bridge, Q adapter) {
        // A second quality with the same id overwrites the first in both maps.
        int id = adapter.getId();
        adaptedQualityMap.put(id, adapter);
        bridgedQualityMap.put(id, bridge);
    }

    @Override
    public Q getActiveQuality() {
        return toAdaptedQuality(mediaTrack.getActiveQuality());
    }

    @Override
    public String getId() {
        return mediaTrack.getId();
    }

    @Override
    public String getKind() {
        return mediaTrack.getKind();
    }

    @Override
    public String getLabel() {
        return mediaTrack.getLabel();
    }

    @Override
    public String getLanguage() {
        return mediaTrack.getLanguage();
    }

    @Override
    public QualityList<Q> getQualities() {
        return qualityList;
    }

    @Override
    public QualityList<Q> getTargetQualities() {
        return targetQualityList;
    }

    @Override
    public Q getTargetQuality() {
        // An empty target list gives null; otherwise the first entry is returned.
        return targetQualityList.length() == 0 ? null : targetQualityList.getItem(0);
    }

    @Override
    public int getUid() {
        return mediaTrack.getUid();
    }

    @Override
    public boolean isEnabled() {
        return mediaTrack.getEnabled();
    }

    @Override
    public void setEnabled(boolean enabled) {
        mediaTrack.setEnabled(enabled);
    }

    @Override
    public void setTargetQualities(@NonNull List<Q> targetQuality) throws IllegalArgumentException {
        // Qualities not registered on this track are sent to the bridge as null entries, since the
        // lookup does not check membership.
        mediaTrack.setTargetQualities(toBridgeQualities(targetQuality));
    }

    @Override
    public void setTargetQualities(@NonNull QualityList<Q> targetQuality) throws IllegalArgumentException {
        mediaTrack.setTargetQualities(toBridgeQualities(targetQuality));
    }

    @Override
    public void setTargetQuality(@Nullable Q targetQuality) throws IllegalArgumentException {
        // A null target clears the bridge's target instead of setting an empty list.
        if (targetQuality == null) {
            mediaTrack.clearTargetQuality();
        } else {
            mediaTrack.setTargetQuality(toBridgeQuality(targetQuality));
        }
    }

}
