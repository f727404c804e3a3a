/*
 * Immutable holder for a device's CPU count, Android version number and release string, model and
 * manufacturer, all fixed at construction and exposed through getters and a readable toString.
 */
package com.valsafen.hesp.android.devicemetrics;

public class DeviceMetrics {
    private final int cpuNumber;
    private final int androidVersion;
    private final String androidRelease;
    private final String model;
    private final String manufacturer;

    /**
     * Values are stored exactly as given with no checks, so null strings are kept and show as null
     * in toString.
     */
    public DeviceMetrics(int cpuNumber, int androidVersion, String androidRelease, String model, String manufacturer) {
        this.cpuNumber = cpuNumber;
        this.androidVersion = androidVersion;
        this.androidRelease = androidRelease;
        this.model = model;
        this.manufacturer = manufacturer;
    }

    public String getAndroidRelease() {
        return androidRelease;
    }

    public int getAndroidVersion() {
        return androidVersion;
    }

    public int getCpuNumber() {
        return cpuNumber;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getModel() {
        return model;
    }

    @Override
    public String toString() {
        // Produces text such as DeviceMetrics{cpuNumber=8, androidVersion=29, androidRelease='10',
        // model='m', manufacturer='x'}, with the string fields quoted.
        final StringBuilder sb = new StringBuilder("DeviceMetrics{");
        sb.append("cpuNumber=").append(cpuNumber);
        sb.append(", androidVersion=").append(androidVersion);
        sb.append(", androidRelease='").append(androidRelease).append('\'');
        sb.append(", model='").append(model).append('\'');
        sb.append(", manufacturer='").append(manufacturer).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
