/*
 * Time helpers working in microseconds: a monotonic clock, timescale conversion, a sleep that
 * swallows interruption, and tolerance comparisons.
 */
package com.valsafen.mediacodec.util;

import java.math.BigInteger;

public class TimeUtils {
    public static long nowMicros() {
        return System.nanoTime() / 1000;
    }

    /**
     * Converts a count of ticks at timescale ticks per second into microseconds. BigInteger keeps
     * value times one million from overflowing, so 90000 ticks at 90000 gives 1000000. The result
     * truncates toward zero, and a timescale of 0 throws ArithmeticException.
     */
    public static long scaleMicros(long value, long timescale) {
        return BigInteger.valueOf(value)
                .multiply(microsPerSecond)
                .divide(BigInteger.valueOf(timescale))
                .longValue();
    }

    public static void sleepMillis(int millis) {
        try {
            if (millis > 0) Thread.sleep(millis);
        } catch (Exception ignored) {
        }
    }

    /**
     * True when the absolute difference is at most maxDiff.
     */
    public static boolean isWithin(long timestamp1, long timestamp2, long maxDiff) {
        return timestamp1 > timestamp2 ? (timestamp1 - timestamp2 <= maxDiff) : (timestamp2 - timestamp1 <= maxDiff);
    }

    /**
     * Widens [start, end] by maxDiff on both sides.
     */
    public static boolean isInRange(long target, long start, long end, long maxDiff) {
        // With start 100, end 200 and maxDiff 10, the targets 90 and 210 pass and 89 fails.
        return (target >= start || start - target <= maxDiff) && (target <= end || target - end <= maxDiff);
    }

    private static final BigInteger microsPerSecond = BigInteger.valueOf(1000).multiply(BigInteger.valueOf(1000));
}
