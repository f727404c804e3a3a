package com.google.android.gms.security;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for Google Play services' ProviderInstaller (an AAR), reached only below API 21
 * (ProviderHelper). Play services are not on this machine, so the install reports the service as
 * missing, on the main thread.
 */
public class ProviderInstaller {
    public interface ProviderInstallListener {
        void onProviderInstalled();

        void onProviderInstallFailed(int errorCode, Intent recoveryIntent);
    }

    /**
     * Unlike Play services' version, this never installs the security provider or calls
     * onProviderInstalled, and the context is ignored.
     */
    public static void installIfNeededAsync(Context context, final ProviderInstallListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onProviderInstallFailed(SERVICE_MISSING, null));
    }

    private static final int SERVICE_MISSING = 1;
}
