package com.valsafen.android.api.abr;

/**
 * What the ABR strategy favours when it picks a quality.
 */
public enum AbrStrategyType {
    /**
     * Follow the measured bandwidth.
     */
    BANDWIDTH,
    /**
     * Favour the highest quality.
     */
    QUALITY,
    /**
     * Favour smooth playback.
     */
    PERFORMANCE
}
