/*
 * Integer count labelled with an error type string.
 */
package com.valsafen.android.core.api.metric;

public interface CountPerErrorTypeMetric extends CountMetric {
    String getErrorType();
}
