/*
 * Ties one FullScreenManager to device orientation. While coupled, a landscape notification
 * requests full screen and a portrait notification exits it. Other orientation values are ignored.
 * Destroying the handler ends coupling and leaves full screen.
 */
package com.valsafen.android.internal.orientation;

import android.content.res.Configuration;

import com.valsafen.android.internal.fullscreen.FullScreenManager;

/**
 * While coupled, landscape switches the player to full screen and portrait back.
 */
public class FullScreenOrientationHandler implements OrientationHandler {
    private final FullScreenManager fullScreenManager;
    /**
     * Flipped by the enable and disable callbacks; FullScreenSharedContext reads it through
     * isFullScreenCoupled when deciding whether to keep listening.
     */
    private boolean coupled;

    public FullScreenOrientationHandler(FullScreenManager fullScreenManager) {
        this.fullScreenManager = fullScreenManager;
    }

    @Override
    public void onEnableFullScreenCoupling() {
        coupled = true;
    }

    @Override
    public void onDisableFullScreenCoupling() {
        coupled = false;
    }

    @Override
    public boolean isFullScreenCoupled() {
        return coupled;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // Uncoupled handlers ignore orientation, so full screen is then controlled only by direct
        // calls on the manager.
        if (!coupled) {
            return;
        }
        // Calling requestFullScreen twice is harmless, since the manager returns early when
        // already full screen.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fullScreenManager.requestFullScreen();
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // ORIENTATION_UNDEFINED or any other value changes nothing.
            fullScreenManager.exitFullScreen();
        }
    }

    /**
     * The view is gone: coupling ends and the container leaves full screen.
     */
    @Override
    public void onDestroy() {
        // Cleared first so that an orientation change that arrives later finds this handler
        // uncoupled.
        coupled = false;
        fullScreenManager.exitFullScreen();
    }
}
