package com.valsafen.android.core.api.metric;

/**
 * Time to first response for each URI.
 */
public interface TimeToFirstResponseMetric extends DurationMetric {

    /**
     * The value is the inherited duration; these label which request it belongs to.
     */
    RequestType getRequestType();
    String getURI();
}
