/*
 * Settings of one player view that may be read and changed at any time through getter and setter
 * pairs.
 */
package com.valsafen.android.api;

/**
 * Settings of a player view that can change while it lives.
 */
public interface ValsaFenSettings {

    /**
     * @return whether turning the device to landscape switches the player to full screen and back.
     */
    boolean isFullScreenOrientationCoupled();

    void setFullScreenOrientationCoupled(boolean fullScreenOrientationCoupled);
}
