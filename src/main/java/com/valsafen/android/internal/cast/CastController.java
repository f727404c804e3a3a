package com.valsafen.android.internal.cast;

import com.valsafen.android.api.cast.Cast;

/**
 * Casting of the WebView player. Not part of this build.
 */
public class CastController implements Cast {
}
