/*
 * Settings that record whether full screen follows device orientation, and push each change to an
 * OrientationHandler and to the FullScreenSharedContext singleton. The id tells the shared context
 * whose coupling to turn off.
 */
package com.valsafen.android.internal;

import com.valsafen.android.api.ValsaFenSettings;
import com.valsafen.android.internal.fullscreen.FullScreenSharedContext;
import com.valsafen.android.internal.orientation.OrientationHandler;

public class FullScreenSettings implements ValsaFenSettings {
    boolean fullScreenOrientationCoupled;
    private final OrientationHandler orientationHandler;
    /**
     * The view holder's id, passed on only when coupling is disabled.
     */
    private int id;

    public FullScreenSettings(int id, final OrientationHandler orientationHandler) {
        this.id = id;
        this.orientationHandler = orientationHandler;
    }

    @Override
    public boolean isFullScreenOrientationCoupled() {
        return fullScreenOrientationCoupled;
    }

    /**
     * Updates the fullScreenOrientationCoupled property and notifies the orientationHandler and
     * the shared full screen context of the change.
     *
     * @param fullScreenOrientationCoupled whether full screen is coupled to the orientation
     */
    @Override
    public void setFullScreenOrientationCoupled(boolean fullScreenOrientationCoupled) {
        this.fullScreenOrientationCoupled = fullScreenOrientationCoupled;
        // The two branches run in opposite order: enabling tells the handler before the shared
        // context, while disabling clears this id from the shared context before the handler.
        if (fullScreenOrientationCoupled) {
            orientationHandler.onEnableFullScreenCoupling();
            FullScreenSharedContext.getInstance().enableFullScreenCoupling();
        } else {
            FullScreenSharedContext.getInstance().disableFullScreenCoupling(id);
            orientationHandler.onDisableFullScreenCoupling();
        }
    }
}
