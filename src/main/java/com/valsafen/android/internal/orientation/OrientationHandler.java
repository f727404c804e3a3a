/*
 * Interface through which FullScreenSharedContext drives one player view's response to orientation
 * and coupling.
 */
package com.valsafen.android.internal.orientation;

/**
 * Acts on the device's orientation for one player view while full screen is coupled to it.
 */
public interface OrientationHandler {

    /**
     * After this call, isFullScreenCoupled should report true so the shared listener is kept.
     */
    void onEnableFullScreenCoupling();

    /**
     * FullScreenSharedContext.disableFullScreenCoupling expects this to be called after its own
     * check.
     */
    void onDisableFullScreenCoupling();

    boolean isFullScreenCoupled();

    /**
     * @param orientation a {@link android.content.res.Configuration} ORIENTATION_ value
     */
    void onOrientationChanged(int orientation);

    void onDestroy();
}
