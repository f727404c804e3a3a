package com.valsafen.android.internal.source;

/**
 * The Agama analytics integration. Not part of this build.
 */
public class AgamaAnalytics {
}
