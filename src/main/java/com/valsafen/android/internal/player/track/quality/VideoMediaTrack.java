/*
 * Adapts a bridge media track to the public video-track API. Each bridge quality is wrapped as a
 * BridgedVideoQuality, and the base class's active and target quality callbacks become video
 * quality events sent through dispatchEvent.
 */
package com.valsafen.android.internal.player.track.quality;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valsafen.android.api.player.track.mediatrack.quality.VideoQuality;
import com.valsafen.android.core.player.track.MediaTrackBridge;
import com.valsafen.android.core.player.track.QualityBridge;
import com.valsafen.android.core.player.track.VideoQualityBridge;
import com.valsafen.android.internal.event.mediatrack.video.VideoActiveQualityChangedEvent;
import com.valsafen.android.internal.event.mediatrack.video.VideoTargetQualityChangedEvent;

import java.util.List;

public class VideoMediaTrack extends MediaTrackImpl<VideoQuality> {

    public VideoMediaTrack(@NonNull MediaTrackBridge mediaTrack) {
        super(mediaTrack);
    }

    @Override
    protected @NonNull VideoQuality createAdaptedQuality(@NonNull QualityBridge qualityBridge) {
        // Runs from the base class constructor, before any subclass initialisation. The cast
        // throws ClassCastException if the bridge supplies a quality that is not a
        // VideoQualityBridge.
        return new BridgedVideoQuality((VideoQualityBridge) qualityBridge);
    }

    @Override
    protected void onActiveQualityChanged(@Nullable VideoQuality activeQuality) {
        // The active quality can be null, for example when the bridge reports none or an
        // unregistered id, and it is passed to the event as given.
        dispatchEvent(VideoActiveQualityChangedEvent.create(activeQuality));
    }

    @Override
    protected void handleQualityUnavailable(@NonNull VideoQuality quality) {
    }

    @Override
    protected void onTargetQualitiesChanged(@NonNull List<VideoQuality> targetQuality) {
        // Receives the already adapted list that the base class also stored as its new target
        // list.
        dispatchEvent(VideoTargetQualityChangedEvent.create(targetQuality));
    }
}
