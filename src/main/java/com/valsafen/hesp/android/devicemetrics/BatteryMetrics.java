/*
 * Immutable value that holds three battery readings as given, with a toString for logging.
 */
package com.valsafen.hesp.android.devicemetrics;

/**
 * Immutable battery reading: level in percent and the current draw (now and average), -1 where
 * the device doesn't tell.
 */
public class BatteryMetrics {
    private final int level;
    private final int currentNow;
    private final int currentAverage;

    public BatteryMetrics(int level, int currentNow, int currentAverage) {
        this.level = level;
        this.currentNow = currentNow;
        this.currentAverage = currentAverage;
    }

    public int getLevel() {
        return level;
    }

    public int getCurrentNow() {
        return currentNow;
    }

    public int getCurrentAverage() {
        return currentAverage;
    }

    @Override
    public String toString() {
        // Prints, for example, BatteryMetrics{level=80, currentNow=-1, currentAverage=-1} when the
        // device reports no current.
        return "BatteryMetrics{level=" + level + ", currentNow=" + currentNow + ", currentAverage=" + currentAverage + '}';
    }
}
