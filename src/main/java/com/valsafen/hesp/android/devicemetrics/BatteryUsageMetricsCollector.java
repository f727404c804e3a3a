/*
 * Produces a BatteryMetrics snapshot on demand through one shared instance that is created on
 * first request. getBatteryMetrics picks between reading BatteryManager properties and reading the
 * sticky battery-changed broadcast. The BatteryManager path falls back to the broadcast itself
 * when the service lookup returns null. The broadcast path only yields a charge level, so both
 * current values stay at -1 there.
 */
package com.valsafen.hesp.android.devicemetrics;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.valsafen.mediacodec.util.DeviceInfo;

public class BatteryUsageMetricsCollector {

    private static BatteryUsageMetricsCollector collector;

    private static final String TAG = "HESP_BatteryInfo";

    // Reads battery status from the BatteryManager service, falling back to the old API when it is unavailable.
    private BatteryMetrics getBatteryStatusNewAPI(Context context) {
        int level, currentAverage, currentNow;

        BatteryManager bm = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        if (bm != null) {

            level = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);
            currentAverage = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE);
            currentNow = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);

            // The constructor takes the instantaneous current before the average, which is the
            // reverse of the order the locals are read in.
            return new BatteryMetrics(level, currentNow, currentAverage);
        } else {
            return getBatteryStatusOldAPI(context);
        }
    }

    // Old API to monitor battery status for older android phones.
    private BatteryMetrics getBatteryStatusOldAPI(Context context) {

        int level = -1;
        int currentNow = -1;
        int currentAverage = -1;

        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Passing a null receiver registers nothing; the call just returns the last sticky
        // ACTION_BATTERY_CHANGED intent.
        Intent batteryStatus = context.getApplicationContext().registerReceiver(null, ifilter);
        level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryStatus.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

        // Avoid dividing by a zero scale.
        double batteryLevel = -1;
        if (scale != 0) {
            // Rescales the raw level to a percentage, e.g. level 150 with scale 200 gives 75.0;
            // the int cast later truncates, so 2 of 3 becomes 66.
            batteryLevel = (100 * level) / (double) scale;
        }

        // With a zero scale this reports -1 as the level.
        return new BatteryMetrics((int) batteryLevel, currentNow, currentAverage);
    }

    /**
     * Lazily creates the singleton on the first call and returns the same object afterwards.
     */
    public static BatteryUsageMetricsCollector getCollector() {
        if (collector == null) {
            collector = new BatteryUsageMetricsCollector();
        }
        return collector;
    }

    public BatteryMetrics getBatteryMetrics(Context context) {
        // Uses the property-based read when DeviceInfo.hasLollipopApi() is true and the broadcast
        // read otherwise.
        if (DeviceInfo.hasLollipopApi()) {
            return getBatteryStatusNewAPI(context);
        } else {
            return getBatteryStatusOldAPI(context);
        }
    }
}
