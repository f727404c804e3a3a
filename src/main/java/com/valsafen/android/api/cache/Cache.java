package com.valsafen.android.api.cache;

/**
 * Content cached for offline playback. Not part of this build.
 */
public interface Cache {
}
