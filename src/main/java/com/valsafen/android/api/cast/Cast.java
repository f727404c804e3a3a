package com.valsafen.android.api.cast;

/**
 * Casting the player to another device. Not part of this build.
 */
public interface Cast {
}
