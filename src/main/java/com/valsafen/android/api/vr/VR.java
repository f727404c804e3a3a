package com.valsafen.android.api.vr;

/**
 * The player's VR (360 degree video) controls. Not part of this build.
 */
public interface VR {
}
