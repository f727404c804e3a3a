/*
 * Adapts a bridge media track to the public audio-track API. Each bridge quality is wrapped as a
 * BridgedAudioQuality, and the base class's active and target quality callbacks become audio
 * quality events sent through dispatchEvent.
 */
package com.valsafen.android.internal.player.track.quality;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;
import com.valsafen.android.core.player.track.AudioQualityBridge;
import com.valsafen.android.core.player.track.MediaTrackBridge;
import com.valsafen.android.core.player.track.QualityBridge;
import com.valsafen.android.internal.event.track.mediatrack.audio.AudioActiveQualityChangedEvent;
import com.valsafen.android.internal.event.track.mediatrack.audio.AudioTargetQualityChangedEvent;

import java.util.List;

public class AudioMediaTrack extends MediaTrackImpl<AudioQuality> {

    public AudioMediaTrack(@NonNull MediaTrackBridge mediaTrack) {
        super(mediaTrack);
    }

    @Override
    protected @NonNull AudioQuality createAdaptedQuality(@NonNull QualityBridge qualityBridge) {
        // Runs from the base class constructor, before any subclass initialisation. The cast
        // throws ClassCastException if the bridge supplies a quality that is not an
        // AudioQualityBridge.
        return new BridgedAudioQuality((AudioQualityBridge) qualityBridge);
    }

    @Override
    protected void onActiveQualityChanged(@Nullable AudioQuality activeQuality) {
        // The active quality can be null, for example when the bridge reports none or an
        // unregistered id, and it is passed to the event as given.
        dispatchEvent(AudioActiveQualityChangedEvent.fromQuality(activeQuality));
    }

    @Override
    protected void handleQualityUnavailable(@NonNull AudioQuality quality) {
    }

    @Override
    protected void onTargetQualitiesChanged(@NonNull List<AudioQuality> targetQuality) {
        // Receives the already adapted list that the base class also stored as its new target
        // list.
        dispatchEvent(AudioTargetQualityChangedEvent.fromQualities(targetQuality));
    }
}
