package com.valsafen.android.internal.source.moat;

/**
 * The Moat analytics integration. Not part of this build.
 */
public class MoatAnalytics {
}
