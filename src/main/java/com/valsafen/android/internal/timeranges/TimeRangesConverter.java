/*
 * Copies the engine bridge's time ranges into the API TimeRanges type, one start and end per
 * index.
 */
package com.valsafen.android.internal.timeranges;

import com.valsafen.android.api.timerange.TimeRanges;

/**
 * Turns the time ranges the player engine reports into the API's.
 */
public class TimeRangesConverter {

    /**
     * @return the same ranges; none for null.
     */
    public static TimeRanges toTimeRanges(com.valsafen.mediacodec.bridge.timeranges.TimeRanges ranges) {
        // A null input becomes length 0, so the loop never touches it and empty ranges are
        // returned.
        int length = ranges != null ? ranges.length() : 0;
        double[] starts = new double[length];
        double[] ends = new double[length];
        for (int i = 0; i < length; i++) {
            // Example: bridge ranges 0 to 4 and 8 to 9 give starts {0, 8} and ends {4, 9}.
            starts[i] = ranges.getStart(i);
            ends[i] = ranges.getEnd(i);
        }
        return new TimeRanges(starts, ends);
    }
}
