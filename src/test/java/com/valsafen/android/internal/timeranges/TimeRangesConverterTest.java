/*
 * Checks that TimeRangesConverter.toTimeRanges turns the engine's ranges into API TimeRanges one
 * for one, and that null becomes an empty TimeRanges.
 */
package com.valsafen.android.internal.timeranges;

import static org.junit.Assert.assertEquals;

import com.valsafen.android.api.timerange.TimeRanges;
import com.valsafen.mediacodec.bridge.timeranges.TimeRangesFactory;

import org.junit.Test;

public class TimeRangesConverterTest {

    @Test
    public void carriesTheEnginesRangesOver() {
        // The flat array is read in pairs: {0, 5, 10, 12} gives [0, 5] and [10, 12].
        TimeRanges ranges = TimeRangesConverter.toTimeRanges(TimeRangesFactory.fromStartAndEnds(new double[]{0, 5, 10, 12}));

        assertEquals(2, ranges.length());
        assertEquals(5, ranges.end(0), 0);
        assertEquals(10, ranges.start(1), 0);
        assertEquals(12, ranges.end(1), 0);
        assertEquals(0, TimeRangesConverter.toTimeRanges(null).length());
    }
}
