package com.valsafen.android.internal.vr;

/**
 * The VR feature of the WebView player. Not part of this build.
 */
public class VrImpl {
}
