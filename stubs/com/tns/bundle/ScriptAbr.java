/*
 * Starts with the bandwidth strategy, a null initial bitrate and a target buffer of 20; each
 * getter returns what its setter last stored.
 */
package com.tns.bundle;

import com.valsafen.android.core.player.abr.AbrControllerBridge;

/**
 * Part of the stand-in for the JavaScript player engine (see PlayerBundle): the ABR settings. The
 * stand-in has no ABR logic; it keeps what it is given.
 */
class ScriptAbr implements AbrControllerBridge {
    private StrategyType strategyType = StrategyType.BANDWIDTH;
    private Integer initialBitrate;
    private int targetBuffer = 20;

    @Override
    public StrategyType getStrategyType() {
        return strategyType;
    }

    @Override
    public Integer getInitialBitrate() {
        return initialBitrate;
    }

    @Override
    public void setAbrStrategy(StrategyType type, Integer initialBitrate) {
        this.strategyType = type;
        this.initialBitrate = initialBitrate;
    }

    @Override
    public int getTargetBuffer() {
        return targetBuffer;
    }

    @Override
    public void setTargetBuffer(int targetBuffer) {
        this.targetBuffer = targetBuffer;
    }
}
