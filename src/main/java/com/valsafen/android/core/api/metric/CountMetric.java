/*
 * Integer count value that the labelled count metrics here extend.
 */
package com.valsafen.android.core.api.metric;

public interface CountMetric {
    int getValue();
}
