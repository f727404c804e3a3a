/*
 * Stores parallel arrays of range bounds: range i runs from starts[i] to ends[i]. For example,
 * starts {0, 10} and ends {5, 20} give length 2, start(1) 10 and end(1) 20.
 */
package com.valsafen.android.api.timerange;

/**
 * Time ranges of the media (buffered, played, seekable), in seconds, in order.
 */
public class TimeRanges {
    private final double[] starts;
    private final double[] ends;

    /**
     * @param starts the start of each range.
     * @param ends   the end of each range, as many as starts.
     */
    public TimeRanges(double[] starts, double[] ends) {
        // Both arrays are kept, not copied, so later changes by the caller show through here.
        this.starts = starts;
        this.ends = ends;
    }

    /**
     * Counts starts only, so it depends on ends having the same length.
     */
    public int length() {
        return starts.length;
    }

    /**
     * @throws IndexOutOfBoundsException when there is no range with that index.
     */
    public double start(int index) {
        return starts[index];
    }

    /**
     * @throws IndexOutOfBoundsException when there is no range with that index.
     */
    public double end(int index) {
        return ends[index];
    }
}
