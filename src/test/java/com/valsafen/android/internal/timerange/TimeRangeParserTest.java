/*
 * Checks that TimeRangeParser.parse reads a JSON array of [start, end] pairs into TimeRanges in
 * the given order, and that an empty array or a JSON null yields no ranges at all.
 */
package com.valsafen.android.internal.timerange;

import static org.junit.Assert.assertEquals;

import com.valsafen.android.api.timerange.TimeRanges;
import com.valsafen.android.internal.util.json.wrapper.JSONArrayWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeRangeParserTest {

    @Test
    public void readsTheRangesThePageSerializes() {
        // as JavaScriptPlayer.requestBuffered reads the script's answer
        TimeRanges ranges = TimeRangeParser.parse(new JSONArrayWrapper("[[0,5],[10,12.5]]").getArray());

        assertEquals(2, ranges.length());
        // A zero delta makes every bound an exact match, so the pair [0,5] must read back as
        // exactly 0 and 5.
        assertEquals(0, ranges.start(0), 0);
        assertEquals(5, ranges.end(0), 0);
        assertEquals(10, ranges.start(1), 0);
        // 12.5 checks that fractional seconds survive parsing.
        assertEquals(12.5, ranges.end(1), 0);

        assertEquals(0, TimeRangeParser.parse(new JSONArrayWrapper("[]").getArray()).length());
        // a script that answers null (no player yet) gives no ranges
        assertEquals(0, TimeRangeParser.parse(new JSONArrayWrapper("null").getArray()).length());
    }
}
