/*
 * Getter and setter pairs for a player's ABR strategy and its target buffer, in whole seconds.
 */
package com.valsafen.android.api.abr;

/**
 * The player's adaptive bitrate settings.
 */
public interface Abr {

    AbrStrategyConfiguration getAbrStrategy();

    void setAbrStrategy(AbrStrategyConfiguration config);

    /**
     * @return how much media the player tries to keep buffered ahead, in seconds.
     */
    int getTargetBuffer();

    void setTargetBuffer(int targetBuffer);
}
