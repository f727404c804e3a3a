/*
 * Wraps the Android connectivity and Wi-Fi services to report the network type and online state,
 * and to hold Wi-Fi performance locks while connected over Wi-Fi. The constructor creates the
 * locks once. onConnect acquires them when getNetworkType reports wifi, and onDisconnect releases
 * them. Both methods are synchronized and gated by hasWifiLock, so each acquire is paired with one
 * release. Each platform call sits in a try/catch: a failure prints a stack trace and sets a
 * sticky flag, so that call is skipped or answered with a fallback from then on.
 */
package com.valsafen.android.core.jsenv;

import android.app.Application;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

public class NetworkHelper {

    /**
     * Fixed at construction; it only exempts TV devices in couldSufferWifiPowerSaving.
     */
    private final boolean isAndroidTV;
    private final ConnectivityManager connectivityManager;
    private final WifiManager wifiManager;
    /**
     * Null below API 29 or when creation threw; each use is guarded by the SDK check and its
     * errored flag.
     */
    private WifiManager.WifiLock wifiLockLowLatency;

    private WifiManager.WifiLock wifiLockFullHighPerf;
    /**
     * Set from the first acquire attempt until onDisconnect, so repeated onConnect calls do not
     * stack acquires.
     */
    private volatile boolean hasWifiLock = false;

    /**
     * The failure flags are never reset, so once a lock or query fails it is not attempted again
     * on this instance.
     */
    private boolean wifiLockLowLatencyErrored, wifiLockFullHighPerfErrored;
    private boolean getNetworkTypeErrored;
    private boolean isOnlineErrored;

    NetworkHelper(Application application) {
        this.connectivityManager = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        this.wifiManager = (WifiManager) application.getSystemService(Context.WIFI_SERVICE);
        this.isAndroidTV = checkAndroidTV(application);

        // always create Wi-Fi locks at init
        createWifiLock();
    }

    /**
     * A missing or throwing UI mode service yields false, so the device is then treated as non-TV.
     */
    private boolean checkAndroidTV(Application application) {
        try {
            return ((UiModeManager) application.getSystemService(Context.UI_MODE_SERVICE))
                    .getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
        } catch (Exception e) {
            logLockOrInfoException(e);
            return false;
        }
    }

    private void createWifiLock() {
        // The low-latency mode exists only from API 29; if its creation fails, the flag makes
        // onConnect and onDisconnect skip that lock.
        if (Build.VERSION.SDK_INT >= 29 && !wifiLockLowLatencyErrored) {
            // low latency Wi-Fi lock is only available from Android Q
            try {
                wifiLockLowLatency = this.wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_LOW_LATENCY, "theo_wifi_lock");
            } catch (Exception e) {
                wifiLockLowLatencyErrored = true;
                logLockOrInfoException(e);
            }
        }

        if (!wifiLockFullHighPerfErrored) {
            try {
                wifiLockFullHighPerf = this.wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "theo_wifi_lock");
            } catch (Exception e) {
                logLockOrInfoException(e);
            }
        }
    }

    /**
     * Failures are printed only, never rethrown; callers continue with their fallback.
     */
    private void logLockOrInfoException(Exception e) {
        e.printStackTrace();
    }

    /**
     * True only on a non-TV device at exactly SDK 26; a phone on API 27 gets false.
     */
    public boolean couldSufferWifiPowerSaving() {
        return !this.isAndroidTV && Build.VERSION.SDK_INT == 26;
    }

    public String getNetworkType() {
        // returns network connection type
        // available values: bluetooth, cellular, ethernet, wifi, wimax, unknown

        if (getNetworkTypeErrored) {
            // Once an exception below has set this flag, every later call gets unknown without
            // touching the service.
            return "unknown";
        }

        try {
            // From API 23 the transports are checked in a fixed order, which settles mixed cases:
            // a network with both Wi-Fi and cellular transports reports wifi.
            if (Build.VERSION.SDK_INT >= 23) {
                NetworkCapabilities caps = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());

                if (caps == null) {
                    return "unknown";
                }

                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                    return "ethernet";
                }

                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH)) {
                    return "bluetooth";
                }

                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return "wifi";
                }

                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                    return "cellular";
                }

                return "unknown";
            } else {
                // deprecated API for devices before Marshmallow
                NetworkInfo ni = connectivityManager.getActiveNetworkInfo();

                if (ni == null) {
                    return "unknown";
                }

                // wimax can only come from this pre-23 path; both mobile and mobile DUN types map
                // to cellular.
                switch (ni.getType()) {
                    case ConnectivityManager.TYPE_ETHERNET:
                        return "ethernet";
                    case ConnectivityManager.TYPE_WIFI:
                        return "wifi";
                    case ConnectivityManager.TYPE_MOBILE_DUN:
                    case ConnectivityManager.TYPE_MOBILE:
                        return "cellular";
                    case ConnectivityManager.TYPE_BLUETOOTH:
                        return "bluetooth";
                    case ConnectivityManager.TYPE_WIMAX:
                        return "wimax";
                    default:
                        return "unknown";
                }
            }
        } catch (Exception e) {
            // If at some point it has errored, do not try again.
            getNetworkTypeErrored = true;
            logLockOrInfoException(e);
            return "unknown";
        }
    }

    /**
     * Uses the legacy NetworkInfo API on every SDK level; with no active network it returns false.
     */
    public boolean isOnline() {
        // after an earlier error, assume online
        if (isOnlineErrored) {
            return true;
        }

        try {
            NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            isOnlineErrored = true;
            logLockOrInfoException(e);
            return true;
        }
    }


    /**
     * If getNetworkType has hit its sticky error, it reports unknown, so the locks are never
     * acquired again.
     */
    public synchronized void onConnect() {
        // only acquire the Wi-Fi locks once while connected over Wi-Fi
        if (getNetworkType().equals("wifi")
                && !hasWifiLock) {

            // Set before acquiring, so a failed acquire still counts as held; the next onConnect
            // does not retry, and only onDisconnect clears the flag.
            hasWifiLock = true;

            if (Build.VERSION.SDK_INT >= 29 && !wifiLockLowLatencyErrored) {
                try {
                    wifiLockLowLatency.acquire();
                } catch (Exception e) {
                    wifiLockLowLatencyErrored = true;
                    logLockOrInfoException(e);
                }
            }

            if (!wifiLockFullHighPerfErrored) {
                try {
                    wifiLockFullHighPerf.acquire();
                } catch (Exception e) {
                    wifiLockFullHighPerfErrored = true;
                    logLockOrInfoException(e);
                }
            }
        }
    }

    /**
     * WifiLock is reference-counted by default, so the hasWifiLock gate keeps releases from
     * outnumbering acquires.
     */
    public synchronized void onDisconnect() {
        // nothing to release if no lock was acquired
        if (!hasWifiLock) return;

        // Cleared before releasing, so a failing release does not leave a lock recorded as held.
        hasWifiLock = false;

        if (Build.VERSION.SDK_INT >= 29 && !wifiLockLowLatencyErrored) {
            try {
                wifiLockLowLatency.release();
            } catch (Exception e) {
                wifiLockLowLatencyErrored = true;
                logLockOrInfoException(e);
            }
        }

        if (!wifiLockFullHighPerfErrored) {
            try {
                wifiLockFullHighPerf.release();
            } catch (Exception e) {
                wifiLockFullHighPerfErrored = true;
                logLockOrInfoException(e);
            }
        }
    }
}
