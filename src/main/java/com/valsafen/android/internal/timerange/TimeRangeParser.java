/*
 * Converts the page's JSON array of time-range pairs into parallel start and end arrays for
 * TimeRanges.
 */
package com.valsafen.android.internal.timerange;

import com.valsafen.android.api.timerange.TimeRanges;

import org.json.JSONArray;

/**
 * Reads time ranges as the page serializes them: an array of [start, end] pairs.
 */
public class TimeRangeParser {

    /**
     * @param ranges e.g. [[0,5],[10,12]]; an entry that is not a pair of numbers reads as NaN.
     */
    public static TimeRanges parse(JSONArray ranges) {
        // Both arrays are sized to the entry count, so starts[i] and ends[i] always belong to the
        // same entry.
        double[] starts = new double[ranges.length()];
        double[] ends = new double[ranges.length()];
        for (int i = 0; i < ranges.length(); i++) {
            JSONArray range = ranges.optJSONArray(i);
            // A short entry such as [1] gives start 1 and end NaN, because optDouble returns NaN
            // for a missing index.
            starts[i] = range != null ? range.optDouble(0) : Double.NaN;
            ends[i] = range != null ? range.optDouble(1) : Double.NaN;
        }
        return new TimeRanges(starts, ends);
    }
}
