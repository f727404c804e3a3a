/*
 * Whether a quality change was automatic or manually chosen.
 */
package com.valsafen.android.core.api.metric;

public enum QualityChangeReason {
    AUTOMATIC,
    MANUAL
}
