/*
 * Reads device traits once at construction: touchscreen presence, reported as mobile, and the
 * display density, returned as the pixel ratio.
 */
package com.valsafen.android.core.jsenv;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

public class PlatformHelper {
    private final boolean isMobile;
    private final DisplayMetrics displayMetrics;

    PlatformHelper(Application application) {
        final Context context = application.getApplicationContext();
        isMobile = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
        displayMetrics = context.getResources().getDisplayMetrics();
    }

    public float getDevicePixelRatio() {
        // Density scales against a 160 dpi baseline (2.0 on xhdpi); without metrics the ratio is
        // 1.0.
        return displayMetrics == null ? 1.0f : displayMetrics.density;
    }

    public boolean isMobile() {
        return isMobile;
    }
}
