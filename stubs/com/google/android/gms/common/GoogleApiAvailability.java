package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' GoogleApiAvailability (an AAR), reached only below API 21
 * (ProviderHelper): the service missing (1), out of date (2) or disabled (3) are what a user can
 * resolve.
 */
public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode == 1 || errorCode == 2 || errorCode == 3;
    }
}
