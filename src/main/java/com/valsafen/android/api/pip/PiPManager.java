package com.valsafen.android.api.pip;

/**
 * Picture-in-picture mode of the player view. Not part of this build.
 */
public interface PiPManager {
}
