/*
 * Holds one process-wide application context in a static field, for full-screen code to read.
 */
package com.valsafen.android.internal.fullscreen;

import android.content.Context;

/**
 * The application context full screen listens on for configuration (orientation) changes.
 */
public final class FullScreenContextHolder {
    /**
     * Null until setApplicationContext is called, and while it is null,
     * FullScreenSharedContext.enableFullScreenCoupling returns without listening.
     */
    private static Context applicationContext;

    private FullScreenContextHolder() {
    }

    public static void setApplicationContext(Context context) {
        applicationContext = context;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }
}
