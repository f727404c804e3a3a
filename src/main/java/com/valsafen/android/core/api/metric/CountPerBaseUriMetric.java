/*
 * Integer count labelled with the base URI it belongs to.
 */
package com.valsafen.android.core.api.metric;

public interface CountPerBaseUriMetric extends CountMetric {
    String getBaseUri();
}
