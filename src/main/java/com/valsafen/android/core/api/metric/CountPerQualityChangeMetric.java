/*
 * Integer count labelled with an automatic or manual quality change.
 */
package com.valsafen.android.core.api.metric;

public interface CountPerQualityChangeMetric extends CountMetric {
    QualityChangeReason getReason();
}
