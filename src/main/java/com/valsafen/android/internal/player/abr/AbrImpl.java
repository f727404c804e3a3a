/*
 * Exposes the player's adaptive-bitrate settings through the public Abr interface by translating
 * each call to the AbrControllerBridge. Every read and write goes straight to the bridge; no state
 * is kept here, so getAbrStrategy builds a fresh configuration object from the bridge's current
 * strategy type and initial bitrate on each call. Strategy types are mapped in both directions by
 * two switch helpers, and the bitrate is carried in optional metadata.
 */
package com.valsafen.android.internal.player.abr;

import androidx.annotation.NonNull;

import com.valsafen.android.api.abr.Abr;
import com.valsafen.android.api.abr.AbrStrategyConfiguration;
import com.valsafen.android.api.abr.AbrStrategyMetadata;
import com.valsafen.android.api.abr.AbrStrategyType;
import com.valsafen.android.core.player.abr.AbrControllerBridge;

public class AbrImpl implements Abr {
    private final AbrControllerBridge abrController;

    public AbrImpl(@NonNull AbrControllerBridge abrController) {
        this.abrController = abrController;
    }

    /**
     * Converts the bridge strategy type to the public one. A null type falls back to BANDWIDTH.
     */
    private AbrStrategyType toAbrStrategyType(AbrControllerBridge.StrategyType bridgeType) {
        if (bridgeType == null) {
            return AbrStrategyType.BANDWIDTH;
        }
        switch (bridgeType) {
            case BANDWIDTH:
                return AbrStrategyType.BANDWIDTH;
            case QUALITY:
                return AbrStrategyType.QUALITY;
            case PERFORMANCE:
                return AbrStrategyType.PERFORMANCE;
        }
        // Reached only for a bridge value not named above; the method needs a return here because
        // the switch has no default branch.
        return AbrStrategyType.BANDWIDTH;
    }

    @NonNull
    @Override
    public AbrStrategyConfiguration getAbrStrategy() {
        // Each call allocates a new configuration, so changing the returned object has no effect
        // on the bridge; setAbrStrategy must be called to apply it.
        return new AbrStrategyConfiguration.Builder()
                .setType(toAbrStrategyType(abrController.getStrategyType()))
                .setMetadata(buildMetadata())
                .build();
    }

    @Override
    public int getTargetBuffer() {
        return abrController.getTargetBuffer();
    }

    @Override
    public void setAbrStrategy(@NonNull AbrStrategyConfiguration config) {
        // Only the type and the metadata bitrate are passed on; with no metadata the bridge
        // receives a null bitrate.
        abrController.setAbrStrategy(
                toBridgeStrategyType(config.getType()),
                config.getMetadata() != null ? config.getMetadata().getBitrate() : null);
    }

    @Override
    public void setTargetBuffer(int value) {
        abrController.setTargetBuffer(value);
    }

    private AbrControllerBridge.StrategyType toBridgeStrategyType(AbrStrategyType type) {
        // Switching on a null enum throws NullPointerException in Java, so config.getType() must
        // be non-null.
        switch (type) {
            case BANDWIDTH:
                return AbrControllerBridge.StrategyType.BANDWIDTH;
            case QUALITY:
                return AbrControllerBridge.StrategyType.QUALITY;
            case PERFORMANCE:
                return AbrControllerBridge.StrategyType.PERFORMANCE;
            default:
                return AbrControllerBridge.StrategyType.BANDWIDTH;
        }
    }

    /**
     * Returns null when the bridge has no initial bitrate, which leaves the built configuration
     * without metadata.
     */
    private AbrStrategyMetadata buildMetadata() {
        if(abrController.getInitialBitrate() != null)
        {
            return new AbrStrategyMetadata.Builder().setBitrate(abrController.getInitialBitrate()).build();
        }
        return null;
    }
}
