package com.valsafen.android.core.player.track;

/**
 * Bridge object is responsible for providing audio quality entity on JavaScript implementation.
 */
public interface AudioQualityBridge extends QualityBridge {
    /**
     * Boxed Long, so callers should allow either sampling-rate bound to be null.
     */
    Long getMaxAudioSamplingRate();
    Long getMinAudioSamplingRate();
}
