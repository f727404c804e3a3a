/*
 * Interface over the JavaScript ABR controller: it reads and sets the strategy together with its
 * optional initial bitrate, and reads and sets the target buffer.
 */
package com.valsafen.android.core.player.abr;

/**
 * Bridge object that gives access to the ABR settings of the JavaScript implementation.
 */
public interface AbrControllerBridge {
    StrategyType getStrategyType();

    /**
     * @return the initial bitrate of the strategy, or null when none is set.
     */
    Integer getInitialBitrate();

    void setAbrStrategy(StrategyType type, Integer initialBitrate);

    int getTargetBuffer();

    void setTargetBuffer(int targetBuffer);

    /**
     * The strategies the controller can be switched between.
     */
    enum StrategyType {
        BANDWIDTH,
        QUALITY,
        PERFORMANCE
    }
}
