/*
 * Cause of a seek, used to label seek count metrics.
 */
package com.valsafen.android.core.api.metric;

public enum SeekReason {
    USER,
    GO_LIVE,
    INIT
}
