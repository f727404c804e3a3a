/*
 * Posts work to the Android main thread.
 */
package com.valsafen.android.internal.utils;

import android.os.Handler;
import android.os.Looper;

public final class ThreadUtil {
    private ThreadUtil() {
    }

    public static void postToMainThread(Runnable runnable) {
        // The runnable always runs later, after the current message, even when this is called on
        // the main thread.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
