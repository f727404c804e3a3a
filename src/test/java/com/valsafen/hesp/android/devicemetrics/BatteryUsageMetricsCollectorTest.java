/*
 * Sets three integer properties on Robolectric's shadow BatteryManager and checks that the
 * collector returned by BatteryUsageMetricsCollector.getCollector reads them back as level,
 * current now and current average.
 */
package com.valsafen.hesp.android.devicemetrics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatteryUsageMetricsCollectorTest {
    @Test
    public void readsTheBatteryManager() {
        Context context = RuntimeEnvironment.getApplication();
        BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
        // The shadow answers getIntProperty with these values, so the collector's results can be
        // compared exactly.
        shadowOf(manager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, 77);
        // Negative currents are used so the assertions also show the sign passes through
        // unchanged, -350 staying -350.
        shadowOf(manager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW, -350);
        shadowOf(manager).setIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE, -300);

        BatteryMetrics metrics = BatteryUsageMetricsCollector.getCollector().getBatteryMetrics(context);

        assertEquals(77, metrics.getLevel());
        assertEquals(-350, metrics.getCurrentNow());
        assertEquals(-300, metrics.getCurrentAverage());
    }
}
