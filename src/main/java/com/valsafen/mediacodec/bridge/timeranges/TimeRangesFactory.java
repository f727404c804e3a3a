/*
 * Builds a TimeRanges from a flat array of alternating starts and ends; an odd trailing value is
 * dropped, so an array of length 5 yields two ranges.
 */
package com.valsafen.mediacodec.bridge.timeranges;

import java.util.ArrayList;
import java.util.List;

public class TimeRangesFactory {

    public static TimeRanges fromStartAndEnds(double[] startsAndEnds) {
        List<TimeRange> ranges = new ArrayList<>();
        for (int i = 0; i + 1 < startsAndEnds.length; i += 2) {
            ranges.add(new TimeRange(startsAndEnds[i], startsAndEnds[i + 1]));
        }
        return new TimeRanges(ranges);
    }
}
