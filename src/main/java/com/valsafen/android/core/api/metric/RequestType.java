/*
 * Kind of request that a time-to-first-response entry was measured for.
 */
package com.valsafen.android.core.api.metric;

public enum RequestType {
    MANIFEST,
    STREAM,
    KEYFRAME
}
