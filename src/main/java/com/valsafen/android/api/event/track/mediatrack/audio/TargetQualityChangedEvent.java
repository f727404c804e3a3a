package com.valsafen.android.api.event.track.mediatrack.audio;

import com.valsafen.android.api.event.track.mediatrack.AbstractTargetQualityChangedEvent;
import com.valsafen.android.api.player.track.mediatrack.quality.AudioQuality;

/**
 * The target qualities of the audio track changed.
 */
public interface TargetQualityChangedEvent extends AbstractTargetQualityChangedEvent<AudioQuality> {
}
