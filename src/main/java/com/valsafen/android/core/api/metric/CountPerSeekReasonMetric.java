/*
 * Integer count labelled with its seek reason: user, go-live or init.
 */
package com.valsafen.android.core.api.metric;

public interface CountPerSeekReasonMetric extends CountMetric {
    SeekReason getSeekReason();
}
