/*
 * Double duration value that the labelled duration metrics here extend.
 */
package com.valsafen.android.core.api.metric;

public interface DurationMetric {
    double getValue();
}
