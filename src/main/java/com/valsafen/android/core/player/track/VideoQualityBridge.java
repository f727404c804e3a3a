package com.valsafen.android.core.player.track;

/**
 * Bridge object is responsible for providing quality entity on JavaScript implementation.
 */
public interface VideoQualityBridge extends QualityBridge {
    int getWidth();
    int getHeight();
    /**
     * A double, so fractional rates such as 29.97 fit, unlike the integer width and height.
     */
    double getFrameRate();
}
