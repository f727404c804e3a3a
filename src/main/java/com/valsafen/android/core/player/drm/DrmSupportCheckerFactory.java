/*
 * Creates a fresh DrmSupportChecker per call, each with its own empty cache.
 */
package com.valsafen.android.core.player.drm;

public class DrmSupportCheckerFactory {

    public static DrmSupportChecker create() {
        return new DrmSupportChecker();
    }
}
